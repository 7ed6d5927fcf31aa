/*
 * Lists the user's cupboards in a RecyclerView and routes actions through a DeviceListHandler
 * presenter. The activity implements BedView2, so it is built as the presenter's view and as the
 * adapter's listener. onCreate must create the presenter before onResume, which calls
 * clearDeviceData on every return to the foreground. Delete, bind and unbind each need user
 * confirmation before the matching presenter call runs. Results delivered to requestData are
 * handed straight back to the presenter.
 */
package com.melderel.zalteno_dongle.activity.v2.cupboard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.presenter.DeviceListHandler;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.api.ValueHolder;
import app.zalteno.core.view.BedView2;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lxj.xpopup.XPopup;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v2.CupboardAdapter;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的床柜, 依赖DeviceListHandler来实现
 */
@ContentView(R.layout.activity_my_cupboard)
@SuppressLint("NonConstantResourceId")
public class MyCupboardActivity extends Base2Activity implements BedView2 {

    @ViewInject(R.id.toolbar)
    public Toolbar toolbar13;

    @ViewInject(R.id.rv_cups)
    public RecyclerView cupsRecycler;

    public CupboardAdapter cupAdapter;

    public DeviceListHandler presenter;
    public KProgressHUD loadingHud;

    @Event({R.id.tv_add_cup})
    private void onAddCupClick(
            View view
    ) {
        try {
            // Any exception while opening the nearby-cupboard search is printed and the user stays
            // on this screen.
            ActivityNavigator.openSearchNearCup(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showReLoginPopup() {
        // The popup cannot be dismissed by touching outside it or pressing back. Only the confirm
        // button acts: it clears app data and then opens login with the task cleared.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View view) {
                        if (view.getId() == R.id.tvConfirm) {
                            AppUtils.clearAppData(MyCupboardActivity.this);
                            ActivityNavigator.openLoginClearTask(MyCupboardActivity.this);

                        }
                    }
                }))
                .show();
    }

    @Override
    public void showMessage(String string) {
        AppUtils.showBottomToast(this, string);
    }

    @Override
    public void showLoading() {
        try {
            // A new HUD replaces the field on each call. dismissLoading only reaches the latest
            // one, so an earlier HUD still showing is no longer referenced.
            loadingHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("等待..");
            loadingHud.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void dismissLoading() {
        try {
            // When no HUD was ever shown, loadingHud is null and the NullPointerException is
            // caught here. This happens on onPause, which always calls this method.
            loadingHud.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(String cid) {
        // Despite its name, this opens the bed detail screen for the given id, passing 2 as the
        // last argument.
        ActivityNavigator.openBedDetail(this, cid, 2);
    }

    @Override
    public void showEditTypeHint(String cupboardId, int from, int location) {
        // Only shows a toast; cupboardId, from and location are not used.
        AppUtils.showBottomToast(this, "跳转修改柜型");
    }

    @Override
    public void refreshCups(JSONArray cups) {
        // The whole array is replaced and notifyDataSetChanged redraws every row, so callers must
        // pass the full list, not a change.
        cupAdapter.setCupboards(cups);
        cupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCupSelected(int position) {
        // Positions are passed through to the presenter as adapter positions, unchanged.
        presenter.toggleDeviceSelection(position);
    }

    @Override
    public void onCupDeleted(int position) {
        presenter.selectDeviceAt(position);
    }

    @Override
    public void confirmDeleteCup(String cupboardId) {
        // Each confirm dialog runs its presenter call only when confirmed: delete calls
        // removeDevice, bind calls addDevice, unbind calls updateDevice.
        DialogHelper.showBindConfirm(this, "确认删除该床吗？", "确定", false, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                presenter.removeDevice(cupboardId);
            }
        });
    }

    @Override
    public void confirmBind(String cupboardId) {
        DialogHelper.showBindConfirm(this, "确认绑定该床吗？", "确定", true, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                presenter.addDevice(cupboardId);
            }
        });
    }

    @Override
    public void confirmUnbind(String cupboardId) {
        DialogHelper.showBindConfirm(this, "确认解除绑定吗？", "确定", false, new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                presenter.updateDevice(cupboardId);
            }
        });
    }

    /**
     * EventBus delivers these events on the main thread; the presenter handles the replies.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder data) {
        presenter.onResult(data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar13.setNavigationIcon(R.mipmap.icon_back);
        toolbar13.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.finishActivity(MyCupboardActivity.this);
            }
        });
        // The activity is passed twice to the presenter. The adapter gets it too, alongside an
        // empty array that refreshCups later replaces.
        presenter = new DeviceListHandler(this, this);
        cupAdapter = new CupboardAdapter(this, new JSONArray(), this);
        cupsRecycler.setLayoutManager(new LinearLayoutManager(this));
        cupsRecycler.setAdapter(cupAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any loading HUD when the screen leaves the foreground, so it is not left on
        // screen.
        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate on first start and again on each return, so the presenter is always
        // set by this point.
        presenter.clearDeviceData();
    }
}
