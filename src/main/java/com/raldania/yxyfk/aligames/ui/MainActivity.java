/*
 * Hosts the game web page and drives the SDK login and payment flows. handleSavedState exposes
 * JsBridge to the page, shows a loading dialog and starts SDK init, whose results reach the
 * handlers in sdkEventReceiver: init success opens the SDK login, and the login's session id is
 * posted to the server, then passed through loginWithAli to the platform login. On errno 1001 the
 * token is stored, the home URL is loaded with it and the role is reported. Payments go from the
 * page through startPay(String), a server signing request and startPay(JSONObject) to the SDK,
 * using the accountId set during login.
 */
package com.raldania.yxyfk.aligames.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.velritec.bean.LoginBean;
import com.velritec.bean.TPLoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.module.openservice.OpenServiceCallback;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.FGMainActivity;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.velritec.fgsdk.utils.SignUtils;
import com.raldania.lib.permission.PermissionManager;
import com.raldania.yxyfk.aligames.ApiConfig;
import com.raldania.yxyfk.aligames.R;
import com.raldania.yxyfk.aligames.comm.GameConfig;
import com.raldania.yxyfk.aligames.comm.Md5Util;
import com.raldania.yxyfk.aligames.jsbridge.JsBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FGMainActivity {
    public static final String TAG = "yxyfk-Common";

    // 权限管理器
    private PermissionManager permissionManager;

    // sdk信息
    private JSONObject loginData;

    /**
     * Token from the platform login response; it is put into the home URL before the game page is
     * loaded.
     */
    private String apiToken;

    //当前页面是否为启动页面
    private boolean firstLaunch = false;

    @Override
    protected TPLoginBean getTpLoginBean() {
        return null;
    }

    @Override
    protected int getStartImageResId() {
        return R.drawable.start;
    }

    @Override
    protected String getHomeUrl() {
        // Stores the template with its {1} placeholder still unfilled in the inherited homeUrl;
        // loginWithAli later fills it with apiToken.
        homeUrl = ApiConfig.WEB_URL_TEMPLATE;
        return homeUrl;
    }

    @Override
    protected LoginMode getLoginMode() {
        // Third-party mode; the login itself is driven by the SDK event handlers, since
        // startThirdPartyLogin below is empty.
        return LoginMode.THIRDPARTY;
    }

    @Override
    protected void startThirdPartyLogin() {
    }


    /**
     * Set in handleSavedState before initSdk runs; used for event registration, login and exit.
     */
    private UCGameSdk ucSdk;

    //loading弹窗
    private FGCustomDialogUtils loadingDialogUtils;

    @Override
    protected void handleSavedState(Bundle savedInstanceState) {
        Log.e(TAG, "onOtherCreate");

        // ucSdk must be set before anything below, because the receiver registration and later
        // login and exit calls go through it.
        ucSdk = UCGameSdk.defaultSdk();
        // The bridge is reachable from the page's JavaScript under the name JsBridge.
        getWebView().addJavascriptInterface(new JsBridge(this), "JsBridge");

        // 不显示基类的默认Dialog
        setShowStartDialog(false);

        // 显示初始化loading弹窗
        loadingDialogUtils = new FGCustomDialogUtils(this);
        // Stays up until an init handler in sdkEventReceiver or afterAuth in loginWithAli closes
        // it.
        loadingDialogUtils.showRunMThreadMessageDialogIncludeClose(this,"游戏参数初始化中...");
        permissionManager = PermissionManager.getInstance(this);

        initSdk();

        // The receiver's @Subscribe methods handle init, login, logout, exit, message and order
        // events; it is unregistered in onDestroyPage and, on a first launch, in onHomeKeyPressed.
        ucSdk.registerSDKEventReceiver(sdkEventReceiver);

        // Only when the ALIJIUYOU cache key has never been set does firstLaunch become true; the
        // key is stored right away, so only that one run is treated as first.
        if (FGSDKApi.getCache("ALIJIUYOU") == null){
            firstLaunch = true;
            FGSDKApi.setCache("ALIJIUYOU","true");
        }

        //监听按下Home键广播
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    //广播接收者
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    // 初始化阿里九游SDK
    public void initSdk() {

        // Also run again from handleActivityResult and from the retry button of the init-failure
        // dialog.
        startSdkInit();

    }
    //初始化阿里九游SDK参数并启动初始化
    private void startSdkInit(){
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(GameConfig.GAME_ID);
        // Portrait orientation and the fixed game ID are the only game parameters passed to init.
        gameParamInfo.setOrientation(UCOrientation.PORTRAIT);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        try {
            Log.e(TAG,"开始阿里九游初始化");
            // An AliLackActivityException is printed and swallowed, so no retry dialog is shown
            // from this path.
            UCGameSdk.defaultSdk().initSdk(this, sdkParams);
        } catch (AliLackActivityException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onLoginBeanReady(TPLoginBean bean) {

    }

    @Override
    protected void onResumePage() {
        Log.e(TAG, "onOtherResume");
        // Calls the page's own onResume() JavaScript function on each resume; onPausePage does the
        // same with onPause().
        getWebView().loadUrl("javascript:onResume()");
    }

    @Override
    protected void onPausePage() {
        getWebView().loadUrl("javascript:onPause()");
    }

    @Override
    protected void onStopPage() {
    }

    @Override
    protected void onDestroyPage() {
        // Pairs with the registrations in handleSavedState.
        ucSdk.unregisterSDKEventReceiver(sdkEventReceiver);
        unregisterReceiver(closeDialogReceiver);
    }

    @Override
    protected void onStartPage() {
        Log.e(TAG, "onOtherStart");
    }

    @Override
    protected boolean handleKeyUp(int keyCode, KeyEvent event) {

        return false;
    }

    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        // Back is consumed and routed to the SDK exit call; every other key returns false so it is
        // left unhandled here.
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            exitSdk();
            isProcessed = true;
        }
        return isProcessed;
    }

    /**
     * Asks the SDK to run its exit flow; the event 15 handler is what finishes the activity and
     * ends the process. Missing-activity or not-initialized exceptions are only printed.
     */
    private void exitSdk(){
        try {
            ucSdk.exit(MainActivity.this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBackPressedPage() {

        try {
            // Same exit call as exitSdk, with its exceptions also just printed.
            ucSdk.exit(this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onHomeKeyPressed() {
        super.onHomeKeyPressed();
        // Only on the run that first set the ALIJIUYOU cache key does Home end the process; on
        // later runs only the base class handling applies.
        if (firstLaunch){
            ucSdk.unregisterSDKEventReceiver(sdkEventReceiver);
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onRestartPage() {
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onOtherActivityResult");
        // SDK init is re-run on every activity result, whatever the request code, before the
        // permission check.
        initSdk();
        // 检查权限管理器
        if (permissionManager != null) {
            // 检查请求码
            if (requestCode == PermissionManager.SETTINGS_REQUEST_CODE) {
                permissionManager.onSettingsReturned();
            }
        }

    }

    /**
     * Neither the request code nor the results are forwarded; checkPermissionsResult is called for
     * any request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 检查权限管理器
        if (permissionManager != null) {
            // 通知权限管理器监听权限获取结果
            permissionManager.checkPermissionsResult();
        }
    }

    @Override
    protected void handleNewIntent(Intent intent) {
    }

    /**
     * Reports a role to the server: sdkappid, uid taken from the object's username field, and
     * account_id are signed and posted to the role-send path, and the reply is not handled.
     */
    @Override
    public void sendUserInfo(JSONObject object) {

        JSONObject request_params = new JSONObject();
        try {
            request_params.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            request_params.put("uid", object.optString("username"));
            // Reached through sendRoleInfo after platform login, by which time loginWithAli has
            // set accountId.
            request_params.put("account_id",accountId);
            // The sign covers the other three fields: buildSignString output plus "&key=" and
            // FG_APP_KEY, hashed by md5Hex; sign is added only afterwards, so it is not part of
            // its own input.
            String sign_str =  SignUtils.buildSignString(request_params) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY");
            String sign = SignUtils.md5Hex(sign_str);
            request_params.put("sign", sign);
        } catch (JSONException e) {
            // A JSON error nulls the params so the request below is skipped.
            request_params = null;
            e.printStackTrace();
        }

        if (request_params != null) {
            new HttpRequest().setUrl(FGSDKApi.getConfig("API_URL") + ApiConfig.PATH_ROLE_SEND).setParams(request_params).postAsync(new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(JSONObject json) {

                }
            });
        }
    }

    /**
     * 发起支付
     *
     * @param data 签名后的支付参数
     */
    private void startPay(JSONObject data) {
        // Payment proceeds only once loginWithAli has set a non-empty accountId.
        if (!TextUtils.isEmpty(accountId)){
            Map<String, String> paymentRequestParamsMap = new HashMap<>();
            // Maps the server's signed fields onto the SDK's parameter names: callback_info,
            // notify_url, money and order_no become callbackInfo, notifyUrl, amount and cpOrderId.
            paymentRequestParamsMap.put("callbackInfo", data.optString("callback_info"));
            paymentRequestParamsMap.put("notifyUrl", data.optString("notify_url"));
            paymentRequestParamsMap.put("amount", data.optString("money")); // 支付金额
            paymentRequestParamsMap.put("cpOrderId", data.optString("order_no")); // 游戏订单号
            paymentRequestParamsMap.put("accountId", accountId); // 游戏玩家id
            // Declares MD5 for the server-supplied sign added below, which is passed through
            // unchanged.
            paymentRequestParamsMap.put("signType", "MD5");  // 签名方式

            SDKParams sdkParams = new SDKParams();

            Map<String, Object> m = new HashMap<>();
            m.putAll(paymentRequestParamsMap);
            sdkParams.putAll(m);
            sdkParams.put("sign",data.optString("sign"));
            try {
                // Any exception from the SDK pay call is printed and the payment goes no further.
                UCGameSdk.defaultSdk().pay(MainActivity.this, sdkParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Entry from JsBridge.pay: takes order_no from the page's JSON, has the server sign it
     * together with the account, and hands the returned data to the private startPay overload.
     */
    @Override
    public void startPay(String order) {
        // An empty order string, or one that fails to parse, shows the same contact-support toast.
        if (!LibSysUtils.isEmpty(order)) {
            String order_no = null;
            try {
                // optString gives an empty string, not null, when order_no is missing, so such an
                // order still goes to the server.
                order_no = new JSONObject(order).optString("order_no");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (order_no != null) {
                try {
                    JSONObject request_params = new JSONObject();
                    request_params.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                    request_params.put("order_no", order_no);
                    request_params.put("account_id",accountId);
                    // Signed like the role report: buildSignString output plus "&key=" and
                    // FG_APP_KEY, hashed before the sign field is added.
                    String sign_str =  SignUtils.buildSignString(request_params) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY");
                    String sign = SignUtils.md5Hex(sign_str);
                    request_params.put("sign", sign);

                    new HttpRequest().setUrl(FGSDKApi.getConfig("API_URL") + ApiConfig.PATH_SIGN).setParams(request_params).postAsync(new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(JSONObject json) {
                            // Only errno 1001 carries on to payment; a null response or any other
                            // errno ends the flow without a message.
                            if (json != null) {
                                if (json.optInt("errno") == 1001) {
                                    JSONObject data = json.optJSONObject("data");
                                    startPay(data);
                                }
                            }
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(MainActivity.this, "支付参数异常，请联系客服", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "支付参数异常，请联系客服", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showLoginPage(String order) {
        // 显示登录界面
        startSdkLogin();
    }

    /**
     * Opens the SDK login; called after init success, from the page's showLogin, from
     * showLoginPage and again after each login failure.
     */
    public void startSdkLogin(){
        try {
            Log.e(TAG,"开始阿里九游登陆");
            ucSdk.login(MainActivity.this, null);
        } catch (AliLackActivityException e1) {
            e1.printStackTrace();
        } catch (AliNotInitException e1) {
            e1.printStackTrace();
        }
    }

    // 发送角色信息
    private void sendRoleInfo(JSONObject data){
        // Passes the platform login data, whose username field becomes the reported uid.
        sendUserInfo(data);
    }

    /**
     * Account ID from the login response, set in loginWithAli; payment requires it, and the
     * role-send and sign requests include it.
     */
    private String accountId;

    // 使用阿里九游账号登录平台
    private void loginWithAli(final JSONObject object){
        try {
            LoginBean loginBean = new LoginBean();
            // optString yields an empty string if accountId is absent, while getString below
            // throws for a missing nickName, which ends this login in the catch.
            accountId = object.optString("accountId");
            loginBean.setOpenid(accountId);
            loginBean.setNickname(object.getString("nickName"));
            loginBean.setHeadico("");

            Log.e(TAG,"登陆星辰平台参数：" + accountId);

            // Logs into the platform with the SDK account; afterAuth then picks between a retry
            // dialog and loading the game.
            FGSDKApi.login(eLogin.ALIJIUYOU, loginBean, new UserListener() {
                @Override
                public void beforeAuth() {

                }

                @Override
                public void doAuth() {
                }

                @Override
                public void afterAuth(final RetRecord retRecord){

                    // The loading dialog from onLoginSuccess is closed whatever the outcome.
                    loadingDialogUtils.closeDialog(MainActivity.this);
                    if (retRecord != null){
                        switch (retRecord.getErrno()) {
                            // errno 0 shows the server message with a button that repeats this
                            // login using the same object; codes other than 0 and 1001 do nothing.
                            case 0:
                                FGSDKApi.showSimpleButtonDialog(retRecord.getMessage(),"重新登陆", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FGSDKApi.dialogDismiss();
                                        loginWithAli(object);
                                    }
                                });
                                break;
                            case 1001:
                                // loginData and apiToken must be set before checkOpenService's
                                // callback, which reads both.
                                loginData = retRecord.getData();
                                apiToken = retRecord.getData().optString("api_token");
                                Log.e(TAG,"星辰登陆成功");
                                FGSDKApi.checkOpenService(eLogin.ALIJIUYOU, new OpenServiceCallback() {
                                    @Override
                                    public void onResult(JSONObject response) {
                                        // The WebView load is posted to the UI thread, while the
                                        // role report below runs directly in the callback.
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.e(TAG,"星辰登陆成功，正在加载webview：" + MainActivity.this.homeUrl);
                                                // The template with its {1} placeholder and apiToken
                                                // are passed to LibSysUtils.FormatString to build
                                                // the page URL.
                                                getWebView().loadUrl(LibSysUtils.FormatString(MainActivity.this.homeUrl, MainActivity.this.apiToken));
                                            }
                                        });
                                        // 上报角色信息
                                        sendRoleInfo(loginData);
                                    }
                                });

                                break;
                        }
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * 根据参数生成sign(MD5)
     *
     * @param reqMap  参数MAP
     * @param signkey 密钥key
     * @return md5 string
     */
    private static String signParams(Map<String, String> reqMap, String signkey) {
        // 把Map转成treeMap,方便进行排序
        TreeMap<String, String> signMap = new TreeMap<String, String>(reqMap);
        // Pairs are appended as key=value in ascending key order from the TreeMap, with no
        // separator between pairs.
        StringBuilder paramsString = new StringBuilder(1024);

        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            // sign, signType and null values are left out of the signed string.
            if (!"sign".equals(entry.getKey()) && !"signType".equals(entry.getKey()) && entry.getValue() != null) {
                paramsString.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }

        paramsString.append(signkey);
        // The key is appended directly, then every '&' in the whole string is removed, values
        // included; e.g. {b=2, a=1} with key k gives "a=1b=2k" before hashing.
        String sourceParams = paramsString.toString().replaceAll("&", "");

        return Md5Util.md5(sourceParams).toLowerCase();
    }


    private SDKEventReceiver sdkEventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSuccess() {
            Log.e(TAG, "阿里九游初始化成功");
            // The init dialog is closed before the login starts, so the two never overlap.
            loadingDialogUtils.closeDialog(MainActivity.this);
            startSdkLogin();

        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.e(TAG, "阿里九游初始化失败");
            loadingDialogUtils.closeDialog(MainActivity.this);
            // Retry re-runs initSdk; the receiver stays registered, so the next result reaches
            // these handlers again.
            FGSDKApi.showSimpleButtonDialog("游戏初始化失败，请点击重新启动","重新启动", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FGSDKApi.dialogDismiss();
                    initSdk();
                }
            });

        }

        @Subscribe(event = 4)
        private void onLoginSuccess(String sid) {
            // Reopens the loading dialog, which afterAuth in loginWithAli closes.
            loadingDialogUtils.showRunMThreadMessageDialogIncludeClose(MainActivity.this,"登陆成功，游戏启动中...");
            JSONObject params_obj = new JSONObject();
            try {
                params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                params_obj.put("sid", sid);
                // The SDK session id is signed like the other requests and posted to the
                // user-login path; only errno 1001 passes its data object on to loginWithAli.
                String sign = SignUtils.buildSignString(params_obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY");
                params_obj.put("sign", SignUtils.md5Hex(sign));
                new HttpRequest().setUrl(FGSDKApi.getConfig("API_URL") + ApiConfig.PATH_USER_LOGIN).setParams(params_obj).postAsync(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(JSONObject json) {
                        if (json != null && (json.optInt("errno") == 1001)) {
                            JSONObject data_obj = json.optJSONObject("data");
                            MainActivity.this.loginWithAli(data_obj);
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            // Shows the SDK's message, then starts a new login attempt straight away.
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            // 登陆失败，重新加载登陆
            MainActivity.this.startSdkLogin();
        }

        @Subscribe(event = 13)
        private void onLogoutSuccess() {
            Toast.makeText(MainActivity.this, "退出登陆成功", Toast.LENGTH_SHORT).show();
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Toast.makeText(MainActivity.this, "退出登陆失败", Toast.LENGTH_SHORT).show();
        }

        @Subscribe(event = 15)
        private void onExitSuccess(String msg) {
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            // The activity is finished, the home screen is brought up, and then the process kills
            // itself.
            MainActivity.this.finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainActivity.this.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Subscribe(event = 16)
        private void onMessage(String data) {
            Toast.makeText(MainActivity.this, data, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(event = 7)
        private void onCreateOrderSuccess(OrderInfo orderInfo) {
            if (orderInfo != null) {
                // Order details are only logged; neither a created order nor a failed payment is
                // passed back to the page.
                String info = orderInfo.getOrderAmount() + "," + orderInfo.getOrderId() + "," + orderInfo.getPayWay();
                Log.i(TAG, "onCreateOrderSucc : " + info);
            }
            Log.i(TAG, "pay succ");
        }

        @Subscribe(event = 8)
        private void onPayFailed(OrderInfo orderInfo) {
            if (orderInfo != null) {
                String info = orderInfo.getOrderAmount() + "," + orderInfo.getOrderId() + "," + orderInfo.getPayWay();
                Log.i(TAG, "onPayUserExit : " + info);
            }
            Log.i(TAG, "pay fail");
        }
    };
}
