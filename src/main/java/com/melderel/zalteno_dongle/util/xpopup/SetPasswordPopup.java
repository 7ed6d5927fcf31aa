/*
 * Shows a centered dialog that asks the user to set a login password and passes it to a
 * PasswordListener. The label texts are held in fields and applied once onCreate() binds the views
 * from the layout. The prompt is either a fixed highlighted text or a caller-supplied plain one,
 * chosen by useDefaultContent. A text watcher dims and disables the confirm button below 8
 * characters. The confirm click then runs three checks in turn before handing the password on.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.badge.AppUtils;
import app.dialog.span.SpanBuilder;
import app.dialog.span.TextPair;

import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;

public class SetPasswordPopup extends CenterPopupView {
    public TextView titleView, confirmView, contentView, cancelView;
    public TextView errorTipView;
    public EditText passwordInput;
    public ImageView seeIcon, clearIcon;
    /**
     * Default labels. The two-argument constructor uses them as they are, and neither constructor
     * replaces titleText.
     */
    public String confirmText = "提交", cancelText = "直接退出", titleText = "设置登录密码";
    public String contentText = "为便于下次使用“密码登录”，请设置登录密码";
    /**
     * Receives the password on confirm and the tapped cancel view on cancel. The confirm handler
     * does nothing when it is null.
     */
    public PasswordListener listener;
    /**
     * False means the input is masked. Each tap on seeIcon flips it.
     */
    public boolean passwordVisible = false;
//    与默认的内容配合使用
    public boolean useDefaultContent = true;
    public SetPasswordPopup(Context context, PasswordListener listener) {
        super(context);
        this.listener = listener;
        // On this path onCreate() shows the highlighted form of the prompt, so the contentText field is
        // never displayed.
        useDefaultContent = true;
    }

    /**
     * Clears useDefaultContent, so onCreate() shows contentText as plain text instead of the
     * highlighted prompt. titleText keeps its default.
     */
    public SetPasswordPopup(Context context, String confirmText, String cancelText, String contentText, PasswordListener listener) {
        super(context);
        this.listener = listener;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.contentText = contentText;
        useDefaultContent = false;
        // onCreate() assigns the same four texts again once it has found the views.
        initTexts();
    }

    /**
     * Writes the four label fields into their views. Any exception is caught and printed, so a
     * failure here does not stop the caller.
     */
    private void initTexts() {
        try{
            titleView.setText(titleText);
            confirmView.setText(confirmText);
            contentView.setText(contentText);
            cancelView.setText(cancelText);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getImplLayoutId() {
        // The popup base class inflates this layout. It must contain every id that onCreate()
        // looks up.
        return R.layout.popup_set_password;
    }

    // 创建一个方法用于生成高亮后的文本
    public CharSequence buildHighlightedText() {
        // Joins the six TextPair parts in order into one string. The head, tail and tail value are
        // empty, so the result reads the same as the default contentText.
        Context context = getContext();
        TextPair textPair = new TextPair("", "为便于下次使用", "“密码登录”", "，请设置登录密码", "", "");
        // 将内容拼接进一个SpannableStringBuilder
        SpannableStringBuilder fullText = new SpannableStringBuilder(textPair.getHead() + textPair.getHeadValue()+ textPair.getMiddle()+ textPair.getMiddleValue()
                + textPair.getTail()+ textPair.getTailValue());
        // 创建 SpanBuilder 并设置文本及样式
        SpanBuilder spanBuilder = new SpanBuilder(fullText)
                .foregroundColor(context, textPair.headPairLength(), textPair.headPairLength() + String.valueOf(textPair.getMiddle()).length(), Color.parseColor("#FF7E92DC"));

        return spanBuilder.getSpannable(); // 构建最终的富文本
    }

    @Override
    public void onCreate() {
        super.onCreate();
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(titleText);
        confirmView = findViewById(R.id.tvConfirm);
        confirmView.setText(confirmText);
        contentView = findViewById(R.id.tvContent);
        //使用默认的提示信息（高亮）
        try {
            // Both branches sit inside the try, so a failure building the span leaves the content
            // view as laid out instead of aborting onCreate().
            contentView.setText(useDefaultContent ? buildHighlightedText() : contentText);
        } catch (Exception e){
            e.printStackTrace();
        }
        cancelView = findViewById(R.id.tvCancel);
        cancelView.setText(cancelText);
        errorTipView = findViewById(R.id.tvErrorTip);
        passwordInput = findViewById(R.id.etPasswordPop);
        seeIcon = findViewById(R.id.ivSeePop);
        clearIcon = findViewById(R.id.ivClearPop);
        // Only afterTextChanged acts, and it runs on every edit, including clearIcon's
        // setText(""). For example, 7 characters set half opacity and disable the button, and 8
        // enable it again. Before the first edit, the button keeps its layout state.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                if (password.length() < 8){
                    confirmView.setAlpha(0.5f);
                    confirmView.setEnabled(false);
                }else {
                    confirmView.setAlpha(1f);
                    confirmView.setEnabled(true);
                }
            }
        });
        // The branch reads the state before the tap, which is why passwordVisible is flipped last.
        // Not visible switches to plain text with icon_see; visible switches back to masked text
        // with icon_unsee.
        seeIcon.setOnClickListener((v)->{
            if (!passwordVisible){
                seeIcon.setImageResource(R.mipmap.icon_see);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else {
                seeIcon.setImageResource(R.mipmap.icon_unsee);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Swapping the transformation method can move the cursor, so this puts it back at the
            // end of the text.
            passwordInput.setSelection(passwordInput.getText().length());
            passwordVisible = !passwordVisible;
        });
        clearIcon.setOnClickListener(v -> {
            passwordInput.setText("");
        });
        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                // The checks stop at the first failure, so only one message shows. For example, a
                // 5-character entry gets the length message and never reaches isValidPassword.
                if (passwordInput.length() == 0){
                    errorTipView.setVisibility(VISIBLE);
                    errorTipView.setText("密码不能为空");
                    return;
                }
                if (passwordInput.length() < 8){
                    errorTipView.setVisibility(VISIBLE);
                    errorTipView.setText("密码长度至少为8位");
                    return;
                }
                // The last rule is left to AppUtils.isValidPassword. Only input of 8 or more
                // characters gets this far.
                if (!AppUtils.isValidPassword(password)){
                    errorTipView.setVisibility(VISIBLE);
                    errorTipView.setText("需包含字母和数字");
                    return;
                }
                // With no listener the click does nothing: dismiss() is not called and the entered
                // password is dropped.
                if (listener != null){
                    // dismiss() runs before onConfirm receives the password.
                    dismiss();
                    listener.onConfirm(password);
                }
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the popup before notifying the listener, as the confirm path does.
                dismiss();
                listener.onCancel(v);
            }
        });
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    /**
     * onConfirm gets a password that passed all three checks. onCancel gets the tapped cancel
     * view.
     */
    public interface PasswordListener {
        void onConfirm(String value);
        void onCancel(View view);
    }
}
