/*
 * Checks the sign-in path against a PlatformServer started per test: UC login, platform login, the
 * server-open check, loading the page with a token, and the role report. pageUrl polls the web
 * view until a URL with "code=" is loaded. token cuts the token from that URL so the platform can
 * map it back to a username. Refusals and failures are switched on through the platform or the UC
 * SDK before launch and off again before the retry.
 */
package com.raldania.yxyfk.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.raldania.yxyfk.aligames.ui.MainActivity;
import com.velritec.fgsdk.FGResourceIds;

import cn.uc.gamesdk.UCGameSdk;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.platform.PlatformServer;

/** Job 3: UC sign-in, platform login, open check, the game page with the token, the role report. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * The platform server for the current test, started in setUp and stopped in tearDown so its
     * port and state do not carry over.
     */
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        platform = AppTestSupport.startPlatform();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /**
     * Polls until the loaded URL holds a token, then reads it again so the caller gets the page
     * URL rather than a later javascript: call.
     */
    private static String pageUrl(final MainActivity activity) throws Exception {
        AppTestSupport.idleUntil(() -> {
            String url = AppTestSupport.loadedUrl(activity.webView);
            return url != null && url.contains("code=");
        });
        return AppTestSupport.loadedUrl(activity.webView);
    }

    private static String token(String url) {
        return url.substring(url.indexOf("code=") + 5);
    }

    @Test
    public void loginReachesThePageWithTheTokenAndSendsTheRoleReport() throws Exception {
        MainActivity activity = AppTestSupport.launchGame().get();
        String url = pageUrl(activity);
        // The page URL must equal the template with {1} replaced by the token, and nothing else.
        assertEquals(ApiConfig.WEB_URL_TEMPLATE.replace("{1}", token(url)), url);
        String username = platform.usernameOfToken(token(url));
        assertNotNull(username);

        // The role report reaches the platform after the page load, so it is polled separately.
        AppTestSupport.idleUntil(() -> !platform.getRoleReports().isEmpty());
        Map<String, String> report = platform.getRoleReports().get(0);
        assertEquals(username, report.get("uid"));
        // The report carries the UC SDK's default account id next to the platform username.
        assertEquals(UCGameSdk.DEFAULT_ACCOUNT_ID, report.get("account_id"));
    }

    @Test
    public void beforeTheServerOpensACountdownDialogWaitsThenThePageLoads() throws Exception {
        // An open time 60 seconds ahead makes the open check find the server not yet open.
        platform.setOpenTime(System.currentTimeMillis() + 60000);
        final MainActivity activity = AppTestSupport.launchGame().get();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(FGResourceIds.IdRes.count_down_cv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String notice = ((TextView) dialog.findViewById(FGResourceIds.IdRes.fg_dialog_content_tv)).getText().toString();
        // The notice must contain the open date as yyyy-MM-dd, formatted in the JVM's default time
        // zone.
        assertTrue(notice, notice.contains(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(platform.getOpenTime()))));
        // While the countdown runs, no URL with a token has been loaded.
        assertFalse(AppTestSupport.loadedUrl(activity.webView).contains("code="));

        // Advancing 61 seconds of main-looper time passes the 60-second open time, so the
        // countdown ends and the page loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(dialog.isShowing());
        assertTrue(pageUrl(activity).startsWith("https://game.example/index.html?code="));
    }

    @Test
    public void aRefusedPlatformLoginOffersToLogInAgain() throws Exception {
        // The dialog must show the platform's refusal message as returned, not a fixed text.
        platform.setLoginRefusal("账号已被冻结");
        final MainActivity activity = AppTestSupport.launchGame().get();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(FGResourceIds.IdRes.singleButton) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("账号已被冻结", ((TextView) dialog.findViewById(FGResourceIds.IdRes.message)).getText().toString());
        Button again = (Button) dialog.findViewById(FGResourceIds.IdRes.singleButton);
        assertEquals("重新登陆", again.getText().toString());

        // Cleared before the click so the second platform login succeeds.
        platform.setLoginRefusal(null);
        again.performClick();
        assertNotNull(platform.usernameOfToken(token(pageUrl(activity))));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedUcLoginShowsItsMessageAndLogsInAgain() throws Exception {
        UCGameSdk.defaultSdk().setLoginFailure("登录失败");
        MainActivity activity = AppTestSupport.launchGame().get();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // Two logins: the failed one, then one more started without any click. The page loading
        // afterwards shows the second login went through.
        assertEquals(2, UCGameSdk.defaultSdk().getLoginCount());
        pageUrl(activity);
    }
}
