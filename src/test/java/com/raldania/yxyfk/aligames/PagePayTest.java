/*
 * Checks payment from the page. The bridge's pay gets the order JSON and the order is signed
 * through the platform's /api/appsdk/aljysign. UC pay then receives the signed fields. The
 * platform holds orders added with addOrder, and the UC SDK records the last pay params. paidWith
 * polls until those params name the expected order. The expected sign is recomputed with
 * PlatformServer.ucSign over the same fields and the platform's app key. Bad order strings must
 * stop before UC pay with only a toast.
 */
package com.raldania.yxyfk.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.raldania.yxyfk.aligames.jsbridge.JsBridge;
import com.raldania.yxyfk.aligames.ui.MainActivity;
import com.velritec.fgsdk.tencent.X5.JsInteration;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import stub.platform.PlatformServer;

/** Job 4: pay(order) from the page -> /api/appsdk/aljysign -> UC pay with the signed fields. */
@RunWith(RobolectricTestRunner.class)
public class PagePayTest {
    private PlatformServer platform;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        platform = AppTestSupport.startPlatform();
        activity = AppTestSupport.launchGame().get();
        // Waits until the game page itself is loaded, so both bridges are registered before the
        // tests call them.
        AppTestSupport.idleUntil(() -> String.valueOf(AppTestSupport.loadedUrl(activity.webView)).startsWith("https:"));
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    private Object bridge(String name) {
        return shadowOf((android.webkit.WebView) activity.webView.getView()).getJavascriptInterface(name);
    }

    /**
     * Waits for params naming this order, so params left by an earlier order in the same test are
     * not mistaken for this one.
     */
    private static SDKParams paidWith(String orderNo) throws Exception {
        AppTestSupport.idleUntil(() -> UCGameSdk.defaultSdk().getLastPayParams() != null
                && orderNo.equals(UCGameSdk.defaultSdk().getLastPayParams().get("cpOrderId")));
        return UCGameSdk.defaultSdk().getLastPayParams();
    }

    @Test
    public void theSignedOrderGoesToUcPayFromEitherBridge() throws Exception {
        String uid = platform.usernameOf(PlatformServer.ALIJIUYOU, UCGameSdk.DEFAULT_ACCOUNT_ID);
        // An amount of "6" must reach UC pay as "6.00".
        platform.addOrder("ORD1", "6", uid, "gems");
        // Clearing the log means the later search sees only this payment's events.
        ShadowLog.clear();
        ((JsInteration) bridge("android")).pay("{\"order_no\":\"ORD1\"}");

        SDKParams params = paidWith("ORD1");
        Map<String, String> signed = new HashMap<>();
        // callbackInfo joins uid and order number with '|'; for uid "u1" it is "u1|ORD1".
        signed.put("callbackInfo", uid + "|ORD1");
        signed.put("notifyUrl", platform.getBaseUrl() + "/api/appsdk/aljynotify");
        signed.put("amount", "6.00");
        signed.put("cpOrderId", "ORD1");
        signed.put("accountId", UCGameSdk.DEFAULT_ACCOUNT_ID);
        // The field name is the assert message, so a mismatch names the field.
        for (Map.Entry<String, String> field : signed.entrySet()) {
            assertEquals(field.getKey(), field.getValue(), params.get(field.getKey()));
        }
        assertEquals("MD5", params.get("signType"));
        // The sign must equal one recomputed over these five fields with the platform's UC app
        // key.
        assertEquals(PlatformServer.ucSign(signed, platform.ucAppKey()), params.get("sign"));
        // the billing stand-in answers unpaid: event 8 logs the order
        AppTestSupport.idleUntil(() -> ShadowLog.getLogsForTag(MainActivity.TAG).stream()
                .anyMatch(log -> log.msg.equals("onPayUserExit : 6.00,ORD1," + UCGameSdk.PAY_WAY)));

        // A second order goes through the other bridge and is told apart by its cpOrderId; "1" is
        // formatted as "1.00".
        platform.addOrder("ORD2", "1", uid, "gems");
        ((JsBridge) bridge("JsBridge")).pay("{\"order_no\":\"ORD2\"}");
        assertEquals("1.00", paidWith("ORD2").get("amount"));
    }

    @Test
    public void anOrderThatIsNotJsonOrEmptyOnlyShowsTheToast() {
        JsInteration page = (JsInteration) bridge("android");
        // A form-encoded string is not JSON, so it stops at the toast.
        page.pay("order_no=ORD1");
        assertEquals("支付参数异常，请联系客服", ShadowToast.getTextOfLatestToast());
        // Resetting toasts means the next assertion reads the empty-string case's own toast, not
        // the earlier one.
        ShadowToast.reset();
        page.pay("");
        assertEquals("支付参数异常，请联系客服", ShadowToast.getTextOfLatestToast());
        // Neither bad order reached UC pay.
        assertNull(UCGameSdk.defaultSdk().getLastPayParams());
    }
}
