/*
 * Collects a feedback message, submits it and shows the service line that can be opened in the
 * dialer. A text watcher keeps the character count and the confirm button in step with the input
 * box. onSubmitClick rejects empty text, sets the submitting flag and calls
 * SleepRequests.submitFeedback with the stored login name. The result comes back through the
 * EventBus subscriber requestData, which clears the flag and either closes the screen or shows the
 * returned message.
 */
package com.melderel.zalteno_dongle.activity.v2.my;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends Base2Activity {
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView titleView;
    @ViewInject(R.id.tvQuestionLength)
    public TextView questionLengthView;
    @ViewInject(R.id.etQuestionFeed)
    public EditText questionEdit;
    @ViewInject(R.id.tvServicePhone)
    public TextView servicePhoneView;
    @ViewInject(R.id.tvConfirm)
    public TextView confirmView;
    /**
     * Kept with hyphens for display; onDialClick removes them before building the tel: URI.
     */
    public String servicePhone = "400-000-0000";
    public String emptyContentTip = "反馈内容不能为空~";
    public String phoneFormatTip = "手机号格式错误~";
    /**
     * Set when a request is sent and cleared only in requestData, so taps made while a submission
     * is pending are dropped.
     */
    public boolean submitting = false;

    @Event(2131296731)
    private void onBackClick(View v) {
        finish();
    }

    @Event(2131297895)
    private void onSubmitClick(View v) {
        String content = questionEdit.getText().toString();
        // Empty text is rejected before the flag is touched, so a tap on an empty box never leaves
        // submitting set.
        if (content.length() == 0) {
            showToast(emptyContentTip);
            return;
        }

        if (submitting) return;
        submitting = true;

        // The stored login name is sent as the phone number, falling back to an empty string when
        // none was saved.
        String phoneNumber = (String) SharedPrefs.get(this, "loginname", "");
        SleepRequests.submitFeedback(this, content, phoneNumber);
    }

    @Event(2131297935)
    private void onDialClick(View v) {
        // With the default value this yields tel:4000000000; ACTION_DIAL only opens the dialer
        // with the number filled in and places no call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone.replace("-", "")));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialIntent);
    }

    public void initTextWatcher() {
        questionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The current length goes into the real_words_length format string, so typing
                    // "abc" passes 3; a missing resource is only logged so the button update below
                    // still runs.
                    questionLengthView.setText(String.format(getResources().getString(R.string.real_words_length), s.toString().length()));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                // Confirm stays disabled while the box is empty, matching the empty check in
                // onSubmitClick.
                confirmView.setEnabled(s.toString().length() != 0);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The injected views are read only after super.onCreate returns, so it must run first.
        super.onCreate(savedInstanceState);
        titleView.setText("意见反馈");

        // The fake status bar view gets the status bar height as its top padding so the title sits
        // below it, then the bar is drawn white with dark icons.
        ImmersionBar.setTitleBar(this, new View[]{fakeStatusBar});
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();

        initTextWatcher();
    }

    /**
     * Runs on the main thread, so it can show toasts and finish the activity; only code 283, the
     * feedback result, is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void requestData(ValueHolder holder) {
        try {
            switch (holder.getCode()) {
                // result of the feedback submission
                case 283:
                    try {
                        // Count 0 is success: confirm, clear the flag and close. Counts 1 and 2
                        // show the returned data and allow another try, and any other count leaves
                        // submitting set.
                        switch (holder.getCount()) {
                            case 1:
                                submitting = false;
                                showToast(holder.getData().toString());
                                break;
                            case 0:
                                showToast("您的意见已成功提交");
                                submitting = false;
                                finish();
                                break;
                            case 2:
                                submitting = false;
                                showToast(holder.getData().toString());
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String msg) {
        AppUtils.showCenterToast(this, msg);
    }
}
