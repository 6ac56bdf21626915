/*
 * Exercises H5 payment through FGSDKApi: the pay dialog, the pay page it opens in a browser, and
 * the order query that runs when the game screen comes back, plus getFGOrder and checkPlatform.
 * setUp resets static state, starts a server that reports platform content for game type 1, and
 * launches the game with UC init failing quietly so the app's own login flow stays out of the way.
 * signIn registers a guest on the server, puts its token and username into UserManager and adds
 * the order under that user. Pay results land in the shared listener, which collects them in
 * answers and counts cancels, and the tests poll these with idleUntil.
 */
package com.velritec.fgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.raldania.yxyfk.aligames.AppTestSupport;
import com.raldania.yxyfk.aligames.ui.MainActivity;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.config.ConfigUtils;
import com.velritec.fgsdk.module.enums.eContentVersion;
import com.velritec.fgsdk.module.enums.ePay;
import com.velritec.fgsdk.module.pay.PayManager;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.bean.RetRecord;

import cn.uc.gamesdk.UCGameSdk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stub.platform.PlatformServer;

/** Job 10: H5 pay through the pay dialog and the order query on return, getFGOrder, the content version. */
@RunWith(RobolectricTestRunner.class)
public class H5PayTest {
    /**
     * The same order number is used for the server's order, the PayBean and the assertions on the
     * returned order_no.
     */
    private static final String ORDER = "FG20240101000001";

