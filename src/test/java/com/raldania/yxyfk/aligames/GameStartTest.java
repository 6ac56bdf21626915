/*
 * Checks how MainActivity starts: the UC SDK init runs while the loading dialog is up, and a
 * failed init brings up a retry dialog. Each test resets shared statics and builds MainActivity.
 * It then reads the dialogs through Robolectric's ShadowDialog and the state through the UC SDK's
 * counters. The failure case sets the SDK's init failure before setup and clears it before
 * pressing retry, so the second init succeeds.
 */
package com.raldania.yxyfk.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.raldania.yxyfk.aligames.ui.MainActivity;
import com.velritec.fgsdk.FGResourceIds;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: UC SDK init behind the loading dialog, and the retry after a failed init. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so login counts and shown dialogs start from the state
        // AppTestSupport.resetStatics leaves rather than from the previous test.
        AppTestSupport.resetStatics();
    }

    /**
     * Reads a dialog TextView's text by view id. An id missing from the dialog makes findViewById
     * return null and this cast call throw NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void initRunsBehindTheLoadingDialogThenStartsTheLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Index 0 is the first dialog ever shown, which is the loading dialog; getLatestDialog
        // would give a later one.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertEquals("游戏参数初始化中...", text(loading, com.velritec.fgsdk.R.id.fg_loading_message_text));
        // Init has already finished inside setup(), so the loading dialog is dismissed by the time
        // it is read.
        assertFalse(loading.isShowing());
        assertTrue(UCGameSdk.defaultSdk().isInitialized());
        // init success starts the UC login, whose sid answer shows the next message
        assertEquals(1, UCGameSdk.defaultSdk().getLoginCount());
        // The latest dialog is newer than the one at index 0 and uses the same message id, now
        // with the post-login text.
        assertEquals("登陆成功，游戏启动中...", text(ShadowDialog.getLatestDialog(), com.velritec.fgsdk.R.id.fg_loading_message_text));
    }

    @Test
    public void initFailureShowsTheRetryDialogWhoseButtonRunsInitAgain() {
        UCGameSdk.defaultSdk().setInitFailure("init failed");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper runs the posted failure handling, which shows the retry dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals("游戏初始化失败，请点击重新启动", text(retry, FGResourceIds.IdRes.message));
        Button button = (Button) retry.findViewById(FGResourceIds.IdRes.singleButton);
        assertEquals("重新启动", button.getText().toString());

        // Cleared before the click so the second init succeeds; left set, the click would only
        // bring the retry dialog back.
        UCGameSdk.defaultSdk().setInitFailure(null);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(retry.isShowing());
        assertTrue(UCGameSdk.defaultSdk().isInitialized());
        // The count is 1, not 2, because the failed init started no login.
        assertEquals(1, UCGameSdk.defaultSdk().getLoginCount());
    }
}
