/*
 * Checks the smaller FGSDKApi calls one at a time: host url building, token checks and their
 * signing, device info upload and its cache, dialog helpers, timed dialogs, shared dialog
 * managers, and the MD5 and response helpers. Only some tests need a platform server, so each
 * starts its own and tearDown stops it only when one was set. One test changes SDK_APP_ID in the
 * SDK's live settings, and tearDown writes the saved value back. setUp also clears the
 * DeviceInfoHelper singleton so that it is built again for the current test's application.
 */
package com.velritec.fgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.raldania.yxyfk.aligames.AppTestSupport;
import com.velritec.bean.AlertInfo;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.config.ConfigUtils;
import com.velritec.fgsdk.module.device.DeviceInfoHelper;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.ui.dialog.BaseDialog;
import com.velritec.fgsdk.ui.dialog.DialogManager;
import com.velritec.fgsdk.ui.dialog.StaticDialogManager;
import com.velritec.fgsdk.utils.MessageUtils;
import com.velritec.fgsdk.utils.ResponseUtils;
import com.velritec.fgsdk.utils.SignUtils;

import cn.uc.gamesdk.UCGameSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.platform.PlatformServer;

/** Job 13: the platform calls and dialog helpers of FGSDKApi. */
@RunWith(RobolectricTestRunner.class)
public class PlatformCallsTest {
    /**
     * Stays null in tests that need no server, which is why tearDown checks before stopping it.
     */
    private PlatformServer server;
    /**
     * The live SDK settings and the saved SDK_APP_ID, both set only by the test that changes the
     * app id, so that tearDown can restore it.
     */
    private Properties config;
    private String appId;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        // one helper per process: a new one for this test's application
        Field instance = DeviceInfoHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field set to null, the next use of the helper creates a new one.
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        if (config != null) {
            config.setProperty("SDK_APP_ID", appId);
        }
    }

    private Activity quietGame() {
        // A quiet init failure keeps the UC login flow from signing in or putting up its own
        // dialogs during these tests.
        UCGameSdk.defaultSdk().setInitFailure("quiet");
        return AppTestSupport.launchGame().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void hostUrlTakesTheCodePlaceholderAndIsNullOnAFailedAnswer() throws Exception {
        server = AppTestSupport.startPlatform();
        quietGame();
        // The {1} placeholder is left in the url for the caller to fill with a code.
        assertEquals(server.getBaseUrl() + "/game?code={1}", FGSDKApi.getHostUrl());

        // When the server has no host url, the answer carries none and getHostUrl returns null.
        server.setHostUrl(null);
        assertNull(FGSDKApi.getHostUrl("index_5wxv2.html"));
    }

    @Test
    public void appId143PutsThePageNameBeforeTheCode() throws Exception {
        quietGame();
        Field field = ConfigUtils.class.getDeclaredField("properties");
        field.setAccessible(true);
        config = (Properties) field.get(ConfigUtils.getInstance(RuntimeEnvironment.getApplication()));
        appId = config.getProperty("SDK_APP_ID");
        // App id 143 changes the url's form: the page name comes before ?code=, as the assertion
        // below shows.
        config.setProperty("SDK_APP_ID", "143");
        Properties settings = new Properties();
        // The server reads the app's own asset settings with the same app id change, so both sides
        // agree on the id.
        settings.load(new InputStreamReader(new FileInputStream(new File("src/main/assets/fg_config.properties")),
                StandardCharsets.UTF_8));
        settings.setProperty("SDK_APP_ID", "143");
        server = PlatformServer.start(settings);

        assertEquals(server.getBaseUrl() + "/game/index_5wxv2.html?code={1}", FGSDKApi.getHostUrl());
    }

    @Test
    public void checkTokenSignsBeforeTheExtraFieldsAndHandsOnTheAnswer() throws Exception {
        server = AppTestSupport.startPlatform();
        quietGame();
        String token = server.loginUser(PlatformServer.PHONE, "13800138000", null);
        JSONObject params = new JSONObject().put("code", token);
        final AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();

        // The fields of the third argument are added to params after signing, so from ends up in
        // params but not in the signed set.
        FGSDKApi.checkToken("/api/appsdk/checktoken", params, new JSONObject().put("from", "game"), answer::set);
        AppTestSupport.idleUntil(() -> answer.get() != null);

        assertEquals(1001, answer.get().getInt("errno"));
        assertEquals(server.usernameOfToken(token), answer.get().getJSONObject("data").getString("username"));
        // The sign covers only sdkappid and code; the test rebuilds that set and compares the
        // server's signature for it with the sign written into params.
        JSONObject signed = new JSONObject().put("sdkappid", "1061").put("code", token);
        assertEquals(server.signOf(signed), params.getString("sign"));
        // checkToken writes into the caller's params object, which is how sign and from can be
        // read back here.
        assertEquals("game", params.getString("from"));
    }

    @Test
    public void deviceInfoGrantedGoesToThePlatformWithTheUserAndIsKept() throws Exception {
        server = AppTestSupport.startPlatform();
        Activity activity = AppTestSupport.launchGame().get();
        // This test uses a normal launch because the device upload carries the signed-in username.
        AppTestSupport.idleUntil(() -> UserManager.getUsername() != null);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Robolectric's TelephonyManager shadow supplies the ids that the SDK reads.
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setSimSerialNumber("8986000000000000001");

        FGSDKApi.getDeviceInfo(activity);
        // The test waits on the cache because the sent info is stored under android_device_info
        // once the upload is done.
        AppTestSupport.idleUntil(() -> FGSDKApi.getCache("android_device_info") != null);

        Map<String, String> device = server.getDevices().get(0);
        assertEquals("860000000000001", device.get("deviceId"));
        assertEquals("8986000000000000001", device.get("simserialNumber"));
        assertEquals(UserManager.getUsername(), device.get("username"));
        assertEquals(DeviceInfoHelper.getScreenSize(), device.get("metrics"));
        JSONObject kept = new JSONObject(FGSDKApi.getCache("android_device_info"));
        assertEquals("860000000000001", kept.getString("deviceId"));

        // setCache overwrites the kept value with any string.
        FGSDKApi.setCache("android_device_info", "sent");
        assertEquals("sent", FGSDKApi.getCache("android_device_info"));
    }

    @Test
    public void deviceInfoWithoutPhoneStateAsksForIt() {
        Activity activity = quietGame();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        FGSDKApi.getDeviceInfo(activity);

        // Without READ_PHONE_STATE, the SDK requests it using request code 1009.
        assertEquals(1009, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void dialogHelpersShowTheirButtonsAndDismiss() {
        quietGame();
        final AtomicReference<String> clicked = new AtomicReference<String>();

        // A single-button dialog; its click listener runs on performClick.
        FGSDKApi.showSimpleButtonDialog("已保存", "好", v -> clicked.set("ok"));
        Dialog simple = ShadowDialog.getLatestDialog();
        assertTrue(simple.isShowing());
        assertEquals("已保存", text(simple, FGResourceIds.IdRes.message));
        Button single = (Button) simple.findViewById(FGResourceIds.IdRes.singleButton);
        assertTrue(single.isShown());
        assertEquals("好", single.getText().toString());
        single.performClick();
        assertEquals("ok", clicked.get());

        AlertInfo bean = new AlertInfo();
        bean.setMessage("确定退出？");
        bean.setPositiveText("确定");
        bean.setNegativeText("取消");
        // Only the negative listener is set, and the click on the negative button has to reach it.
        bean.setNegativeListener(v -> clicked.set("cancel"));
        FGSDKApi.showTwoButtonDialog(bean);
        Dialog two = ShadowDialog.getLatestDialog();
        assertTrue(two.isShowing());
        assertEquals("确定退出？", text(two, FGResourceIds.IdRes.message));
        assertTrue(two.findViewById(FGResourceIds.IdRes.positiveButton).isShown());
        assertEquals("确定", ((Button) two.findViewById(FGResourceIds.IdRes.positiveButton)).getText().toString());
        two.findViewById(FGResourceIds.IdRes.negativeButton).performClick();
        assertEquals("cancel", clicked.get());

        // Null listeners are accepted here; the third string becomes the text of the negative
        // button.
        FGSDKApi.showTwoButtonDialog("再来一局？", "好的", "不了", null, null);
        assertEquals("不了", ((Button) ShadowDialog.getLatestDialog()
                .findViewById(FGResourceIds.IdRes.negativeButton)).getText().toString());
        // dialogDismiss takes effect only once the main looper runs, hence the idle before the
        // check.
        FGSDKApi.dialogDismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void timedDialogsStayForTheirWholeDurationAndAToastMayComeFromAWorker() throws Exception {
        Activity activity = quietGame();
        // A 5000 ms dialog is still showing after 3000 ms and is gone by 5500 ms.
        MessageUtils.showMessageDialogWithDuration(activity, "请稍候", 5000);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog message = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(message.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(message.isShowing());

        // shown again before its time is up: the new showing keeps its own time
        BaseDialog timed = new BaseDialog(activity) {
            @Override
            protected Dialog createDialog(Activity act) {
                return new Dialog(act);
            }
        };
        timed.showFor(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The second showFor at 600 ms starts a new full second, so at 1200 ms, past the first
        // showing's end, the dialog is still up.
        timed.showFor(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // showToast called from a worker thread returns without blocking, and the toast appears
        // once the main looper runs.
        Thread worker = new Thread(() -> MessageUtils.showToast(activity, "已发送", false));
        worker.start();
        worker.join(2000);
        assertFalse(worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogManagersAreSharedAndKeepTheirDialogs() {
        Activity activity = quietGame();
        // startLogin shows the login chooser, which StaticDialogManager holds, so dismissAll
        // closes it.
        UserManager.startLogin(activity, new SdkLoginTest.Recorder());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertSame(StaticDialogManager.getInstance(), StaticDialogManager.getInstance());
        StaticDialogManager.dismissAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chooser.isShowing());

        // A BaseDialog whose createDialog returns null is enough here, since only registration and
        // lookup are tested.
        BaseDialog pay = new BaseDialog() {
            @Override
            protected Dialog createDialog(Activity act) {
                return null;
            }
        };
        // register stores the dialog under a key and setCurrentDialog marks it current on its own;
        // both lookups give back the same instance.
        DialogManager.getInstance().register("pay", pay);
        DialogManager.getInstance().setCurrentDialog(pay);
        assertSame(pay, DialogManager.getInstance().getDialog("pay"));
        assertSame(pay, DialogManager.getInstance().getCurrentDialog());
    }

    @Test
    public void signsKeepLeadingZerosAndAnAnswerWithoutDataHasEmptyData() throws Exception {
        // md5 and md5Hex return the same 32-character hex string, keeping its leading zero.
        assertEquals("064524cad0a2db3c1f71243bab6a88b0", SignUtils.md5("password22"));
        assertEquals("064524cad0a2db3c1f71243bab6a88b0", SignUtils.md5Hex("password22"));

        // An answer that has no data field still yields a non-null, empty data object.
        RetRecord record = ResponseUtils.parseRetRecord(new JSONObject("{\"errno\":1001,\"message\":\"ok\",\"statusCode\":200}"));
        assertEquals(1001, record.getErrno());
        assertEquals(0, record.getData().length());
    }
}
