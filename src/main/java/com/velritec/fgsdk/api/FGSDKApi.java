/*
 * Static facade for an Android SDK: onCreate must run first, because it sets the current activity,
 * the config reader, the dispatcher, the role API and the dialog helper, and most later calls use
 * these with no null check. Lifecycle hooks keep mActivity on the latest resumed or restarted
 * activity. Login, account switching, payment and order lookups record the running operation in
 * option and keep the caller's listener in static fields. Several of them first ask
 * ContentVersionLoader for a version code, then run the platform's own flow or hand control back
 * to the game through the listener. Being logged in only means UserManager holds an API token.
 */
package com.velritec.fgsdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.velritec.bean.AlertInfo;
import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.config.ConfigUtils;
import com.velritec.fgsdk.module.activity.ActivityStack;
import com.velritec.fgsdk.module.device.DeviceInfoHelper;
import com.velritec.fgsdk.module.dialog.ListenerDispatcher;
import com.velritec.fgsdk.module.enums.eContentVersion;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.module.enums.eOption;
import com.velritec.fgsdk.module.enums.ePay;
import com.velritec.fgsdk.module.gamerole.GameRoleApi;
import com.velritec.fgsdk.module.gamerole.LoadRoleListener;
import com.velritec.fgsdk.module.gamerole.RoleInfo;
import com.velritec.fgsdk.module.gamerole.RoleUploadListener;
import com.velritec.fgsdk.module.gametype.ContentVersionLoader;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.module.openservice.OpenService;
import com.velritec.fgsdk.module.openservice.OpenServiceCallback;
import com.velritec.fgsdk.module.pay.PayManager;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.realName.RealNameApi;
import com.velritec.fgsdk.module.realName.impl.RealNameListener;
import com.velritec.fgsdk.module.realName.ui.RealNameAuthActivity;
import com.velritec.fgsdk.module.share.impl.ShareListener;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserExitGameListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.module.user.impl.UserLoginOutListener;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.utils.AlertDialogHelper;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.velritec.fgsdk.utils.MessageUtils;
import com.velritec.fgsdk.utils.ResponseUtils;
import com.velritec.fgsdk.utils.SharedPreferencesUtils;
import com.velritec.fgsdk.utils.SignUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FGSDKApi {
    private static final String TAG = "DemoSDK";
    private static final String FIRST_LOGIN_TXT = "请先登陆";

    /**
     * Shared by all flows, so each new operation overwrites the last one; onRestart and
     * onActivityResult branch on it, and h5Pay switches it from LOGIN to PAY once authentication
     * finishes.
     */
    public static eOption option;
    private static ConfigUtils confUtils;
    /**
     * Each listener field holds whatever the most recent call passed in: onNewIntent reports to
     * userListener, onRestart to payListener, and realNameAuth forwards realNameListener.
     */
    private static UserListener userListener;
    private static PayListener payListener;
    private static RealNameListener realNameListener;
    private static ShareListener shareListener;

    /**
     * Set by onCreate, onResume and onRestart, and used as the context for every dialog, activity
     * start and preference lookup in this class.
     */
    private static Activity mActivity;

    private static GameRoleApi roleApi;
    public static ListenerDispatcher runMThread;
    private static AlertDialogHelper dialogUtils;

    /**
     * Stays null until a checkPlatform callback in newLogin, switchAccount, h5Pay or getFGOrder
     * stores the version it received.
     */
    private static eContentVersion version;

    public static eContentVersion getContentVersion() {
        return version;
    }


    public static Activity getRunActivity() {
        return mActivity;
    }

    /**
     * confUtils has to be assigned before checkConfigFile, because getConfig dereferences it.
     */
    private static void initFGSDK(Activity act) {
        mActivity = act;
        ActivityStack.register(act);
        confUtils = ConfigUtils.getInstance(act);
        checkConfigFile();
        runMThread = new ListenerDispatcher(act);
        roleApi = new GameRoleApi();
        /**
         * 初始化同一管理SDK内的用户登录数据
         */
        RetRecord record = UserManager.getUserInfo();
        dialogUtils = new AlertDialogHelper(act);
        // A stored record with errno 1001 restores the token and username, so isLogin is true at
        // once for a returning user. If "username" is missing, the JSONException comes after the
        // token was already set, which leaves a token with no username.
        if (record != null) {
            try {
                if (record.getErrno() == 1001) {
                    UserManager.setApiToken(record.getData().getString("api_token"));
                    UserManager.setUsername(record.getData().getString("username"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public static RetRecord getUserRecord() {
        return UserManager.getUserInfo();
    }

    /**
     * Must get a non-null activity before any other method is used; with null, only an error is
     * logged and all static state stays unset.
     */
    public static void onCreate(Activity act) {
        //初始化
        if (act != null) {
            initFGSDK(act);
        } else
            Log.e(TAG, "------------ FGSDK启动失败 ------------");
    }

    /**
     * 检查必须配置的选项
     */
    private static void checkConfigFile() {
        // Missing keys are only logged and startup carries on. A key is reported only when the
        // lookup returns null, which single-argument getConfig gives as the default for an absent
        // key.
        if (getConfig("QQ_APP_ID") == null) {
            Log.e(TAG, "------------ QQ_APP_ID未配置 ------------");
        }
        if (getConfig("WX_APP_ID") == null) {
            Log.e(TAG, "------------ WX_APP_ID未配置 ------------");
        }
        if (getConfig("WX_APP_SECRET") == null) {
            Log.e(TAG, "------------ WX_APP_SECRET未配置 ------------");
        }
        if (getConfig("SDK_APP_ID") == null) {
            Log.e(TAG, "------------ SDK_APP_ID未配置 ------------");
        }
        if (getConfig("CHANNEL_ID") == null) {
            Log.e(TAG, "------------ CHANNEL_ID未配置 ------------");
        }
        if (getConfig("FG_APP_KEY") == null) {
            Log.e(TAG, "------------ FG_APP_KEY未配置 ------------");
        }
        if (getConfig("FG_GAME_TYPE") == null) {
            Log.e(TAG, "------------ FG_GAME_TYPE未配置 ------------");
        }
        if (getConfig("API_URL") == null) {
            Log.e(TAG, "------------ API_URL未配置 ------------");
        }
    }

    /**
     * 获取设备信息
     */
    public static void getDeviceInfo(Activity activity) {
        // The upload runs through a helper obtained with getInstance for the given activity; this
        // call does not touch mActivity.
        DeviceInfoHelper utils = DeviceInfoHelper.getInstance(activity);
        utils.uploadDeviceInfo();
    }

    public static void onStart(Activity act) {
    }

    /**
     * Forwards to the Umeng analytics session tracking; onResume makes the matching onResume call.
     */
    public static void onPause(Activity act) {
        MobclickAgent.onPause(act);
    }

    public static void onStop(Activity act) {
    }

    public static void onDestroy(Activity act) {
    }

    /**
     * When the app comes back after any pay-related option, the pending WeChat app payment is
     * queried with a null order number through the stored payListener. option is not reset here,
     * so every restart repeats the query until another operation replaces option.
     */
    public static void onRestart(Activity act) {
        mActivity = act;
        if (option == eOption.SHARE) {

        } else if (option == eOption.PAY || option == eOption.WECHATPAY || option ==
                eOption.NATIVEPAY || option == eOption.WECHATPAYSUCCESS || option == eOption.ALIPAY) {
            // Only the activity on top of ActivityStack triggers the query, so activities
            // restarted beneath it do nothing.
            if (ActivityStack.getTop() == act) {
                PayManager.queryOrder(null, ePay.WECHATAPPPAY, payListener, true);
            }
        }
    }

    public static void onResume(Activity act) {
        mActivity = act;
        MobclickAgent.onResume(act);
    }


    public static void onActivityResult(Activity act, int requestCode, int resultCode,
                                        Intent data) {
        if (option == eOption.LOGIN || option == eOption.SWITCHACCOUNT) {
            switch (getELoginType()) {
                default:
                    break;
            }


        }
    }

    /**
     * Acts only when the stored login type is WX, and reports to the userListener set by the last
     * login or switchAccount. With a token, the user is fetched again before afterAuth; without
     * one, afterAuth gets a record built from 0, a failure message and 302.
     */
    public static void onNewIntent(Intent intent) {
        Log.i("FGSDKApi", "onNewIntent");
        if (getELoginType() == eLogin.WX) {
            if (UserManager.getApiToken() != null) {
                UserManager.queryUser(UserManager.getApiToken(), new QueryUserListener() {
                    @Override
                    public void onUserInfo(RetRecord rr) {
                        userListener.afterAuth(rr);
                    }
                });
            } else {
                userListener.afterAuth(ResponseUtils.createRetRecord(0, "微信登陆失败，请稍后再试～！", 302, null));
                Log.i("WXLOGIN", "微信登陆失败，请稍后再试～！");
            }
        }
    }

    /**
     * Only checks that a token is present; the token is not validated here.
     */
    private static boolean isLogin() {
        return UserManager.getApiToken() != null;
    }

    /**
     * 登陆方法
     *
     * @param e        登陆类型
     * @param obj      账号--密码实体类对象
     * @param listener 登陆完成回调函数
     */
    public static void login(eLogin e, LoginBean obj, UserListener listener) {
        // Skips the content-version check and logs in straight away with the supplied account
        // bean.
        option = eOption.LOGIN;
        userListener = listener;
        UserManager.loginWithBean(e, mActivity, obj, listener);
    }

    /**
     * Same as newLogin's PLATFORM branch, but with no content-version check and no update of
     * version.
     */
    public static void login(UserListener listener) {
        option = eOption.LOGIN;
        userListener = listener;
        UserManager.authenticate(mActivity, listener);
    }

    /**
     * 登陆方法
     */
    public static void newLogin(final UserListener listener) {
        // The callback runs whenever ContentVersionLoader answers, so userListener and option
        // change only at that moment.
        checkPlatform(new ContentVersionLoader.OnCheckListener() {
            @Override
            public void onCheck(int code) {
                // The code is used as an ordinal index, so it must lie between 0 and
                // values().length - 1, or ArrayIndexOutOfBoundsException is thrown; a constant
                // other than PLATFORM or THIRDPARTY only sets version.
                eContentVersion cv = eContentVersion.values()[code];
                version = cv;
                switch (cv) {
                    case PLATFORM:
                        option = eOption.LOGIN;
                        userListener = listener;
                        UserManager.authenticate(mActivity, listener);
                        break;
                    case THIRDPARTY:
                        // In third-party mode, option and userListener stay as they were and the
                        // game runs its own authentication from doAuth.
                        listener.doAuth();
                        break;
                }
            }
        });


    }

    /**
     * 切换账号
     */
    public static void switchAccount(final UserListener listener) {
        // Works like newLogin, except the platform branch sets SWITCHACCOUNT and calls startLogin
        // instead of authenticate.
        checkPlatform(new ContentVersionLoader.OnCheckListener() {
            @Override
            public void onCheck(int code) {
                eContentVersion cv = eContentVersion.values()[code];
                version = cv;
                switch (cv) {
                    case PLATFORM:
                        option = eOption.SWITCHACCOUNT;
                        userListener = listener;
                        UserManager.startLogin(mActivity, listener);
                        break;
                    case THIRDPARTY:
                        listener.doAuth();
                        break;
                }
            }
        });


    }

    /**
     * 第三方游戏登陆体系
     *
     * @param text        dialog上的提示文字
     * @param resource    dialog上的按键显示图标
     * @param listener    用户点击按键后的回调
     * @param dialogUtils 自定义的dialog
     */
    public static void tpLogin(String text, int resource, UserListener listener, FGCustomDialogUtils dialogUtils) {
        // Only shows the dialog; option and userListener are left unchanged, so onNewIntent still
        // reports to the previous listener.
        UserManager.showTplDialog(mActivity, text, resource, listener, dialogUtils);
    }


    private static eLogin getELoginType() {
        return UserManager.getLoginType();
    }

    public static void loginOut(UserLoginOutListener listener) {
        UserManager.logoutWithConfirm(mActivity, listener);
    }

    public static void exitGame(UserExitGameListener listener) {
        UserManager.confirmExitGame(mActivity, listener);
        // The Umeng kill-process event is sent right after confirmExitGame returns, not from the
        // exit listener.
        MobclickAgent.onKillProcess(mActivity);
    }

    public static boolean checkLoginState() {
        return isLogin();
    }

    /**
     * A null eoption falls back to SWITCHACCOUNT. No content-version check is made and version is
     * not updated.
     */
    public static void switchAccount(UserListener listener, eOption eoption) {
        if (eoption != null) {
            option = eoption;
        } else {
            option = eOption.SWITCHACCOUNT;
        }
        userListener = listener;
        UserManager.startLogin(mActivity, listener);
    }

    public static void queryUser(QueryUserListener queryUserListener) {
        if (getApiToken() != null) {
            UserManager.queryUser(getApiToken(), queryUserListener);
        } else {
            // Shown for 2000 ms, and the listener is not called at all when no token exists.
            MessageUtils.showMessageDialogWithDuration(mActivity, FIRST_LOGIN_TXT, 2000);
        }
    }

    /**
     * option becomes PAY even for modes that start nothing, so a later onRestart will still query
     * an order. A null payMode throws NullPointerException at the switch.
     */
    public static void pay(PayBean bean, PayListener listener, PayManager.PayMode payMode) {
        option = eOption.PAY;
        payListener = listener;
        // Only H5Pay starts a payment. Other modes only set option and the listener.
        switch (payMode) {
            case H5Pay:
               PayManager.startH5Pay(mActivity, bean,listener);
                break;
            default:
                break;
        }
    }


    public static void h5Pay(final PayBean bean, final PayListener listener) {
        checkPlatform(new ContentVersionLoader.OnCheckListener() {
            @Override
            public void onCheck(int code) {
                eContentVersion cv = eContentVersion.values()[code];
                version = cv;
                switch (cv) {
                    case PLATFORM:
                        // A logged-in user pays at once; otherwise authentication runs first and
                        // the payment starts in its afterAuth.
                        if (isLogin()) {
                            option = eOption.PAY;
                            payListener = listener;
                            PayManager.startH5Pay(mActivity, bean, listener);
                            return;
                        }
                        // LOGIN is the option while authentication runs, so an onRestart in that
                        // window does not query an order.
                        option = eOption.LOGIN;
                        UserManager.authenticate(mActivity, new UserListener() {
                            @Override
                            public void beforeAuth() {

                            }

                            @Override
                            public void doAuth() {

                            }

                            @Override
                            public void afterAuth(RetRecord record) {
                                // The payment starts without looking at the record, and this
                                // anonymous listener takes the place of the caller's, so
                                // userListener is left as it was.
                                option = eOption.PAY;
                                payListener = listener;
                                PayManager.startH5Pay(mActivity, bean, listener);
                            }
                        });

                        break;
                    case THIRDPARTY:
                        // The game gets 1001, the errno this class treats as success elsewhere,
                        // with status 200 and an empty JSON object, and then runs its own payment.
                        listener.onPay(ResponseUtils.createRetRecord(1001, "创建第三方支付", 200
                                , new JSONObject()));
                        break;
                }
            }
        });


    }


    /**
     * Platform content uses platformListener and third-party content uses thirdpartListener. Only
     * H5Pay queries the order on the platform side, while third-party content queries it whatever
     * payMode is.
     */
    public static void getFGOrder(final String order_no, final ePay payType, final PayListener thirdpartListener, final PayListener platformListener, final PayManager.PayMode payMode) {

        checkPlatform(new ContentVersionLoader.OnCheckListener() {
            @Override
            public void onCheck(int code) {
                eContentVersion cv = eContentVersion.values()[code];
                version = cv;
                switch (cv) {
                    case PLATFORM:
                        // When already logged in, option is not changed, so onRestart still
                        // follows whichever operation ran before.
                        if (isLogin()) {
                            payListener = platformListener;
                            switch (payMode) {
                                case H5Pay:
                                    PayManager.queryOrder(order_no, payType, platformListener, false);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        option = eOption.LOGIN;
                        UserManager.authenticate(mActivity, new UserListener() {
                            @Override
                            public void beforeAuth() {

                            }

                            @Override
                            public void doAuth() {

                            }

                            @Override
                            public void afterAuth(RetRecord record) {
                                payListener = platformListener;
                                if (payMode == PayManager.PayMode.H5Pay) {
                                    PayManager.queryOrder(order_no, payType, platformListener, false);
                                }
                            }
                        });

                        break;
                    case THIRDPARTY:
                        PayManager.queryOrder(order_no, payType, thirdpartListener, false);
                        break;

                }
            }
        });


    }

    /**
     * The listener is kept for realNameAuth, which passes it on to RealNameApi; without a token,
     * only a 2000 ms message is shown.
     */
    public static void startRealNameAuth(RealNameListener listener) {
        if (UserManager.getApiToken() != null) {
            realNameListener = listener;
            Intent intent = new Intent(mActivity, RealNameAuthActivity.class);
            // 2000 is the request code that arrives with the activity's result.
            mActivity.startActivityForResult(intent, 2000);
        } else {
            MessageUtils.showMessageDialogWithDuration(mActivity, FIRST_LOGIN_TXT, 2000);
        }
    }

    /**
     * Uses whatever realNameListener was stored last, which is still null if startRealNameAuth
     * never reached its token branch.
     */
    public static void realNameAuth(Activity act, String realname, String idcard) {
        option = eOption.REAL_NAME_AUTH;
        RealNameApi.startAuth(act, realname, idcard, realNameListener);
    }


    /**
     * Needs onCreate to have run first; before that, confUtils is null and this throws
     * NullPointerException.
     */
    public static String getConfig(String key, String defaultValue) {
        return confUtils.get(key, defaultValue);
    }

    public static String getConfig(String key) {
        return confUtils.get(key, null);
    }

    private static String getApiToken() {
        return UserManager.getApiToken();
    }

    public static void focus() {
    }

    /**
     * The listener receives the ordinal code that the callers above map onto eContentVersion.
     */
    public static void checkPlatform(ContentVersionLoader.OnCheckListener listener) {
        ContentVersionLoader.checkContentVersion(listener);
    }

    /**
     * Goes to the role API's createRole, while subGameUserInfoEx goes to uploadGameRecord with the
     * same arguments.
     */
    public static void subGameUserInfo(RoleInfo roleInfo, RoleUploadListener listener) {

        roleApi.createRole(roleInfo, listener);
    }


    public static void subGameUserInfoEx(RoleInfo roleInfo, RoleUploadListener listener) {

        roleApi.uploadGameRecord(roleInfo, listener);
    }

    /**
     * 加载游戏角色信息
     */
    public static void loadGameUserInfo(String username, String url, LoadRoleListener listener) {

        // The username and url are passed to the role API unchanged, and results arrive through
        // the listener.
        roleApi.loadRoleInfo(username, url, listener);
    }

    /**
     * 简单dialog样式
     */
    public static void showSimpleButtonDialog(String alertText, String confirmText, View
            .OnClickListener conFirmListener) {
        // Relies on the dialog helper made in onCreate, which was built with that first activity
        // even when mActivity has changed since.
        dialogUtils.showConfirmAlert(alertText, confirmText, conFirmListener);
    }

    /**
     * 普通 dialog样式
     */
    public static void showTwoButtonDialog(String alertText, String confirmText, String cancelText, View
            .OnClickListener conFirmListener, View.OnClickListener cancelListener) {
        dialogUtils.showAlert(alertText, confirmText, cancelText, conFirmListener, cancelListener);
    }

    /**
     * Unpacks the bean into the five-argument overload's values, so each getter must return what
     * showAlert expects.
     */
    public static void showTwoButtonDialog(AlertInfo bean){
        dialogUtils.showAlert(bean.getAlertText(), bean.getConfirmText(), bean.getCancelText(), bean.getConfirmListener(), bean.getCancelListener());
    }


    /**
     * 隐藏dialog
     */
    public static void dialogDismiss() {
        // Does nothing if onCreate has not run or no dialog has been created.
        if (dialogUtils != null && dialogUtils.getDialog() != null) {
            dialogUtils.getDialog().dismiss();
        }
    }

    /**
     * A null url or listener only logs an error, and the callback never runs.
     */
    public static void checkOpenService(String url, eLogin loginType, OpenServiceCallback listener) {
        if (url == null || listener == null) {
            Log.e("FGSDKApi", "checkOpenService params url is null or listener is null");
        } else {
            OpenService.open(mActivity, url, loginType, listener);
        }

    }

    public static void checkOpenService(eLogin login, OpenServiceCallback listener) {
        // A missing API_URL is concatenated as "null", which gives "null/api/appsdk/openprep".
        OpenService.open(mActivity, FGSDKApi.getConfig("API_URL") + "/api/appsdk/openprep", login
                , listener);
    }

    /**
     * The preference helper is created on first use with whatever mActivity is at that moment, and
     * setCache and getCache share it after that.
     */
    public static void setCache(String key, String value) {
        if (sharedPreferencesUtils == null) {
            sharedPreferencesUtils = SharedPreferencesUtils.getInstance(mActivity);
        }
        sharedPreferencesUtils.putString(key, value);
    }

    private static SharedPreferencesUtils sharedPreferencesUtils;

    public static String getCache(String key) {
        if (sharedPreferencesUtils == null) {
            sharedPreferencesUtils = SharedPreferencesUtils.getInstance(mActivity);
        }
        return sharedPreferencesUtils.getString(key);
    }

    public static String getHostUrl() {
        return getHostUrl(null);
    }

    /**
     * indexPage is not read, so both overloads build the same URL.
     */
    public static String getHostUrl(String indexPage) {
        // post() returns the body directly, so this method waits for the network round trip
        // before returning.
        String getHostUrl = getConfig("API_URL") + "/api/appsdk/gethosturl";
        HttpRequest connectionUtil = new HttpRequest();
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            // Only the SDK app id is sent, unsigned, unlike checkToken.
            String response_str = connectionUtil.setUrl(getHostUrl).setParams(paramsObj).post();
            if (response_str == null || "".equals(response_str)) {
                return null;
            }
            JSONObject bodyObject = new JSONObject(response_str);
            if (bodyObject == null) {
                return null;
            }
            boolean flag = false;
            // Two success forms are accepted: errno as boolean true (optBoolean also accepts the
            // string "true"), or errno as the integer 1001.
            if (bodyObject.optBoolean("errno")) {
                flag = true;
            } else {
                if (bodyObject.optInt("errno") == 1001) {
                    flag = true;
                }
            }
            if (flag) {
                // For example, a hosturl "H" becomes "H/index_5wxv2.html?code={1}" when SDK_APP_ID
                // is "143", and "H?code={1}" otherwise. An empty hosturl is returned as it is,
                // without the suffix.
                String s = bodyObject.optJSONObject("data").optString("hosturl");
                if (!LibSysUtils.isEmpty(s)) {
                    if (FGSDKApi.getConfig("SDK_APP_ID").equals("143")) {
                        s += "/" + "index_5wxv2.html";
                    }
                    s += "?code={1}";
                }
                return s;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Adds sdkappid and sign to the caller's paramsObj in place and posts asynchronously to
     * API_URL plus apiUrl; the callback reports the result.
     */
    public static void checkToken(String apiUrl, JSONObject paramsObj, JSONObject
            noSignParamsObj, HttpRequest.ResponseCallback callback) {
        // A null apiUrl or paramsObj returns without calling the callback.
        if (apiUrl == null || paramsObj == null) {
            return;
        }
        try {
            paramsObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            // The signature covers everything in paramsObj at this point, sdkappid included,
            // joined with "&key=" and the app key, then MD5-hashed as hex.
            paramsObj.put("sign", SignUtils.md5Hex(SignUtils.buildSignString(paramsObj) + "&key=" +
                    FGSDKApi.getConfig("FG_APP_KEY")));
            // These entries are added after signing, so they stay outside the signature, and every
            // value is turned into a string by optString.
            if (noSignParamsObj != null) {
                Iterator<String> it = noSignParamsObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    paramsObj.put(key, noSignParamsObj.optString(key));
                }
            }
            // A JSONException before this line skips the request, and the callback is never
            // called.
            new HttpRequest().setParams(paramsObj).setUrl(FGSDKApi.getConfig("API_URL") +
                    apiUrl).postAsync(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
