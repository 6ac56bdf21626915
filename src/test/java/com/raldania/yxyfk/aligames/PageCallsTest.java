/*
 * Checks what the game page can call through its two JavaScript bridges, "android" and "JsBridge",
 * and what the page hears of the activity lifecycle. setUp launches the game against a fresh
 * PlatformServer and waits for the login's own role report. The report count therefore starts at
 * 1, and the role-report test counts up from there. Bridges are looked up on the shadow of the
 * underlying android WebView. The Umeng check swaps MobclickAgent.onProfileSignIn for a recording
 * shadow in that one test only.
 */
package com.raldania.yxyfk.aligames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.raldania.yxyfk.aligames.jsbridge.JsBridge;
import com.raldania.yxyfk.aligames.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.velritec.fgsdk.tencent.X5.JsInteration;

import cn.uc.gamesdk.UCGameSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import stub.platform.PlatformServer;

/** Job 5: the page's calls on both bridges, and the page lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {
    /**
     * Shared by setUp, the tests and tearDown: the server is stopped after every test, and the
     * controller drives pause and resume.
     */
    private PlatformServer platform;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        platform = AppTestSupport.startPlatform();
        controller = AppTestSupport.launchGame();
        activity = controller.get();
        // signed in: the page is loaded and the login's own role report has arrived
        AppTestSupport.idleUntil(() -> platform.getRoleReports().size() == 1);
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /**
     * Returns the object registered under this JavaScript name on the wrapped android WebView, or
     * null when none is registered.
     */
    private Object bridge(String name) {
        return shadowOf((android.webkit.WebView) activity.webView.getView()).getJavascriptInterface(name);
    }

    @Test
    public void uploadUserInfoAndUpgradeRoleInfoReportTheRole() throws Exception {
        // The platform username mapped to the default UC account on the ALIJIUYOU channel, which
        // the role reports use as uid.
        String uid = platform.usernameOf(PlatformServer.ALIJIUYOU, UCGameSdk.DEFAULT_ACCOUNT_ID);
        JsInteration page = (JsInteration) bridge("android");
        page.uploadUserInfo("{\"username\":\"" + uid + "\"}");
        // Each call adds one report: 1 from the login, 2 after the upload, 3 after the upgrade, so
        // index 2 is the upgrade's report.
        AppTestSupport.idleUntil(() -> platform.getRoleReports().size() == 2);
        page.upgradeRoleInfo("{\"username\":\"" + uid + "\"}");
        AppTestSupport.idleUntil(() -> platform.getRoleReports().size() == 3);
        Map<String, String> report = platform.getRoleReports().get(2);
        assertEquals(uid, report.get("uid"));
        assertEquals(UCGameSdk.DEFAULT_ACCOUNT_ID, report.get("account_id"));
    }

    @Test
    public void showLoginFromEitherBridgeRunsTheUcLoginAgain() {
        // Counted relative to the logins already done in setUp, so each bridge call must add
        // exactly one.
        int logins = UCGameSdk.defaultSdk().getLoginCount();
        ((JsInteration) bridge("android")).showLogin("");
        assertEquals(logins + 1, UCGameSdk.defaultSdk().getLoginCount());
        ((JsBridge) bridge("JsBridge")).showLogin("");
        assertEquals(logins + 2, UCGameSdk.defaultSdk().getLoginCount());
    }

    /**
     * Records the analytics sign-in the page asks for: the real Umeng keeps the context of the
     * first test in the JVM, so its own files can't show this test's call.
     */
    @Implements(MobclickAgent.class)
    public static class UmengSignIns {
        /**
         * Static and shared across tests, so the test that reads it clears it first.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onProfileSignIn(String provider, String puid) {
            calls.add(provider + ":" + puid);
        }
    }

    @Test
    @Config(shadows = UmengSignIns.class, instrumentedPackages = "com.umeng.analytics")
    public void fgSignsTheProfileInToUmengUnderXc() {
        UmengSignIns.calls.clear();
        ((JsBridge) bridge("JsBridge")).fg("fg100001");
        // fg passes its argument as the puid with provider "XC", and makes exactly one sign-in
        // call.
        assertEquals(Arrays.asList("XC:fg100001"), UmengSignIns.calls);
    }

    @Test
    public void pauseAndResumeReachThePage() {
        // Each lifecycle step loads a javascript: URL into the page, so the last loaded URL shows
        // which one ran.
        controller.pause();
        assertEquals("javascript:onPause()", AppTestSupport.loadedUrl(activity.webView));
        controller.resume();
        assertEquals("javascript:onResume()", AppTestSupport.loadedUrl(activity.webView));
    }
}
