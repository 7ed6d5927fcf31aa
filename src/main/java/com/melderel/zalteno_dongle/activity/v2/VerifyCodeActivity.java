/*
 * Checks the SMS code sent to the phone number stored under "loginname" before the user may change
 * numbers. Tapping send requests a code, and a 101 response disables the send button and runs a
 * 60-second countdown held in countdown, which onDestroy disposes. Typing six characters enables
 * confirm, which submits the stored number, the typed code and "replace". A successful 104
 * response opens the number-change screen and finishes this page, and a failed one shows the
 * server's message.
 */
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
import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import io.reactivex.functions.Action;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * @des 验证当前手机号
 */
@ContentView(R.layout.activity_verify_code)
public class VerifyCodeActivity extends Base2Activity {
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.tvTitle)
    public TextView tvTitle;

    /**
     * Code input field; its watcher below controls the confirm button and the clear icon.
     */
    @ViewInject(R.id.etCode)
    public EditText etLoginName;

    @ViewInject(R.id.tvConfirm)
    public TextView tvAction;

    @ViewInject(R.id.tvSend)
    public TextView tvSend;

    @ViewInject(R.id.ivClearCode)
    public ImageView ivClear;

    /**
     * Subscription of the resend countdown, kept so onDestroy can stop ticks from reaching the
     * views once the page is gone.
     */
    private Disposable countdown;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("安全验证");
        ImmersionBar.setStatusBarView(this, fakeStatusBar);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();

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
                String loginName = s.toString().trim();
                // Confirm needs exactly six characters after trimming, for example "12345 " trims
                // to five and stays disabled at half alpha.
                tvAction.setEnabled(loginName.length() == 6);
                tvAction.setAlpha(loginName.length() == 6 ? 1f : 0.5f);
            }
        });

    }

    @Override
    public void requestData(ValueHolder holder) {
        super.requestData(holder);
        switch (holder.getCode()) {
            case 101:
                // Send is disabled before the countdown starts, so a second tap can't request
                // another code while it runs.
                tvSend.setEnabled(false);
                // interval(0, 1s) emits 0, 1, ... and take(61) stops after 60, so the label reads
                // 60s down to 0s over about a minute, then the completion handler restores the
                // button.
                countdown = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(61)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // 在这里进行 倒计时显示
                                // aLong通知的时间依次为0,1,2...
                                try {
                                    if (tvSend != null) {
                                        tvSend.setAlpha(0.5f);
                                        tvSend.setText((60 - aLong) + "s后重试");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                // 在这里处理 时间走完后的UI显示
                                try {
                                    if (tvSend != null) {
                                        tvSend.setAlpha(1f);
                                        tvSend.setText("重新获取");
                                        tvSend.setEnabled(true);
                                    }
                                } catch (PatternSyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .subscribe();
                break;
            case 104:
                // A count of 0 marks success; any other count means the data carries an error
                // message.
                if (holder.getCount() == 0) {
                    // A correct code leads to the number-change screen, the same screen
                    // VerifyPasswordActivity opens after its check. This page closes, so the
                    // new number's check (also 104) does not open that screen again.
                    ActivityNavigator.openVerifyEnd(this);
                    finish();
                } else {
                    showToast(holder.getData().toString());
                }
                break;
        }
    }

    public void showToast(String msg) {
        AppUtils.showCenterToast(this, msg);
    }

    @Override
    public void onDestroy() {
        // countdown stays null until a 101 response has arrived.
        if (countdown != null) {
            countdown.dispose();
        }
        super.onDestroy();
    }

    @Event({R.id.ivBack, R.id.ivClearCode, R.id.tvConfirm, R.id.tvSend})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSend:
                // The code goes to the number saved in preferences, not to anything typed here; a
                // missing preference sends an empty string.
                SleepRequests.sendSmsCode(this, (String) SharedPrefs.get(this, "loginname", ""));
                break;
            case R.id.tvConfirm:
                // Sends the stored number, the typed code and the "replace" purpose, and the
                // result comes back under code 104.
                SleepRequests.verifyCode(this, (String) SharedPrefs.get(this, "loginname", ""), etLoginName.getText().toString(), "replace");
                break;
            case R.id.ivClearCode:
                // Emptying the field fires the watcher, which hides the icon and disables confirm.
                etLoginName.setText("");
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
