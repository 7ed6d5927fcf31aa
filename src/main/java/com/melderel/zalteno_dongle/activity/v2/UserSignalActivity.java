/*
 * Edits the personal signature: SignaturePresenter is built with the "signal" intent extra, and
 * confirm passes the text to presenter.saveSignature. An empty entry is replaced by a default
 * sentence, and more than 100 characters is refused with a toast. A TextWatcher cuts input beyond
 * 200 width units. Results return through setSignalText, onSaveSuccess, which toasts and closes,
 * and showToastMessage.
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

import app.alarm.presenter.SignaturePresenter;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.api.ValueHolder;
import app.module.core.presenter.SignatureView;

import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_signal)
public class UserSignalActivity extends Base2Activity implements SignatureView {

    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;
    @ViewInject(R.id.tvTitle)
    public TextView titleView;
    @ViewInject(R.id.etNick)
    public EditText signalEdit;
    @ViewInject(R.id.tvConfirm)
    public TextView confirmView;

    public SignaturePresenter presenter;

    @Event(R.id.llBack)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.tvConfirm)
    private void onConfirmClick(View view) {
        // Drops repeated taps; the length check then counts chars, not width units. For example,
        // 150 ASCII letters (150 units) pass the watcher but are refused here.
        if (FastClickGuard.isFastClickFor(R.id.tvConfirm)) {
            return;
        }
        String signal = signalEdit.getText().toString();
        if (TextUtils.isEmpty(signal)) {
            signal = "创造智能美妙的生活体验！";
        }
        if (signal.length() > 100) {
            showToastMessage("个性签名最长可输入100个汉字哦~");
            return;
        }
        presenter.saveSignature(signal);
    }

    @Override
    public void setSignalText(String content) {
        signalEdit.setText(content);
    }

    @Override
    public void onSaveSuccess() {
        showToastMessage("保存成功");
        ActivityNavigator.finishActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("个性签名");
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
        ImmersionBar.with(UserSignalActivity.this).statusBarDarkFont(true)
                .navigationBarColor(R.color.white).init();
        presenter = new SignaturePresenter(this, this, getIntent().getStringExtra("signal"));
        signalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Printable characters from space through 'z' count 1 and all others count 2. The
            // character that pushes the total past 200, and everything after it, is removed. For
            // example, 100 CJK characters reach exactly 200, and one more is cut. The cut is taken
            // from trimmed text, the re-fired watcher then finds the text within the limit, and
            // the cursor is clamped to the new length.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //记录光标的位置
                Editable editable = signalEdit.getText();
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
                    if (len > 200) {
                        /* 截取当前位置之前的字符串 */
                        String cutStr = newStr.substring(0, i);
                        /* 重新设置字符串数据 */
                        signalEdit.setText(cutStr);
                        editable = signalEdit.getText();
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

            @Override
            public void afterTextChanged(Editable editable) {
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
     * Focuses the input whenever the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        signalEdit.setFocusable(true);
        signalEdit.setFocusableInTouchMode(true);
        signalEdit.requestFocus();
    }

    /**
     * Forwards each response to the presenter after the base class has handled it.
     */
    @Override
    public void requestData(final ValueHolder value) {
        super.requestData(value);
        presenter.onResponse(value);
    }

    @Override
    public void showToastMessage(String msg) {
        AppUtils.showCenterToast(this, msg);
    }

}
