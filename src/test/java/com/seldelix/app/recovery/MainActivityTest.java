/*
 * Robolectric tests of the main screen and of the menu paths out of it. start builds any activity
 * through create, start and resume and then drains the main looper. openFromMenu fires a toolbar
 * menu entry and returns the intent it started. CheckForUpdateTest and RecoveryActivityTest reuse
 * both helpers. Each test then checks texts, the storage request, the ad banner, the back dialog,
 * or where a click leads.
 */
package com.seldelix.app.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A null intent leaves the launch intent to Robolectric; idle then runs the work posted during
     * setup, such as CheckForUpdate's onPostExecute when AsyncTasks run in place.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    //picks a menu entry by its title, as a tap in the toolbar's overflow does
    static Intent openFromMenu(MasterActivity activity, int title) {
        // The toolbar holds the menu because MasterActivity sets it as the action bar.
        Menu menu = activity.toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Matching on the displayed text rather than on the item id keeps the menu ids in
            // MasterActivity private.
            if (menu.getItem(i).getTitle().equals(activity.getString(title))) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        // Returns null when no entry matched, since nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheMainScreenAndAsksForStorage() {
        MainActivity activity = start(MainActivity.class, null);

        assertEquals(activity.getString(R.string.app_name), activity.toolbar.getTitle().toString());
        assertEquals(activity.getString(R.string.startRecoveryText), activity.startRecoveryText.getText().toString());
        assertEquals(activity.getString(R.string.mark), activity.mark.getText().toString());
        assertEquals(activity.getString(R.string.note), activity.note.getText().toString());
        assertEquals(activity.getString(R.string.start_recovery), activity.startRecovery.getText().toString());
        // The request code 123 and the permission match the request in
        // MasterActivity.checkPermissionREAD_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        LinearLayout adHolder = activity.findViewById(R.id.adHolder);
        // The banner view is expected as adHolder's first child, and adHolder stays visible while
        // a network is reported.
        assertTrue(adHolder.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, adHolder.getVisibility());
    }

    @Test
    public void rootedDeviceGetsTheFullRecoveryLabel() {
        // A TAGS value that contains test-keys is enough for RootUtil.isDeviceRooted to return
        // true, before any su path is checked.
        ShadowBuild.setTags("release-keys,test-keys");
        MainActivity activity = start(MainActivity.class, null);
        assertEquals(activity.getString(R.string.start_full_recovery), activity.startRecovery.getText().toString());
    }

    @Test
    public void withoutNetworkTheBannerIsHidden() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how no connection is reported; the banner holder is then
        // expected to be GONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start(MainActivity.class, null);
        assertEquals(View.GONE, activity.findViewById(R.id.adHolder).getVisibility());
    }

    @Test
    public void backAsksBeforeClosingAndNoStays() {
        MainActivity activity = start(MainActivity.class, null);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.closeMsg), shadowOf(dialog).getMessage().toString());
        // The negative button must only dismiss: the dialog closes and the activity keeps running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startButtonOpensTheRecoveryScreen() {
        MainActivity activity = start(MainActivity.class, null);
        // Only the class of the started intent is checked.
        activity.startRecovery.performClick();
        assertEquals(RecoveryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensTheLicenseWhereFullOpensTheLinkAndAgreeLeaves() {
        // The intent started from the menu is fed to a fresh LicenseActivity, as the system would
        // do.
        Intent intent = openFromMenu(start(MainActivity.class, null), R.string.license);
        LicenseActivity license = start(LicenseActivity.class, intent);
        assertEquals(license.getString(R.string.license_doc), ((android.widget.TextView) license.findViewById(R.id.license_doc)).getText().toString());

        // license_full sends license_link out as an ACTION_VIEW intent, and license_agree finishes
        // the screen.
        license.findViewById(R.id.license_full).performClick();
        Intent browser = shadowOf(license).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(license.getString(R.string.license_link), browser.getDataString());

        license.findViewById(R.id.license_agree).performClick();
        assertTrue(license.isFinishing());
    }
}
