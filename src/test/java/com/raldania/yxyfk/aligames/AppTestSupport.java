package com.raldania.yxyfk.aligames;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.raldania.yxyfk.aligames.ui.MainActivity;
import com.velritec.fgsdk.tencent.X5.X5WebView;

import cn.uc.gamesdk.UCGameSdk;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stub.platform.PlatformServer;

/**
 * What the tests share: the SDK's process-wide static state cleared between tests (a real process
 * starts with it empty), and waiting for background answers while the main looper runs.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The platform stand-in on API_URL of the app's settings file. */
    public static PlatformServer startPlatform() throws Exception {
        return PlatformServer.start(new File("src/main/assets/fg_config.properties"));
    }

    /** The game screen as the welcome screen opens it, with the permissions granted. */
    public static ActivityController<MainActivity> launchGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The URL the X5 web view last loaded (it runs on the system WebView here). */
    public static String loadedUrl(X5WebView webView) {
        return shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
    }

    public static void resetStatics() throws Exception {
        clear("com.velritec.fgsdk.module.user.UserManager", "cacheStore", "apiToken", "username", "loginType", "userListener");
        clear("com.velritec.fgsdk.api.FGSDKApi", "sharedPreferencesUtils", "option", "payListener", "realNameListener", "userListener", "version");
        clear("com.velritec.fgsdk.ui.dialog.StaticDialogManager", "dialogs");
        clear("com.velritec.fgsdk.module.activity.ActivityStack", "activities");
        clear("com.velritec.fgsdk.module.user.GuestLogin", "instance");
        UCGameSdk.defaultSdk().reset();
    }

    private static void clear(String className, String... fields) throws Exception {
        Class<?> type = Class.forName(className);
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds; answers from the platform arrive on worker
     * threads, so real time passes too.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
