/*
 * Shows a bottom sheet of share icons and a cancel button, and reports the user's tap through a
 * ShareListener. The shareMode passed to the constructor decides in onCreate() which of two layout
 * groups is visible. Each icon maps to its own listener method, so the caller learns the target
 * from which method runs. The sheet holds no other state.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lxj.xpopup.core.BottomPopupView;
import com.melderel.zalteno_dongle.R;

import java.util.concurrent.ExecutionException;

/**
 *
 * desc: 分享操作弹窗
 */
public class SharePop extends BottomPopupView {
    public ImageView wechatIcon;
    public ImageView wechatModeIcon;
    public ImageView wechatMomentIcon;
    public ImageView wechatMomentModeIcon;
    public ImageView qqIcon;
    public ImageView qqMomentIcon;
    public ImageView weiboIcon;
    /**
     * Must be set before any tap, because every handler calls it without a null check.
     */
    public ShareListener listener;
    public TextView cancelView;
    public ConstraintLayout shareLayout;
    public ConstraintLayout shareModeLayout;
    //0显示cl_share，1显示cl_share_mode
    public int shareMode = 0;

    /**
     * shareMode is read only in onCreate(). Changing the field after the views are bound does not
     * change which group shows.
     */
    public SharePop(@NonNull Context context, int shareMode, ShareListener listener) {
        super(context);
        this.listener = listener;
        this.shareMode = shareMode;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_share;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every id must exist in popup_share. A missing one leaves a null field, and the listener
        // setup below then fails on it.
        cancelView = findViewById(R.id.tvCancel);
        wechatIcon = findViewById(R.id.iv_wechat);
        wechatModeIcon = findViewById(R.id.iv_wechat_mode);
        wechatMomentIcon = findViewById(R.id.iv_wechat_moment);
        wechatMomentModeIcon = findViewById(R.id.iv_wechat_moment_mode);
        qqIcon = findViewById(R.id.iv_qq);
        qqMomentIcon = findViewById(R.id.iv_qq_moment);
        weiboIcon = findViewById(R.id.iv_weibo);
        shareLayout = findViewById(R.id.cl_share);
        shareModeLayout = findViewById(R.id.cl_share_mode);

        // A value other than 0 or 1 matches no case, so both groups keep the visibility set in the
        // layout.
        switch (shareMode){
            case 0:
                shareLayout.setVisibility(View.VISIBLE);
                shareModeLayout.setVisibility(View.GONE);
                break;
            case 1:
                shareLayout.setVisibility(View.GONE);
                shareModeLayout.setVisibility(View.VISIBLE);
                break;
        }
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler calls dismiss() first, then the matching listener method with the
                // clicked view.
                dismiss();
                listener.onCancel(v);
            }
        });

        // Each icon is wired to its own listener method, so the handlers differ only in which
        // method they call.
        wechatIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onWechatClick(v);
            }
        });

        wechatModeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onWechatModeClick(v);
            }
        });

        wechatMomentIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onWechatMomentClick(v);
            }
        });

        wechatMomentModeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onWechatMomentModeClick(v);
            }
        });

        qqIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onQqClick(v);
            }
        });

        qqMomentIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onQqMomentClick(v);
            }
        });

        weiboIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() has already run, so the popup step is done even if onWeiboClick fails.
                dismiss();
                // onWeiboClick is the only listener method declared to throw checked exceptions,
                // so only this handler needs a try. Both exceptions are printed and not passed on.
                try {
                    listener.onWeiboClick(v);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * There is one method per tappable view. Each receives the clicked view rather than an index
     * or a share target.
     */
    public interface ShareListener {
        void onCancel(View v);
        void onWechatClick(View v);
        void onWechatModeClick(View v);
        void onWechatMomentClick(View v);
        void onWechatMomentModeClick(View v);
        void onQqClick(View v);
        void onQqMomentClick(View v);
        void onWeiboClick(View v) throws ExecutionException, InterruptedException;
    }
}
