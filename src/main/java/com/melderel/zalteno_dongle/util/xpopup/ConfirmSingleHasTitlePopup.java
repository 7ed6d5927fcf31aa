/*
 * Shows a centered dialog with a title, a message and a single confirm button. The constructor
 * stores the texts and the listener, and onCreate binds the views, fills them and attaches the
 * click handler. A tap dismisses the popup and then passes the tapped view to onButtonClick.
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

public class ConfirmSingleHasTitlePopup extends CenterPopupView {

    public SingleHasTitleConfirmListener listener;
    /**
     * These are only defaults: the constructor always overwrites all three texts.
     */
    public String confirmText = "确定";
    public String title = "标题";
    public String content = "";
    public TextView titleText, confirmButton;
    public TextView contentText;
    public ConfirmSingleHasTitlePopup(Context context, String title, String content, String confirmText, SingleHasTitleConfirmListener listener) {
        super(context);
        this.listener = listener;
        this.content = content;
        this.confirmText = confirmText;
        this.title = title;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_custom_single_has_title_center;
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

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the button does nothing, dismiss() included.
                if (listener != null) {
                    // dismiss() is requested before the listener is called.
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
     * Called once per confirm tap, with the button view as its argument.
     */
    public interface SingleHasTitleConfirmListener {
        void onButtonClick(View v);
    }

}
