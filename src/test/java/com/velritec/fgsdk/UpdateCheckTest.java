/*
 * Checks UpdateManager.checkVersion against the platform server's checkversion endpoint. setUp
 * starts the server, launches the game with UC init set to fail quietly, and marks external
 * storage as mounted so the download can be written. When the server reports version 4, an update
 * dialog appears with the server's notes. Its confirm button opens a progress dialog, downloads
 * the package and starts a view intent for the file, which the test compares with what the server
 * serves. When the server reports version 3, nothing is shown and no activity starts.
 */
package com.velritec.fgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldania.yxyfk.aligames.AppTestSupport;
import com.velritec.fgsdk.module.update.ProgressDialog;
import com.velritec.fgsdk.module.update.UpdateManager;

import cn.uc.gamesdk.UCGameSdk;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import stub.platform.PlatformServer;

/** Job 13: the app update check, its dialog, the download with progress and the view intent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        server = AppTestSupport.startPlatform();
        UCGameSdk.defaultSdk().setInitFailure("quiet");
        activity = AppTestSupport.launchGame().get();
        // Mounted external storage gives the download a place to write the package.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String checkUrl() {
        // The endpoint checkVersion is pointed at on this test's server.
        return server.getBaseUrl() + "/api/appsdk/checkversion";
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsTheDialogWhoseUpdateDownloadsAndOpensThePackage() throws Exception {
        server.setLatestVersion(4, "新增活动玩法");
        UpdateManager.checkVersion(activity, checkUrl());
        // Waits until the dialog is showing, has its buttons and holds the server's notes, because
        // both the check and the dialog arrive through posted work.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(FGResourceIds.IdRes.positiveButton) != null
                && "新增活动玩法".equals(text(ShadowDialog.getLatestDialog(), FGResourceIds.IdRes.message)));
        Dialog update = ShadowDialog.getLatestDialog();
        Button confirm = (Button) update.findViewById(FGResourceIds.IdRes.positiveButton);
        assertTrue(confirm.isShown());
        assertEquals("更新", confirm.getText().toString());
        assertEquals("退出", ((Button) update.findViewById(FGResourceIds.IdRes.negativeButton)).getText().toString());

        confirm.performClick();
        assertFalse(update.isShowing());
        // Clicking update closes the dialog at once; the newest dialog is then the progress dialog
        // for the download.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The download runs in the background; the view intent is requested when it finishes, so
        // the test waits for a started activity.
        AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The package-archive MIME type makes the view intent an install request for the
        // downloaded file.
        assertEquals("application/vnd.android.package-archive", view.getType());
        File file = new File(view.getData().getPath());
        byte[] served;
        // Fetches the same package from the server; equal lengths show the whole file was written.
        try (InputStream in = new URL(server.getBaseUrl() + "/download/app.apk").openStream()) {
            served = in.readAllBytes();
        }
        assertEquals(served.length, file.length());
        try (ZipFile zip = new ZipFile(file)) {
            // Opening the file as a zip and finding a known entry shows the bytes form a valid
            // archive, not just the right byte count.
            assertTrue(zip.getEntry("assets/version.txt") != null);
        }
        // The progress dialog is dismissed at the end but keeps its last values: the bar at 100
        // and the text at 100%.
        assertFalse(progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(FGResourceIds.IdRes.progress)).getProgress());
        assertEquals("100%", text(progress, FGResourceIds.IdRes.progress_percent));
    }

    @Test
    public void anEmptyVersionNameStillAsksWithTheVersionCode() throws Exception {
        // The installed versionName is blanked; the check still uses the version code and shows
        // the dialog with the server's notes.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "";
        server.setLatestVersion(4, "新增活动玩法");
        UpdateManager.checkVersion(activity, checkUrl());
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(FGResourceIds.IdRes.message) != null
                && "新增活动玩法".equals(text(ShadowDialog.getLatestDialog(), FGResourceIds.IdRes.message)));
    }

    @Test
    public void latestVersionAlreadyInstalledShowsNoDialog() throws Exception {
        server.setLatestVersion(3, "同一版本");
        Dialog before = ShadowDialog.getLatestDialog();
        UpdateManager.checkVersion(activity, checkUrl());
        // There is no dialog to wait for, so the test sleeps to let the request finish, then idles
        // to run anything it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The newest dialog is unchanged and no activity start was requested, so version 3 counts
        // as already installed.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
