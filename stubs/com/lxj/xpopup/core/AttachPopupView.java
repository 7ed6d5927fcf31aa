// Stand-in for XPopup's com.lxj.xpopup.core.AttachPopupView: a popup placed above or below its anchor view.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams getContentParams(FrameLayout.LayoutParams params) {
        if (popupInfo.popupWidth > 0) {
            params.width = popupInfo.popupWidth;
        }
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (popupInfo.atView == null || contentView == null) {
            return;
        }
        int[] anchor = new int[2];
        int[] self = new int[2];
        popupInfo.atView.getLocationOnScreen(anchor);
        getLocationOnScreen(self);
        float x = anchor[0] - self[0];
        // Only Top places it above the anchor; other or null positions place it below, whereas
        // XPopup, given none, picks by free space.
        float y = popupInfo.popupPosition == PopupPosition.Top
                ? anchor[1] - self[1] - contentView.getHeight()
                : anchor[1] - self[1] + popupInfo.atView.getHeight();
        contentView.setX(x);
        contentView.setY(y);
    }
}
