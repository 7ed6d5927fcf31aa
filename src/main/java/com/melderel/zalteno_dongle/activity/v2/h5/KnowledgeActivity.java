/*
 * Shows a knowledge web page in a WebView, passing the stored user id and account as query
 * parameters, and lets the page call into the app through a KnowledgeScript object registered as
 * knowledgeScript. onCreate builds the URL and then calls init, which registers the bridge and
 * both clients before loading the page. The nested WebViewClient records when in-site navigation
 * starts and toggles the loading state, while back presses walk the WebView history before closing
 * the screen. Stay times are reported as seconds with three decimals: from resume to pause for the
 * screen, and from the last recorded page start to a back step for articles. Sharing goes to a
 * WeChat chat or the WeChat timeline through the Umeng share API.
 */
package com.melderel.zalteno_dongle.activity.v2.h5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.zalteno.common.view.KnowledgeView;

import com.hjq.toast.ToastUtils;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.model.ShareBean;
import com.melderel.zalteno_dongle.util.js.KnowledgeScript;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_knowledge)
public class KnowledgeActivity extends Base2Activity implements KnowledgeView {

    @ViewInject(R.id.wv)
    public WebView webView;
    @ViewInject(R.id.tv_title)
    public TextView titleView;
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar18;
    /**
     * Timestamps in seconds from AppUtils.currentTimeSeconds; the differences between them are the
     * durations sent to analytics.
     */
    public double pauseTime;
    /**
     * Base address only; onCreate appends the query string once, so after creation this holds the
     * full URL that loadPage loads and goBack reports.
     */
    public String url = "https://h5.example/web/knowledge.html";
    public double backTime;
    public double pageStartTime;
    public double resumeTime;
    /**
     * Kept on the activity so the bridge lives as long as the screen; init creates it before the
     * page loads.
     */
    public KnowledgeScript scriptBridge;

    @Override
    public void openDetail(String title) {
        // Forwards the title, together with the small_knowledge string, to the navigator's help
        // detail screen.
        ActivityNavigator.openHelpSleepDetail(this, title, getResources().getString(R.string.small_knowledge));
    }

