/*
 * Shows a web page named by the launching intent's "url" extra in a WebView, with the "title"
 * extra in the toolbar, and lets in-page video play fullscreen over the whole window. onCreate
 * wires the toolbar back arrow and then calls init, which configures the WebView and its two
 * clients and loads the page. The chrome client hands fullscreen requests to showCustomView and
 * hideCustomView, which share customView, customViewContainer and customViewCallback:
 * showCustomView sets all three and hideCustomView undoes them. Back navigation walks the WebView
 * history before finishing the activity, and onDestroy tears the WebView down.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.api.ValueHolder;
import app.zalteno.common.view.VideoView2;

import com.melderel.zalteno_dongle.R;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;

import org.greenrobot.eventbus.ThreadMode;

@Deprecated
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_web_banner)
public class WebBannerActivity extends Base2Activity implements VideoView2 {
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar;
    @ViewInject(R.id.wv)
    public WebView webView;
    @ViewInject(R.id.tv_title)
    public TextView titleView;
    /**
     * One shared MATCH_PARENT pair sizes both the video inside the container and the container
     * inside the decor view, so the video covers the whole window.
     */
    public static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * onCreate overwrites this with the intent's "url" extra before loadPageUrl reads it.
     */
    public String url = "https://cdn.example/web/yoga.html";
    /**
     * Non-null only between showCustomView and hideCustomView; both methods test it to decide
     * whether fullscreen video is showing.
     */
    public View customView;//显示视频的视图
    public FrameLayout customViewContainer;//全屏的容器
    public WebChromeClient.CustomViewCallback customViewCallback;//视频全屏监听回调


    /**
     * Steps back one WebView history entry when there is one; otherwise, or when the WebView
     * throws (for example after onDestroy has set it to null), it falls through and finishes the
     * activity.
     */
    private void navigateBack() {
        try {
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ActivityNavigator.finishActivity(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // With LOAD_NO_CACHE every load goes to the network instead of the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Only the two custom-view callbacks add behaviour; the other overrides just defer to the
        // default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                WebBannerActivity.this.hideCustomView();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                WebBannerActivity.this.showCustomView(view, callback);
            }
        });
        webView.setWebViewClient(new WebBannerViewClient());
        // A transparent background lets the layout behind show through until the page paints.
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        webView.getSettings().setJavaScriptEnabled(true);//启用js
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // Wide viewport plus overview mode together scale the page so its width fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        //禁止网页访问本地文件
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Loading comes last so the clients and settings above already apply to the first page.
        loadPageUrl();
    }

    /**
     * Undoes showCustomView; the early return makes a second hide, or a hide with no fullscreen
     * video, a no-op instead of touching a null container.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        //设置非全屏
        setFullscreenFlag(true);
        FrameLayout mDecorView = (FrameLayout) getWindow().getDecorView();
        mDecorView.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // Tells the WebView its fullscreen view is gone so the page can resume inline; the
        // callback is the one stored by showCustomView.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    private void loadPageUrl() {
        webView.loadUrl(url);
    }

    @Override
    public void openDetail(String event) {

    }

    /**
     * Each of these three VideoView2 callbacks only shows a fixed centred toast and leaves the web
     * page untouched.
     */
    @Override
    public void setZeroG() {
        AppUtils.showCenterToast(this, "zerpg");
    }

    @Override
    public void setHeadHighestFootZero() {
        AppUtils.showCenterToast(this, "头部最高，脚部放平");
    }

    @Override
    public void setFlat() {
        AppUtils.showCenterToast(this, "放平");
    }

    /**
     * Registered as an EventBus subscriber delivered on the main thread; the body does nothing
     * with the holder.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder holder) {

    }

    /**
     * The hardware back key takes the same path as the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        // getStringExtra returns null when the extra is absent, and that value is what loadPageUrl
        // then passes to loadUrl.
        url = getIntent().getStringExtra("url");
        try {
            String navTitle = getIntent().getStringExtra("title");
            titleView.setText(navTitle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // init runs last because it needs the injected WebView and the url read above.
        init();
    }

    @Override
    public void onDestroy() {
        try {
            // Loading is stopped and child views removed before destroy; after this the field is
            // null, so navigateBack lands in its catch and finishes.
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Places the WebView's fullscreen video view in a black container added straight to the
     * window's decor view, then sets the fullscreen window flag.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        WebBannerActivity.this.getWindow().getDecorView();

        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        //需要添加缓冲布局覆盖在视频上，否则无法处理Touch事件
        customViewContainer = new FullscreenContainer(WebBannerActivity.this);
        //添加视图容器
        customViewContainer.addView(view, fullScreenParams);
        //添加到decorView中。
        decorView.addView(customViewContainer, fullScreenParams);
        customView = view;
        //设置全屏
        setFullscreenFlag(false);
        // Stored for hideCustomView, which calls it when fullscreen ends.
        customViewCallback = callback;
    }

    /**
     * 设置全屏
     */
    private void setFullscreenFlag(boolean disable) {
        // disable=true gives value 0 under mask FLAG_FULLSCREEN, clearing the flag; disable=false
        // gives value FLAG_FULLSCREEN under the same mask, setting it; no other window flags
        // change.
        int options = disable ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(options, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //全屏视频容器
    public static class FullscreenContainer extends FrameLayout {
        /**
         * The black background fills any area the video itself does not cover.
         */
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        //无论点击到哪，都不取消全屏
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches reach this container only when its child video view left them unconsumed;
            // returning true stops them there, so they never fall through to views beneath it in
            // the decor view.
            return true;
        }
    }

    /**
     * Routes page start and finish to the activity's hooks and keeps every navigation inside this
     * WebView.
     */
    public class WebBannerViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onPageLoadFinished();
            // The WebView is made visible again after each page finishes loading.
            webView.setVisibility(View.VISIBLE);
        }

        @RequiresApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @TargetApi(23)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            errorResponse.getStatusCode();

            try {
                if (!request.isForMainFrame()) {
                    if (request.getUrl().getPath().endsWith("/favicon.ico")) {
                        return;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            onPageLoadStarted();
        }

        /**
         * super is not called, so every certificate error is cancelled here without any prompt,
         * and the page does not load.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // 证书无效时拒绝加载
            handler.cancel();
        }

        /**
         * 打开网站时调用
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each link in this same WebView and returns true, so links never leave for a
            // browser and each one adds a history entry for navigateBack to step back through.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Empty hooks called from WebBannerViewClient when a page starts and finishes.
     */
    private void onPageLoadStarted() {

    }

    private void onPageLoadFinished() {

    }
}
