/*
 * Exercises the account calls a game makes through FGSDKApi (queryUser, loginOut,
 * UserManager.logout and exitGame) under Robolectric, against a platform server that setUp starts
 * after resetting static state and tearDown stops. Most tests launch the game activity first, then
 * drive the paused main looper by hand. idle() runs posted work, shown() idles and returns the
 * newest dialog, and AppTestSupport.idleUntil waits for answers that need the network. Each
 * callback adds to the records list, so a test checks how many answers came and their errno: 1001
 * after a successful call, 0 otherwise.
 */
package com.velritec.fgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.raldania.yxyfk.aligames.AppTestSupport;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.bean.RetRecord;

import cn.uc.gamesdk.UCGameSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stub.platform.PlatformServer;

/** Job 9: the account calls a game makes through FGSDKApi. */
@RunWith(RobolectricTestRunner.class)
public class SdkAccountTest {
    private PlatformServer server;
    /**
     * Every RetRecord handed to a callback lands here; JUnit builds a new instance per test
     * method, so the list starts empty in each test.
     */
    private final List<RetRecord> records = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Static state is reset before the server starts, so a user signed in by an earlier test
        // cannot change what these calls answer.
        AppTestSupport.resetStatics();
        server = AppTestSupport.startPlatform();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game screen, FGSDKApi's run activity; the app's own UC sign-in is kept quiet. */
    private static void launch() {
        // An init failure makes initSdk post event 2 and leave the SDK uninitialized, so a UC
        // login would throw AliNotInitException instead of running.
        UCGameSdk.defaultSdk().setInitFailure("quiet");
        AppTestSupport.launchGame();
        idle();
    }

    private static void idle() {
        // Robolectric's main looper runs posted tasks only when idled; this runs everything queued
        // so far, including the SDK's posted events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog shown() {
        idle();
        // Idling first lets a dialog posted by the last call be created before the latest one is
        // read.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void queryUserAnswersWithTheSignedInUser() throws Exception {
        String username = SdkLoginTest.savedSignIn(server);
        launch();
        FGSDKApi.queryUser(records::add);
        // The answer comes after a platform request, so the test waits for exactly one record
        // rather than reading it at once.
        AppTestSupport.idleUntil(() -> records.size() == 1);

        assertEquals(1001, records.get(0).getErrno());
        assertEquals(username, records.get(0).getData().getString("username"));
    }

    @Test
    public void queryUserAnswersErrnoZeroForAnUnknownTokenAndWithThePlatformDown() throws Exception {
        launch();
        // The server never issued this token; the callback still fires, with errno 0 instead of
        // 1001.
        UserManager.setApiToken("unknown-token");
        FGSDKApi.queryUser(records::add);
        AppTestSupport.idleUntil(() -> records.size() == 1);
        assertEquals(0, records.get(0).getErrno());

        // With the server stopped the request itself fails, and the answer is the same errno 0 as
        // for a refused token.
        server.stop();
        FGSDKApi.queryUser(records::add);
        AppTestSupport.idleUntil(() -> records.size() == 2);
        assertEquals(0, records.get(1).getErrno());
    }

    @Test
    public void queryUserWithoutASignInOnlyAsksToSignIn() throws Exception {
        launch();
        FGSDKApi.queryUser(records::add);

        assertEquals("请先登陆", text(shown(), R.id.fg_message_text));
        // Waits and idles again so a late callback would have time to arrive; the list staying
        // empty shows none is sent.
        Thread.sleep(300);
        idle();
        assertTrue(records.isEmpty());
    }

    @Test
    public void loginOutConfirmedClearsTheSavedUser() throws Exception {
        SdkLoginTest.savedSignIn(server);
        launch();
        assertTrue(FGSDKApi.checkLoginState());
        FGSDKApi.loginOut(records::add);
        Dialog confirm = shown();
        // loginOut only shows a confirmation; nothing is answered until a button is pressed.
        assertTrue(records.isEmpty());

        // In this confirm dialog the negative button is the one that goes ahead with the sign-out.
        confirm.findViewById(R.id.negativeButton).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertEquals(1001, records.get(0).getErrno());
        assertFalse(FGSDKApi.checkLoginState());
        // The user record itself now reports errno 0.
        assertEquals(0, FGSDKApi.getUserRecord().getErrno());
    }

    @Test
    public void loginOutWithNobodySignedInAnswersErrnoZeroAtOnce() {
        launch();
        // The dialog on screen before the call; it still being the newest afterwards shows
        // loginOut opened no confirmation.
        Dialog before = shown();
        FGSDKApi.loginOut(records::add);

        // No idle between the call and this check: with nobody signed in the answer is
        // synchronous.
        assertEquals(0, records.get(0).getErrno());
        assertSame(before, shown());
    }

    @Test
    public void logoutBeforeAnyUserIsReadAnswersErrnoZero() {
        // Called without launching the game, so no user has been read yet; logout still answers
        // synchronously with errno 0.
        UserManager.logout(records::add);
        assertEquals(0, records.get(0).getErrno());
    }

    @Test
    public void exitGameAsksFirstThenTellsTheGame() {
        launch();
        // A one-element array lets the lambda count calls, because a captured local must be
        // effectively final.
        final int[] exits = {0};
        FGSDKApi.exitGame(() -> exits[0]++);
        Dialog confirm = shown();
        assertEquals("确定要退出游戏吗？", text(confirm, R.id.message));
        // the callers pass "" as both labels: the buttons fall back to 是 and 否
        assertEquals("是", text(confirm, R.id.positiveButton));
        assertEquals("否", text(confirm, R.id.negativeButton));
        assertEquals(0, exits[0]);

        // Here too the negative button confirms: the exit callback runs once and the dialog
        // closes.
        confirm.findViewById(R.id.negativeButton).performClick();
        idle();
        assertEquals(1, exits[0]);
        assertFalse(confirm.isShowing());
    }
}
