package app.badge;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws the screen under a transparent status bar and moves the given view down by the bar's
 * height, so a header picture can run up under the bar.
 */
public class ActivityStatusBar {

    private static final int OFFSET_TAG = 0x7f0a9901;

    /** Transparent status bar; offsetView (may be null) is moved below it. */
    public static void setStatusBar(Activity activity, View offsetView) {
        setup(activity, 0, offsetView);
    }

    /**
     * Status bar with the given alpha (0 = fully transparent) of black over the content;
     * offsetView (may be null) gets a top margin of the status bar height, once.
     */
    public static void setup(Activity activity, int statusBarAlpha, View offsetView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
        if (offsetView != null && offsetView.getTag(OFFSET_TAG) == null
                && offsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) offsetView.getLayoutParams();
            lp.topMargin += DialogHelper.getStatusBarHeight(activity);
            offsetView.setLayoutParams(lp);
            offsetView.setTag(OFFSET_TAG, true);
        }
    }
}
