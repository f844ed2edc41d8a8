/*
 * Main screen. The start button's label switches to the full-recovery text when RootUtil reports a
 * rooted device, and FontLoader typeface 1 is applied to its texts. Starting recovery requests a
 * rewarded video and then opens RecoveryActivity. Back asks for confirmation before going to the
 * home screen and ending the process. Each start checks the read-storage permission and, when a
 * network is available, runs CheckForUpdate.
 */
package com.seldelix.app.recovery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends MasterActivity {
    TextView startRecoveryText, mark, note;
    Button startRecovery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUpScreen();

        startRecoveryText = findViewById(R.id.startRecoveryText);
        mark = findViewById(R.id.mark);
        note = findViewById(R.id.note);
        startRecovery = findViewById(R.id.startRecovery);


        // On an unrooted device the label from the layout stays as it is.
        if (RootUtil.isDeviceRooted())
            startRecovery.setText(getString(R.string.start_full_recovery));

        setTitle(String.valueOf(toolbar.getTitle()));
        mark.setTypeface(FontLoader.getTypeface(this, 1));
        note.setTypeface(FontLoader.getTypeface(this, 1));
        startRecoveryText.setTypeface(FontLoader.getTypeface(this, 1));
        startRecovery.setTypeface(FontLoader.getTypeface(this, 1));
    }

    public void startRecovery(View view) {
        // The ad call comes first, but RecoveryActivity opens whether or not an ad was shown.
        admobLoader.rewardVideoAd();
        startActivity(new Intent(this, RecoveryActivity.class));
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.closeMsg));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                // Only the "yes" answer exits; the "no" listener is empty, so the dialog just
                // closes.
                System.exit(0);
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just on creation, so returning to this screen checks the
        // permission again.
        checkPermissionREAD_EXTERNAL_STORAGE(this);

        if (isNetworkAvailable(this)) {
            try {
                // If the CheckForUpdate constructor throws NameNotFoundException, the stack trace
                // is printed and the update check is skipped for this start.
                new CheckForUpdate(this).execute();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
