/*
 * Checks WelcomeActivity's permission gate. The activity either starts MainActivity and finishes,
 * or keeps the user on a re-ask dialog. The tests answer the permission request by calling
 * onRequestPermissionsResult directly. Before the answer, they decide through the shadow
 * application which permissions are actually granted. The settings path relies on the activity
 * checking again when the settings screen returns a result.
 */
package com.raldania.yxyfk.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.raldania.yxyfk.aligames.ui.MainActivity;
import com.raldania.yxyfk.aligames.ui.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the permission gate before the game screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {
    /**
     * The four permissions WelcomeActivity is expected to request. The answer helper reports them
     * all under request code 1000.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
    }

    /**
     * The grant array is always one PERMISSION_GRANTED, yet one test reaches MainActivity and
     * another gets the re-ask dialog. So the outcome here follows what the shadow application has
     * granted beforehand. Idling afterwards runs any work the result handler posted.
     */
    private void answer(WelcomeActivity activity) {
        activity.onRequestPermissionsResult(1000, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedOpensMainActivityAndFinishes() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        // The request made during setup lists all four permissions at once.
        assertEquals(PERMISSIONS.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // Granted before the answer, since the answer's array alone does not lead to MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        answer(activity);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The gate finishes itself after starting MainActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alreadyGrantedOpensAtOnce() {
        // Granted before setup, so MainActivity starts during setup itself, with no permission
        // answer needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedStaysAndTheReAskDialogsCancelQuits() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Only one of the four is granted, so the other three still count as missing and the gate
        // stays.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answer(activity);

        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // The negative button carries the quit label; clicking it finishes the activity instead of
        // asking again.
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterDontAskAgainTheDialogOpensSettingsAndTheReturnChecksAgain() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Drains any earlier start-for-result, so the later read returns the settings intent from
        // the dialog's positive button.
        shadowOf(activity).getNextStartedActivityForResult();
        // Nothing is granted here, so all four permissions are missing when the answer arrives.
        answer(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Returning with result code 0 and null data still starts MainActivity once the
        // permissions are granted. The check after settings therefore reads the permissions, not
        // the returned result.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
