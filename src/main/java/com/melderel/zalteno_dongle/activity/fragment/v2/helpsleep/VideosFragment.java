/*
 * Shows a web page in a WebView inside a fragment, gives that page a script object, and lets the
 * page's video go full screen over the activity window. setupWebView installs a chrome client
 * whose show and hide callbacks call showCustomView and hideCustomView, installs a page client,
 * and then loads the page with the stored user id. The custom view, its full-screen container and
 * its callback are shared state. showCustomView fills all three and hideCustomView clears them,
 * and each toggles the window's full-screen flag. The VideoView2 bed callbacks answer with toasts,
 * and openDetail opens a detail screen.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.helpsleep;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.ActivityNavigator;
import app.badge.SharedPrefs;
import app.zalteno.common.view.VideoView2;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;
import com.melderel.zalteno_dongle.util.js.YogaScript;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@Deprecated
@ContentView(R.layout.fragment_video)
@SuppressLint("ValidFragment")
public class VideosFragment extends Base3Fragment implements VideoView2 {

    /**
     * Static, so every instance shares it. It is used both for the video view inside its container
     * and for the container inside the decor view, so each one fills its parent.
     */
    public static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    @ViewInject(R.id.wv)
    public WebView webView;
    @ViewInject(R.id.iv_top)
    public ImageView imageTop;
    /**
     * Built in onViewCreated from this fragment and registered with the WebView under the name
     * yogaScript, so it must exist before setupWebView runs.
     */
    public YogaScript yogaScript;
    public Context context;

    /**
     * Non-null only while a page video is shown full screen; showCustomView and hideCustomView
     * test it to tell whether one is already up.
     */
    public View customView;
    public FrameLayout fullscreenContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Returns true when a check fails, not when all checks pass. It first reads the stored
     * bed-type flag (default true), then the selected-bed flag (default false); the first failing
     * check posts a code-134 message on EventBus and stops there. Example: with nothing stored,
     * the type check passes and the select check fails, so the no-bed-in-use message is posted and
     * true is returned.
     */
    private boolean isInfoOk() {
        boolean typeEnable = (boolean) SharedPrefs.get(context, "type_is_best", true);
        if (!typeEnable) {
            EventBus.getDefault().post(new ValueHolder(134, 0, "您选择的床型与您的智能电动床不匹配，请重新选择"));
            return true;
        }
        boolean selectFlag = (boolean) SharedPrefs.get(context, "select_flag", false);
        if (!selectFlag) {
            EventBus.getDefault().post(new ValueHolder(134, 0, "没有使用中的床"));
            return true;
        }
        return false;
    }



    /**
     * Subscribed on the main thread, but every event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void requestData(ValueHolder valueHolder) {

    }


    /**
     * Undoes showCustomView. The null guard makes it a no-op when nothing is full screen, which
     * lets onDestroy call it unconditionally. Passing true to setFullScreen clears the window's
     * full-screen flag.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        setFullScreen(true);

        // Remove the custom view from its container.
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        decor.removeView(this.fullscreenContainer);
        this.fullscreenContainer = null;
        this.customView = null;
        // The fields are cleared before the callback is told. If that leads WebView to call
        // onHideCustomView again, the second call finds customView null and returns at once.
        this.customViewCallback.onCustomViewHidden();
        // Show the content view.
        webView.setVisibility(View.VISIBLE);
    }


    /**
     * Context is set directly instead of through fragment arguments, so an instance the system
     * recreates starts with it null; showCustomView then falls back to the activity.
     */
    public static VideosFragment newInstance(Context context) {

        VideosFragment fragment = new VideosFragment();
        fragment.context = context;
        return fragment;
    }


    /**
     * Always returns true. When isInfoOk reports a failure, its own message has already been
     * posted, so only a passing check reaches the code-1043 event, which carries an empty text.
     */
    @Event(2131296889)
    private boolean onBedCheckClick(View v) {
        // 连接判断
        if (isInfoOk()) {
            return true;
        }
        EventBus.getDefault().post(new ValueHolder(1043, 0, ""));
        return true;
    }


    /**
     * WebView hands over the video view together with a callback. Only one full-screen view is
     * kept, and a second request is refused at once through its own callback. Otherwise the view
     * is wrapped in a black FullScreenContainer that is added to the activity's decor view, the
     * window's full-screen flag is set, and the callback is kept for hideCustomView.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // Takes the activity as context when the fragment was not built through newInstance.
        try {
            if (context == null) {
                context = getActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // Add the custom view to its container.
        getActivity().getWindow().getDecorView();
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        fullscreenContainer = new FullScreenContainer(getActivity());
        fullscreenContainer.addView(view, fullScreenParams);
        decor.addView(fullscreenContainer, fullScreenParams);
        customView = view;
        setFullScreen(false);
        customViewCallback = callback;
    }


    private void hideLoading() {

    }

    private void showLoading() {

    }


    /**
     * Black backdrop for the full-screen video. onTouchEvent returns true, so any touch the video
     * does not take ends here and does not reach the views beneath it in the decor.
     */
    public static class FullScreenContainer extends FrameLayout {

        public FullScreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A video still shown full screen leaves the window first.
        hideCustomView();

        // Any failure during teardown is caught, so super.onDestroy still runs afterward.
        try {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;

        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * An inner class rather than a static one, so it can read the fragment's webView field
     * directly.
     */
    public class BedWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
            webView.setVisibility(View.VISIBLE);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            errorResponse.getStatusCode();

            try {
                if (request.isForMainFrame() == false && request.getUrl().getPath().endsWith("/favicon.ico")) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时拒绝加载
            handler.cancel();
        }

        /**
         * Loads links to the page's own site in this same WebView and opens other sites outside
         * the app, away from the script bridge. Returning true tells WebView the navigation was
         * handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // 访问链接地址
            AppUtils.loadOnSite(view, url, "download.bedapp.example");
            return true;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before setupWebView, because that method registers this object with the WebView
        // and then loads the page.
        yogaScript = new YogaScript(this);

        setupWebView();

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Registered before any page loads, so the page's script can reach the object as
        // yogaScript from its first run.
        webView.addJavascriptInterface(yogaScript, "yogaScript");

        // Only the two custom-view callbacks add behaviour; the alert, progress and title
        // overrides all defer to the default.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                hideCustomView();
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
                VideosFragment.this.showCustomView(view, callback);
            }

        });

        webView.setWebViewClient(new BedWebViewClient());

        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        // 不使用缓存
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Loaded last, after both clients and the settings are in place, so even the first load
        // runs with JavaScript on and without the cache.
        loadYogaPage();
    }


    /**
     * Adds the stored user id to the page address as the user_id parameter. When no id is stored,
     * the default -1 is sent.
     */
    private void loadYogaPage() {
        webView.loadUrl("https://download.bedapp.example/web/yoga.html?user_id=" + ((int) SharedPrefs.get(getContext(), "userid", -1)));
    }

    /**
     * Only FLAG_FULLSCREEN is in the mask, so no other window flag changes. True clears that flag
     * and false sets it; showCustomView passes false and hideCustomView passes true.
     */
    private void setFullScreen(boolean fullScreen) {

        int themeChangeFlags;
        if (fullScreen) {
            themeChangeFlags = 0;
        } else {
            themeChangeFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getActivity().getWindow().setFlags(themeChangeFlags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Each VideoView2 callback in this class only shows a toast; none of them sends a bed command.
     */
    @Override
    public void setZeroG() {
        AppUtils.showToast(context, "zerpg");
    }

    @Override
    public void setHeadHighestFootZero() {
        AppUtils.showToast(context, "头部最高，脚部放平");
    }

    @Override
    public void setFlat() {
        AppUtils.showToast(context, "放平");
    }

    /**
     * Opens the help-sleep detail screen for the given action, with the yoga2 string as its title.
     */
    @Override
    public void openDetail(String action) {
        ActivityNavigator.openHelpSleepDetail(getActivity(), action, getResources().getString(R.string.yoga2));
    }

}
