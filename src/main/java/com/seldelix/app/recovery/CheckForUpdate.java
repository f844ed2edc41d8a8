/*
 * Checks for a newer release off the main thread. The constructor records the installed
 * versionName, and doInBackground reads the first line served at update_url. onPostExecute then
 * runs on the main thread, compares the two and, when they differ, shows a dialog whose positive
 * button opens the store page for this package. A missing, blank or equal answer shows nothing.
 */
package com.seldelix.app.recovery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

//asks the update server for the latest version name and offers the store page when it differs
public class CheckForUpdate extends AsyncTask<Void, Void, String> {
    private Context context;
    private String currentVersion;

    public CheckForUpdate(Context context) throws PackageManager.NameNotFoundException {
        this.context = context;
        currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    @Override
    protected String doInBackground(Void... params) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL(context.getString(R.string.update_url)).openStream()))) {
            String latestVersion = reader.readLine();
            // Only the first line counts, and it is trimmed, so "2.3\n" becomes "2.3"; an empty
            // body makes readLine return null.
            return latestVersion == null ? null : latestVersion.trim();
        } catch (IOException e) {
            // An unreachable server counts as no answer.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String latestVersion) {
        // This is plain string equality, not a version order: "1.0" against "1.0.0", or against an
        // older "0.9", still shows the dialog.
        if (latestVersion == null || latestVersion.isEmpty() || latestVersion.equals(currentVersion)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.update_title));
        builder.setMessage(context.getString(R.string.update_msg, currentVersion, latestVersion));
        builder.setPositiveButton(context.getString(R.string.update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            }
        });
        builder.setNegativeButton(context.getString(R.string.no), null);
        builder.create().show();
    }
}
