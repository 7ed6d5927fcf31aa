/*
 * Shows a centered dialog with a text field for a name, a red error line, and confirm and cancel
 * buttons. Title and button texts come from public fields with defaults. onCreate runs after the
 * popup base class inflates popup_set_memory and copies them into the views, so any change must be
 * made before the popup is created. Confirm checks the text and then either shows an error or
 * closes the dialog and hands the name to the SetNameCallback. Cancel closes it and calls
 * onCancel.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.badge.AppUtils;

import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;

public class SetNamePopup extends CenterPopupView {
    public String confirmText = "确定";
    public String cancelText = "取消";
    public String titleText = "记忆位置命名";

    public TextView titleView;
    public EditText nameEdit;
    public TextView cancelView, confirmView, redView;

    public interface SetNameCallback {

        void onCancel(View view);

        void onNameInput(String name);

        void onConfirm(String name);
    }

    public SetNamePopup(Context context, SetNameCallback listener) {
        super(context);
        this.listener = listener;
    }

    public SetNameCallback listener;
    public boolean hasError = false;

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_set_memory;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A failed check makes redView visible and sets its message. Nothing in this class hides
        // it again, so the last error stays up while the user edits.
        redView = findViewById(R.id.tvRed);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(titleText);
        confirmView = findViewById(R.id.tvConfirm);
        confirmView.setText(confirmText);
        cancelView = findViewById(R.id.tvCancel);
        cancelView.setText(cancelText);

        nameEdit = findViewById(R.id.etPop);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        confirmView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                String text = nameEdit.getText().toString();
                // Empty input is rejected first, so the length check only ever sees non-empty
                // text.
                if (0 == nameEdit.length()) {
                    redView.setVisibility(View.VISIBLE);
                    redView.setText("请输入自定义名称");
                } else if (AppUtils.getRealLength(text) > 8) {
                    redView.setVisibility(View.VISIBLE);
                    redView.setText("最多输入4个汉字/8个字母");
                } else {
                    // With no listener, a valid name neither calls dismiss() nor is reported.
                    if (listener != null) {
                        SetNamePopup.this.dismiss();
                        // The name passed is exactly the text read at the tap, with no trimming.
                        listener.onConfirm(text);
                    }
                }
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes first, then calls onCancel with the tapped view.
                SetNamePopup.this.dismiss();
                listener.onCancel(v);
            }
        });
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }
}
