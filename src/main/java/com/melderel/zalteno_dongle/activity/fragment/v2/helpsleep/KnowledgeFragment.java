/*
 * Hosts a remote knowledge page in a WebView and bridges it to native code. onViewCreated creates
 * a KnowledgeScript holding this fragment as its KnowledgeView and exposes it to page JavaScript
 * as knowledgeScript. It then configures the WebView and loads the page with the stored user id as
 * a query parameter. A title containing 404 or 500, or a resource error, leads to a blank page and
 * a hidden WebView, and an SSL error cancels the load. A finished load or full progress makes the
 * WebView visible, and onDestroy tears it down before the base class runs.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.helpsleep;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.badge.LogUtils;
import app.zalteno.common.view.KnowledgeView;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;
import com.melderel.zalteno_dongle.model.ShareBean;
import com.melderel.zalteno_dongle.util.js.KnowledgeScript;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.api.ValueHolder;

@Deprecated
@ContentView(R.layout.fragment_tip)
@SuppressLint("ValidFragment")
public class KnowledgeFragment extends Base3Fragment implements KnowledgeView {

    public Context context;
    /**
     * Bridge object built in onViewCreated; it must exist before updateLayout registers it with
     * the WebView.
     */
    public KnowledgeScript script;
    @ViewInject(R.id.wv)
    public WebView wv;

    public KnowledgeFragment() {
    }

    public static KnowledgeFragment newInstance(Context context) {
        KnowledgeFragment fragment = new KnowledgeFragment();
        fragment.context = context;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops loading, detaches child views, then destroys the WebView before super.onDestroy.
        // If the view was never created, the null access is caught.
        try {
            wv.stopLoading();
            wv.removeAllViews();
            wv.destroy();
            wv = null;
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

    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        script = new KnowledgeScript(this);
        updateLayout();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void updateLayout() {
        // Registered before any load, so page scripts see knowledgeScript from the first page on.
        // It works only because JavaScript is enabled further down.
        wv.addJavascriptInterface(script, "knowledgeScript");
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress reaches 100 when the load completes; only then is the WebView shown, as
                // onPageFinished also does.
                if (newProgress == 100) {
                    wv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtils.logDebug("ErrorerrorCodetitle" + title);
                try {
                    // A null title throws on contains and is caught. A title with 404 or 500
                    // anywhere in it swaps in about:blank and removes the WebView from the layout
                    // with GONE.
                    if (title.contains("404")) {
                        view.loadUrl("about:blank");
                        wv.setVisibility(View.GONE);
                    }
                    if (title.contains("500")) {
                        view.loadUrl("about:blank");
                        wv.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
        wv.setWebViewClient(new KnowledgeWebViewClient());
        wv.setVerticalScrollBarEnabled(false);
        wv.setBackgroundColor(getResources().getColor(R.color.transparent));
        wv.setHorizontalScrollBarEnabled(false);
        final WebSettings settings = wv.getSettings();
        // LOAD_NO_CACHE fetches every page from the network and ignores cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        // Fixed at 100 percent so the system font scale does not resize the page text.
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);
        // These three settings turn off file access for the WebView and for scripts running from
        // file: URLs.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        resetState();
    }

    private void resetState() {
        // Adding an empty string turns the int into text. With no saved user the value is -1,
        // which gives user_id=-1 in the query.
        final String userid = (int) SharedPrefs.get(getContext(), "userid", -1) + "";
        wv.loadUrl("https://download.app.example/e_bed/web/knowledge.html?user_id=" + userid);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
    }

    private void hideLoading() {
    }

    private void showLoading() {
    }

    @Override
    public void share(ShareBean shareBean) {
    }

    @Override
    public void openDetail(String url) {
        // Opens the detail screen for the given URL, titled with the small_knowledge string.
        ActivityNavigator.openHelpSleepDetail(getActivity(), url, getResources().getString(R.string.small_knowledge));
    }

    public class KnowledgeWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
            wv.setVisibility(View.VISIBLE);
        }

        @TargetApi(23)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            errorResponse.getStatusCode();
            try {
                // Favicon requests outside the main frame return early; for other HTTP errors this
                // method does nothing beyond the super call.
                if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @RequiresApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            try {
                // Every resource error code takes the same path: load about:blank and hide the
                // WebView with GONE.
                if (-2 == error.getErrorCode()) {
                    view.loadUrl("about:blank");
                    wv.setVisibility(View.GONE);
                } else {
                    view.loadUrl("about:blank");
                    wv.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops the load on any certificate error instead of
            // proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            try {
                // API 23 and above report errors through the request-based overload, so this older
                // form acts only below API 23.
                if (Build.VERSION.SDK_INT < 23) {
                    if (-2 == errorCode) {
                        view.loadUrl("about:blank");
                        wv.setVisibility(View.GONE);
                    } else {
                        view.loadUrl("about:blank");
                        wv.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the knowledge site loads here; other sites open outside the app, away from the
            // script bridge.
            AppUtils.loadOnSite(view, url, "download.app.example");
            // Returning true keeps the WebView from loading the URL itself; AppUtils.loadOnSite
            // receives every navigation along with the host name.
            return true;
        }
    }

}
