/*
 * Hosts a web page in an AgentWeb view and tracks how long a user stays on pages opened from it.
 * onCreate reads the page address and title from the launching intent, creates the YogaScript
 * bridge, then init builds the AgentWeb inside llMain, loads the address and exposes the bridge to
 * page scripts. Link taps go through WebClient, which loads the target itself, stops any playing
 * video, hides the system bars and top bar, and records a start time. goBack later restores the
 * bars and reports the elapsed time. ChromeClient hands full-screen video to enterCustomView and
 * exitCustomView, which share the customView, container and callback fields.
 */
package com.melderel.zalteno_dongle.activity.v2.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.api.ValueHolder;
import app.zalteno.common.view.VideoView2;
import app.video.player.VideoPlayerManager;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.js.YogaScript;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web)
@SuppressLint("NonConstantResourceId")
public class WebActivity extends Base2Activity implements VideoView2 {

    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.tvTitle)
    public TextView tvTitle;

    @ViewInject(R.id.base_top_bar)
    public RelativeLayout baseTopBar;
    /**
     * Set only while a full-screen custom view is shown; enterCustomView and exitCustomView use it
     * as the flag that one is showing.
     */
    public View customView;
    public FrameLayout customViewContainer;
    @ViewInject(R.id.ll_main)
    public ConstraintLayout llMain;
    /**
     * Default start address; onCreate replaces it with the intent's "url" extra, which is also the
     * address reported in the stay-time event.
     */
    public String url = "https://download.vendor.example/e_bed/ObedientBedWeb/yoga.html";
    public AgentWeb agentWeb;

    @ViewInject(R.id.wv)
    public AgentWeb webView;
    public WebChromeClient.CustomViewCallback customViewCallback;


    public YogaScript yogaScript;
    /**
     * Seconds from AppUtils.currentTimeSeconds. startTime is set on each intercepted link and
     * endTime on a successful back step; their difference is the reported stay time.
     */
    public double startTime;
    public double endTime;

    /**
     * One shared instance, used both for the video view inside the container and for the container
     * inside the decor view.
     */
    public static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    @Override
    public void setHeadHighestFootZero() {
        AppUtils.showCenterToast(this, "头部最高，脚部放平");
    }

    @Override
    public void setFlat() {
        AppUtils.showCenterToast(this, "放平");
    }

    @Override
    public void openDetail(String str) {

    }

    private void startLoading() {

    }

    private void resetPageState() {

    }
    private void hideLoading() {

    }

    @Override
    public void setZeroG() {
        AppUtils.showCenterToast(this, "zerpg");
    }

    // 全屏播放时的黑色容器，拦截所有触摸事件
    public static class FullScreenContainer extends FrameLayout {
        public FullScreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true consumes every touch, so none reaches the page beneath the
            // full-screen video.
            return true;
        }
    }

    /**
     * Must run after yogaScript is created, because the object is registered under the name
     * "yogaScript" right after the page load starts; registration is skipped if agentWeb is null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init(){
        this.agentWeb = AgentWeb.with(this)
                .setAgentWebParent(this.llMain,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new ChromeClient())
                .setWebViewClient(new WebClient())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(url);
        if (agentWeb != null) {
            agentWeb.getJsInterfaceHolder().addJavaObject("yogaScript",yogaScript);
        }
    }

    public class ChromeClient extends com.just.agentweb.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onRequestFocus(WebView webView) {
            super.onRequestFocus(webView);
        }

        @Override
        public void onReceivedTitle(WebView webView, String str) {
            super.onReceivedTitle(webView, str);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
            // Delegates full-screen requests from the page, such as an HTML5 video's full-screen
            // mode, to the activity.
            WebActivity.this.enterCustomView(view, customViewCallback);
        }

        @Override
        public void onHideCustomView() {
            WebActivity.this.exitCustomView();
        }
    }

    public class WebClient extends WebViewClient {
        public WebClient() {
        }

        @Override
        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            super.onPageStarted(webView, str, bitmap);
            WebActivity.this.startLoading();
        }

        @Override
        @TargetApi(23)
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            webResourceResponse.getStatusCode();
            try {
                // Failed favicon loads from subframes return early. Reading the request path can
                // throw, so the exception is caught and only logged.
                if (!webResourceRequest.isForMainFrame() && webResourceRequest.getUrl().getPath().endsWith("/favicon.ico")) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @RequiresApi(api = 23)
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling aborts the load on any certificate error instead of proceeding.
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
            WebActivity.this.hideLoading();
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            // Loads the target in the same WebView and returns true below, so the WebView does not
            // load it a second time.
            webView.loadUrl(str);
            // Stops and releases the shared video player before the new page is shown.
            if (VideoPlayerManager.instance().isPlaying()) {
                VideoPlayerManager.instance().pause();
                VideoPlayerManager.instance().releaseMediaPlayer();
            }
            // Hides the status and navigation bars and the top bar for the opened page;
            // restoreBars undoes both.
            ImmersionBar.with(WebActivity.this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).navigationBarColor(R.color.transparent).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
            baseTopBar.setVisibility(View.GONE);
            String timeStr = AppUtils.getCurrentTime();
            AppUtils.reportClickEvent(WebActivity.this,timeStr,str,"Yoga_Class_Click");
            // Starts the stay timer that goBack reads.
            startTime = AppUtils.currentTimeSeconds();
            return true;
        }

        @Override
        public void onReceivedError(WebView webView, int i, String str, String str2) {
            super.onReceivedError(webView, i, str, str2);
        }
    }

    /**
     * Asks AgentWeb to step back in history. If it did, the method restores the bars and reports
     * the stay time. If there is no history left, or an exception is thrown, it finishes the
     * activity.
     */
    private void goBack() {
        try {
            boolean isWebViewGoBack = agentWeb.back();
            if (isWebViewGoBack) {
                restoreBars();
                endTime = AppUtils.currentTimeSeconds();
                double stayTime = endTime - startTime;
                // Example: a start of 100.0 and an end of 112.3456 give 12.3456, which is
                // formatted with three decimals as "12.346".
                String timeStr = String.format("%.3f",stayTime);
                // Reports against the url field, which holds the intent's address, not the link
                // that was opened.
                AppUtils.reportStayTitleEvent(this,timeStr,url,"Yoga_Class_PageView");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActivityNavigator.finishActivity(this);
    }

    private void restoreBars() {
        baseTopBar.setVisibility(View.VISIBLE);
        // Shows both bars again with dark status-bar icons and a white navigation bar, matching
        // the look set in onCreate.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
    }
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Uses the same handler as the system back key, so the on-screen back button also steps
     * through page history first.
     */
    @Event(2131296731)
    private void onBackClick(View view){
        goBack();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.setStatusBarView(this, new View[]{this.fakeStatusBar});
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        url = getIntent().getStringExtra("url");
        // A failure while setting the title is caught and logged, so the page still loads.
        try {
            String title = getIntent().getStringExtra("title");
            tvTitle.setText(title);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Created before init, which registers this object with the page.
        this.yogaScript = new YogaScript(this);
        init();
    }


    /**
     * Returns early when nothing is shown, so a repeated hide call does nothing.
     */
    private void exitCustomView() {
        if (this.customView == null) {
            return;
        }
        // Passing true clears FLAG_FULLSCREEN, which brings the status bar back.
        setFullScreen(true);
        ((FrameLayout) getWindow().getDecorView()).removeView(customViewContainer);
        this.customViewContainer = null;
        this.customView = null;
        // The page is told the view is hidden only after the container has been removed.
        this.customViewCallback.onCustomViewHidden();
    }
    private void enterCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        // Only one custom view is allowed at a time: a second request is refused by reporting it
        // hidden at once.
        if (this.customView != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        getWindow().getDecorView();
        FrameLayout rootView = (FrameLayout) getWindow().getDecorView();
        // Wraps the view in a black, touch-consuming container that is laid over the whole decor
        // view.
        this.customViewContainer = new FullScreenContainer(this);
        this.customViewContainer.addView(view, FULL_SCREEN_PARAMS);
        rootView.addView(this.customViewContainer, FULL_SCREEN_PARAMS);
        this.customView = view;
        // Passing false sets FLAG_FULLSCREEN while the video covers the screen.
        setFullScreen(false);
        // Stored for exitCustomView, which calls it when full screen ends.
        this.customViewCallback = customViewCallback;
    }

    private void setFullScreen(boolean fullScreen) {
        // The second argument is the mask, so only FLAG_FULLSCREEN changes: flags of 0 clear it
        // and FLAG_FULLSCREEN sets it.
        int uiFlags = fullScreen ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(uiFlags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first, for example so back can step through page history. A
        // handled back key also restores the bars that link navigation may have hidden.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                restoreBars();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onPause() {
        // The web view pauses before the activity's own onPause runs.
        agentWeb.getWebLifeCycle().onPause(); // 暂停WebView
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume(); //恢复
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Guards against init not having created the view.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Receives events on the main thread; this screen takes no action on them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void requestData(ValueHolder valueHolder) {
    }


}
