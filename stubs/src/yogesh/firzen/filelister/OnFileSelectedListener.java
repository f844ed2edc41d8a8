/*
 * Stand-in for the FileListerDialog library, which no registry reached here serves: the
 * listener that the folder chooser calls with the chosen folder.
 */
package yogesh.firzen.filelister;

import java.io.File;

public interface OnFileSelectedListener {
    void onFileSelected(File file, String path);
}
