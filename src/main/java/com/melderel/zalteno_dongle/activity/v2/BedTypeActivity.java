package com.melderel.zalteno_dongle.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.alarm.presenter.BedTypeSelector;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.api.ValueHolder;
import core.common.app.view.BedTypeListener;

import c.m.a.h_2;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import m.b.a.l_2;
import m.k.f.e.a_2;
import m.k.f.e.b_2;
import m.k.f.e.c_2;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picker screen for choosing a bed type from a JSON list. The presenter drives the loading, submit
 * and navigation callbacks.
 */
@a_2(R.layout.activity_bed_type)
public class BedTypeActivity extends Base2Activity implements BedTypeListener {

    @c_2(R.id.tvTitle)
    public TextView titleLabel;
    @c_2(R.id.fakeStatusBar)
    public View statusBarView;
    @c_2(R.id.tvConfirm)
    public TextView confirmButton;
    @c_2(R.id.picker)
    public NumberPickerView typePicker;

    public BedTypeSelector presenter;
    public KProgressHUD progressHud;

    /**
     * Stays -1 unless onCreate reads an Integer "flag" extra. Only 0 and 1 change the title; any
     * other value leaves the layout's title text.
     */
    public int currentType = -1;

    @b_2(R.id.ivHeadBack)
    private void onBackClicked(View view) {
        finish();
    }

    @b_2(R.id.tvDelete)
    private void onConfirmClicked(View view) {
        presenter.submitBedType();
    }

    /**
     * Each element is parsed from its string form. The picker starts on the last entry whose id
     * equals currentBedTypeId, or on index 0 if none match. Example: ids 3, 5, 7 with current 5
     * start the picker at index 1.
     */
    @Override
    public void showBedTypes(JSONArray bedTypes, int currentBedTypeId) {
        int startIndex = 0;
        String[] array = new String[bedTypes.length()];
        for (int i = 0; i < bedTypes.length(); i++) {
            try {
                JSONObject bedType = new JSONObject(bedTypes.getString(i));
                int typeId = bedType.getInt("id");
                if (AppUtils.equalsSafe(typeId, currentBedTypeId)) {
                    startIndex = i;
                }
                String bedTypeName = bedType.getString("bed_type");
                array[i] = bedTypeName;
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed entry stops the loop. Slots from that index on stay null in the
                // array handed to the picker, and startIndex keeps its last match.
                break;
            }
        }
        typePicker.a(array);
        typePicker.setValue(startIndex);
    }

    @Override
    public void setConfirmText(String confirmText) {
        confirmButton.setText(confirmText);
    }

    @Override
    public void showLoading() {
        try {
            progressHud = KProgressHUD.a(this).a(KProgressHUD.Style.SPIN_INDETERMINATE).b("等待..");
            progressHud.c();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void dismissLoading() {
        try {
            progressHud.a();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void showErrorMessage(String message) {
        AppUtils.showBottomToast(this, message);
    }

    @Override
    public void navigateWithResult(int actionType, String bedTypeId) {
        ActivityNavigator.openSetBedName(this, actionType, bedTypeId);
    }

    @Override
    public void navigateToBedList() {
        ActivityNavigator.openMainFun1AndFinish(this);
    }

    @Override
    public void navigateHome() {
        ActivityNavigator.finishActivity(this);
    }

    @Override
    public void showLoginExpiredDialog() {
        new c.x.b.b_2.b_3(this).c(Boolean.FALSE).d(Boolean.FALSE)
                .a(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View v) {
                        switch (v.getId()) {
                            case R.id.tvConfirm:
                                AppUtils.clearAppData(BedTypeActivity.this);
                                ActivityNavigator.openLoginClearTask(BedTypeActivity.this);
                                break;
                        }
                    }
                }))
                .w();
    }

    @Override
    public void onStringEvent(String eventName) {
    }

    @Override
    public void onIntEvent(int eventCode) {
    }

    @Override
    public void onSecondIntEvent(int secondCode) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        h_2.a(this, new View[]{statusBarView});
        h_2.j(this).p(true).h(R.color.white).l();
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String bedType = (String) intent.getSerializableExtra("bed");
                // If "flag" is absent, unboxing the null throws and the catch leaves currentType
                // at -1. A non-String "bed" extra throws before "flag" is read, with the same
                // result.
                currentType = (Integer) intent.getSerializableExtra("flag");
                switch (currentType) {
                    case 0:
                        titleLabel.setText("选择床型");
                        break;
                    case 1:
                        titleLabel.setText("床型");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        presenter = new BedTypeSelector(this, this, getIntent());
        typePicker.setOnValueChangedListener(new NumberPickerView.d_2() {
            @Override
            public void a(NumberPickerView numberPickerView, int i, int i1) {
                presenter.selectBedType(i1);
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

    @Override
    public void onResume() {
        super.onResume();
        presenter.leavePage();
    }

    @Override
    @l_2(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder messageSet) {
        presenter.onMessage(messageSet);
    }
}
