/*
 * Asks the server whether the game server is open for the given login type. It either reports the
 * result straight away or, when the player must wait, shows a countdown dialog that reports when
 * it ends. open sends a signed POST to the openprep endpoint. Errno 1001 passes the reply's data
 * object to the listener on the worker thread, errno 0 shows the dialog on the UI thread, and any
 * other reply or a null one calls nothing. The listener is kept in a static field so completeOpen
 * can reach it when the countdown finishes.
 */
package com.velritec.fgsdk.module.openservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velritec.fgsdk.FGResourceIds;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.ui.myview.countdown.CountdownView;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.velritec.fgsdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开服激活：请求开服信息，需要等待时弹出倒计时对话框
 */
public class OpenService {
    /**
     * Shared across calls: each open overwrites it, so a dialog still counting down reports to the
     * listener of the most recent open.
     */
    private static OpenServiceCallback callback;

    public static void open(final Activity activity, final String url, eLogin loginType, OpenServiceCallback listener){
        callback = listener;
        
        JSONObject params_obj = new JSONObject();
        // Signs sdkappid and the value from loginType.getOrdinal() with the app key; a
        // JSONException leaves params_obj null, so nothing is sent and the listener never hears
        // back.
        try {
            params_obj.put("sdkappid",FGSDKApi.getConfig("SDK_APP_ID"));
            params_obj.put("type", loginType.getOrdinal());
            String sign_str = SignUtils.buildSignString(params_obj);
            String sign = SignUtils.md5Hex(sign_str + "&key=" + FGSDKApi.getConfig("FG_APP_KEY"));
            params_obj.put("sign",sign);
        } catch (JSONException e) {
            e.printStackTrace();
            params_obj = null;
        }
        if (params_obj != null ) {
            new HttpRequest()
                    .setUrl(FGSDKApi.getConfig("API_URL") + "/api/appsdk/openprep")
                    .setParams(params_obj)
                    .postAsync(new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(final JSONObject body_obj) {
                            // A null body from a network failure, or any errno other than 1001 and
                            // 0, ends here with no listener call.
                            if (body_obj != null) {
                                if (body_obj.optInt("errno") == 1001) {
                                    // Called on the HttpRequest worker thread, not on the UI
                                    // thread.
                                    listener.onResult(body_obj.optJSONObject("data"));
                                } else if (body_obj.optInt("errno") == 0) {
                                    // The dialog must be built on the UI thread, hence
                                    // runOnUiThread; the data object is handed over so the dialog
                                    // can read date and time from it.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showOpenServiceDialog(activity, body_obj.optJSONObject("data"));
                                        }
                                    });
                                }
                            }
                        }
                    });
        }
    }


    /**
     * 最终的回调处理结果
     */
    private static void completeOpen(Dialog openServiceDialog, JSONObject object) {
        // The listener is called before the dialog is dismissed, with the same data object that
        // opened the dialog.
        callback.onResult(object);
        openServiceDialog.dismiss();
    }


    /**
     * 背景遮罩方式弹出了一个页面
     */
    @SuppressLint("ResourceType")
    private static void showOpenServiceDialog(final Activity activity, final JSONObject object) {
        // When the countdown ends, completeOpen reports the data and dismisses this dialog;
        // touches outside it do not close it.
        final Dialog openServiceDialog = new Dialog(activity, FGResourceIds.StyleRes.fg_custom_dialog);

        final View dialog_view = activity.getLayoutInflater().inflate(FGResourceIds.LayoutRes.fg_open_service_dialog, null);
        final Button button = (Button) dialog_view.findViewById(FGResourceIds.IdRes.entry_service_btn);
        TextView fg_dialog_content = (TextView) dialog_view.findViewById(FGResourceIds.IdRes.fg_dialog_content_tv);
        // The notice text is filled with the data's date value, and a missing date gives an empty
        // string through optString.
        fg_dialog_content.setText(LibSysUtils.FormatString(activity.getString(FGResourceIds.StringRes.fg_open_service_notice_content_txt), object.optString("date")));
        // The server's time is in seconds, so a time of 90 becomes a 90000 ms countdown; a missing
        // time gives 0.
        long count_down = object.optLong("time") * 1000L;
        
        CountdownView countdownView = (CountdownView) dialog_view.findViewById(FGResourceIds.IdRes.count_down_cv);
        countdownView.start(count_down);
        // On the countdown's end, the whole data object goes to the listener saved by open.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onCountdownEnd(CountdownView cv) {
                completeOpen(openServiceDialog, object);
            }
        });

        openServiceDialog.setContentView(dialog_view);
        openServiceDialog.setCanceledOnTouchOutside(false);
        openServiceDialog.show();
    }
}
