/*
 * Drives the SDK's login flows from FGSDKApi.login and its variants to the game's UserListener
 * under Robolectric, against a platform server started and stopped around each test. A Recorder
 * plays the game's listener: it keeps every afterAuth record and counts doAuth calls, and most
 * tests wait for its first record. Helpers click through the chooser, then the phone dialog, then
 * the four-box code dialog, reading the code the server sent so that either the real code or a
 * wrong one can be typed. savedSignIn writes a user record into shared preferences before launch,
 * and SdkAccountTest uses it too to start signed in.
 */
package com.velritec.fgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldania.yxyfk.aligames.ApiConfig;
import com.raldania.yxyfk.aligames.AppTestSupport;
import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.tencent.X5.X5WebView;
import com.velritec.fgsdk.ui.FGMainActivity;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.ui.dialog.PhoneLoginDialog;

import cn.uc.gamesdk.UCGameSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stub.platform.PlatformServer;

/** Job 8: the SDK's login dialogs, from FGSDKApi's call to the game's UserListener. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
    /**
     * An 11-digit number, the form the phone dialog accepts; the malformed-number test drops one
     * digit and is refused.
     */
    private static final String PHONE = "13800138000";

    private PlatformServer server;
    private Activity activity;
    /**
     * One recorder per test, shared by every login call inside it, so record counts add up across
     * calls.
     */
    private final Recorder listener = new Recorder();

    /** The game's listener: what afterAuth got, and how often doAuth ran. */
    static class Recorder implements UserListener {
        final List<RetRecord> records = new ArrayList<>();
        /**
         * doAuth is only counted because in the third-party paths the game runs its own login, and
         * those tests check that it ran while no afterAuth record arrived.
         */
        int doAuthCount;

        @Override
        public void beforeAuth() {
        }

        @Override
        public void doAuth() {
            doAuthCount++;
        }

        @Override
        public void afterAuth(RetRecord record) {
            records.add(record);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        server = AppTestSupport.startPlatform();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game screen, FGSDKApi's run activity; the app's own UC sign-in is kept quiet. */
    private void launch() {
        UCGameSdk.defaultSdk().setInitFailure("quiet");
        // get() yields the launched activity, which dialogs and direct SDK calls below need.
        activity = AppTestSupport.launchGame().get();
        idle();
    }

    /**
     * A guest signed in on an earlier run: the user record the SDK saves, there before launch.
     * Returns the saved username.
     */
    static String savedSignIn(PlatformServer server) throws Exception {
        // Signs a guest in on the server directly, so the token is one the server knows and later
        // resolves back to this username.
        String token = server.loginUser(PlatformServer.GUEST, "earlier-install", null);
        String username = server.usernameOfToken(token);
        // These are the preferences file and key the launched game starts signed in from; commit()
        // writes synchronously, so the record is there before launchGame runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("fg_native_info", Context.MODE_PRIVATE).edit()
                .putString("fg_user_info", new JSONObject().put("api_token", token).put("username", username).toString())
                .commit();
        return username;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitAuth() throws Exception {
        // Waits through the network round trip until afterAuth has fired once; tests that log in
        // twice wait for the higher count themselves.
        AppTestSupport.idleUntil(() -> listener.records.size() == 1);
    }

    private static Dialog shown() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** The chooser's phone button, a number, then the code sent (or a wrong one) in the four boxes. */
    private void enterPhone(boolean rightCode) throws Exception {
        // The chooser's phone image opens the phone dialog, which the following shown() returns.
        click(shown(), R.id.fg_main_phone_image);
        Dialog codeDialog = sendCode(shown(), PHONE);
        // The server records the code it sent for each number, so the test can read it back
        // instead of receiving a message.
        String code = server.lastCode(PHONE);
        if (!rightCode) {
            // Any other four digits is wrong: 0000, unless that was the real code, in which case
            // 1111.
            code = code.equals("0000") ? "1111" : "0000";
        }
        typeCode(codeDialog, code);
    }

    /** A number in the phone dialog and its send button: the four code boxes once the code is sent. */
    private static Dialog sendCode(Dialog phoneDialog, String phone) throws Exception {
        ((EditText) phoneDialog.findViewById(R.id.fg_other_dialog_phone_edit)).setText(phone);
        click(phoneDialog, R.id.fg_other_dialog_send_code_btn);
        // Sending goes over the network, so this waits until the newest showing dialog holds the
        // first code box, meaning the code dialog has replaced the phone dialog.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.fg_verify_code_one) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void typeCode(Dialog codeDialog, String code) {
        // One character per box, in order; the code must have at least four characters or
        // substring throws.
        int[] boxes = {R.id.fg_verify_code_one, R.id.fg_verify_code_two, R.id.fg_verify_code_three, R.id.fg_verify_code_four};
        for (int i = 0; i < 4; i++) {
            ((EditText) codeDialog.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void guestSignsInThroughTheChooser() throws Exception {
        launch();
        FGSDKApi.login(listener);
        Dialog chooser = shown();
        // The chooser's guest image signs in as a guest with no further input.
        click(chooser, R.id.fg_main_guest_image);
        awaitAuth();

        RetRecord record = listener.records.get(0);
        assertEquals(1001, record.getErrno());
        String token = record.getData().getString("api_token");
        // The server resolves the returned token to the returned username, which shows the token
        // is a live session on the server.
        assertEquals(record.getData().getString("username"), server.usernameOfToken(token));
        assertTrue(FGSDKApi.checkLoginState());
    }

    @Test
    public void guestIsTheSameAccountAgainOnThisInstall() throws Exception {
        launch();
        FGSDKApi.login(listener);
        click(shown(), R.id.fg_main_guest_image);
        awaitAuth();
        FGSDKApi.loginOut(record -> { });
        // Confirms the sign-out with the negative button, so the second login starts with nobody
        // signed in.
        click(shown(), R.id.negativeButton);
        assertFalse(FGSDKApi.checkLoginState());

        FGSDKApi.login(listener);
        click(shown(), R.id.fg_main_guest_image);
        AppTestSupport.idleUntil(() -> listener.records.size() == 2);
        // The same username both times: on one install the guest login returns the same account
        // instead of a new one.
        assertEquals(listener.records.get(0).getData().getString("username"),
                listener.records.get(1).getData().getString("username"));
    }

    @Test
    public void phoneSignsInWithTheCodeSent() throws Exception {
        launch();
        FGSDKApi.login(listener);
        enterPhone(true);
        awaitAuth();

        RetRecord record = listener.records.get(0);
        assertEquals(1001, record.getErrno());
        assertEquals(server.usernameOf(PlatformServer.PHONE, PHONE), record.getData().getString("username"));
    }

    @Test
    public void backForAnotherNumberSignsInWithThatNumber() throws Exception {
        launch();
        FGSDKApi.login(listener);
        click(shown(), R.id.fg_main_phone_image);
        Dialog codeDialog = sendCode(shown(), PHONE);
        // back to the phone dialog, another number, and the code sent to it
        click(codeDialog, R.id.fg_verify_code_back_image);
        String other = "13900139000";
        // The code sent to the second number; success shows the dialog switched to the new number.
        typeCode(sendCode(shown(), other), server.lastCode(other));
        awaitAuth();

        assertEquals(1001, listener.records.get(0).getErrno());
        assertEquals(server.usernameOf(PlatformServer.PHONE, other), listener.records.get(0).getData().getString("username"));
    }

    @Test
    public void loginWithABeanKeepsItsNumberAndCode() throws Exception {
        launch();
        // The code is requested through PhoneLoginDialog with its own Recorder, so only the bean
        // login below reaches listener.
        new PhoneLoginDialog(activity, new Recorder()).sendVerifyCode(activity, PHONE);
        AppTestSupport.idleUntil(() -> server.lastCode(PHONE) != null);
        LoginBean bean = new LoginBean();
        bean.setOpenid(PHONE);
        bean.setCode(server.lastCode(PHONE));

        // The bean carries the number as openid together with the code, so this login opens no
        // dialog.
        FGSDKApi.login(eLogin.PHONE, bean, listener);
        awaitAuth();
        assertEquals(1001, listener.records.get(0).getErrno());
        assertEquals(server.usernameOf(PlatformServer.PHONE, PHONE), listener.records.get(0).getData().getString("username"));
    }

    @Test
    public void loginOfAnotherTypeWithoutABeanAnswersThePlatformsRefusal() throws Exception {
        launch();
        // A login type with no bean still gets an answer: the platform's refusal arrives at
        // afterAuth as errno 0.
        UserManager.login(eLogin.ANZHI, activity, listener);
        awaitAuth();
        assertEquals(0, listener.records.get(0).getErrno());
    }

    @Test
    public void tokenSetWithoutASavedRecordAnswersAtOnce() throws Exception {
        launch();
        String token = server.loginUser(PlatformServer.GUEST, "token-only", null);
        UserManager.setApiToken(token);
        // Token and username are set in memory only; no record is saved in preferences.
        UserManager.setUsername(server.usernameOfToken(token));

        FGSDKApi.login(listener);
        // Read with no idle: login answers synchronously from the in-memory token and username.
        assertEquals(1001, listener.records.get(0).getErrno());
        assertEquals(token, listener.records.get(0).getData().getString("api_token"));
        assertEquals(server.usernameOfToken(token), listener.records.get(0).getData().getString("username"));
    }

    @Test
    public void wrongCodeReachesAfterAuthAsErrnoZero() throws Exception {
        launch();
        FGSDKApi.login(listener);
        enterPhone(false);
        awaitAuth();
        // A wrong code still ends the flow: afterAuth receives errno 0.
        assertEquals(0, listener.records.get(0).getErrno());
    }

    @Test
    public void malformedNumberIsRefusedWithoutSendingACode() throws Exception {
        launch();
        FGSDKApi.login(listener);
        click(shown(), R.id.fg_main_phone_image);
        Dialog phoneDialog = shown();
        ((EditText) phoneDialog.findViewById(R.id.fg_other_dialog_phone_edit)).setText("1380013800");
        click(phoneDialog, R.id.fg_other_dialog_send_code_btn);

        assertEquals("请输入正确格式的手机号", text(shown(), R.id.fg_message_text));
        // The server holds no code for this number, so none was sent.
        assertNull(server.lastCode("1380013800"));
    }

    @Test
    public void savedSignInAnswersAtOnceWithoutTheChooser() throws Exception {
        String username = savedSignIn(server);
        launch();
        Dialog before = shown();
        FGSDKApi.login(listener);

        // Exactly one record right after the call, with no idling: the saved record is answered
        // synchronously.
        assertEquals(1, listener.records.size());
        assertEquals(1001, listener.records.get(0).getErrno());
        assertEquals(username, listener.records.get(0).getData().getString("username"));
        // The newest dialog is unchanged, so no chooser was opened.
        assertSame(before, shown());
    }

    @Test
    public void contentVersionPicksThePlatformChooserOrTheGamesOwnLogin() throws Exception {
        launch();
        FGSDKApi.newLogin(listener);
        // newLogin waits on the platform before choosing a path; with the server's default game
        // type it opens the chooser, so the test waits for the guest panel to exist.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fg_main_guest_panel) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.fg_main_guest_panel).getVisibility());
        // The chooser path leaves doAuth uncalled.
        assertEquals(0, listener.doAuthCount);

        // Once the server marks the game as third-party, switchAccount and then newLogin each hand
        // over to doAuth instead of showing a chooser.
        server.setGameType("1", PlatformServer.THIRDPARTY);
        FGSDKApi.switchAccount(listener);
        AppTestSupport.idleUntil(() -> listener.doAuthCount == 1);
        FGSDKApi.newLogin(listener);
        AppTestSupport.idleUntil(() -> listener.doAuthCount == 2);
        // Handing over to doAuth sends no afterAuth record.
        assertTrue(listener.records.isEmpty());
    }

    @Test
    public void switchAccountOpensTheChooserInSwitchMode() throws Exception {
        launch();
        FGSDKApi.switchAccount(listener);
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fg_main_guest_panel) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Switch mode hides the guest panel and shows a close button in its place.
        assertEquals(View.GONE, chooser.findViewById(R.id.fg_main_guest_panel).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.fg_switch_close_image_btn).getVisibility());

        click(chooser, R.id.fg_switch_close_image_btn);
        assertFalse(chooser.isShowing());

        // the second form opens it at once, in switch mode too
        FGSDKApi.switchAccount(listener, null);
        Dialog again = shown();
        assertTrue(again.isShowing());
        assertEquals(View.GONE, again.findViewById(R.id.fg_main_guest_panel).getVisibility());
    }

    @Test
    public void thirdPartyChooserLoadsTheGameAsGuestOrHandsOverToDoAuth() throws Exception {
        launch();
        FGSDKApi.tpLogin("星辰登陆", R.drawable.fg_avatar, listener, new FGCustomDialogUtils(activity));
        Dialog chooser = shown();
        // tpLogin puts the given label on the chooser next to its guest option.
        assertEquals("星辰登陆", text(chooser, R.id.fg_thirdparty_txt));

        click(chooser, R.id.fg_main_guest_image);
        assertFalse(chooser.isShowing());
        // Choosing guest closes the chooser and shows a loading dialog while the game page loads.
        assertEquals("游戏启动中...", text(shown(), R.id.fg_loading_message_text));
        X5WebView webView = ((FGMainActivity) activity).webView;
        // Waits until the web view has loaded an https address, the game page built once the guest
        // sign-in has returned a token.
        AppTestSupport.idleUntil(() -> String.valueOf(AppTestSupport.loadedUrl(webView)).startsWith("https:"));
        String token = FGSDKApi.getUserRecord().getData().getString("api_token");
        // The loaded URL is the template with {1} replaced by the new token, and the server knows
        // that token.
        assertEquals(ApiConfig.WEB_URL_TEMPLATE.replace("{1}", token), AppTestSupport.loadedUrl(webView));
        assertNotNull(server.usernameOfToken(token));

        FGSDKApi.tpLogin("星辰登陆", R.drawable.fg_avatar, listener, new FGCustomDialogUtils(activity));
        Dialog second = shown();
        // The third-party icon instead shows a loading dialog and calls doAuth once, leaving the
        // sign-in to the game.
        click(second, R.id.fg_thirdpart_icon);
        assertFalse(second.isShowing());
        assertEquals("登陆中...", text(shown(), R.id.fg_loading_message_text));
        assertEquals(1, listener.doAuthCount);
    }
}
