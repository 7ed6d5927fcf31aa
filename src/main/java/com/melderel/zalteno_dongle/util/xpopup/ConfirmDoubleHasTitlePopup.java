/*
 * Shows a centered dialog with a title, a message and two buttons, each of which reports to its
 * own listener method. The constructor only stores the texts and the listener; onCreate binds the
 * views, copies the texts in and attaches the click handlers, so the fields must be set before the
 * popup is created.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;

public class ConfirmDoubleHasTitlePopup extends CenterPopupView {

    public DoubleButtonListener listener;
    /**
     * These are only defaults: the constructor always overwrites title and content with its
     * arguments.
     */
    public String title = "标题";
    public String content = "";
    public TextView titleText, leftButton, rightButton, contentText;
    public ConfirmDoubleHasTitlePopup(Context context, String title, String content, DoubleButtonListener listener) {
        super(context);
        this.listener = listener;
        this.content = content;
        this.title = title;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_custom_double_has_title_bottom;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        titleText = findViewById(R.id.tvTitle);
        titleText.setText(title);
        // The left button is the tvPassword view and the right one is the tvCode view; they map to
        // onLeftClick and onRightClick.
        leftButton = findViewById(R.id.tvPassword);
        rightButton = findViewById(R.id.tvCode);
        contentText = findViewById(R.id.tvContent);
        contentText.setText(content);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener a tap does nothing, dismiss() included.
                if (listener != null) {
                    // On both buttons dismiss() is requested before the listener runs, and the
                    // listener receives the tapped view.
                    dismiss();
                    listener.onLeftClick(view);
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    dismiss();
                    listener.onRightClick(view);
                }
            }
        });
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    public interface DoubleButtonListener {
        void onLeftClick(View v);
        void onRightClick(View v);
    }

}
