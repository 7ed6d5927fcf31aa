/*
 * Lists the account's beds and lets the user connect, disconnect, inspect or add one. onResume
 * shows the spinner and requests the user profile. The reply arrives on the event bus in
 * requestData, which hands it to DeviceController, and the controller answers through the
 * AllBedView methods here (device list, messages, loading, login expiry). Adapter taps come in
 * through BedActionListener: a bind tap passes its row position to the controller, and the connect
 * and disconnect confirmations are raised from onUnselectedDeviceClick and onSelectedDeviceClick.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.SharedPrefs;
import app.bed.presenter.DeviceController;
import app.zalteno.listener.BedActionListener;

import com.gyf.immersionbar.ImmersionBar;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lxj.xpopup.XPopup;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v2.AllBedAdapter;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import core.smartbed.app.view.AllBedView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * All the user's beds: connect or disconnect one, open its details, or add a new one. The list and
 * the replies go through DeviceController.
 */
@ContentView(R.layout.activity_all_bed)
public class AllBedActivity extends Base2Activity implements BedActionListener, AllBedView {
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView titleView;
    @ViewInject(R.id.rv_beds)
    public RecyclerView bedsRecycler;

    public AllBedAdapter bedAdapter;
    public DeviceController presenter;
    public KProgressHUD loadingHud;

    @Event(R.id.ivBack)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.tv_add_bed)
    private void onAddBedClick(View v) {
        ActivityNavigator.openConnectOne(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("我的床");
        ImmersionBar.setTitleBar(this, fakeStatusBar);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();

        // The controller gets this activity as both context and view. requestData dereferences it,
        // so it is built here, before onResume sends the first request.
        presenter = new DeviceController(this, this);
        // The adapter starts with an empty array, so the list shows no rows until showDevices
        // swaps in the server's array.
        bedAdapter = new AllBedAdapter(this, new JSONArray(), this);
        bedsRecycler.setLayoutManager(new LinearLayoutManager(this));
        bedsRecycler.setAdapter(bedAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // the list comes back as code 111
        showLoading();
        // This runs on every resume, so returning from the add-bed or detail pages reloads the
        // list. The request is keyed by the stored login name.
        SleepRequests.getUserProfile(this, (String) SharedPrefs.get(this, "loginname", ""));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder data) {
        super.requestData(data);
        // Every event reaches the controller whatever its code, so any filtering by code happens
        // there.
        presenter.handleResponse(data);
    }

    @Override
    public void showDevices(JSONArray devices) {
        bedAdapter.setBeds(devices);
        // The whole array is replaced at once, so every row is redrawn rather than individual
        // items.
        bedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetailClick(String deviceId) {
        // Same navigation and arguments as openDeviceDetail below, reached here from a row's
        // detail tap.
        ActivityNavigator.openBedDetail(this, deviceId, 1);
    }

    @Override
    public void onBindClick(int position) {
        // Passes the tapped row's position to the controller, not a device id.
        presenter.toggleDeviceSelection(position);
    }

    @Override
    public void openDeviceDetail(String deviceId) {
        ActivityNavigator.openBedDetail(this, deviceId, 1);
    }

    @Override
    public void onUnselectedDeviceClick(String deviceId) {
        // fetchDeviceInfo is called for this device id only when the user confirms. Dismissing the
        // dialog leaves the bed as it was.
        DialogHelper.showBindConfirm(this, "确认连接该床吗？", "确定", true, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                presenter.fetchDeviceInfo(deviceId);
            }
        });
    }

    @Override
    public void onSelectedDeviceClick(String deviceId) {
        // Disconnecting, once confirmed, goes through updateDeviceName for this device id. The
        // dialog flag is false here and true in the connect dialog.
        DialogHelper.showBindConfirm(this, "确认取消连接吗？", "确定", false, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                presenter.updateDeviceName(deviceId);
            }
        });
    }

    /**
     * Ignores its three arguments and re-requests the profile without showing the spinner, so no
     * hideLoading is owed for this request.
     */
    @Override
    public void onBedSelected(String bedInfo, int realTypeId, int typeId) {
        // the newly connected bed is shown as connected
        SleepRequests.getUserProfile(this, (String) SharedPrefs.get(this, "loginname", ""));
    }

    @Override
    public void onLoginExpired() {
        // The popup cannot be dismissed by an outside tap or back, so the user must press confirm.
        // That clears stored app data and then opens login through openLoginClearTask.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View view) {
                        // Only the confirm button acts. Any other click reported by the popup is
                        // ignored.
                        if (view.getId() == R.id.tvConfirm) {
                            AppUtils.clearAppData(AllBedActivity.this);
                            ActivityNavigator.openLoginClearTask(AllBedActivity.this);
                        }
                    }
                }))
                .show();
    }

    @Override
    public void showMessage(String message) {
        AppUtils.showBottomToast(this, message);
    }

    @Override
    public void showLoading() {
        try {
            // Errors while creating or showing the spinner are printed and swallowed, so
            // showLoading never throws into its caller.
            loadingHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("等待..");
            loadingHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        try {
            // If hideLoading runs before any showLoading, loadingHud is null. The
            // NullPointerException is caught and printed.
            loadingHud.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
