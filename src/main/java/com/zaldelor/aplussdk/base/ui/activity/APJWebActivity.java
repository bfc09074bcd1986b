/*
 * Shows a web page in a WebView with a simulated progress bar, and turns specific result URLs into
 * login, bind or unbind actions for the SDK. Callers launch it through startWithUrl, which passes
 * the URL, and optionally a LoginOrBindType value, as extras; onCreate reads both, configures the
 * WebView and loads the URL. When a page finishes, onPageFinished checks its URL for the apple and
 * cr success and failure markers, closes the activity, and hands off to static handlers. These
 * read query parameters and call APJLoginUtil, storing tokens and sending events on success. A
 * scheduled executor drives the progress bar between page start and page finish, and finish shuts
 * it down.
 */
package com.zaldelor.aplussdk.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJLoading;
import com.zaldelor.aplussdk.base.ui.APJToastDialog;

import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class APJWebActivity extends APJBaseActivity {

    private WebView webView;

    private ProgressBar progressBar;


    /**
     * Defaults to Login and is overwritten in onCreate from the urlType extra; only the apple flow
     * reads it, while the cr flow takes its mode from the page URL.
     */
    private LoginOrBindType urlType = LoginOrBindType.Login;


    // 启动这个Activity的方法
    public static void startWithUrl(String url) {
        // Nothing opens when APJDeviceUtil has no current activity to launch from.
        Activity activity = APJDeviceUtil.getActivity();

        if (activity != null) {
            Intent intent = new Intent(activity, APJWebActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }

    }

    public static void startWithUrl(String url, LoginOrBindType type) {
        Activity activity = APJDeviceUtil.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, APJWebActivity.class);
            intent.putExtra("url", url);
            // Sent as the type's value string, which onCreate turns back into a type through
            // LoginOrBindType.getType.
            intent.putExtra("urlType", type.getValue());
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.apj_activity_web);

        webView = findViewById(R.id.webView);

        progressBar = findViewById(R.id.progressBar);


        configWebView();

        // requireNonNull throws if the activity was started with no extras at all; both
        // startWithUrl variants attach the url extra, so their intents pass.
        urlType = LoginOrBindType.getType(Objects.requireNonNull(getIntent().getExtras()).getString("urlType"));

        String url = getIntent().getExtras().getString("url");

        APJDeviceUtil.print(url);

        // When isEmpty reports the url empty, nothing is loaded and the page stays blank.
        if (!APJStringUtil.isEmpty(url)) {
            webView.loadUrl(url); // 加载指定的URL
        }

    }

    // 配置WebView的方法
    private void configWebView() {
        WebSettings webSettings = webView.getSettings();
        //数据库
        webSettings.setDatabaseEnabled(true);
        //DOM存储API
        webSettings.setDomStorageEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        //不阻止加载网络图片
        webSettings.setBlockNetworkImage(false);
        //允许js弹出窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //支持多窗口
        webSettings.supportMultipleWindows();
        //是否支持内容访问
        webSettings.setAllowContentAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //保留表单数据
        webSettings.setSaveFormData(true);


        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Third-party acceptance is set per WebView rather than globally, so this view is passed
        // in; without it, cookies from domains other than the top-level page are refused.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // 设置WebChromeClient以处理网页的标题变化
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (APJStringUtil.isEmpty(title)) {
                    return;
                }
                // 登录回调页面的标题不显示
                if (!title.contains("apple_web") && !title.contains("cr_web")) {

                    setTitle(title); // 设置Activity的标题为网页标题
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning false tells WebView that no chooser is shown, so file inputs on the
                // page do nothing.
                return false;
            }
        });

        // 设置WebViewClient以处理网页加载事件和URL拦截
        webView.setWebViewClient(new WebViewClient() {

            // Defers to the default, which lets the WebView load the link itself, so navigations
            // to the result URLs still reach onPageFinished.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 默认处理正常的URL
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // startLoading ignores repeat calls while a ticker is still running, so
                // back-to-back page starts share one progress run.
                startLoading();

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                APJDeviceUtil.print("onPageFinished() web url: " + url);

                webView.setVisibility(View.VISIBLE); // 当页面加载完成时显示WebView

                super.onPageFinished(view, url);
                stopLoading();

                // Markers are tested with contains in the order apple fail, apple success, cr
                // fail, cr success, so a URL holding several takes the first match; a URL with
                // none leaves the page open.
                if (url.contains("apple_web_login_failed")) {
                    // finish closes the page before the result is handled; failures are further
                    // deferred through APJDeviceUtil.delay with 300 before the toast and callback
                    // run.
                    finish();
                    APJDeviceUtil.delay(300, () -> processLoginFail());
                    return;
                }
                if (url.contains("apple_web_login_success")) {
                    finish();
                    // The apple handler gets its mode from urlType, the intent extra, and only the
                    // user id from the URL.
                    processAppleSuccess(url, urlType);
                    return;
                }

                if (url.contains("cr_web_login_failed")) {
                    finish();
                    APJDeviceUtil.delay(300, () -> processLoginFail());
                    return;
                }

                if (url.contains("cr_web_login_success")) {
                    finish();
                    // The cr handler reads its mode from the cr_login_state query parameter
                    // instead of urlType.
                    processCRLoginSuccess(url);
                    return;
                }
            }
        });

    }

    /**
     * Reports one error code both to the user and to the SDK callback: the code is turned into
     * localized text, shown as a toast, then passed with that text to onApjSDKLoginFail.
     */
    private static void processLoginFail() {
        int apj_sdk_login_fail = APJLanguageKey.error_login_fail_3101;
        String tip = APJLanguageUtil.getCodeString(apj_sdk_login_fail);

        APJToastDialog.showToast(tip);
        APJHttp.getSdkCallback().onApjSDKLoginFail(apj_sdk_login_fail, tip);
    }

    private static void processCRLoginSuccess(String loginUrl) {


        try {
            // A parameter the URL lacks comes back as null and is passed on to the login call and
            // storage as it is.
            String cr_etp_user_id = extractUriParamsByName(loginUrl, "cr_etp_user_id");
            String cr_refresh_token = extractUriParamsByName(loginUrl, "cr_refresh_token");
            String loginType = extractUriParamsByName(loginUrl, "cr_login_state");

            String cr_client_id = extractUriParamsByName(loginUrl, "client_id");


            // equals is called on the constant's value, so a missing cr_login_state matches no
            // branch and the method ends without action.
            if (LoginOrBindType.Login.getValue().equals(loginType)) {

                // The user id, refresh token and client id are saved only when APJLoginUtil
                // invokes this callback, and the login_cr event follows them.
                APJLoginUtil.getInstance().startThirdLogin(APJLoginType.Crunchyroll, cr_etp_user_id, "", b -> {

                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", cr_etp_user_id);
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", cr_refresh_token);
                    APJLocalUtil.saveGlobalString("cr_client_id_key", cr_client_id);

                    APJThirdManager.sdkEvent("login_cr", false);

                });
                return;
            }


            if (LoginOrBindType.Bind.getValue().equals(loginType)) {

                APJLoginUtil.getInstance().startThirdBind(APJLoginType.Crunchyroll, cr_etp_user_id, "", b -> {

                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", cr_etp_user_id);
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", cr_refresh_token);
                    APJLocalUtil.saveGlobalString("cr_client_id_key", cr_client_id);

                    APJThirdManager.segmentIdentifyAndLinked(APJLoginType.Crunchyroll);
                    APJThirdManager.sdkEvent("bind_cr", false);

                });
                return;
            }

            if (LoginOrBindType.UnBind.getValue().equals(loginType)) {

                // Unbinding clears the three stored cr values by writing empty strings rather than
                // removing the keys.
                APJLoginUtil.getInstance().startThirdUnBind(APJLoginType.Crunchyroll, cr_etp_user_id, "", b -> {

                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", "");
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", "");
                    APJLocalUtil.saveGlobalString("cr_client_id_key", "");

                    APJThirdManager.sdkEvent("unbind_cr", false);

                });
                return;
            }



        } catch (Exception exception) {
            // Any exception thrown while parsing or starting the call dismisses the shared loading
            // indicator and falls back to the same failure path as a failure marker.
            APJLoading.dismissLoading();
            // 处理异常的代码块
            exception.printStackTrace();

            processLoginFail();

            return;
        }

    }


    private static void processAppleSuccess(String loginUrl, LoginOrBindType type) {


        try {
            String appleUserId = extractUriParamsByName(loginUrl, "apple_user_id");

            // type is compared by reference against the three constants; a type matching none
            // leaves the result unhandled.
            if (LoginOrBindType.Login == type) {
                APJLoginUtil.getInstance().startThirdLogin(APJLoginType.Apple, appleUserId, "", aBoolean -> {
                    APJThirdManager.sdkEvent("login_apple", false);
                });

                return;
            }

            if (LoginOrBindType.Bind == type) {
                APJLoginUtil.getInstance().startThirdBind(APJLoginType.Apple, appleUserId, "", aBoolean -> {
                    // 需要 追加segment埋点
                    APJThirdManager.segmentIdentifyAndLinked(APJLoginType.Apple);
                });

                return;
            }

            if (LoginOrBindType.UnBind == type) {
                APJLoginUtil.getInstance().startThirdUnBind(APJLoginType.Apple, appleUserId, "", aBoolean -> {

                    APJThirdManager.sdkEvent("unbind_apple", false);
                });

                return;
            }


        } catch (Exception exception) {
            APJLoading.dismissLoading();
            // 处理异常的代码块
            exception.printStackTrace();

            processLoginFail();

            return;
        }


    }


    private static String extractUriParamsByName(String loginUrl, String paramsKey) {


        // getQueryParameter returns the decoded value of the first occurrence, or null when
        // absent; for a query a=1&b=2, the key b gives 2.
        return Uri.parse(loginUrl).getQueryParameter(paramsKey);
    }


    // 用于跟踪加载进度的变量
    private int progress = 20;
    /**
     * Non-null only while a progress ticker runs; startLoading checks it to avoid a second ticker,
     * and stopLoading and finish shut it down and clear it.
     */
    private ScheduledExecutorService executorService;

    // 内部类，用于模拟加载进度
    private class UpdateProgress implements Runnable {
        @Override
        public void run() {

            // Each 100 ms tick adds 0 to 9; from 75, a gain of 8 gives 83, which is clamped to 80,
            // so the bar holds there until stopLoading jumps to 100.
            progress += new Random().nextInt(10);

            progress = Math.min(progress, 80); // 确保进度不会超过80

            if (progressBar != null) {
                progressBar.setProgress(progress);
            }

        }
    }

    // 当页面开始加载时调用
    private void startLoading() {
        // Does nothing while a ticker is already running or when the layout has no progress bar.
        if (progressBar != null && executorService == null) {
            // A later page in the same view starts the bar again from the beginning.
            progress = 20;
            progressBar.setVisibility(View.VISIBLE);
            executorService = Executors.newSingleThreadScheduledExecutor();
            // 每100毫秒更新一次进度
            executorService.scheduleAtFixedRate(new UpdateProgress(), 0, 100, TimeUnit.MILLISECONDS);
        }
    }

    // 当页面加载完成时调用
    private void stopLoading() {

        runOnUiThread(() -> {

            if (progressBar != null) {

                // The bar animates to 100 and is hidden only after APJDeviceUtil.delay with 150,
                // so the completed state is briefly visible.
                progressBar.setProgress(100, true); // 设置进度条为完成状态
                APJDeviceUtil.delay(150, () -> {
                    if (progressBar != null) {

                        progressBar.setVisibility(View.GONE); // 隐藏进度条
                    }
                });

            }

            if (executorService != null) {
                executorService.shutdownNow(); // 停止更新进度条
                executorService = null;
            }
        });

    }

    @Override
    public void finish() {
        // Stops the ticker whenever the activity finishes, including the finish calls made on
        // result markers, so the scheduled task doesn't outlive the page.
        if (executorService != null) {
            executorService.shutdownNow(); // 停止更新进度条
            executorService = null;
        }
        super.finish();
    }
}
