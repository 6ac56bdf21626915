/*
 * Exposes methods that the game page's JavaScript can call, each returning an empty string. Login
 * and payment requests are forwarded to MainActivity, and sign-ins are recorded through
 * MobclickAgent.
 */
package com.raldania.yxyfk.aligames.jsbridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.umeng.analytics.MobclickAgent;
import com.raldania.yxyfk.aligames.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS 与 SDK 通信
 */
public class JsBridge {

    private boolean enabled = true;
    // 游戏Activity
    private MainActivity activity;

    /**
     * The context must be a MainActivity, or this cast throws ClassCastException.
     */
    public JsBridge(Context context) {
        activity = (MainActivity) context;
    }

    /**
     * 提交用户信息
     */
    @JavascriptInterface
    public String fg(String params) {
        // Logs the raw parameters, then records them as the signed-in profile ID under the
        // provider "XC".
        Log.d("XINGCHEN", params);
        MobclickAgent.onProfileSignIn("XC", params);
        return "";
    }

    /**
     * 显示登录
     */
    @JavascriptInterface
    public String showLogin(String params) {
        activity.startSdkLogin();
        return "";
    }

    /**
     * 登陆成功回调
     */
    @JavascriptInterface
    public String loginSuccess(String params){
        // The parameters are only parsed as JSON and logged; a parse error is printed and the call
        // still returns an empty string.
        try {
            Log.i("web端一键绑定结果", params);
            JSONObject param = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 充值请求接口
     */
    @JavascriptInterface
    public String pay(String order) {
        activity.startPay(order);
        return "";
    }

}
