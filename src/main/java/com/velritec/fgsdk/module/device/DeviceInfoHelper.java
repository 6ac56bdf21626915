/*
 * Gathers facts about the device and host app and uploads them to the configured API. getInstance
 * stores the given Activity in a static field shared by the singleton and the static helpers. It
 * must therefore be called before getScreenSize or uploadDeviceInfo, which read that Activity.
 * uploadDeviceInfo either asks for READ_PHONE_STATE and stops, or it builds a signed JSON payload
 * of config values, telephony identifiers, the stored username and device details. It posts that
 * payload asynchronously and saves it in preferences on response.
 */
package com.velritec.fgsdk.module.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.utils.SignUtils;
import com.velritec.fgsdk.utils.SharedPreferencesUtils;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device 信息收集
 */
public class DeviceInfoHelper {
    /**
     * Key under which the last sent payload is saved once the server responds.
     */
    private String prefsKey = "android_device_info";
    private static Activity activity;

    private TelephonyManager telephonyManager;

    private static DeviceInfoHelper instance;

    private TimerTask idleTask = new TimerTask() {
        @Override
        public void run() {

        }
    };

    /**
     * Replaces the static Activity on every call, even when the instance already exists, so later
     * work acts on the most recent Activity.
     */
    public static DeviceInfoHelper getInstance(Activity mActivity) {
        activity = mActivity;

        if (instance == null) {
            instance = new DeviceInfoHelper();
        }

        return instance;
    }

    public static String getScreenSize() {
        WindowManager wm = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;

        // For a 1080 by 1920 display this returns "1080*1920".
        return width + "*" + height;
    }

    public static String getBoardAndManufacturer() {
        return Build.BOARD + "  " + Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getVersionCode(Context context) {
        // Stays -1 if the package lookup throws, so callers can tell a failed lookup from a real
        // code.
        int verCode = -1;
        String packageName = context.getPackageName();
        try {
            verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return verCode;
    }

    public static String getAppName(Context context) {
        // An empty string is returned when the lookup fails.
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appName;
    }

    @SuppressLint("MissingPermission")
    public void uploadDeviceInfo() {
        // 申请READ_PHONE_STATE权限
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing, this call only asks for it, with request code 1009,
            // and sends nothing. Data goes out only on a later call made once the permission is
            // granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1009);
        } else {
            // The TelephonyManager is fetched once and reused on later uploads.
            if (telephonyManager == null)
                telephonyManager = (TelephonyManager) activity.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

            final SharedPreferencesUtils preferencesUtils = SharedPreferencesUtils.getInstance(activity);
            preferencesUtils.setPrefsName("fg_device_info");

            final JSONObject device_obj = new JSONObject();
            try {
                device_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                device_obj.put("deviceId", telephonyManager.getDeviceId());
                device_obj.put("simserialNumber", telephonyManager.getSimSerialNumber());
                device_obj.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
                // The signature covers the fields put so far (sdkappid, deviceId, simserialNumber,
                // channel_id), with the app key appended. Fields added after this line are sent
                // outside it, so moving a put above this line changes the signature.
                device_obj.put("sign", SignUtils.md5Hex(SignUtils.buildSignString(device_obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));

                // 绑定用户信息
                if (preferencesUtils.getString("fg_user_info") != null) {
                    // The username comes from the stored user-info JSON, and only when that entry
                    // exists. optString gives an empty string if the entry has no username field.
                    device_obj.put("username", new JSONObject(preferencesUtils.getString("fg_user_info")).optString("username"));
                }
                device_obj.put("phoneno", telephonyManager.getLine1Number());
                device_obj.put("phonemodel", getModel());
                device_obj.put("phonebrand", getBoardAndManufacturer());
                device_obj.put("metrics", getScreenSize());
                // Build.VERSION.SDK is the API level as a string.
                device_obj.put("android_version", Build.VERSION.SDK);
            } catch (JSONException e) {
                // A failed put is only logged. The request below still goes out with whatever
                // fields were added before the failure.
                e.printStackTrace();
            }

            // The post runs asynchronously, so uploadDeviceInfo returns before any response
            // arrives.
            new HttpRequest().setUrl(FGSDKApi.getConfig("API_URL") + "/api/appsdk/mobilevice")
                    .setParams(device_obj).postAsync(new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(JSONObject data) {
                    // The response data is not inspected: any response stores the sent payload
                    // under prefsKey, replacing the previous one.
                    preferencesUtils.putString(prefsKey, device_obj.toString());
                }
            });
        }
    }


}
