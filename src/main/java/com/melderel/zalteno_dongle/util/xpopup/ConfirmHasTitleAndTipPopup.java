/*
 * Shows a centered dialog with a title, a message, a tip line, and confirm and cancel buttons
 * whose labels come from the caller. The constructor stores the texts and onCreate applies them to
 * the views. Both buttons dismiss the popup and then report through the single onButtonClick, so
 * the listener tells them apart by the view it receives.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;

public class ConfirmHasTitleAndTipPopup extends CenterPopupView {

    public TitleAndTipConfirmListener listener;
    /**
     * These are only defaults: the constructor always overwrites every text field with its
     * arguments.
     */
    public String confirmText = "确定";
    public String cancelText = "取消";
    public String title = "标题";
    public String content = "";
    public String tip = "";
    public TextView titleText, confirmButton, cancelButton, contentText, tipText;
    public ConfirmHasTitleAndTipPopup(Context context, String title, String content, String tip, String confirmText, String cancelText, TitleAndTipConfirmListener listener) {
        super(context);
        this.listener = listener;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.title = title;
        this.tip = tip;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_custom_double_has_title_and_tip_center;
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
        tipText = findViewById(R.id.tvTip);
        tipText.setText(tip);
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
        // Cancel dismisses first and then passes its own view, tvCancel, to the same callback that
        // confirm uses.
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
     * One method serves both buttons; the view argument is the button that was tapped.
     */
    public interface TitleAndTipConfirmListener {
        void onButtonClick(View v);
    }

}
