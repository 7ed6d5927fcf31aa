/*
 * Shows a centered dialog with a title, a message, and confirm and cancel buttons whose labels
 * come from the caller, using its own layout for the cancel button. The constructor stores the
 * texts and onCreate applies them. Each button dismisses the popup and then calls onButtonClick
 * with its own view, so one callback must tell confirm from cancel by that view.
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

public class ConfirmHasTitleCancelGreyPopup extends CenterPopupView {

    public HasTitleCancelGreyListener listener;
    /**
     * These are only defaults: the one constructor always overwrites all four texts.
     */
    public String confirmText = "确定";
    public String cancelText = "取消";
    public String title = "标题";
    public String content = "";
    public TextView titleText, confirmButton, cancelButton, contentText;
    public ConfirmHasTitleCancelGreyPopup(Context context, String title, String content, String confirmText, String cancelText, HasTitleCancelGreyListener listener) {
        super(context);
        this.listener = listener;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.title = title;
    }


    @Override
    public int getImplLayoutId() {
        return R.layout.popup_custom_double_cancel_greyhas_title_center;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        titleText = findViewById(R.id.tvTitle);
        titleText.setText(title);
        confirmButton = findViewById(R.id.tvConfirm);
        confirmButton.setText(confirmText);
        contentText = findViewById(R.id.tvContent);
        contentText.setText(content);
        cancelButton = findViewById(R.id.tvCancel);
        cancelButton.setText(cancelText);

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the confirm tap does nothing, dismiss() included.
                if (listener != null) {
                    dismiss();
                    listener.onButtonClick(view);
                }
            }
        });
        // Cancel follows the same order as confirm: dismiss() first, then the callback with the
        // tvCancel view.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onButtonClick(view);
            }
        });
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    /**
     * Shared by both buttons; the view passed in identifies which one was tapped.
     */
    public interface HasTitleCancelGreyListener {
        void onButtonClick(View v);
    }

}
