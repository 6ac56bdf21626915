package com.velritec.fgsdk.module.update;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.velritec.fgsdk.comm.Constants;

public class NetworkSettings {

    /**
     * 打开网络设置界面
     */
    public static void openWirelessSettings(Activity activity) {
        // A null activity does nothing; the result comes back with request code DEFAULT_CODE.
        if(activity != null)
            activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), Constants.DEFAULT_CODE);
    }
}
