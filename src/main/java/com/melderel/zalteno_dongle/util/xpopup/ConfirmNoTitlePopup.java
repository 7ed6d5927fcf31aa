/*
 * Shows a centered dialog with a message and confirm and cancel buttons, without a title. The
 * constructor stores the message and the labels and onCreate applies them. Each button dismisses
 * the popup and then calls onButtonClick with its own view, so a single callback must tell the
 * buttons apart by that view.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;

public class ConfirmNoTitlePopup extends CenterPopupView {

    public NoTitleConfirmListener listener;
    /**
     * These are only defaults: the constructor always overwrites all three texts.
     */
    public String confirmText = "确定";
    public String cancelText = "取消";
    public String content = "";
    public TextView confirmButton, cancelButton, contentText;
    public ConfirmNoTitlePopup(Context context, String content, String confirmText, String cancelText, NoTitleConfirmListener listener) {
        super(context);
        this.listener = listener;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_custom_double_no_title_center;
    }

    @Override
    public void onCreate() {
        super.onCreate();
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
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as confirm: dismiss() is requested, then the listener receives the
                // tvCancel view.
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
     * Called for either button; the view argument is the one that was tapped.
     */
    public interface NoTitleConfirmListener {
        void onButtonClick(View v);
    }

}
