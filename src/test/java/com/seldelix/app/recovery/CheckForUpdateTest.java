/*
 * Checks the update prompt end to end. A local UpdateServer serves a chosen version on the port of
 * update_url, then MainActivity starts, and the latest AlertDialog, or its absence, shows what
 * CheckForUpdate decided.
 */
package com.seldelix.app.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class CheckForUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void runTasksInPlace() {
        // The check runs when MainActivity starts; running it in place lets the test wait for it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes the version text to a temporary file that UpdateServer serves, then returns the
     * dialog left after MainActivity starts, or null if none was shown; the server is stopped even
     * when starting throws.
     */
    private AlertDialog startWithServerAnswering(String version) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File versionFile = folder.newFile();
        Files.write(versionFile.toPath(), version.getBytes("UTF-8"));
        HttpServer server = UpdateServer.start(URI.create(context.getString(R.string.update_url)).getPort(), versionFile.toPath());
        try {
            MainActivityTest.start(MainActivity.class, null);
            return ShadowAlertDialog.getLatestAlertDialog();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anotherVersionOnTheServerOffersTheStorePage() throws Exception {
        AlertDialog dialog = startWithServerAnswering("2.3\n");
        Context context = RuntimeEnvironment.getApplication();
        // The installed versionName here is "1.0", and the trailing newline of "2.3\n" has been
        // trimmed away.
        assertEquals(context.getString(R.string.update_msg, "1.0", "2.3"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.seldelix.app.recovery",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void theInstalledVersionOnTheServerShowsNothing() throws Exception {
        // The answer equals the installed "1.0", so onPostExecute returns before it builds any
        // dialog.
        assertNull(startWithServerAnswering("1.0"));
    }

    @Test
    public void noServerShowsNothing() {
        // With no server listening the read fails, doInBackground returns null, and no dialog
        // appears.
        MainActivityTest.start(MainActivity.class, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
