/*
 * Copies a snapshot of file paths into one folder on a background thread, posting each file's name
 * and a progress step to the UI thread. It reports through two static fields of RecoveryActivity:
 * savedFiles counts the successful copies, and endSave turns true once the loop ends, which
 * RecoveryActivityTest polls. The final toast reports that count and the folder.
 */
package com.seldelix.app.recovery;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

//copies the checked files into the chosen folder, one progress step per file
public class SaveRecovered {
    private Activity activity;
    private String folder;
    private ArrayList<String> files;
    private ProgressBar progress;
    private TextView progressFolder;
    private LinearLayout progressContainer;

    public SaveRecovered(Activity activity, String folder, ArrayList<String> files, ProgressBar progress, TextView progressFolder, LinearLayout progressContainer) {
        this.activity = activity;
        this.folder = folder;
        // A copy, so unticking while saving does not change the list being walked.
        this.files = new ArrayList<>(files);
        this.progress = progress;
        this.progressFolder = progressFolder;
        this.progressContainer = progressContainer;
    }

    public void useNative() {
        // Reset before the thread starts so that a previous save's count and finished flag don't
        // carry into this one.
        RecoveryActivity.savedFiles = 0;
        RecoveryActivity.endSave = false;
        progressContainer.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < files.size(); i++) {
                    final File source = new File(files.get(i));
                    // A final copy is taken each iteration because the posted runnable runs later,
                    // after i has moved on; with three files the bar goes to 1, 2, then 3.
                    final int step = i + 1;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressFolder.setText(activity.getString(R.string.savingText, source.getName()));
                        }
                    });
                    // The target keeps the source's name inside the chosen folder, and an existing
                    // file of that name is overwritten; only a true result is counted.
                    if (copy(source, new File(folder, source.getName()))) {
                        RecoveryActivity.savedFiles++;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(step);
                        }
                    });
                }
                // Set before the last runnable is posted, so a poller that sees true must still
                // drain the main looper to get the hidden container and the toast.
                RecoveryActivity.endSave = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressContainer.setVisibility(View.GONE);
                        Toast.makeText(activity, activity.getString(R.string.savedMsg, RecoveryActivity.savedFiles, folder), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    //a file that can't be read or written is skipped
    private static boolean copy(File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the loop; each write uses the count
            // actually read, so the last partial buffer is written by its length.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