    /**
     * Handles navigation and load events for the page, reaching back into the activity through the
     * static helpers and the pageStartTime field.
     */
    public class KnowledgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView,
                                                String url) {
            // 在这拦截webview中的点击链接
            // Other sites open outside the app, away from the script bridge.
            if (AppUtils.loadOnSite(webView, url, "h5.example")) {
                // The start time resets only when loadOnSite returns true, so the next back step
                // measures time from this in-site navigation.
                pageStartTime = AppUtils.currentTimeSeconds();
            }
            // Returning true tells the WebView the URL was handled here. Loading it ourselves
            // keeps navigation within the knowledge site inside this WebView.
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // Runs for every page start, including in-site navigations, not only the first load.
            startLoading(KnowledgeActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 页面加载完成时调用需要执行的方法
            finishLoading(KnowledgeActivity.this);
            // The WebView is made visible after every finished load, not just the first one.
            getWebView(KnowledgeActivity.this).setVisibility(View.VISIBLE);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

        }

        /**
         * Cancelling rejects the connection, so a page with a certificate error stays unloaded and
         * no message is shown from here.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时停止加载
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            errorResponse.getStatusCode();
            try {
                if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class KnowledgeWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back button and the toolbar arrow end up in goBack.
        goBack();
    }

    private void goBack() {
        try {
            // When the WebView has history, back steps within it and the screen stays open.
            if (webView.canGoBack()) {
                webView.goBack();

                backTime= AppUtils.currentTimeSeconds();
                // Sends the elapsed seconds since the last page start with three decimals, along
                // with the full URL; e.g. pageStartTime 100.0 and backTime 112.3456 give "12.346".
                AppUtils.reportStayTitleEvent( this,String.format("%.3f",backTime-pageStartTime),url,"Home_Article_Pageview");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when there is no history, or when the check threw, for example because onDestroy
        // already set webView to null.
        ActivityNavigator.finishActivity(this);
    }

    /**
     * Static wrappers used by the nested client and the toolbar listener to reach the private
     * members of a given activity.
     */
    public static void startLoading(KnowledgeActivity activity) {
        activity.showLoading();
    }

    public static void finishLoading(KnowledgeActivity activity) {
        activity.hideLoading();
    }

    private void showLoading() {
    }

    private void hideLoading() {

    }

    public static WebView getWebView(KnowledgeActivity activity) {
        return activity.webView;
    }

    /**
     * Returns the value just assigned.
     */
    public static double setPageStartTime(KnowledgeActivity activity, double pageStartTime) {
        return activity.pageStartTime = pageStartTime;
    }

    public static void navigateBack(KnowledgeActivity activity) {
        activity.goBack();
    }

    @Override
    public void onCreate(Bundle profile) {
        super.onCreate(profile);
        titleView.setText(getResources().getString(R.string.small_knowledge));
        toolbar18.setNavigationIcon(R.mipmap.icon_back);
        toolbar18.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack(KnowledgeActivity.this);
            }
        });
        // Query values come from SharedPrefs with defaults -1 and the empty string; e.g. userid 42
        // and account "u1" give ...knowledge.html?user_id=42&phone=u1. This must run before init,
        // because loadPage reads url.
        url = url+"?user_id="+ ((Integer) SharedPrefs.get(this, "userid", -1))+"&phone="+(String) SharedPrefs.get(this, "user_account", "");

        init();
    }


    @Override
    public void onDestroy() {
        // The WebView is stopped, emptied and destroyed before super.onDestroy. The field is then
        // nulled, so a later goBack throws into its catch and finishes the activity.
        try {
            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Registers the bridge and both clients before loadPage, so the first page can already reach
     * knowledgeScript and its events go to KnowledgeWebViewClient.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // 创建所需要的JS交互对象
        this.scriptBridge = new KnowledgeScript(this);
        // 设置自定义的Javascript脚本
        this.webView.addJavascriptInterface(scriptBridge, "knowledgeScript");

        // LOAD_NO_CACHE makes every load fetch from the network instead of the cache.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.setWebChromeClient(new KnowledgeWebChromeClient());
        // 给Web组件设置自己的WebViewClient
        this.webView.setWebViewClient(new KnowledgeWebViewClient());

        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        this.webView.setHorizontalScrollBarEnabled(false);
        // 对webView内部进行设置
        WebSettings settings = this.webView.getSettings();
        // 支持Javascript
        settings.setJavaScriptEnabled(true);
        // 设置不允许访问file类型
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // The page loads last, after every setting above is in place.
        this.loadPage();
    }

    private void loadPage() {
        this.webView.loadUrl(this.url);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseTime=AppUtils.currentTimeSeconds();
        // Reports the seconds from the latest onResume to this pause; e.g. resume at 50.0 and
        // pause at 80.25 give "30.250".
        AppUtils.reportStayEvent(this, String.format("%.3f",pauseTime-resumeTime),"Home_LittleKnowlege_Pageview");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime=AppUtils.currentTimeSeconds();
    }



    private void shareWeb(ShareBean shareBean) {
        UMWeb web = new UMWeb(shareBean.getWebUrl());
        web.setTitle(shareBean.getTitle());//标题
        web.setThumb(new UMImage(this, shareBean.getImageUrl()));  //缩略图
        // A shareType of "WechatTimeLine" sends to the WeChat timeline and any other value to a
        // WeChat chat; shareType must not be null, because equals is called on it.
        new ShareAction(this).setPlatform(shareBean.getShareType().equals("WechatTimeLine")?SHARE_MEDIA.WEIXIN_CIRCLE:SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(shareListener).share();
    }

    @Override
    public void share(ShareBean shareBean) {
        // Only the WeChat chat platform is checked, and both targets chosen in shareWeb depend on
        // that app.
        if (UMShareAPI.get(activityContext).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            shareWeb(shareBean);
        } else {
            ToastUtils.show("请先在您的手机上安装微信");
        }
    }

    public UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Success is toasted only for platforms other than the two WeChat targets, so shares
            // started by shareWeb show no success toast.
            if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE) {
                AppUtils.showToast(activityContext, "分享成功");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            AppUtils.showToast(activityContext, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            AppUtils.showToast(activityContext, "分享取消");
        }
    };
}
