// Stand-in for XPopup's com.lxj.xpopup.core.CenterPopupView: a popup centred on the screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams getContentParams(FrameLayout.LayoutParams params) {
        if (popupInfo.popupWidth > 0) {
            params.width = popupInfo.popupWidth;
        } else if (popupInfo.maxWidth > 0 && (params.width < 0 || params.width > popupInfo.maxWidth)) {
            params.width = popupInfo.maxWidth;
        }
        params.gravity = Gravity.CENTER;
        return params;
    }
}
