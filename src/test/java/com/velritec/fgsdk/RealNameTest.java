/*
 * Runs the real-name check end to end: startRealNameAuth opens RealNameAuthActivity for a result,
 * the form's submit sends the name and id card to the platform server, and the answer reaches the
 * listener. The listener asserts that it runs on the main thread and records each answer. submit
 * signs a guest in by putting a server token into UserManager, then builds the form from the
 * captured intent and fills it in. The form closes with RESULT_OK only when the server accepts the
 * check, and without a token no form opens and a sign-in message dialog appears instead.
 */
package com.velritec.fgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.raldania.yxyfk.aligames.AppTestSupport;
import com.raldania.yxyfk.aligames.ui.MainActivity;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.realName.impl.RealNameListener;
import com.velritec.fgsdk.module.realName.ui.RealNameAuthActivity;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.bean.RetRecord;

import cn.uc.gamesdk.UCGameSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stub.platform.PlatformServer;

/** Job 11: startRealNameAuth -> RealNameAuthActivity -> realNameAuth -> RealNameApi -> onVerify. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    private PlatformServer server;
    private MainActivity game;
    private String username;
    private final List<RetRecord> answers = new ArrayList<RetRecord>();
    private final RealNameListener listener = new RealNameListener() {
        @Override
        public void onVerify(RetRecord record) {
            // The test fails if the SDK calls onVerify off the main thread, for example straight
            // from a network thread.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            answers.add(record);
        }
    };

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        server = AppTestSupport.startPlatform();
        // keep the app's own UC login flow quiet: init fails and its retry dialog waits
        UCGameSdk.defaultSdk().setInitFailure("quiet");
        game = AppTestSupport.launchGame().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in, starts the check and fills the opened form; returns the form's activity. */
    private Activity submit(String name, String idCard) {
        String token = server.loginUser(PlatformServer.GUEST, "guest-realname", null);
        username = server.usernameOfToken(token);
        // Only the token is placed in UserManager, and with it alone the check still reaches the
        // server.
        UserManager.setApiToken(token);

        FGSDKApi.startRealNameAuth(listener);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(RealNameAuthActivity.class.getName(), started.intent.getComponent().getClassName());
        // 2000 is the request code the SDK starts the form with.
        assertEquals(2000, started.requestCode);

        // Robolectric does not launch the started activity by itself, so the form is built here
        // from the captured intent.
        Activity form = Robolectric.buildActivity(RealNameAuthActivity.class, started.intent).setup().get();
        ((EditText) form.findViewById(R.id.fg_real_name_edit)).setText(name);
        ((EditText) form.findViewById(R.id.fg_id_card_edit)).setText(idCard);
        form.findViewById(R.id.fg_real_name_submit_btn).performClick();
        return form;
    }

    @Test
    public void acceptedCheckReachesOnVerifyAndClosesTheFormWithResultOk() throws Exception {
        // The name is padded with spaces, and the server stores it trimmed.
        Activity form = submit(" 张三 ", "11010519491231002X");
        AppTestSupport.idleUntil(() -> !answers.isEmpty());
        assertEquals(1001, answers.get(0).getErrno());
        assertEquals("张三", server.realNameOf(username));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void refusedCheckReachesOnVerifyAndKeepsTheFormOpen() throws Exception {
        // The server refuses this id card: onVerify gets errno 0, no name is stored and the form
        // stays open.
        Activity form = submit("张三", "110105194912310021");
        AppTestSupport.idleUntil(() -> !answers.isEmpty());
        assertEquals(0, answers.get(0).getErrno());
        assertNull(server.realNameOf(username));
        assertFalse(form.isFinishing());
    }

    @Test
    public void withoutATokenTheCheckAsksToSignInFirst() {
        FGSDKApi.startRealNameAuth(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a token no activity is started; only the message dialog is shown.
        assertNull(shadowOf(game).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请先登陆", ((TextView) dialog.findViewById(R.id.fg_message_text)).getText().toString());
    }
}
