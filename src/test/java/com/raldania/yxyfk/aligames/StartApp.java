/*
 * Runs the whole start against a PlatformServer and prints each step to standard output rather
 * than asserting. The steps are the permission request, MainActivity launched from
 * WelcomeActivity's own intent, every dialog as it appears, any toast, the final page URL and the
 * role report. The run ends once a URL with a token is loaded and a role report has arrived. The
 * platform is stopped in finally even if a step throws.
 */
package com.raldania.yxyfk.aligames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldania.yxyfk.aligames.ui.MainActivity;
import com.raldania.yxyfk.aligames.ui.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.platform.PlatformServer;

/**
 * Starts the app in Robolectric, its host here (README: the start command; the test command does
 * not run it): the platform stand-in on API_URL, WelcomeActivity with the permissions granted as a
 * user would, then MainActivity until the game page loads, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PlatformServer platform = AppTestSupport.startPlatform();
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // The count comes from the request WelcomeActivity made during setup.
            say("WelcomeActivity asks " + shadowOf(welcome).getLastRequestedPermission().requestedPermissions.length + " permissions; the user grants them");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppTestSupport.PERMISSIONS);
            // The permissions are granted on the shadow application first, then the result is
            // delivered directly, much as a user's grant would arrive.
            welcome.onRequestPermissionsResult(1000, AppTestSupport.PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
            Intent next = shadowOf(welcome).getNextStartedActivity();
            say("WelcomeActivity opens " + next.getComponent().getShortClassName() + (welcome.isFinishing() ? " and finishes" : ""));

            // MainActivity is built from the intent WelcomeActivity started, so it gets whatever
            // extras that intent carries.
            final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Dialogs already printed, so each dialog is printed once across the repeated polls.
            final List<Dialog> seen = new ArrayList<>();
            AppTestSupport.idleUntil(() -> {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (!seen.contains(dialog)) {
                        seen.add(dialog);
                        say("dialog: " + texts(dialog.getWindow().getDecorView()));
                    }
                }
                String url = AppTestSupport.loadedUrl(main.webView);
                // Stops once the page has its token and the platform holds at least one role
                // report.
                return url != null && url.contains("code=") && !platform.getRoleReports().isEmpty();
            });
            // Only the latest toast is printed, and only if a toast was shown at all.
            if (ShadowToast.shownToastCount() > 0) {
                say("toast: " + ShadowToast.getTextOfLatestToast());
            }
            say("the web view loads " + AppTestSupport.loadedUrl(main.webView));
            say("the platform holds the role report " + platform.getRoleReports());
        } finally {
            platform.stop();
        }
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    /**
     * Collects text depth-first from TextViews, Buttons included, joined by " | ". For a dialog
     * with message "A" and one button "B" it returns "A | B". A view that is neither a TextView
     * nor a ViewGroup yields "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Empty results are skipped, so no doubled separators appear for views without
                // text.
                if (!text.isEmpty()) {
                    all.append(all.length() == 0 ? "" : " | ").append(text);
                }
            }
        }
        return all.toString();
    }
}
