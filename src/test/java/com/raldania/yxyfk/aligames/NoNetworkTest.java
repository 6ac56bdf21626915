/*
 * Checks the no-network dialog shown when MainActivity starts, and the boot panel's reload button.
 * Connectivity is switched by setting the shadow ConnectivityManager's active network. A null
 * network means no connection; restoring the one saved in setUp brings it back. Dialogs are found
 * by their message text, because other dialogs can be shown alongside. The reload test reads the
 * web view's last loaded URL to tell whether a reload loaded the saved page or did nothing.
 */
package com.raldania.yxyfk.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.raldania.yxyfk.aligames.ui.MainActivity;
import com.velritec.fgsdk.FGResourceIds;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stub.platform.PlatformServer;

/** Job 7: the no-network dialog at start, and the boot panel's reload button. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {
    /**
     * The active network Robolectric reports at the start, saved so a test can restore
     * connectivity after removing it.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        network = connectivity().getActiveNetworkInfo();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void setNetwork(NetworkInfo info) {
        shadowOf(connectivity()).setActiveNetworkInfo(info);
    }

    /**
     * Searches every shown dialog for the network-error message, because its position among the
     * loading and other dialogs is not fixed. Throws AssertionError when none matches.
     */
    private static Dialog networkDialog(Activity activity) {
        String text = activity.getString(FGResourceIds.StringRes.fg_common_network_err_txt);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(FGResourceIds.IdRes.message);
            if (message != null && text.equals(message.getText().toString())) {
                return dialog;
            }
        }
        throw new AssertionError("no network dialog");
    }

    private static Button button(Dialog dialog, int id) {
        return (Button) dialog.findViewById(id);
    }

    @Test
    public void reloadClosesTheDialogOnlyOnceThereIsANetwork() {
        // Removed before launch, so the check at start finds no network.
        setNetwork(null);
        MainActivity activity = AppTestSupport.launchGame().get();
        Dialog dialog = networkDialog(activity);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(FGResourceIds.StringRes.fg_common_set_network_txt),
                button(dialog, FGResourceIds.IdRes.positiveButton).getText().toString());
        Button reload = button(dialog, FGResourceIds.IdRes.negativeButton);
        assertEquals(activity.getString(FGResourceIds.StringRes.fg_common_reload_txt), reload.getText().toString());
        assertTrue(reload.isShown());

        // With still no network, the click leaves the dialog showing.
        reload.performClick();
        assertTrue(dialog.isShowing());

        // Restoring the saved network lets the next reload click close the dialog.
        setNetwork(network);
        reload.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void setNetworkOpensTheSettingsAndComingBackWithoutANetworkAsksAgain() {
        setNetwork(null);
        MainActivity activity = AppTestSupport.launchGame().get();
        Dialog dialog = networkDialog(activity);
        button(dialog, FGResourceIds.IdRes.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        // Settings is opened for a result with request code 1000, which is what makes the return
        // trigger another check.
        assertEquals(1000, settings.requestCode);

        // Coming back cancelled while the network is still absent shows the network dialog again.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(networkDialog(activity).isShowing());
    }

    @Test
    public void bootReloadLoadsTheSavedTokenUnlessTheRecordHasAnOpenid() throws Exception {
        PlatformServer platform = AppTestSupport.startPlatform();
        try {
            ActivityController<MainActivity> controller = AppTestSupport.launchGame();
            MainActivity activity = controller.get();
            // Waits for an https: URL, which is the game page rather than a javascript: call.
            // String.valueOf turns a not-yet-loaded null into "null" so startsWith does not throw.
            AppTestSupport.idleUntil(() -> String.valueOf(AppTestSupport.loadedUrl(activity.webView)).startsWith("https:"));
            String page = AppTestSupport.loadedUrl(activity.webView);
            Button reload = (Button) activity.findViewById(FGResourceIds.IdRes.fg_boot_reload_btn);

            // the UC sign-in saved a record with its token and no openid
            controller.pause();
            reload.performClick();
            assertEquals(page, AppTestSupport.loadedUrl(activity.webView));

            // a saved QQ record has an openid: the screen's own third-party login, no page load
            UserManager.queryUser(platform.loginUser(PlatformServer.QQ, "qq_openid_1", "QQ"), record -> { });
            AppTestSupport.idleUntil(() -> FGSDKApi.getUserRecord().getData().has("openid"));
            // Resume then pause puts javascript:onPause() back as the last URL, so an unchanged
            // URL after the click means the reload loaded no page.
            controller.resume().pause();
            reload.performClick();
            assertEquals("javascript:onPause()", AppTestSupport.loadedUrl(activity.webView));
        } finally {
            platform.stop();
        }
    }
}
