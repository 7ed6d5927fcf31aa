/*
 * Opens the knowledge and video web pages in a plain FragmentActivity and checks how their WebView
 * clients treat links. A page's own link loads in the view. Any other link leaves the view's last
 * URL unchanged and starts an outside activity carrying that link. The video test also puts a
 * full-screen custom view up through the chrome client. It then checks that destroying the
 * activity removes that view from the decor view and clears the full-screen window flag. Both
 * tests share the two private helpers.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.helpsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The help-sleep web pages: their script bridge answers the page, other sites open outside, a full-screen video leaves with the page. */
@RunWith(RobolectricTestRunner.class)
public class HelpSleepPagesTest {

    @Test
    public void knowledgePageRunsItsScriptAndKeepsOtherSitesOut() {
        // setup() runs the activity up to resumed, so the fragment added next is created and shown
        // at once.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        KnowledgeFragment page = KnowledgeFragment.newInstance(controller.get());
        show(controller.get(), page);
        assertTrue(page.wv.getSettings().getJavaScriptEnabled());
        assertOnlyTheSiteLoadsHere(controller.get(), page.wv, "https://download.app.example/e_bed/web/knowledge.html?page=2");
    }

    @Test
    public void videoPageLeavesFullScreenWhenItCloses() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        VideosFragment page = VideosFragment.newInstance(activity);
        show(activity, page);
        assertOnlyTheSiteLoadsHere(activity, page.webView, "https://download.bedapp.example/web/yoga.html?page=2");

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int views = decor.getChildCount();
        // The no-op callback takes the place of the hide callback; the test only watches the decor
        // view's child count grow by one.
        shadowOf(page.webView).getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        assertEquals(views + 1, decor.getChildCount());
        // It is destroying the whole activity, not removing the fragment, that has to take the
        // custom view away again.
        controller.pause().stop().destroy();
        assertEquals(views, decor.getChildCount());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private static void show(FragmentActivity activity, Fragment page) {
        // commitNow makes the page's WebView exist before its clients are read from the shadow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    }

    private static void assertOnlyTheSiteLoadsHere(Activity activity, WebView view, String link) {
        WebViewClient links = shadowOf(view).getWebViewClient();
        // The page's own link is let through, so it becomes the view's last loaded URL.
        links.shouldOverrideUrlLoading(view, link);
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        // A link to any other host is not loaded here: the last URL stays the page's link, and the
        // link turns up as the data of a started activity instead.
        links.shouldOverrideUrlLoading(view, "https://other.example/");
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        assertEquals(Uri.parse("https://other.example/"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
