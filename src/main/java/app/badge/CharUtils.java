package app.badge;

import android.content.Context;

/**
 * Screen measures.
 */
public class CharUtils {

    /** Width in pixels of the screen. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
