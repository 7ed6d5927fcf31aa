/*
 * Hosts a single web page. onCreate sets the back arrow and the title, enables JavaScript and DOM
 * storage for every subclass, and loads whatever getPageUrl returns. Subclasses override
 * getPageTitle and getPageUrl to fix them or to derive them from other extras. The toolbar arrow
 * and the system back both run goBack, and the WebView is destroyed along with the activity.
 */
package com.melderel.zalteno_dongle.activity.v2.h5;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.badge.ActivityNavigator;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Base of the H5 pages: loads getPageUrl() in a WebView under getPageTitle(). By default both
 * come from the "url" and "title" extras.
 */
@ContentView(R.layout.activity_h5)
public abstract class H5Activity extends Base2Activity {

    @ViewInject(R.id.wv)
    public WebView webView;

    @ViewInject(R.id.tv_title)
    public TextView titleView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // getPageTitle never returns null in this class, but an override decides its own value.
        titleView.setText(getPageTitle());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // links open inside the page
        webView.setWebViewClient(new WebViewClient());
        String url = getPageUrl();
        // A null url, such as an intent without the "url" extra under the default getPageUrl,
        // leaves the WebView blank instead of failing.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    public String getPageTitle() {
        String title = getIntent().getStringExtra("title");
        // A missing title extra becomes an empty title rather than null.
        return title == null ? "" : title;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back steps through the page history first, then leaves.
     */
    private void goBack() {
        // With a page history of A then B, the first back returns to A and the second closes the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        ActivityNavigator.finishActivity(this);
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
