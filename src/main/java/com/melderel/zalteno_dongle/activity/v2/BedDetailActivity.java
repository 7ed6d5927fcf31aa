/*
 * Shows one bed's details and acts as the view that a BedAuthorizer presenter drives. onCreate
 * builds the presenter from the "device_id" and "MODE" intent extras. The three mode rows send
 * action codes 1 to 3 to the presenter, a confirmed delete calls startRevoke, and every
 * ValueHolder passed to requestData goes on to onResult. The presenter answers through the
 * BedAuthView methods: it fills the labels, toggles the progress HUD, shows toasts and dialogs,
 * and opens other pages through ActivityNavigator. The presenter field is assigned only in
 * onCreate, so the click handlers, onResume and requestData depend on onCreate having run first.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.alarm.presenter.BedAuthorizer;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.api.ValueHolder;
import core.common.app.view.BedAuthView;

import com.gyf.immersionbar.ImmersionBar;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitlePopup;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import com.lxj.xpopup.XPopup;
import org.json.JSONObject;

@ContentView(R.layout.activity_bed_detail)
public class BedDetailActivity extends Base2Activity implements BedAuthView {


    @ViewInject(R.id.tvTitle)
    public TextView titleLabel;
    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;
    @ViewInject(R.id.tvId)
    public TextView idLabel;
    @ViewInject(R.id.tvName)
    public TextView nameLabel;
    @ViewInject(R.id.tvType)
    public TextView typeLabel;
    @ViewInject(R.id.tvShare)
    public TextView shareLabel;


    /**
     * showLoading replaces this with a new HUD on every call, and dismissLoading dismisses only
     * the latest one. If dismissLoading runs before any showLoading, the field is null and the
     * resulting exception is caught and printed.
     */
    public KProgressHUD progressHud;
    /**
     * Null until onCreate, and assigned nowhere else.
     */
    public BedAuthorizer presenter;


    @Event(R.id.ivHeadBack)
    private void onBackClicked(View view) {
        finish();
    }

    @Event(R.id.rlModeThree)
    private void onModeThreeClicked(View view) {
        // rlModeThree sends action code 3, rlModeTwo sends 2 and rlModeOne sends 1. The presenter
        // decides what each code means.
        presenter.performAction(3);
    }

    @Event(R.id.tvDelete)
    private void onDeleteClicked(View view) {
        // Asks for confirmation before revoking. The popup has a shadowed background, closes on
        // back press or an outside touch, and cannot be dragged. Its title and text warn that a
        // deleted smart electric bed can no longer be controlled from the app.
        new XPopup.Builder(this)
                .hasShadowBg(Boolean.TRUE)
                .dismissOnBackPressed(Boolean.TRUE)
                .dismissOnTouchOutside(Boolean.TRUE)
                .enableDrag(false)
                .asCustom(new ConfirmHasTitlePopup(this, 1, "删除智能电动床", "删除这张智能电动床后，将不能再使用App进行遥控或其他操作。是否继续？", "删除", "取消", new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View v) {
                        // Only the confirm button reaches the presenter. Cancel does nothing in
                        // this listener.
                        switch (v.getId()) {
                            case R.id.tvCancel:
                                break;
                            case R.id.tvConfirm:
                                presenter.startRevoke();
                                break;
                        }
                    }

                }))
                .show();
    }

    @Event(R.id.rlModeTwo)
    private void onModeTwoClicked(View view) {
        presenter.performAction(2);
    }

    @Event(R.id.rlModeOne)
    private void onModeOneClicked(View view) {
        presenter.performAction(1);
    }


    @Override
    public void showDeviceInfo(String bedName, String deviceId, String bedType) {
        // Each label is set in its own try block, so an exception on one label still lets the
        // other two be filled.
        try {
            idLabel.setText(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            nameLabel.setText(bedName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            typeLabel.setText(bedType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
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
        AppUtils.showCenterToast(this, message);
    }

    @Override
    public void navigateWithParams(String deviceId, int actionType, int requestType) {
        // Passes the presenter's device id and both codes straight to the bed-type page and adds a
        // fixed 1 as the last argument.
        ActivityNavigator.openBedType(this, deviceId, actionType, requestType, 1);
    }

    @Override
    public void setIdText(String deviceId) {
        try {
            idLabel.setText(deviceId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void setNameText(String bedType) {
        // Writes whatever string the presenter passes into the name label, whatever the parameter
        // is called. setTypeText does the same for the type label.
        try {
            nameLabel.setText(bedType);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void setTypeText(String bedName) {
        try {
            typeLabel.setText(bedName);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void setShareStatus(int status) {
        // Status 1 shows "shared" and 2 shows "not shareable". Any other value, such as 0 or -1,
        // falls through to "not shared".
        switch (status) {
            case 1:
                shareLabel.setText("已分享");
                break;
            case 2:
                shareLabel.setText("不可分享");
                break;
            default:
                shareLabel.setText("未分享");
                break;

        }
    }

    @Override
    public void clearDeviceInfo() {
        // Unlike the single-label setters, these calls are not wrapped in try blocks.
        idLabel.setText("");
        nameLabel.setText("");
        typeLabel.setText("");
    }

    @Override
    public void startPage(Class<?> pageClass) {
        ActivityNavigator.openActivityClass(this, pageClass);
    }

    @Override
    public void startPageWithExtra(Class<?> targetClass, String bedId) {
        ActivityNavigator.openActivityClassWithBed(this, targetClass, bedId);
    }

    @Override
    public void showDeviceData(JSONObject data, int actionType) {
        // Serialises the whole JSON object to text so it can be passed to the name page.
        // actionType is passed through unchanged.
        ActivityNavigator.openSetBedName(this, actionType, data.toString());
    }

    @Override
    public void showWarningDialog(String message) {
        new XPopup.Builder(this).hasShadowBg(Boolean.TRUE)
                .enableDrag(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "温馨提示", message, "我知道了", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View v) {
                        switch (v.getId()) {
                            case R.id.tvConfirm:
                                break;
                        }
                    }
                }))
                .show();
    }

    @Override
    public void openDeviceSettings() {
        ActivityNavigator.openAllBedsAndFinish(this);
    }

    @Override
    public void navigateHome() {
        ActivityNavigator.finishActivity(this);
    }

    @Override
    public void showLoginExpiredDialog() {
        // Back press and outside touches are both disabled, so the only way out is the confirm
        // button. Confirm clears the app data and then opens the login page with
        // openLoginClearTask.
        new XPopup.Builder(this).dismissOnTouchOutside(Boolean.FALSE).dismissOnBackPressed(Boolean.FALSE)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View v) {
                        switch (v.getId()) {
                            case R.id.tvConfirm:
                                AppUtils.clearAppData(BedDetailActivity.this);
                                ActivityNavigator.openLoginClearTask(BedDetailActivity.this);
                                break;
                        }
                    }
                }))
                .show();
    }

    @Override
    public void showToast(String bedId) {
        // Despite the callback's name, this shows no toast. It opens the authorization detail page
        // for the given bed id.
        ActivityNavigator.openAuthorizationDetail(this, bedId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleLabel.setText("详情");
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        // If the extras are missing, getIntExtra falls back to -1 for MODE and getStringExtra
        // gives null for device_id. Both values go to the presenter as they are.
        presenter = new BedAuthorizer(this, this, getIntent().getStringExtra("device_id"), getIntent().getIntExtra("MODE", -1));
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
        // Runs on every resume, including the first one right after onCreate.
        presenter.unbind();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void requestData(ValueHolder messageSet) {
        // The base class handles the message first, and only then does the presenter receive it.
        super.requestData(messageSet);
        presenter.onResult(messageSet);
    }
}
