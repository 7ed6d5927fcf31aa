// Stand-in for Umeng share's ShareBoardConfig (com.umeng.socialize.shareboard): how the share board looks.
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

public class ShareBoardConfig {
    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

    private PopupWindow.OnDismissListener onDismissListener;

    /**
     * This setter ignores its arguments, and so do the next three; in Umeng they set how the board
     * looks.
     */
    public ShareBoardConfig setMenuItemBackgroundShape(int shape, int radius) {
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }
}
