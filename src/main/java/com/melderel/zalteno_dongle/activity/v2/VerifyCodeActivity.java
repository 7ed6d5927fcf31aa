package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import c.m.a.h_2;

import com.melderel.zalteno_dongle.R;

import e.b.v0.g_2;
import e.b.z;

import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import m.k.f.e.a_2;
import m.k.f.e.b_2;
import m.k.f.e.c_2;

/**
 * @des 验证当前手机号
 */
@a_2(R.layout.activity_verify_code)
public class VerifyCodeActivity extends Base2Activity {
    @c_2(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @c_2(R.id.tvTitle)
    public TextView tvTitle;

    @c_2(R.id.etCode)
    public EditText etLoginName;

    @c_2(R.id.tvConfirm)
    public TextView tvAction;

    @c_2(R.id.tvSend)
    public TextView tvSend;

    @c_2(R.id.ivClearCode)
    public ImageView ivClear;

    /**
     * Shown before the new number is entered. The user confirms with a 6-character code sent to
     * the stored login number.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("安全验证");
        h_2.a(this, fakeStatusBar);
        h_2.j(this)
                .p(true)
                .h(R.color.white)
                .l();

        etLoginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the raw length, so a field holding only spaces still
                // shows it.
                if (s.toString().length() == 0) {
                    ivClear.setVisibility(View.INVISIBLE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
                // Confirm is enabled only when the trimmed code has exactly 6 characters. For
                // example, " 12345 " is 7 raw but 5 trimmed, so it stays disabled. Alpha 0.5 marks
                // the disabled look.
                String loginName = s.toString().trim();
                tvAction.setEnabled(loginName.length() == 6);
                tvAction.setAlpha(loginName.length() == 6 ? 1f : 0.5f);
            }
        });

    }

    @Override
    public void requestData(ValueHolder holder) {
        super.requestData(holder);
        // For code 104, a holder count of 0 is treated as success. Otherwise the holder data is
        // shown as the message.
        switch (holder.getCode()) {
            case 101:
                // Sending stays disabled for the whole countdown and is turned back on only in the
                // completion block below.
                tvSend.setEnabled(false);
                z.d(0, 1, TimeUnit.SECONDS)
                        .f(61)
                        .a(e.b.q0.d.a_2.a())
                        .f(new g_2<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // 在这里进行 倒计时显示
                                // aLong通知的时间依次为0,1,2...
                                try {
                                    if (tvSend != null) {
                                        tvSend.setAlpha(0.5f);
                                        // The label reads 60 - aLong: a tick of 0 shows "60s后重试",
                                        // and a tick of 60 shows "0s后重试".
                                        tvSend.setText((60 - aLong) + "s后重试");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .c(new e.b.v0.a_2() {
                            @Override
                            public void run() throws Exception {
                                // 在这里处理 时间走完后的UI显示
                                try {
                                    if (tvSend != null) {
                                        tvSend.setAlpha(1f);
                                        tvSend.setText("重新获取");
                                        // Re-enabled without a check because the number comes from
                                        // stored preferences, not from the user.
                                        tvSend.setEnabled(true);
                                    }
                                } catch (PatternSyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .E();
                break;
            case 104:
                if (holder.getCount() == 0) {
                    // A correct code leads to the number-change screen, the same screen
                    // VerifyPasswordActivity opens after its check.
                    ActivityNavigator.openVerifyEnd(this);
                } else {
                    showToast(holder.getData().toString());
                }
                break;
        }
    }

    public void showToast(String msg) {
        AppUtils.showCenterToast(this, msg);
    }

    @b_2({R.id.ivBack, R.id.ivClearCode, R.id.tvConfirm, R.id.tvSend})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSend:
                // The code goes to the stored login number. With none stored, the empty default is
                // sent.
                SleepRequests.requestWithParams(this, (String) SharedPrefs.get(this, "loginname", ""));
                break;
            case R.id.tvConfirm:
                // The typed code is checked against the stored number with the "replace" argument,
                // the same one VerifyEndActivity uses for the new number.
                SleepRequests.requestPhoneVerification(this, (String) SharedPrefs.get(this, "loginname", ""), etLoginName.getText().toString(), "replace");
                break;
            case R.id.ivClearCode:
                etLoginName.setText("");
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