    private PlatformServer server;
    private ActivityController<MainActivity> game;
    private String username;
    /**
     * Filled by the SDK's pay callbacks; tests poll whether it is empty to know that an answer has
     * arrived.
     */
    private final List<RetRecord> answers = new ArrayList<RetRecord>();
    private int cancels;
    private final PayListener listener = new PayListener() {
        @Override
        public void onPay(RetRecord record) {
            answers.add(record);
        }

        @Override
        public void onCancel() {
            cancels++;
        }
    };

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        server = AppTestSupport.startPlatform();
        // Game type 1 set to platform content is what makes h5Pay show its own dialog; some tests
        // switch it to third party.
        server.setGameType("1", PlatformServer.PLATFORM);
        // keep the app's own UC login flow quiet: init fails and its retry dialog waits
        UCGameSdk.defaultSdk().setInitFailure("quiet");
        game = AppTestSupport.launchGame();
        // Lets the launch work queued on the main looper finish before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn() {
        // The server issues the token for a new guest directly; the SDK's login is bypassed by
        // writing the token and username straight into UserManager.
        String token = server.loginUser(PlatformServer.GUEST, "guest-h5pay", null);
        username = server.usernameOfToken(token);
        UserManager.setApiToken(token);
        UserManager.setUsername(username);
        // The order belongs to this user at a price of 6, matching the 6.0 money in bean().
        server.addOrder(ORDER, "6", username, "60 gems");
    }

    private static PayBean bean() {
        PayBean bean = new PayBean();
        bean.setOrderid(ORDER);
        bean.setGoodsname("60 gems");
        bean.setMoney(6.0);
        return bean;
    }

    /** Waits for the pay dialog (h5Pay asks the platform for the content version first). */
    private Dialog payDialog() throws Exception {
        // Three conditions are needed because the latest dialog may be another one, such as the
        // login chooser, and only the pay dialog has fg_pay_button.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.fg_pay_button) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("60 gems", ((TextView) dialog.findViewById(R.id.fg_goods_name_text)).getText().toString());
        return dialog;
    }

    /** The player comes back from the pay page: the game screen restarts. */
    private void backInTheApp() {
        // A full pause-to-resume cycle through restart; restart is the step that sets off the
        // order query, as the second test shows by calling FGSDKApi.onRestart directly.
        game.pause().stop().restart().start().resume();
    }

    @Test
    public void payButtonOpensThePayPageAndThePaidOrderReachesTheListenerOnReturn() throws Exception {
        signIn();
        FGSDKApi.pay(bean(), listener, PayManager.PayMode.H5Pay);
        Dialog dialog = payDialog();
        assertEquals("6.0", ((TextView) dialog.findViewById(R.id.fg_pay_money_text)).getText().toString());

        // Clicking pay starts an ACTION_VIEW activity for the pay page instead of paying inside
        // the app.
        dialog.findViewById(R.id.fg_pay_button).performClick();
        Intent page = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Alipay is checked: the page is for this order and the Alipay type
        assertTrue(page.getDataString(), page.getDataString().endsWith("order_no=" + ORDER + "&type=" + ePay.ALIPAY.getOrdinal()));

        // The order is marked paid before the return, so the query on restart finds status PAID,
        // answers errno 1001 and closes the dialog.
        server.markPaid(ORDER);
        backInTheApp();
        AppTestSupport.idleUntil(() -> !answers.isEmpty());
        assertEquals(1001, answers.get(0).getErrno());
        assertEquals(PlatformServer.PAID, answers.get(0).getData().getInt("status"));
        assertEquals(ORDER, answers.get(0).getData().getString("order_no"));
        // A paid answer closes the pay dialog; in the unpaid and failed cases it stays open.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theScreenOpenedLastQueriesTheOrderWhenItComesBack() throws Exception {
        signIn();
        // a second screen of the game starts the SDK on itself and pays from there
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        // onCreate hands this second activity to the SDK, so both the pay flow and the later
        // restart are tied to it rather than to the main game screen.
        FGSDKApi.onCreate(shop);
        FGSDKApi.pay(bean(), listener, PayManager.PayMode.H5Pay);
        payDialog();
        server.markPaid(ORDER);

        // Only onRestart on the shop screen is called and MainActivity goes through no lifecycle,
        // yet the query still runs, because the SDK follows the activity it was last given in
        // onCreate.
        FGSDKApi.onRestart(shop);
        AppTestSupport.idleUntil(() -> !answers.isEmpty());
        assertEquals(PlatformServer.PAID, answers.get(0).getData().getInt("status"));
    }

    @Test
    public void closeButtonDismissesThePayDialogAndCancels() throws Exception {
        signIn();
        FGSDKApi.h5Pay(bean(), listener);
        Dialog dialog = payDialog();
        // Close dismisses the dialog and reports onCancel exactly once, with no pay answer.
        dialog.findViewById(R.id.fg_pay_dialog_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, cancels);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void unpaidOrderKeepsTheDialogAndAFailedOneAnswersErrnoZero() throws Exception {
        signIn();
        FGSDKApi.h5Pay(bean(), listener);
        Dialog dialog = payDialog();

        backInTheApp();
        // An unpaid order produces no answer: the loop keeps the looper running for about a second
        // so any query can finish, then checks that nothing arrived and that the dialog is still
        // showing.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(answers.isEmpty());
        assertTrue(dialog.isShowing());

        // A failed order does answer, with errno 0, but unlike a paid one it leaves the dialog
        // open.
        server.markFailed(ORDER);
        backInTheApp();
        AppTestSupport.idleUntil(() -> !answers.isEmpty());
        assertEquals(0, answers.get(0).getErrno());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void h5PayWithoutSignInShowsTheLoginChooserFirstThenThePayDialog() throws Exception {
        // The order exists before anyone signs in; UserManager is empty, so h5Pay has to show the
        // login chooser first.
        server.addOrder(ORDER, "6", "fg100001", "60 gems");
        FGSDKApi.h5Pay(bean(), listener);
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.fg_main_guest_image) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());

        // Choosing guest login signs the player in, then the pay dialog opens without a second
        // h5Pay call and the chooser closes.
        chooser.findViewById(R.id.fg_main_guest_image).performClick();
        payDialog();
        assertTrue(FGSDKApi.checkLoginState());
        assertFalse(chooser.isShowing());
    }

    @Test
    public void thirdPartyContentAnswersH5PayAtOnceWithoutADialog() throws Exception {
        // With third-party content, h5Pay answers errno 1001 straight away with no pay dialog, and
        // the content version read from the server is kept as THIRDPARTY.
        server.setGameType("1", PlatformServer.THIRDPARTY);
        FGSDKApi.h5Pay(bean(), listener);
        AppTestSupport.idleUntil(() -> !answers.isEmpty());
        assertEquals(1001, answers.get(0).getErrno());
        assertEquals(eContentVersion.THIRDPARTY, FGSDKApi.getContentVersion());
        // The latest dialog may be null or some unrelated dialog; the check only requires that it
        // is not the pay dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.fg_pay_button) == null);
    }

    @Test
    public void getFGOrderAnswersTheOrdersStatusToThePlatformOrThirdPartyListener() throws Exception {
        signIn();
        final List<RetRecord> thirdParty = new ArrayList<RetRecord>();
        PayListener thirdPartyListener = new PayListener() {
            @Override
            public void onPay(RetRecord record) {
                thirdParty.add(record);
            }

            @Override
            public void onCancel() {
            }
        };

        // While the content is platform, the order status goes to listener, the platform one, and
        // shows UNPAID.
        FGSDKApi.getFGOrder(ORDER, ePay.ALIPAY, thirdPartyListener, listener, PayManager.PayMode.H5Pay);
        AppTestSupport.idleUntil(() -> !answers.isEmpty());
        assertEquals(PlatformServer.UNPAID, answers.get(0).getData().getInt("status"));

        server.markPaid(ORDER);
        // After switching to third party, the next query answers thirdPartyListener; answers
        // staying at size 1 shows the platform listener is not called as well.
        server.setGameType("1", PlatformServer.THIRDPARTY);
        FGSDKApi.getFGOrder(ORDER, ePay.ALIPAY, thirdPartyListener, listener, PayManager.PayMode.H5Pay);
        AppTestSupport.idleUntil(() -> !thirdParty.isEmpty());
        assertEquals(PlatformServer.PAID, thirdParty.get(0).getData().getInt("status"));
        assertEquals(1, answers.size());
    }

    @Test
    public void getFGOrderWithoutSignInQueriesTheOrderAfterTheLogin() throws Exception {
        server.addOrder(ORDER, "6", "fg100001", "60 gems");
        // A null third-party listener is passed because the content is platform; with no one
        // signed in, the query waits behind the login chooser.
        FGSDKApi.getFGOrder(ORDER, ePay.ALIPAY, null, listener, PayManager.PayMode.H5Pay);
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.fg_main_guest_image) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.fg_main_guest_image).performClick();

        // After the guest click the query runs by itself and answers the platform listener.
        AppTestSupport.idleUntil(() -> !answers.isEmpty());
        assertEquals(PlatformServer.UNPAID, answers.get(0).getData().getInt("status"));
        assertEquals(ORDER, answers.get(0).getData().getString("order_no"));
    }

    @Test
    public void checkPlatformTakesTheGameTypesNumberAndWithoutItThirdParty() throws Exception {
        final List<Integer> codes = new ArrayList<Integer>();
        server.setGameType("1", PlatformServer.THIRDPARTY);
        // checkPlatform asks the server about game type 1 and passes the ordinal of the matching
        // eContentVersion to the callback.
        FGSDKApi.checkPlatform(codes::add);
        AppTestSupport.idleUntil(() -> !codes.isEmpty());
        assertEquals(eContentVersion.THIRDPARTY.ordinal(), (int) codes.get(0));

        server.setGameType("1", PlatformServer.PLATFORM);
        FGSDKApi.checkPlatform(codes::add);
        AppTestSupport.idleUntil(() -> codes.size() == 2);
        assertEquals(eContentVersion.PLATFORM.ordinal(), (int) codes.get(1));

        // without FG_GAME_TYPE: third party at once, no request
        Properties settings = settings();
        // With FG_GAME_TYPE removed from the SDK's loaded settings, checkPlatform answers
        // THIRDPARTY synchronously, which is why the size is asserted without any idle.
        String number = (String) settings.remove("FG_GAME_TYPE");
        try {
            FGSDKApi.checkPlatform(codes::add);
            assertEquals(3, codes.size());
            assertEquals(eContentVersion.THIRDPARTY.ordinal(), (int) codes.get(2));
        } finally {
            // The key is restored because the settings object is shared by the whole process.
            settings.setProperty("FG_GAME_TYPE", number);
        }
    }

    /** The settings the SDK read from assets (one instance per process). */
    private Properties settings() throws Exception {
        // Reflection into ConfigUtils' private properties field returns the live Properties
        // object, so any edit changes what the SDK reads.
        Field field = ConfigUtils.class.getDeclaredField("properties");
        field.setAccessible(true);
        return (Properties) field.get(ConfigUtils.getInstance(game.get()));
    }
}
