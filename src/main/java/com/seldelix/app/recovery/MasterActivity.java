/*
 * Gives each screen an action bar backed by its toolbar, the default shared preferences, an
 * AdmobLoader banner in adHolder, a storage permission request, a photo preview dialog and a
 * two-entry options menu leading to settings and the license. The toolbar, admobLoader and prefs
 * fields stay null until setUpScreen runs, so isNetworkAvailable and anything reading prefs depend
 * on that call having come first.
 */
package com.seldelix.app.recovery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Base of every screen. Each screen calls setUpScreen() right after setContentView, so its
 * layout must hold a Toolbar with the id toolbar and a LinearLayout with the id adHolder.
 */
public class MasterActivity extends Activity {
    /**
     * These item ids are matched in onOptionsItemSelected, so the two must stay distinct.
     */
    private static final int MENU_SETTINGS = 1;
    private static final int MENU_LICENSE = 2;
    Toolbar toolbar;
    AdmobLoader admobLoader;
    SharedPreferences prefs;

    public void setUpScreen() {
        toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        admobLoader = new AdmobLoader(this);
        // The loader is kept in a field because isNetworkAvailable asks this same instance;
        // MainActivityTest expects adHolder to be GONE when there is no active network.
        admobLoader.admobBanner(findViewById(R.id.adHolder));
    }

    // The context is the screen itself, which admobLoader was made with.
    public boolean isNetworkAvailable(Context context) {
        return admobLoader.isNetworkAvailable();
    }

    public void checkPermissionREAD_EXTERNAL_STORAGE(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is made only while the permission is missing; MainActivityTest checks
            // the request code 123.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        }
    }

    //show a photo in a dialog
    public void loadPhoto(String path, String title) {
        ImageView imageView = new ImageView(this);
        // Picasso loads the file asynchronously, so the dialog may open showing no_image, which
        // also stays if the file can't be decoded.
        Picasso.with(this).load(new File(path)).placeholder(R.mipmap.no_image).error(R.mipmap.no_image).into(imageView);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(imageView);
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.settings);
        menu.add(Menu.NONE, MENU_LICENSE, Menu.NONE, R.string.license);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case MENU_LICENSE:
                startActivity(new Intent(this, LicenseActivity.class));
                return true;
            default:
                // Ids other than the two above go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
