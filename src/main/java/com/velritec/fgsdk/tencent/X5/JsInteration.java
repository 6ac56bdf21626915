/*
 * Passes calls from a page's JavaScript to the hosting FGMainActivity. X5WebView registers an
 * instance under the name "android", so a script calls for example android.pay(info). Each method
 * hands its string on to an activity method and returns an empty string to the script.
 */
package com.velritec.fgsdk.tencent.X5;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velritec.fgsdk.ui.FGMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInteration {

    private FGMainActivity context;

    public JsInteration(Context context) {
        // The context must be an FGMainActivity, or this cast throws ClassCastException when the
        // web view is built.
        this.context = (FGMainActivity)context;
    }

    /**
     * 显示登录页面
     */
    @JavascriptInterface
    public String showLogin(String gameInfo) {
        context.showLoginPage(gameInfo);
        return "";
    }

    /**
     * 调用支付
     */
    @JavascriptInterface
    public String pay(String payInfo) {
        context.startPay(payInfo);
        return "";
    }

    /**
     * 上传用户信息
     */
    @JavascriptInterface
    public String uploadUserInfo(String userInfo) {
        try {
            // If the text is not valid JSON, the exception is only printed, sendUserInfo is not
            // called, and the script still gets "".
            context.sendUserInfo(new JSONObject(userInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 上传角色信息
     */
    @JavascriptInterface
    public String upgradeRoleInfo(String userInfo) {
        try {
            // Parses the argument the same way as uploadUserInfo and passes it to the same
            // sendUserInfo, so the activity cannot tell the two calls apart.
            context.sendUserInfo(new JSONObject(userInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
