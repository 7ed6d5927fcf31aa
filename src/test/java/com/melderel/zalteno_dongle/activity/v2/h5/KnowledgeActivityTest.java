/*
 * Checks the knowledge page. It loads a feed URL built from the stored user id and account, and it
 * registers a JavaScript bridge whose call opens the article page. Its WebViewClient keeps links
 * to the same site in the WebView and hands links to other sites to an outside activity. No server
 * is used; the user fields are written straight into SharedPrefs before setup.
 */
package com.melderel.zalteno_dongle.activity.v2.h5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.js.KnowledgeScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The sleep-knowledge page: the user's feed, and an article the page's script opens. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeActivityTest {

    @Test
    public void feedOpensTheArticleThePageAsksFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // userid 7 and the account become the user_id and phone query parameters of the feed URL
        // checked below.
        SharedPrefs.put(context, "userid", 7);
        SharedPrefs.put(context, "user_account", "13800138000");
        ActivityController<KnowledgeActivity> controller = Robolectric.buildActivity(KnowledgeActivity.class).setup();
        KnowledgeActivity page = controller.get();
        assertEquals(context.getString(R.string.small_knowledge), page.titleView.getText().toString());
        assertEquals("https://h5.example/web/knowledge.html?user_id=7&phone=13800138000",
                shadowOf(page.webView).getLastLoadedUrl());

        // The page's script calls the bridge from its own thread.
        KnowledgeScript script = (KnowledgeScript) shadowOf(page.webView).getJavascriptInterface("knowledgeScript");
        Thread bridge = new Thread(() -> script.forwardDetail("https://h5.example/web/article/3.html"));
        bridge.start();
        // Joining waits for the bridge call to return, so the article's intent is recorded before
        // it is read.
        bridge.join();

        Intent intent = shadowOf(page).getNextStartedActivity();
        // The article page is built from the recorded intent; it must load the URL the bridge
        // passed and reuse the knowledge title.
        ActivityController<H5ForHelpSleepDetailActivity> detail = Robolectric.buildActivity(H5ForHelpSleepDetailActivity.class, intent).setup();
        assertEquals("https://h5.example/web/article/3.html", shadowOf(detail.get().webView).getLastLoadedUrl());
        assertEquals(context.getString(R.string.small_knowledge), detail.get().titleView.getText().toString());
        detail.pause().stop().destroy();

        // A link of the knowledge site opens in the page; one to another site opens outside the app.
        WebViewClient links = shadowOf(page.webView).getWebViewClient();
        // A URL under the knowledge site is loaded into the same WebView.
        links.shouldOverrideUrlLoading(page.webView, "https://h5.example/web/knowledge.html?page=2");
        assertEquals("https://h5.example/web/knowledge.html?page=2", shadowOf(page.webView).getLastLoadedUrl());
        links.shouldOverrideUrlLoading(page.webView, "https://other.example/");
        // For the other site the last loaded URL stays at page=2, and the next started activity
        // carries the link as its data instead.
        assertEquals("https://h5.example/web/knowledge.html?page=2", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(Uri.parse("https://other.example/"), shadowOf(page).getNextStartedActivity().getData());
        controller.pause().stop().destroy();
    }
}
