/*
 * Shows a bottom sheet offering album, camera and cancel rows. onCreate runs after the popup base
 * class inflates popup_picture_choose_bottom and binds all three. Album and camera both go to the
 * one PictureChooseCallback with this popup and the tapped view, and then the sheet closes. Cancel
 * only closes it.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.melderel.zalteno_dongle.R;

public class PictureBottomPopup extends BottomPopupView {

    public RelativeLayout cancelLayout;
    /**
     * A callback can compare the view it receives with these fields to tell the two options apart.
     */
    public TextView albumView, cameraView;

    public interface PictureChooseCallback {
        void onOptionClick(PictureBottomPopup popup, View view);
    }

    /**
     * Set by the constructor. Null leaves album and camera taps without effect.
     */
    public PictureChooseCallback listener;

    public PictureBottomPopup( Context context, PictureChooseCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_picture_choose_bottom;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cancelLayout = (RelativeLayout) findViewById(R.id.llCancel);
        cancelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only calls dismiss() and reports nothing to the listener.
                PictureBottomPopup.this.dismiss();
            }
        });

        albumView = (TextView) findViewById(R.id.tvAlbum);
        albumView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album and camera share one callback, and the receiver tells them apart by the
                // view passed in. The listener runs before dismiss(). With no listener neither option
                // calls dismiss().
                if (listener != null) {
                    listener.onOptionClick(PictureBottomPopup.this, v);
                    PictureBottomPopup.this.dismiss();
                }
            }
        });

        cameraView = (TextView) findViewById(R.id.tvCamera);
        cameraView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the album row: the callback first, then dismiss().
                if (listener != null) {
                    listener.onOptionClick(PictureBottomPopup.this, v);
                    PictureBottomPopup.this.dismiss();
                }
            }
        });
    }

    /**
     * onShow and onDismiss only defer to the base class.
     */
    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }
}
