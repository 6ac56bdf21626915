/*
 * Checks how the game is left. The back key goes through the UC exit: a toast, a home-screen
 * intent, finishing the activity and killing the process. The home key calls System.exit and
 * finishes only on the first MainActivity run. A SecurityManager turns System.exit into a thrown
 * ExitCalled, so the JVM survives and the status can be checked. The first run is destroyed before
 * a second launch, whose home press must change nothing.
 */
package com.raldania.yxyfk.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.raldania.yxyfk.aligames.ui.MainActivity;

import cn.uc.gamesdk.UCGameSdk;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the back key leaves through the UC exit; the home key ends only the first run. */
@RunWith(RobolectricTestRunner.class)
public class LeavingTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        // ShadowProcess keeps killed pids statically; clearing them means wasKilled sees only this
        // test's kill.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void backKeyExitsThroughUcToTheHomeScreenAndEndsTheProcess() {
        MainActivity activity = AppTestSupport.launchGame().get();
        // Only ACTION_DOWN is dispatched, which is enough to trigger the UC exit.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(UCGameSdk.EXIT_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The kill is recorded by ShadowProcess rather than really ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** System.exit would end the test JVM: the exit is turned into this exception. */
    private static final class ExitCalled extends SecurityException {
        /**
         * The status passed to System.exit; the home-key test expects 0.
         */
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    private static void pressHome(MainActivity activity) {
        // A home press is imitated by the broadcast the system sends, with reason "homekey";
        // idling delivers it to MainActivity's receiver.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeKeyFinishesAndExitsOnlyOnTheFirstRun() {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is a no-op so every other guarded operation, including restoring the
        // previous manager later, passes; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            ActivityController<MainActivity> firstRun = AppTestSupport.launchGame();
            try {
                pressHome(firstRun.get());
                // Reached only if the home press returned without calling System.exit.
                fail("the first run's home key did not exit");
            } catch (ExitCalled exit) {
                assertEquals(0, exit.status);
            }
            assertTrue(firstRun.get().isFinishing());
            // The first activity is fully destroyed before the second launch, so the next
            // MainActivity is a later run.
            firstRun.pause().stop().destroy();

            MainActivity laterRun = AppTestSupport.launchGame().get();
            pressHome(laterRun);
            // No ExitCalled escapes this press, and the later run is not finishing.
            assertFalse(laterRun.isFinishing());
        } finally {
            // Restored in finally so a failed assertion does not leave the throwing manager in
            // place for other tests.
            System.setSecurityManager(previous);
        }
    }
}
