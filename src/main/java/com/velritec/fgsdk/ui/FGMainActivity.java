/*
 * An abstract base activity for a game shell built around an X5WebView. onCreate sets up a
 * full-screen window and reads the home URL and login bean from subclass hooks. It then wires the
 * web view and either shows a network-error dialog or runs initLoginFlow. The login flow picks a
 * LoginMode and either loads homeUrl filled with a stored api_token or hands login to FGSDKApi.
 * Every lifecycle callback is final and forwards first to FGSDKApi and then to an abstract hook.
 * The JavaScript bridge reaches subclasses through showLoginPage, startPay and sendUserInfo.
 */
package com.velritec.fgsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velritec.bean.AlertInfo;
import com.velritec.bean.TPLoginBean;
import com.velritec.fgsdk.FGResourceIds;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.tencent.X5.X5WebView;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.utils.AnimationUtils2;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.velritec.fgsdk.utils.NetworkHelper;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FGMainActivity extends Activity {
    private static final String TAG = "FGMainActivity";
    public enum LoginMode {
        GUEST, THIRDPARTY, BOTH, VELRITEC
    }

    /** 基准地址 **/
    protected String homeUrl = "";
    /** X5 WebView **/
    public X5WebView webView;

    /** 登陆对象 **/
    private TPLoginBean loginBean;
    /** 弹出框 **/
    private FGCustomDialogUtils dialogUtils;
    /** 登录模式 **/
    private LoginMode loginMode = LoginMode.BOTH;

    /** 首次加载游戏框 **/
    private boolean showStartDialog = true;

    protected FGMainActivity() {
    }

    /**
     * This is read only when initLoginFlow runs, during onCreate or after network settings return.
     * Subclasses must set it before then, for example in onLoginBeanReady or handleSavedState.
     */
    protected void setShowStartDialog(boolean showStartDialog) {
        this.showStartDialog = showStartDialog;
    }
    /**
     * webView is assigned in initViews, so calling this before onCreate throws
     * NullPointerException.
     */
    protected final void loadUrl2(String url) {
        this.webView.loadUrl(url);
    }
    /** loading dialog **/
    private Dialog loadingDialog;


    /** 主页 home键广播 **/
    private BroadcastReceiver homeKeyReceiver;

    /** loading and reload **/
    private static final int RELOAD_REQUEST_CODE = 1000;

    private RelativeLayout bootPanel;
    private Button reloadButton;
    private NetworkHelper networkMonitor;

    private UserListener userListener;

    protected void setUserListener(UserListener mUserListener) {
        this.userListener = mUserListener;
    }

    /**
     * Creates the helper lazily, but initLoginFlow replaces the field with a new instance on every
     * run. An instance fetched earlier may therefore no longer be the one onPageFinished closes.
     */
    public FGCustomDialogUtils getDialogUtils() {
        if (null == dialogUtils) {
            dialogUtils = new FGCustomDialogUtils(this);
        }
        return dialogUtils;
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕长亮
        this.getWindow().getDecorView().setBackgroundResource(android.R.color.black);

        setContentView(FGResourceIds.LayoutRes.fg_activity_main);
        initHomeUrl();
        initLoginBean();
        initViews();
        /** 监听初始化 **/
        FGSDKApi.onCreate(this);
        handleSavedState(savedInstanceState);
        networkMonitor = new NetworkHelper(this);
        // Without a network connection, no login starts here. The dialog's buttons lead back into
        // initLoginFlow, either directly or through onActivityResult.
        if (! networkMonitor.isNetworkAvailable()) {
            showNetworkErrorDialog();
        } else {
            initLoginFlow();
        }
        registerHomeKeyReceiver(this);
    }

    public void onHomeKeyPressed() {
        //子类重写编写处理Home键被按的时候触发的动作
    }

    private void registerHomeKeyReceiver(Context context) {

        // The receiver is created once and kept so that unregisterHomeKeyReceiver can remove the
        // same instance in onDestroy.
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    final String action = intent.getAction();

                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        String reason = intent.getStringExtra("reason");

                        // Only the "reason" extra value "homekey" triggers the hook; other reasons
                        // for closing system dialogs are ignored.
                        if ("homekey".equals(reason)) {
                            //表示按了home键,程序到了后台
                            onHomeKeyPressed();
                        }

                    }

                }

            };
        }
        context.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private void unregisterHomeKeyReceiver(Context context) {
        if (null != homeKeyReceiver)
            context.unregisterReceiver(homeKeyReceiver);
    }

    /** Here, we only handle network is not available, we show dialog **/
    private void showNetworkErrorDialog() {
        AlertInfo bean = new AlertInfo();
        bean.setMessage(getString(FGResourceIds.StringRes.fg_common_network_err_txt));
        bean.setLeftButtonText(getString(FGResourceIds.StringRes.fg_common_set_network_txt));
        bean.setRightButtonText(getString(FGResourceIds.StringRes.fg_common_reload_txt));
        bean.setLeftButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Settings opens with RELOAD_REQUEST_CODE, so returning from it lands in
                // onActivityResult, which checks the network again.
                networkMonitor.openNetworkSettings(RELOAD_REQUEST_CODE);
                FGSDKApi.dialogDismiss();
            }
        });

        bean.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the network is still down, nothing happens and the dialog stays open so the
                // user can tap again.
                if (networkMonitor.isNetworkAvailable()) {
                    initLoginFlow();
                    FGSDKApi.dialogDismiss();
                }

            }
        });

        FGSDKApi.showTwoButtonDialog(bean);
    }

    /** init login button bean **/
    private final void initLoginBean() {
        this.loginBean = getTpLoginBean();
    }

    private final void initLoadingDialog() {
        loadingDialog = new Dialog(this, FGResourceIds.StyleRes.fg_custom_dialog);
        loadingDialog.setContentView(FGResourceIds.LayoutRes.fg_dialog_loading);
    }


    protected void showLoadingDialog() {
        if (null == loadingDialog) {
            initLoadingDialog();
        }
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    private final void initHomeUrl() {
        /** init home url **/
        this.homeUrl = getHomeUrl();
    }


    /**
     * Returns true only when FGSDKApi holds a record with errno 1001 and an empty openid. In that
     * case the page loads immediately with the record's api_token, and callers skip their login
     * call. In every other case it returns false and loads nothing.
     */
    private boolean tryLoadTokenUrl() {
        boolean retValue = false;
        RetRecord record = FGSDKApi.getUserRecord();

        if (null != record && record.getErrno() == 1001
                && LibSysUtils.isEmpty(record.getData().optString("openid"))) {
            if (LibSysUtils.isEmpty(this.homeUrl)) {
                this.homeUrl = FGSDKApi.getHostUrl("index_5wxv2.html");
            }
            this.webView.loadUrl(LibSysUtils.FormatString(homeUrl,
                    record.getData().optString("api_token")));
            retValue = true;

        }
        return retValue;
    }
    /**
     * 登录流程
     *
     */
    private final void initLoginFlow() {
        // A new dialog helper is created on each run, and onPageFinished closes the start dialog
        // through this field.
        dialogUtils = new FGCustomDialogUtils(this);
        loginMode = getLoginMode();

        // A null mode from the subclass falls back to BOTH.
        if(null == loginMode) {
            loginMode = LoginMode.BOTH;
        }

        switch (loginMode) {
            case GUEST:
                // GUEST shows the start dialog when enabled, reuses a stored token if possible,
                // and otherwise runs a guest login.
                if (showStartDialog) {
                    dialogUtils.showRunMThreadMessageDialogIncludeClose(this,
                            "游戏启动中...");
                }
                if (!tryLoadTokenUrl()) {
                    FGSDKApi.login(eLogin.GUEST, null, new UserListener() {

                        @Override
                        public void beforeAuth() {
                        }

                        @Override
                        public void doAuth() {

                        }

                        @Override
                        public void afterAuth(RetRecord record) {
                            // Errno 1001 loads the home URL with the new token, and any other
                            // result only closes the start dialog. getData() is used without a
                            // null check.
                            if (record != null && record.getErrno() == 1001) {
                                if (LibSysUtils.isEmpty(homeUrl)) {
                                    homeUrl = FGSDKApi.getHostUrl("index_5wxv2.html");
                                }
                                webView.loadUrl(LibSysUtils.FormatString(homeUrl,
                                        record.getData().optString("api_token")));
                            } else {
                                dialogUtils.closeDialog(FGMainActivity.this);
                            }
                        }
                    });
                }


                break;
            case THIRDPARTY:
                if (showStartDialog) {
                    dialogUtils.showRunMThreadMessageDialogIncludeClose(this,
                            "游戏启动中...");
                }
                // THIRDPARTY always starts the subclass's own login, even when a stored token
                // exists.
                startThirdPartyLogin();
                break;
            case BOTH:
                // BOTH shows no start dialog. It uses the bean from getTpLoginBean, which must be
                // non-null here or this call throws.
                if (!tryLoadTokenUrl()) {
                    FGSDKApi.tpLogin(loginBean.getTitle(), loginBean
                            .getResourceId(), loginBean.getListener(), dialogUtils);
                }
                break;
            case VELRITEC:
                // VELRITEC needs setUserListener to have been called before the login flow runs.
                // Without it, only an error is logged and no login or page load starts.
                if(null == this.userListener) {
                    Log.e(TAG,"五玩平台登陆必须传入UserListener");
                } else {
                        if (showStartDialog) {
                            dialogUtils.showRunMThreadMessageDialogIncludeClose(this,
                                    "游戏启动中...");
                        }

                    FGSDKApi.newLogin(userListener);
                }


                break;
            default:
                break;
        }
    }

    protected void switchAccount(UserListener listener) {
        FGSDKApi.switchAccount(listener);
    }
    /**
     * 得到屏幕宽度
     *
     * @param ctx
     *            context
     * @return 手机屏幕宽度
     */
    private static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 得到屏幕高度
     *
     * @param ctx
     *            context
     * @return 手机屏幕高度
     */
    private static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    private void resizeStartImage() {
        ImageView startImage = (ImageView) findViewById(FGResourceIds.IdRes.fg_startImage);

            ViewGroup.LayoutParams params = startImage.getLayoutParams();
            // Scales the image to 60% of each screen dimension. For example, a 1080×1920 screen
            // gives 648 wide by 1152 high, truncated to int.
            params.height = (int) (getScreenHeight(this) * 0.6);// 高度设为屏幕高度的60%
            params.width = (int) (getScreenWidth(this) * 0.6);// 宽度设为屏幕宽度的60%
            startImage.setLayoutParams(params);
    }

    /**
     * Zero means "no custom image", and initViews then leaves the layout's own start image in
     * place.
     */
    protected int getStartImageResId() {
        return 0x00000000;
    }

    /** init views,must call after login bean getted **/
    private final void initViews() {

        if (0x00000000 != getStartImageResId()) {
            ImageView startImage = (ImageView) findViewById(FGResourceIds.IdRes.fg_startImage);
            startImage.setImageResource(getStartImageResId());
        }

        this.bootPanel = (RelativeLayout) findViewById(FGResourceIds.IdRes.fg_boot_panel);
        this.reloadButton = (Button) findViewById(FGResourceIds.IdRes.fg_boot_reload_btn);
        this.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClicked();
            }
        });



        // The layout's view with this id must be an X5WebView, or the cast throws.
        webView = (X5WebView) findViewById(FGResourceIds.IdRes.fg_webView1);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                Log.e("yxyfk-Common", "boot_panel visibility:" + bootPanel.getVisibility());
                // Only the first finished page hides the boot panel, using a 700 ms slide-out when
                // the OVERANIMATION config is true. Later loads find it already GONE and only
                // close the dialog.
                if (bootPanel.getVisibility() != View.GONE) {
                    if (LibSysUtils.toBoolean(FGSDKApi.getConfig("OVERANIMATION"))) {
                        bootPanel.setAnimation(AnimationUtils2.slideOutToLeft(700L));
                    }
                    bootPanel.setVisibility(View.GONE);
                }
                dialogUtils.closeDialog(FGMainActivity.this);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Runs after the web view is wired but before FGSDKApi.onCreate and the login flow, so a
        // subclass can load URLs or adjust settings here.
        this.onLoginBeanReady(this.loginBean);
    }

    protected X5WebView getWebView() {
        return this.webView;
    }

    protected abstract void onLoginBeanReady(TPLoginBean loginBean);

    /** handle reload click **/
    private final void onReloadClicked() {
        // Uses the same rule as tryLoadTokenUrl: errno 1001 with an empty openid reloads the
        // stored token, and anything else starts third-party login. A missing api_token makes
        // getString throw; the exception is printed and nothing loads.
        RetRecord record = FGSDKApi.getUserRecord();

        if (null != record && record.getErrno() == 1001) {
            try {
                if (LibSysUtils.isEmpty(record.getData().optString("openid"))) {
                    loadPageWithToken(record.getData().getString("api_token"));
                } else {
                    startThirdPartyLogin();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            startThirdPartyLogin();
        }
    }

    protected abstract void startThirdPartyLogin();

    @Override
    protected final void onResume(){
        super.onResume();
        FGSDKApi.onResume(this);
        onResumePage();
    }

    protected abstract void onResumePage();

    @Override
    protected final void onPause(){
        super.onPause();
        FGSDKApi.onPause(this);
        onPausePage();
    }

    protected abstract void onPausePage();

    @Override
    protected final void onStop(){
        super.onStop();
        FGSDKApi.onStop(this);
        onStopPage();
    }

    protected abstract void onStopPage();

    @Override
    protected final void onDestroy(){
        super.onDestroy();
        FGSDKApi.onDestroy(this);
        onDestroyPage();
        unregisterHomeKeyReceiver(this);
    }

    protected abstract void onDestroyPage();

    @Override
    protected final void onStart(){
        super.onStart();
        FGSDKApi.onStart(this);
        onStartPage();
    }

    protected abstract void onStartPage();

    /**
     * Key handling is left entirely to the subclass, and its return value tells the system whether
     * the event was consumed.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event){
        return handleKeyUp(keyCode, event);
    }

    protected abstract boolean handleKeyUp(int keyCode, KeyEvent event);

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event){
        return handleKeyDown(keyCode, event);
    }

    protected abstract boolean handleKeyDown(int keyCode, KeyEvent event);

    @Override
    public final void onBackPressed(){
        // super runs first, and its default behaviour finishes the activity before the hook is
        // called.
        super.onBackPressed();
        onBackPressedPage();
    }

    protected abstract void onBackPressedPage();

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data){
        // The SDK sees every result before this class does.
        FGSDKApi.onActivityResult(this, requestCode, resultCode, data);
        // After returning from network settings, a network that is still down shows the dialog
        // again, so the user can keep retrying through settings.
        if (requestCode == RELOAD_REQUEST_CODE) {
            if (!networkMonitor.isNetworkAvailable()) {
                showNetworkErrorDialog();
            } else {
                initLoginFlow();
            }
        }
        // The subclass hook receives every result, including RELOAD_REQUEST_CODE after it has been
        // handled above.
        handleActivityResult(requestCode, resultCode, data);

    }

    protected abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    protected final void onRestart() {
        super.onRestart();
        FGSDKApi.onRestart(this);
        onRestartPage();
    }

    protected abstract void onRestartPage();

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FGSDKApi.onNewIntent(intent);
        handleNewIntent(intent);
    }

    protected abstract void handleNewIntent(Intent intent);

    protected abstract void handleSavedState(Bundle savedInstanceState);

    protected abstract String getHomeUrl();

    protected abstract LoginMode getLoginMode();

    protected abstract TPLoginBean getTpLoginBean();

    /**
     * Called from page JavaScript through JsInteration with the raw string the script passed.
     */
    public abstract void showLoginPage(String gameInfo);

    public abstract void startPay(String payInfo);

    /**
     * Receives parsed JSON from both the uploadUserInfo and upgradeRoleInfo bridge calls.
     */
    public abstract void sendUserInfo(JSONObject userInfo);

    /**
     * Applies the same home-URL fallback as the login paths and then loads homeUrl with the token
     * filled in. For example, an empty homeUrl becomes the host URL for "index_5wxv2.html" and
     * stays set for later calls.
     */
    public final void loadPageWithToken(String token) {
        if (LibSysUtils.isEmpty(this.homeUrl)) {
            this.homeUrl = FGSDKApi.getHostUrl("index_5wxv2.html");
        }

        this.webView.loadUrl(LibSysUtils.FormatString(this.homeUrl, token));

    }

}
