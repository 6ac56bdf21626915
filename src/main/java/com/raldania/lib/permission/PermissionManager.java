/*
 * Asks for a set of Android runtime permissions and sorts the outcome into granted, denied, or
 * denied with no rationale. The builder-style setters fill fields on one instance. request() asks
 * only for the permissions not yet granted. The activity then routes the permission result and the
 * settings-screen return to that same instance, and both rerun check(). check() rereads the grant
 * state and picks one of the three callbacks; with askAgain set, it also opens a dialog whose
 * positive button either asks again or opens this app's settings page.
 */
package com.raldania.lib.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks an activity's runtime permissions and reports the outcome. The activity hands on its
 * permission result (checkPermissionsResult) and its return from the settings screen
 * (onSettingsReturned, request code 1100).
 */
public class PermissionManager {
    /**
     * request() always asks with this code, and the activity should call checkPermissionsResult
     * when its permission-result callback arrives with it.
     */
    public static final int REQUEST_CODE = 1000;
    public static final int SETTINGS_REQUEST_CODE = 1100;

    private final Activity activity;
    /**
     * Starts empty, so calling request() before permissions() finds nothing missing and calls
     * onGranted at once.
     */
    private String[] permissions = new String[0];
    private boolean askAgain;
    private PermissionDialogBuilder dialogBuilder = new PermissionDialogBuilder();
    private PermissionResultCallback callback;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new manager on each call, so the activity must keep the instance it called
     * request() on and pass results to that one; another instance would hold no callback.
     */
    public static PermissionManager getInstance(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionManager setAskAgain(boolean askAgain) {
        this.askAgain = askAgain;
        return this;
    }

    public PermissionManager setDialogBuilder(PermissionDialogBuilder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
        return this;
    }

    public PermissionManager setCallback(PermissionResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Asks for the permissions not yet granted; with none missing, onGranted comes at once.
     */
    public void request() {
        List<String> missing = getMissing();
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            // Only the missing subset is asked for; the system's answer goes to the activity, not
            // here.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Ignores the grant arrays the system returns and rereads each permission's state in check().
     */
    public void checkPermissionsResult() {
        check();
    }

    public void onSettingsReturned() {
        check();
    }

    private List<String> getMissing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void check() {
        // With no callback, nothing is reported and the ask-again dialog is not shown either.
        if (callback == null) {
            return;
        }
        List<String> missing = getMissing();
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        // Android gives no rationale for a permission the user said not to ask again.
        boolean forever = false;
        // One missing permission without a rationale is enough: for {A, B} with A denied once and
        // B set to not ask again, missing is [A, B] and B gives no rationale, so onDeniedForever
        // is called and the dialog points to settings.
        for (String permission : missing) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                forever = true;
            }
        }
        if (forever) {
            callback.onDeniedForever();
        } else {
            callback.onDenied();
        }
        // The callback has already run, so it sees the outcome even if the user then asks again
        // from the dialog.
        if (askAgain) {
            showAskAgainDialog(forever);
        }
    }

    private void showAskAgainDialog(final boolean forever) {
        // Not cancelable, so back or an outside tap cannot close it; the user must choose a
        // button.
        new AlertDialog.Builder(activity)
                .setMessage(forever ? "请在设置中授予应用所需权限" : "应用需要这些权限才能运行")
                .setCancelable(false)
                .setPositiveButton(forever ? "去设置" : "重新授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (forever) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            // Comes back to the activity with SETTINGS_REQUEST_CODE, which the
                            // activity passes to onSettingsReturned to check again.
                            activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                        } else {
                            request();
                        }
                    }
                })
                .setNegativeButton(dialogBuilder.cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogBuilder.cancelCallback != null) {
                            dialogBuilder.cancelCallback.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * Holds only the negative button's text and callback; the message and the positive button are
     * chosen in showAskAgainDialog.
     */
    public static class PermissionDialogBuilder {
        private String cancelText = "取消";
        private PermissionDeniedCallback cancelCallback;

        public PermissionDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public PermissionDialogBuilder setCancelCallback(PermissionDeniedCallback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }
    }

    public interface PermissionResultCallback {
        void onGranted();

        void onDenied();

        void onDeniedForever();
    }

    public interface PermissionDeniedCallback {
        void onCancel();
    }
}
