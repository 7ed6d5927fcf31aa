/*
 * Shows a centered dialog with a title, a message, and confirm and cancel buttons whose labels
 * come from the caller. An optional style switches both buttons to another look. The constructors
 * only store values; onCreate binds the views, applies the texts, restyles the buttons when style
 * is 1 and then attaches the click handlers. Each button dismisses the popup and reports through
 * one onButtonClick with its own view.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;

/**
 * 提示框
 */

public class ConfirmHasTitlePopup extends CenterPopupView {

    public HasTitleConfirmListener listener;
    /**
     * These are only defaults: both constructors always overwrite all four texts.
     */
    public String confirmText = "确定";
    public String cancelText = "取消";
    public String title = "标题";
    public String content = "";
    /**
     * 0 leaves the layout's button look, and the first constructor keeps it at 0; onCreate acts
     * only on the value 1.
     */
    public int style = 0;
    public TextView titleText, confirmButton, cancelButton, contentText;
    public ConfirmHasTitlePopup(Context context, String title, String content, String confirmText, String cancelText, HasTitleConfirmListener listener) {
        super(context);
        this.listener = listener;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.title = title;
    }

    public ConfirmHasTitlePopup(Context context, int style, String title, String content, String confirmText, String cancelText, HasTitleConfirmListener listener) {
        super(context);
        this.style = style;
        this.listener = listener;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.title = title;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_custom_double_has_title_center;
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

        // Style 1 gives both buttons the same bordered background and text color. A missing
        // resource is caught and printed, and because the click handlers are set after this block,
        // the buttons still get them in that case.
        try {
            if (1 == style) {
                confirmButton.setBackgroundResource(R.drawable.bg_border_blue_r_44);
                confirmButton.setTextColor(getResources().getColor(R.color.nick_select));
                cancelButton.setBackgroundResource(R.drawable.bg_border_blue_r_44);
                cancelButton.setTextColor(getResources().getColor(R.color.nick_select));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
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
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel dismisses first and then passes its tvCancel view to the same callback as
                // confirm.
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
     * One method for both buttons; compare the view argument to tell confirm from cancel.
     */
    public interface HasTitleConfirmListener {
        void onButtonClick(View v);
    }

}
