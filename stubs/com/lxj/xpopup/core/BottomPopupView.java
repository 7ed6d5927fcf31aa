// Stand-in for XPopup's com.lxj.xpopup.core.BottomPopupView: a popup along the bottom of the screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams getContentParams(FrameLayout.LayoutParams params) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (popupInfo.maxHeight > 0 && (params.height < 0 || params.height > popupInfo.maxHeight)) {
            params.height = popupInfo.maxHeight;
        }
        params.gravity = Gravity.BOTTOM;
        return params;
    }
}
