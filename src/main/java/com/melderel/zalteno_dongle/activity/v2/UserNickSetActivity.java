/*
 * Lets the user edit a nickname: the NickNameEditor presenter is built with the "nick" intent
 * extra, and confirm passes the typed text to presenter.setNickname. A TextWatcher keeps the input
 * within 20 width units and enables confirm only while the trimmed text is non-empty. Responses
 * reaching requestData go to the presenter, and results come back through the NickNameView
 * callbacks: setNickText, onSaveSuccess and showToastMessage.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.alarm.presenter.NickNameEditor;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.api.ValueHolder;
import app.module.core.presenter.NickNameView;

import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_nick_set)
public class UserNickSetActivity extends Base2Activity implements NickNameView {

    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;
    @ViewInject(R.id.tvTitle)
    public TextView titleView;
    @ViewInject(R.id.etNick)
    public EditText nickEdit;
    @ViewInject(R.id.tvConfirm)
    public TextView confirmView;

    public NickNameEditor presenter;

    @Event(R.id.llBack)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.tvConfirm)
    private void onConfirmClick(View view) {
        // Ignores repeated taps within the guard's window; the emptiness check uses the untrimmed
        // text.
        if (FastClickGuard.isFastClickFor(R.id.tvConfirm)) {
            return;
        }
        String nick = nickEdit.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            return;
        }
        presenter.setNickname(nick);
    }

    @Override
    public void onSaveSuccess() {
        ActivityNavigator.finishActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("昵称");
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
        ImmersionBar.with(UserNickSetActivity.this).statusBarDarkFont(true)
                .navigationBarColor(R.color.white).init();
        presenter = new NickNameEditor(this, this, getIntent().getStringExtra("nick"));
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Printable characters from space through 'z' count 1 and every other character counts
            // 2. The character that pushes the total past 20, and everything after it, is cut.
            // Nine CJK characters (18) plus "ab" reach exactly 20; one more CJK character makes 22
            // and is cut. The cut works on trimmed text, and setText fires this watcher again, now
            // within the limit. The cursor is clamped to the new length.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //记录光标的位置
                Editable editable = nickEdit.getText();
                String newStr = editable.toString().trim();
                int selEndIndex = Selection.getSelectionEnd(editable);
                // 半角字符计1，其他字符计2
                int len = 0;
                for (int i = 0; i < newStr.length(); i++) {
                    char c = newStr.charAt(i);
                    if ((c >= ' ' && c <= 'z')) {
                        len++;
                    } else {
                        len += 2;
                    }
                    if (len > 20) {
                        /* 截取当前位置之前的字符串 */
                        String cutStr = newStr.substring(0, i);
                        /* 重新设置字符串数据 */
                        nickEdit.setText(cutStr);
                        editable = nickEdit.getText();
                        /* 新字符串长度 */
                        int newLen = editable.length();
                        /* 旧光标位置超过字符串长度 */
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        /* 设置新光标所在的位置 */
                        Selection.setSelection(editable, selEndIndex);
                        break;
                    }
                }
            }

            // Confirm is greyed out at half alpha and disabled while the trimmed text is empty.
            @Override
            public void afterTextChanged(Editable editable) {
                String nick = editable.toString().trim();
                confirmView.setEnabled(nick.length() != 0);
                confirmView.setAlpha(nick.length() != 0 ? 1f : 0.5f);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requests focus each time the screen resumes, so the field is ready for typing.
     */
    @Override
    public void onResume() {
        super.onResume();
        nickEdit.setFocusable(true);
        nickEdit.setFocusableInTouchMode(true);
        nickEdit.requestFocus();
    }

    /**
     * Lets the base class handle the response first, then the presenter.
     */
    @Override
    public void requestData(final ValueHolder value) {
        super.requestData(value);
        presenter.onResponse(value);
    }

    @Override
    public void setNickText(String content) {
        nickEdit.setText(content);
    }

    @Override
    public void showToastMessage(String msg) {
        AppUtils.showCenterToast(this, msg);
    }
}
