/*
 * Lets the user pick a bed type from a wheel picker, acting as the view of a BedTypeSelector
 * presenter. onCreate reads the "flag" extra to choose the title, builds the presenter from the
 * whole intent, and forwards every picker change to selectBedType with the new index. The
 * presenter fills the picker through showBedTypes and sets the button text. A tap on the submit
 * view calls submitBedType. ValueHolder events arrive on the main thread through an EventBus
 * subscription and go straight to onMessage, and the presenter then moves on through
 * navigateWithResult, navigateToBedList or navigateHome.
 */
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

import com.gyf.immersionbar.ImmersionBar;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import com.lxj.xpopup.XPopup;
import org.json.JSONObject;

@ContentView(R.layout.activity_bed_type)
public class BedTypeActivity extends Base2Activity implements BedTypeListener {

    @ViewInject(R.id.tvTitle)
    public TextView titleLabel;
    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;
    @ViewInject(R.id.tvConfirm)
    public TextView confirmButton;
    @ViewInject(R.id.picker)
    public NumberPickerView typePicker;

    public BedTypeSelector presenter;
    public KProgressHUD progressHud;

    /**
     * Stays -1 until onCreate reads the flag. A value of 0 gives the title "select bed type", 1
     * gives "bed type", and any other value leaves the layout's title in place.
     */
    public int currentType = -1;

    @Event(R.id.ivHeadBack)
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * The submit click is bound to the view id tvDelete. confirmButton (tvConfirm) only has its
     * text set, through setConfirmText.
     */
    @Event(R.id.tvDelete)
    private void onConfirmClicked(View view) {
        presenter.submitBedType();
    }

    @Override
    public void showBedTypes(JSONArray bedTypes, int currentBedTypeId) {
        // If no entry matches currentBedTypeId, the picker starts at index 0.
        int startIndex = 0;
        String[] array = new String[bedTypes.length()];
        for (int i = 0; i < bedTypes.length(); i++) {
            try {
                // Each array element is read as a string and parsed again into its own object. For
                // example, {"id":5,"bed_type":"A"} gives typeId 5 and the display name "A".
                JSONObject bedType = new JSONObject(bedTypes.getString(i));
                int typeId = bedType.getInt("id");
                // If several entries match, the last matching index wins.
                if (AppUtils.equalsSafe(typeId, currentBedTypeId)) {
                    startIndex = i;
                }
                String bedTypeName = bedType.getString("bed_type");
                array[i] = bedTypeName;
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error ends the loop, and every later slot in the array stays null.
                break;
            }
        }
        typePicker.refreshByNewDisplayedValues(array);
        // Set after the refresh so that the index refers to the new values. For example, ids 3, 5
        // and 7 with a current id of 5 give startIndex 1, so the second name is selected.
        typePicker.setValue(startIndex);
    }

    @Override
    public void setConfirmText(String confirmText) {
        confirmButton.setText(confirmText);
    }

    @Override
    public void showLoading() {
        try {
            progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("等待..");
            progressHud.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void dismissLoading() {
        try {
            progressHud.dismiss();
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
        new XPopup.Builder(this).dismissOnTouchOutside(Boolean.FALSE).dismissOnBackPressed(Boolean.FALSE)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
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
                .show();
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
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String bedType = (String) intent.getSerializableExtra("bed");
                // If the flag extra is missing, the cast yields null and unboxing it throws. The
                // catch then prints the error, currentType stays -1 and the title is not changed.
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
        // Built after the title block whether or not that block threw, so the presenter always
        // exists before any picker change can fire.
        presenter = new BedTypeSelector(this, this, getIntent());
        typePicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView numberPickerView, int i, int i1) {
                // i1 is the newly selected index, and i (the previous index) is ignored.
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
        // Runs on every resume, including the first one after onCreate.
        presenter.leavePage();
    }

    /**
     * Unlike the detail page, this does not call super.requestData. Every event goes only to the
     * presenter, delivered on the main thread.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder messageSet) {
        presenter.onMessage(messageSet);
    }
}
