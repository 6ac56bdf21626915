/*
 * Checks network availability and opens the system settings screen. isNetworkAvailable() asks
 * ConnectivityManager about the active network and also refreshes the cached network type, so
 * getNetworkType() reflects only the state at the most recent isNetworkAvailable() call. Settings
 * are opened with startActivityForResult, so the activity later gets onActivityResult with the
 * request code passed in.
 */
package com.velritec.fgsdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AlertDialog;

public class NetworkHelper {
    public static enum NetworkType {
        GPRS, WIFI
    }

    private Activity activity;
    /**
     * Null before the first isNetworkAvailable() call, and null whenever neither mobile nor Wi-Fi
     * is connected or connecting.
     */
    private NetworkType currentNetworkType;

    private ConnectivityManager connectivityManager;

    public NetworkType getNetworkType() {
        return currentNetworkType;
    }

    public NetworkHelper(Activity activity) {
        this.activity = activity;
        this.connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The positive button opens settings with the given request code; the negative button just
     * dismisses the dialog.
     */
    private void showNetworkSettingsDialog(final int requestCode) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("网络提示信息");
        builder.setMessage("网络不可用，如果继续，请先设置网络！");
        builder.setPositiveButton("设置", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openNetworkSettings(requestCode);
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
    }

    public void openNetworkSettings(int requestCode) {
        Intent intent;
        // API 11 and later open the general settings screen; older versions target the wireless
        // settings activity directly by component name.
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName comp = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void updateNetworkType() {
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 设备不支持该网络类型时返回null
        NetworkInfo.State gprs = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
        // Reset first, so a disconnect since the last check leaves the type null.
        currentNetworkType = null;

        // CONNECTING counts the same as CONNECTED.
        if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
            currentNetworkType = NetworkType.GPRS;
        }
        // Wi-Fi is checked last and so wins: when both are connected, the result is WIFI.
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            currentNetworkType = NetworkType.WIFI;
        }
    }

    public boolean isNetworkAvailable() {
        boolean result = false;
        // With no active network the result stays false; the type is refreshed either way.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            result = connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        updateNetworkType();
        return result;
    }

}
