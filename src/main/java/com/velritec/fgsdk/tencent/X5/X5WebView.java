/*
 * An X5 SDK WebView that both constructors set up the same way. Each logs whether the X5 extension
 * core is present and then calls initSettings. That method registers the JsInteration bridge,
 * appends a marker to the user agent, and turns on JavaScript, storage and zoom. It also picks the
 * cache mode from whether the network is reachable when the view is built.
 */
package com.velritec.fgsdk.tencent.X5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.velritec.fgsdk.module.http.HttpRequest;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    /**
     * Added after whatever user agent the engine reports, so pages see the default string followed
     * by "/FIVEGAMEAZPAY".
     */
    public static final String userAgentSuffix = "/FIVEGAMEAZPAY";

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A non-null extension means the X5 core is in use and a null one means the system WebView
        // is used. Only the log output differs; setup is the same either way.
        if (getX5WebViewExtension() != null) {
            Log.d("5wanWYDSF", "X5");
        } else {
            Log.d("5wanWYDSF", "webview");
        }
        initSettings(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public X5WebView(Context context) {
        super(context);
        Log.e("5wanWYDSF", "X5WebView super endTime : " + System.currentTimeMillis());

        if (getX5WebViewExtension() != null) {
            Log.d("5wanWYDSF", "X5");
        } else {
            Log.d("5wanWYDSF", "webview");
        }

        setBackgroundColor(85621);

        long tempTime = System.currentTimeMillis();
        // The logged value is the time initSettings took, in milliseconds.
        initSettings(context);
        Log.e("5wanWYDSF", "X5WebView initSetting : "
                + (System.currentTimeMillis() - tempTime));

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        android.util.Log.i("5wan","webview webscroll y is" + getWebScrollY());

        super.onScrollChanged(l, t, oldl, oldt);

    }

    private void initSettings(Context context) {
        // The context comes from the constructor and must be an FGMainActivity for the bridge's
        // cast to succeed. "android" becomes the global object name that page scripts call.
        addJavascriptInterface(new JsInteration(context), "android");
        WebSettings webSetting = this.getSettings();

        webSetting.setUserAgentString(webSetting.getUserAgentString() + userAgentSuffix);
        /* 设置WebView允许执行JavaScript脚本 */
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // setMixedContentMode exists only from API 21. The constant comes from
        // android.webkit.WebSettings even though this settings object is the X5 one.
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);//放大
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE asks for no application-cache size limit.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        webSetting.setBlockNetworkImage(false);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存

        // 有网络时使用默认缓存策略，否则只读缓存
        if (new HttpRequest().isNetworkAvailable(context)) {
            // The network is checked only once, when the view is built. With a connection, pages
            // use normal caching; without one, only cached copies load, so an uncached page fails
            // until the view is built again.
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

    }

}
