/*
 * Shows the license text with three buttons, all using FontLoader typeface 1, and routes each
 * button through licenseCheck by its view tag. "deny" sends the user to the home screen and ends
 * the process. "agree" leaves the screen through onBackPressed. "full" opens the license link from
 * resources in a browser. Each pause asks the admobLoader inherited from MasterActivity for a
 * rewarded video.
 */
package com.seldelix.app.recovery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LicenseActivity extends MasterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        setUpScreen();

        setTitle(String.valueOf(toolbar.getTitle()));
        TextView doco = findViewById(R.id.license_doc);
        Button full = findViewById(R.id.license_full);
        Button agree = findViewById(R.id.license_agree);
        Button deny = findViewById(R.id.license_deny);
        doco.setTypeface(FontLoader.getTypeface(this, 1));
        full.setTypeface(FontLoader.getTypeface(this, 1));
        agree.setTypeface(FontLoader.getTypeface(this, 1));
        deny.setTypeface(FontLoader.getTypeface(this, 1));
    }

    /**
     * The action is chosen by the clicked view's tag string, and a tag matching none of the three
     * does nothing.
     */
    public void licenseCheck(View view) {
        if (view.getTag().equals("deny")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // The home intent is started before the process is ended with System.exit, so the user
            // lands on the launcher.
            System.exit(0);
        } else if (view.getTag().equals("agree")) {
            onBackPressed();
        } else if (view.getTag().equals("full")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.license_link)));
            startActivity(browserIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause of this screen, including leaving it for the browser: the ad is
        // shown if loaded, otherwise it is requested.
        admobLoader.rewardVideoAd();
    }
}
