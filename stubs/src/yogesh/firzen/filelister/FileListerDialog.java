/*
 * Stand-in for the FileListerDialog library, which no registry reached here serves: a dialog
 * that lists the sub-folders of the current folder, with ".." to go up, opens a folder when it
 * is tapped and hands the current folder to the listener on OK.
 */
package yogesh.firzen.filelister;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileListerDialog {
    //only folders are listed, the one filter that the app asks for
    public enum FILE_FILTER {DIRECTORY_ONLY}

    private final Context context;
    private File defaultDir;
    private OnFileSelectedListener listener;

    private FileListerDialog(Context context) {
        this.context = context;
    }

    public static FileListerDialog createFileListerDialog(Context context) {
        return new FileListerDialog(context);
    }

    public void setDefaultDir(File dir) {
        defaultDir = dir;
    }

    public void setFileFilter(FILE_FILTER filter) {
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        open(defaultDir);
    }

    private void open(final File dir) {
        final ArrayList<File> folders = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        if (dir.getParentFile() != null) {
            folders.add(dir.getParentFile());
            names.add("..");
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.add(child);
                    names.add(child.getName());
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dir.getAbsolutePath());
        builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                open(folders.get(which));
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onFileSelected(dir, dir.getAbsolutePath());
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }
}
