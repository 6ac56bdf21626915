/*
 * Launcher screen that requests phone-state, storage, SMS and coarse-location permissions through
 * PermissionManager, then opens MainActivity once the manager reports them granted. Refusals are
 * asked again through the manager's dialog, whose Exit button ends the process. Activity and
 * permission results are passed back to the manager so it can finish the request.
 */
package com.raldania.yxyfk.aligames.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.raldania.lib.permission.PermissionManager;
import com.raldania.yxyfk.aligames.R;

public class WelcomeActivity extends Activity {

    // 权限管理器
    private PermissionManager permissionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        permissionManager = PermissionManager.getInstance(this);
        // 请求权限
        permissionManager.permissions(
            // 要获取的权限
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.ACCESS_COARSE_LOCATION)
            // 是否再次询问
            .setAskAgain(true)
            // 再次询问对话框建造者
            .setDialogBuilder(new PermissionManager.PermissionDialogBuilder()
                .setCancelText("退出")
                .setCancelCallback(new PermissionManager.PermissionDeniedCallback() {
                    @Override
                    public void onCancel() {
                        // Exit from the re-ask dialog finishes this screen and kills the process,
                        // so the app does not continue without the permissions.
                        finish();
                        Process.killProcess(Process.myPid());
                    }
                })
            )
            // 权限获取回调监听
            .setCallback(new PermissionManager.PermissionResultCallback() {
                @Override
                public void onGranted() {
                    // 权限已获取
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Zero animations make the switch to MainActivity instant, and finish removes
                    // this screen from the back stack.
                    overridePendingTransition(0, 0);
                    finish();
                }

                @Override
                public void onDenied() {
                    // 不执行任何操作
                }

                @Override
                public void onDeniedForever() {
                    // 不执行任何操作
                }
            })
            // 执行请求
            .request();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 检查权限管理器
        if (permissionManager != null) {
            // 检查请求码
            if (requestCode == PermissionManager.SETTINGS_REQUEST_CODE) {
                // Only the settings screen's return is forwarded; super.onActivityResult is not
                // called.
                permissionManager.onSettingsReturned();
            }
        }
    }

    /**
     * Neither the request code nor the results are forwarded; the manager is notified for any
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 检查权限管理器
        if (permissionManager != null) {
            // 通知权限管理器监听权限获取结果
            permissionManager.checkPermissionsResult();
        }
    }
}
