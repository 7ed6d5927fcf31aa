/*
 * Runs a screen for naming a bed, with a three-column grid of nine preset names and a free-text
 * field. Picking a preset fills the field, and every text change re-marks whichever preset equals
 * the text. Input is cut once it exceeds 20 units, where characters 32 to 122 count 1 and all
 * others count 2. The "bed" (JSON) and "flag" intent extras set the title and, for flags 1 and 2,
 * prefill the stored custom_name. Confirm validates the text and calls the presenter's
 * sendBedConfig, and results come back through requestData to onMessage.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.presenter.DeviceNameSetter;
import app.api.ValueHolder;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.badge.JsonUtils;
import com.zalteno.core.view.ConfigCallback;

import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v3.BedNickAdapter;
import com.melderel.zalteno_dongle.biz.BedInfo;
import com.melderel.zalteno_dongle.model.NickBean;
import com.melderel.zalteno_dongle.util.ui.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_set_bed_name)
public class SetBedNameActivity extends Base2Activity implements ConfigCallback {
    /**
     * Shown in this order. loadNicks turns each one into an unselected NickBean.
     */
    public List<String> defaultNames = new ArrayList<String>() {{
        add("主卧的床");
        add("次卧的床");
        add("客卧的床");
        add("我们的床");
        add("孩子的床");
        add("父母的床");
        add("儿子的床");
        add("女儿的床");
        add("宝贝的床");
    }};

    public BedNickAdapter nickAdapter;
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.tvTitle)
    public TextView tvTitle;

    //editText
    @ViewInject(R.id.etNick)                //nick
    public EditText etNick;

    /**
     * Parsed from the "bed" JSON extra. Only custom_name is read here, for the prefill.
     */
    public BedInfo bedInfo;
    /**
     * Stays -1 when the extra is missing or unreadable. Value 1 picks the "床的名称"/"确定" texts.
     * Values 1 and 2 both prefill the name.
     */
    public int flag = -1;

    public DeviceNameSetter presenter;

    @ViewInject(R.id.rvNames)
    public RecyclerView rvNames;

    /**
     * Still null when initRecycler builds the adapter. loadNicks fills it and hands it over with
     * setList.
     */
    public ArrayList<NickBean> nickBeans;

    @ViewInject(R.id.tvConfirm)
    public TextView tvConfirm;


    @Event(R.id.tvConfirm)
    private void onConfirmClick(View view) {

        String name = etNick.getText().toString();


        // An empty field and an over-long name are rejected with a toast before the fast-click
        // guard runs.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入床的名称");
            return;
        } else if (AppUtils.getRealLength(etNick.getText().toString()) > 20) {
            showToast("自定义最多20个字符（10个汉字）");
            return;
        }

        if (FastClickGuard.isFastClickFor(R.id.tvConfirm)) {
            return;
        }
        presenter.sendBedConfig(name);
    }


    /**
     * 初始化，准备adapter
     */
    private void initRecycler() {
        // Shown by the adapter when the list is empty.
        View mEmptyView = View.inflate(this, R.layout.view_empty_favorite, null);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rvNames.setLayoutManager(gridLayoutManager);
        rvNames.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_8)));
        nickAdapter = new BedNickAdapter(this, R.layout.item_nick, nickBeans);
        rvNames.setAdapter(nickAdapter);
        nickAdapter.setEmptyView(mEmptyView);
        nickAdapter.setListener(new BedNickAdapter.OnNickSelectListener() {
            @Override
            public void onNickSelected(NickBean nick, int position) {
                //若已经选中，则反选
                if (nick.select) {
                    // Only the list flag is cleared. The text field keeps the name.
                    nickBeans.get(position).select = false;
                    nickAdapter.setList(nickBeans);
                } else {
                    selectPosition(position);
                    // This setText fires the input watcher, which re-marks the preset through
                    // markSelectedNick.
                    etNick.setText(nick.nick);
                }

            }
        });
    }

    private void loadNicks() {
        // Rebuilt on each call, so every earlier selection is dropped.
        nickBeans = new ArrayList<>();
        for (String s : defaultNames) {
            NickBean nick = new NickBean(s, false);
            nickBeans.add(nick);
        }

        nickAdapter.setList(nickBeans);
        // 加入自定义名称
        try {
            if (flag == 1 || flag == 2) {
                etNick.setText(bedInfo.custom_name);
                // The watcher is not attached yet, since bindNickInput runs after this, so this
                // prefill neither marks presets nor updates tvConfirm through it. That is why the
                // preset is marked directly here.
                markSelectedNick(bedInfo.custom_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }


    @Override
    public void onBackAction() {
        ActivityNavigator.finishActivity(this);
    }

    @Override
    public void openHelp() {
        ActivityNavigator.openMainFun1AndFinish(this);
    }

    public void bindNickInput() {
        etNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable editable = etNick.getText();
                // The trimmed text is both counted and cut, so leading or trailing spaces are
                // removed only when a cut happens.
                String str = editable.toString().trim();
                int selEndIndex = Selection.getSelectionEnd(editable);
                int size = 0;
                for (int i = 0; i < str.length(); i++) {
                    char charAt = str.charAt(i);
                    // Characters 32 through 122 (space to 'z') count 1. Anything else, including
                    // '{' to '~', control characters and Chinese, counts 2. So 20 units means 20
                    // such characters or 10 Chinese characters.
                    if (charAt >= 32 && charAt <= 122) {
                        // 英文
                        size += 1;
                    } else {
                        // 汉字等
                        size += 2;
                    }
                    if (size > 20) {
                        // Keeps everything before the character that pushed the count past 20. For
                        // "ab" followed by 10 Chinese characters, index 11 brings the size to 22,
                        // so "ab" plus 9 Chinese characters is kept.
                        String cut = str.substring(0, i);//截取到超出长度前的字符
                        etNick.setText(cut);
                        editable = etNick.getText();
                        //新字符串的长度
                        int newLen = editable.length();
                        // The old cursor position may lie beyond the shortened text, so it is
                        // clamped to the new length.
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled and fully opaque only while the text is non-empty. At
                // alpha 0.5 it is disabled.
                tvConfirm.setEnabled(s.toString().length() != 0);
                tvConfirm.setAlpha(s.toString().length() != 0 ? 1 : 0.5f);
                // 筛选名称
                markSelectedNick(s.toString());
                //光标移到末尾
                Selection.setSelection(s, s.length());
            }
        });
    }

    /**
     * 选中与输入名称相同的昵称
     */
    private void markSelectedNick(String nick) {
        // Exact string comparison, so text matching no preset clears every selection.
        try {
            for (NickBean nickBean : nickBeans) {
                nickBean.select = AppUtils.equalsSafe(nickBean.nick, nick);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        nickAdapter.setList(nickBeans);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // A missing "flag" extra makes the int unboxing throw. The catch leaves flag at -1
                // while keeping any bedInfo already parsed.
                bedInfo = JsonUtils.fromJson((String) intent.getSerializableExtra("bed"), BedInfo.class);
                flag = (int) intent.getSerializableExtra("flag");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (flag != 1) {
            tvTitle.setText("智能电动床命名");
            tvConfirm.setText("完成");
        } else {
            tvTitle.setText("床的名称");
            tvConfirm.setText("确定");
        }

        ImmersionBar.setStatusBarView(this, fakeStatusBar);
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();

        initRecycler();
        // The presenter reads the raw "bed" string and the flag again itself, with a default of
        // -1, separately from the parsing above.
        presenter = new DeviceNameSetter(this, this, getIntent().getStringExtra("bed"),  getIntent().getIntExtra("flag", -1));

        // initRecycler must run first because loadNicks uses nickAdapter. bindNickInput runs last,
        // so the prefill does not pass through the watcher.
        loadNicks();
        bindNickInput();

    }


    @Event({R.id.back_layout})
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is refocused every time the screen resumes.
        etNick.setFocusable(true);
        etNick.setFocusableInTouchMode(true);
        etNick.requestFocus();
    }

    private void selectPosition(int i) {
        for (int j = 0; j < nickBeans.size(); j++) {
            // Exactly one item ends up selected. An out-of-range index clears them all.
            nickBeans.get(j).select = j == i;
        }
        try {
            nickAdapter.setList(nickBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(String message) {
        AppUtils.showBottomToast(this, message);
    }

    /**
     * These ConfigCallback methods have empty bodies, so the matching presenter results cause no
     * change on this screen.
     */
    @Override
    public void hideLoadingDialog() {

    }

    @Override
    public void onPositionResult(int position) {

    }

    @Override
    public void requestData(ValueHolder holder) {
        super.requestData(holder);
        // The base class handles the holder first, then the presenter's onMessage.
        presenter.onMessage(holder);
    }

    @Override
    public void showKickOutDialog() {

    }

    @Override
    public void showContent(String content) {

    }
}
