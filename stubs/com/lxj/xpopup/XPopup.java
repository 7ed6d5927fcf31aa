// Stand-in for XPopup's com.lxj.xpopup.XPopup: the Builder that sets a popup's options and shows it.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {

    /** Options a popup reads when shown. */
    public static class PopupInfo {
        public Boolean dismissOnTouchOutside = true;
        public Boolean dismissOnBackPressed = true;
        public Boolean hasShadowBg = true;
        public Boolean autoOpenSoftInput = false;
        public Boolean moveUpToKeyboard = true;
        public boolean enableDrag = true;
        public boolean isDarkTheme;
        public boolean isRequestFocus = true;
        public int popupWidth;
        public int maxWidth;
        public int maxHeight;
        public int navigationBarColor;
        public View atView;
        public PopupPosition popupPosition;
        public XPopupCallback xPopupCallback;
    }

    public static class Builder {
        private final Context context;
        private final PopupInfo info = new PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(Boolean value) {
            info.dismissOnTouchOutside = value;
            return this;
        }

        public Builder dismissOnBackPressed(Boolean value) {
            info.dismissOnBackPressed = value;
            return this;
        }

        public Builder hasShadowBg(Boolean value) {
            info.hasShadowBg = value;
            return this;
        }

        public Builder autoOpenSoftInput(Boolean value) {
            info.autoOpenSoftInput = value;
            return this;
        }

        /**
         * Stored but never read by the popups in this stub, so a popup here stays where it is when
         * the soft keyboard opens, unlike XPopup, which by default moves the popup up above the
         * keyboard.
         */
        public Builder moveUpToKeyboard(Boolean value) {
            info.moveUpToKeyboard = value;
            return this;
        }

        /**
         * Stored but never read in this stub, so bottom popups cannot be dragged down to close,
         * unlike XPopup, whose BottomPopupView can be dragged away when this is true.
         */
        public Builder enableDrag(boolean value) {
            info.enableDrag = value;
            return this;
        }

        public Builder isDarkTheme(boolean value) {
            info.isDarkTheme = value;
            return this;
        }

        public Builder isRequestFocus(boolean value) {
            info.isRequestFocus = value;
            return this;
        }

        public Builder popupWidth(int width) {
            info.popupWidth = width;
            return this;
        }

        public Builder maxWidth(int width) {
            info.maxWidth = width;
            return this;
        }

        public Builder maxHeight(int height) {
            info.maxHeight = height;
            return this;
        }

        public Builder navigationBarColor(int color) {
            info.navigationBarColor = color;
            return this;
        }

        public Builder atView(View view) {
            info.atView = view;
            return this;
        }

        public Builder popupPosition(PopupPosition position) {
            info.popupPosition = position;
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            info.xPopupCallback = callback;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = info;
            return popupView;
        }

        public AttachListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener) {
            return asAttachList(data, iconIds, listener, 0, 0);
        }

        public AttachListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener,
                                                int bindLayoutId, int bindItemLayoutId) {
            AttachListPopupView popupView = new AttachListPopupView(context, bindLayoutId, bindItemLayoutId);
            popupView.setStringData(data, iconIds);
            popupView.setOnSelectListener(listener);
            popupView.popupInfo = info;
            return popupView;
        }
    }
}
