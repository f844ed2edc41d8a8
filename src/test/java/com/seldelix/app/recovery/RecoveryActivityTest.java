/*
 * Drives RecoveryActivity with real files under Robolectric's external storage. photo writes PNGs
 * of chosen byte sizes, startScan opens the screen and waits for the first results, and
 * waitForScan waits for the static isSearch flag to drop and returns the finish dialog. The scan
 * runs on background threads, so every wait goes through idleUntil, which mixes main-looper idling
 * with short real sleeps. Tests cover which files are kept, the size bands in the settings, locked
 * selection while scanning, grid position, saving, preview and the back dialogs.
 */
package com.seldelix.app.recovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RecoveryActivityTest {
    /**
     * Robolectric's external storage directory, where the tests place files for the scan to find.
     */
    private File storage;
    /**
     * Every test sets this, through startScan or directly, because tearDown destroys it without a
     * null check.
     */
    private ActivityController<RecoveryActivity> controller;

    @Before
    public void setUp() {
        storage = Environment.getExternalStorageDirectory();
        // checkedItems is static, so ticks from an earlier test would otherwise carry over.
        RecoveryActivity.checkedItems.clear();
    }

    //destroying the screen stops its scan threads and resets the scan's shared state
    @After
    public void tearDown() {
        controller.destroy();
    }

    //a 37 x 29 PNG, padded after its end to the given size
    private static File photo(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(37, 29, BufferedImage.TYPE_INT_RGB), "png", png);
        File file = new File(dir, name);
        // copyOf pads with zero bytes past the PNG's end, so 20000 gives a 20000-byte file that
        // still decodes as 37 x 29; a size below the PNG's length would truncate it.
        Files.write(file.toPath(), Arrays.copyOf(png.toByteArray(), bytes));
        return file;
    }

    //a scan takes 200 ms a photo, so thirty keep it running while a test acts on the screen
    private void manyPhotos() throws Exception {
        for (int i = 0; i < 30; i++) {
            // Thirty photos at 200 ms each make about six seconds of scanning.
            photo(new File(storage, "DCIM"), i + ".jpg", 20000);
        }
    }

    //runs the main looper, with a short real pause for the background threads, until done holds
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 30 seconds, and the assertions that follow report the failure.
        long deadline = System.currentTimeMillis() + 30000;
        do {
            // idleFor advances the paused looper's clock by 100 ms and runs delayed posts as well,
            // while the real sleep lets the scan threads progress; the condition is tested only
            // after at least one pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    //starts the screen and waits until the grid shows the first photo found
    private RecoveryActivity startScan() throws Exception {
        controller = Robolectric.buildActivity(RecoveryActivity.class).setup();
        final RecoveryActivity activity = controller.get();
        idleUntil(() -> activity.gallery.getAdapter() != null);
        return activity;
    }

    private static AlertDialog waitForScan() throws Exception {
        // isSearch is static, so no activity is needed here; the idle afterwards runs the UI work
        // posted as the scan ends, including the finish dialog.
        idleUntil(() -> !RecoveryActivity.isSearch);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static View tab(RecoveryActivity activity, int index) {
        // A TabLayout's first child is the strip that holds the tab views, in order.
        return ((LinearLayout) activity.tabLayout.getChildAt(0)).getChildAt(index);
    }

    private static CheckBox box(RecoveryActivity activity, int position) {
        // The cell is built fresh, so its checkbox is expected to reflect checkedItems at call
        // time rather than a recycled view's state.
        return activity.gallery.getAdapter().getView(position, null, activity.gallery).findViewById(R.id.cb);
    }

    @Test
    public void scanFindsTheKeptPhotos() throws Exception {
        // The walk leaves .gif files out, so this one is listed through the media store alone.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "media.gif");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File media;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            // The media store picks the path for the new row; the photo is then written at that
            // path so the file exists.
            media = new File(cursor.getString(0));
        }
        photo(media.getParentFile(), media.getName(), 20000);
        File top = photo(new File(storage, "DCIM"), "top.jpg", 20000);
        File nested = photo(new File(storage, "DCIM/a/b"), "nested.png", 20000);
        File thumb = photo(new File(storage, "thumbs"), "x.thumb", 20000);
        photo(new File(storage, "DCIM"), "imgcache1.jpg", 20000);
        photo(new File(storage, "DCIM"), "notes.txt", 20000);

        RecoveryActivity activity = startScan();
        AlertDialog finish = waitForScan();

        // Expected order: the media store entry first, then top.jpg and x.thumb ahead of the
        // deeper nested.png; imgcache1.jpg and notes.txt are left out.
        assertEquals(Arrays.asList(media.getPath(), top.getPath(), thumb.getPath(), nested.getPath()).toString(),
                activity.imagesPathAll.toString());
        // Four files, so the title and the finish message are both formatted with 4.
        assertEquals(activity.getString(R.string.filesFound, 4), activity.getTitle().toString());
        assertEquals(activity.getString(R.string.searshFnishDialogMsg, 4), shadowOf(finish).getMessage().toString());
        assertEquals(4, activity.gallery.getAdapter().getCount());
        // Position 1 is top.jpg, and its checkbox tag carries that file's absolute path.
        View cell = activity.gallery.getAdapter().getView(1, null, activity.gallery);
        assertEquals(activity.getString(R.string.filesize, "2"), ((TextView) cell.findViewById(R.id.size)).getText().toString());
        assertEquals(top.getAbsolutePath(), cell.findViewById(R.id.cb).getTag());
    }

    @Test
    public void aScanThatFindsNothingStillEnds() throws Exception {
        // No photos are written, yet isSearch must still drop and the finish dialog must report 0.
        controller = Robolectric.buildActivity(RecoveryActivity.class).setup();
        AlertDialog finish = waitForScan();

        assertEquals(controller.get().getString(R.string.searshFnishDialogMsg, 0), shadowOf(finish).getMessage().toString());
    }

    @Test
    public void aBandTurnedOffInTheSettingsIsLeftOut() throws Exception {
        photo(new File(storage, "DCIM"), "small.jpg", 20000);
        File medium = photo(new File(storage, "DCIM"), "medium.jpg", 420000);
        // The settings screen is reached the way a user would reach it, through the main screen's
        // menu.
        Intent intent = MainActivityTest.openFromMenu(MainActivityTest.start(MainActivity.class, null), R.string.settings);
        PreferenceActivity settings = MainActivityTest.start(SettingsActivity.class, intent);
        ListView list = settings.getListView();
        // Clicking row 0 turns off the band that holds the 20000-byte file and leaves only the
        // 420000-byte one; the choice lands in the default shared preferences that the scan reads.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));

        RecoveryActivity activity = startScan();
        waitForScan();

        assertEquals(Arrays.asList(medium.getPath()).toString(), activity.imagesPathAll.toString());
    }

    @Test
    public void boxesAndTabsSelectOnlyAfterTheScan() throws Exception {
        manyPhotos();
        RecoveryActivity activity = startScan();
        // The thirty photos make sure the scan is still running at this point.
        assertTrue(RecoveryActivity.isSearch);
        box(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While scanning, a tick only brings up a wait dialog and a tab tap brings up another, so
        // checkedItems stays empty.
        assertEquals(activity.getString(R.string.saveWaitTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tab(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.waitToFinishScanTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(RecoveryActivity.checkedItems.isEmpty());
        waitForScan();

        // After the scan, ticking cell 2 stores exactly that cell's path, and the rebuilt cell
        // shows it ticked.
        CheckBox box = box(activity, 2);
        box.performClick();
        assertEquals(Arrays.asList(activity.imagesPathAll.get(2)), RecoveryActivity.checkedItems);
        assertTrue(box(activity, 2).isChecked());
        // With a selection there are three tabs; tab 1 clears the selection and the strip drops to
        // two.
        assertEquals(3, activity.tabLayout.getTabCount());
        tab(activity, 1).performClick();
        assertTrue(RecoveryActivity.checkedItems.isEmpty());
        assertEquals(2, activity.tabLayout.getTabCount());
    }

    //lays the grid out at once, as a user's scroll does, so its scroll listener hears of it
    private static int scrolledTo(GridView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        // getFirstVisiblePosition is current only after that layout pass.
        return grid.getFirstVisiblePosition();
    }

    @Test
    public void theGridKeepsItsPlaceWhileTheScanFindsMore() throws Exception {
        manyPhotos();
        RecoveryActivity activity = startScan();
        // Ten items are enough for position 4 to be scrolled to while photos are still arriving.
        idleUntil(() -> activity.gallery.getCount() >= 10);
        activity.gallery.setSelection(4);
        assertEquals(4, scrolledTo(activity.gallery));
        int shown = activity.gallery.getCount();
        // Waits for at least one more photo, then checks that the growth left the first visible
        // cell at 4.
        idleUntil(() -> activity.gallery.getCount() > shown);

        assertEquals(4, scrolledTo(activity.gallery));
    }

    @Test
    public void saveCopiesTheTickedPhotosIntoTheChosenFolder() throws Exception {
        File first = photo(new File(storage, "DCIM"), "first.jpg", 20000);
        File second = photo(new File(storage, "DCIM/old"), "second.png", 30000);
        // Created before the scan so the chooser can list it by name.
        new File(storage, "backup").mkdirs();
        RecoveryActivity activity = startScan();
        waitForScan();

        // Tab 0 and then tab 2 lead to the folder chooser, whose items are folder names.
        tab(activity, 0).performClick();
        tab(activity, 2).performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        chooser.clickOnItem(Arrays.asList(chooser.getItems()).indexOf("backup"));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog that follows the choice is confirmed with its positive button, which leads to
        // the copy whose toast is checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // endSave turns true before SaveRecovered posts its last UI update, so the extra idle is
        // what shows the toast and hides the progress container.
        idleUntil(() -> RecoveryActivity.endSave);
        shadowOf(Looper.getMainLooper()).idle();

        File backup = new File(storage, "backup");
        // Whole byte arrays are compared, padding included, so the copies must be exact at 20000
        // and 30000 bytes.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(backup, "first.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(backup, "second.png").toPath()));
        // Two ticked files were copied, counted through RecoveryActivity.savedFiles.
        assertEquals(activity.getString(R.string.savedMsg, 2, backup.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
    }

    @Test
    public void tappingAThumbnailShowsThePhoto() throws Exception {
        File file = photo(new File(storage, "DCIM"), "shown.jpg", 20000);
        RecoveryActivity activity = startScan();
        waitForScan();

        // Position 0 is the only photo, and the tap is expected to open a dialog titled with its
        // path that holds an ImageView.
        activity.gallery.performItemClick(null, 0, 0);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ImageView image = (ImageView) dialog.getView();
        // Picasso decodes off the main thread, so this waits for the 37-pixel-wide photo to
        // replace the placeholder.
        idleUntil(() -> image.getDrawable().getIntrinsicWidth() == 37);
        assertEquals(file.getPath(), dialog.getTitle().toString());
        Drawable shown = image.getDrawable();
        assertEquals(37, shown.getIntrinsicWidth());
        assertEquals(29, shown.getIntrinsicHeight());
    }

    @Test
    public void backAsksAndYesClosesTheScreen() throws Exception {
        manyPhotos();
        RecoveryActivity activity = startScan();
        assertTrue(RecoveryActivity.isSearch);
        // While still scanning, back offers to cancel; once the scan is done, back offers to
        // reset, and yes finishes the screen.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.cancel_recovery), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitForScan();

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.reset_recovery), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
