/*
 * Shows a centered dialog with a title, a message, a tip line and a single confirm button. The
 * constructor stores the texts and the listener, and onCreate binds the four views, fills them and
 * attaches the click handler. A tap dismisses the popup and then reports the tapped view through
 * onButtonClick.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;

/**
 * 提示框
 */

public class ConfirmSingleHasTitleAndTipPopup extends CenterPopupView {

    public SingleTitleAndTipConfirmListener listener;
    /**
     * These are only defaults: the constructor always overwrites every text field with its
     * arguments.
     */
    public String confirmText = "确定";
    public String title = "标题";
    public String content = "";
    public String tip = "";
    public TextView titleText, confirmButton;
    public TextView tipText;
    public TextView contentText;
    public ConfirmSingleHasTitleAndTipPopup(Context context, String title, String content, String tip, String confirmText, SingleTitleAndTipConfirmListener listener) {
        super(context);
        this.listener = listener;
        this.content = content;
        this.confirmText = confirmText;
        this.title = title;
        this.tip = tip;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_custom_single_has_title_and_tip_center;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        titleText = findViewById(R.id.tvTitle);
        titleText.setText(title);
        // Filled in the same pass as the title; the texts must be set before onCreate runs,
        // because nothing copies them again later.
        tipText = findViewById(R.id.tvTip);
        tipText.setText(tip);
        confirmButton = findViewById(R.id.tvConfirm);
        confirmButton.setText(confirmText);
        contentText = findViewById(R.id.tvContent);
        contentText.setText(content);

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the button does nothing, dismiss() included, so the popup has no
                // other exit from this code.
                if (listener != null) {
                    dismiss();
                    listener.onButtonClick(view);
                }
            }
        });
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    /**
     * Called once per confirm tap, after dismiss() has been requested.
     */
    public interface SingleTitleAndTipConfirmListener {
        void onButtonClick(View v);
    }

}
