/*
 * Lists alarms in a swipeable RecyclerView and leaves all data work to an AlarmListPresenter,
 * which is created with this activity as its AlarmActionListener. onCreate wires the list, its
 * swipe menu and an adapter holding an empty JSONArray, then builds the presenter. Each onResume
 * asks the presenter to refresh, and responses arriving in requestData are handed to it. Deletion
 * starts from a row's right swipe menu at presenter.requestDelete, and the confirmation popup
 * passes the same positions on to presenter.onItemAction.
 */
package com.melderel.zalteno_dongle.activity.v2.alarm;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.presenter.AlarmListPresenter;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.api.ValueHolder;
import app.bed.core.view.AlarmActionListener;
import com.gyf.immersionbar.ImmersionBar;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lxj.xpopup.XPopup;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v2.AlarmsAdapter;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitlePopup;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;
import com.tools.common.util.DensityUtils;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Row taps arrive through OnItemClickListener but do nothing; the AlarmActionListener methods are
 * what the presenter and adapter are given this activity for.
 */
@ContentView(R.layout.activity_alarm_list)
public class AlarmListActivity extends Base2Activity implements AlarmActionListener, OnItemClickListener {

    // views
    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;
    @ViewInject(R.id.tvTitle)
    public TextView titleText;
    @ViewInject(R.id.rv_alarms)
    public SwipeRecyclerView alarmListView;
    /**
     * showAlarms makes this visible only for an empty array and INVISIBLE otherwise, so it keeps
     * its space in the layout.
     */
    @ViewInject(R.id.cl_no_alarm)
    public ConstraintLayout noAlarmLayout;

    // adapter
    public AlarmsAdapter alarmsAdapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.ItemDecoration itemDecoration;

    /**
     * Refers to the HUD from the latest showLoading; it stays null until the first call, which is
     * why hideLoading checks it.
     */
    public KProgressHUD loadingHud;

    // presenter
    public AlarmListPresenter alarmPresenter;


    @Override
    public void onItemClick(View itemView, int position) {}

    @Override
    public void openAlarmDetail(String imei) {
        ActivityNavigator.openAlarmDetail(this, true, imei);
    }

    @Override
    public void showLoading() {
        // A new HUD is built and shown on every call; any exception is only printed, so the screen
        // keeps working without a spinner.
        try {
            loadingHud =
                 KProgressHUD
                    .create(AlarmListActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("等待..");
             loadingHud.show();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * The popup ignores outside taps and back, so only a button closes it. Only tvConfirm acts,
     * passing both positions unchanged to presenter.onItemAction; any other button id falls
     * through the switch and does nothing.
     */
    @Override
    public void confirmDelete(int groupPosition, int itemPosition) {
        new XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(new ConfirmHasTitlePopup(this,"删除推力闹钟", "确定要删除该推力闹钟吗？","确定","取消",
            new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                @Override
                public void onButtonClick(View v) {
                    switch ( v.getId() ) {
                        case R.id.tvConfirm:
                            alarmPresenter.onItemAction(groupPosition, itemPosition);
                            break;
                    }
                }
        })).show();
    }

    @Event(R.id.ivBack)
    private void onBackClicked(View v) {
        finish();
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    public RecyclerView.ItemDecoration createItemDecoration() {
        return new DefaultItemDecoration(ContextCompat.getColor(this, R.color.grey_f6), 10, DensityUtils.toPx(10));
    }

    @Event(R.id.ivAddDevice)
    private void onAddAlarmClicked(View v) {
        // Opens the editor with false as its flag, then logs the click with the current time under
        // a fixed event name.
        ActivityNavigator.openAlarmEdit(this, false);
        AppUtils.reportClickEventWithTitle(this, AppUtils.getCurrentTime(), "Schedule_AddalarmButton_Click");
    }

    /**
     * The swipe creator and menu listener are field initializers, so they already exist when
     * registered here. The adapter gets an empty array so the list has valid data before any
     * response. The presenter is built last but before onResume calls refreshAlarms on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("推力闹钟");
        ImmersionBar.setStatusBarView(this, statusBarView);
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        layoutManager = createLayoutManager();
        itemDecoration = createItemDecoration();
        alarmListView.setLayoutManager(layoutManager);
        alarmListView.addItemDecoration(itemDecoration);
        alarmListView.setOnItemClickListener(this);
        alarmListView.setSwipeMenuCreator(swipeMenuCreator);
        alarmListView.setOnItemMenuClickListener(menuClickListener);
        alarmsAdapter = new AlarmsAdapter(this, this);
        alarmsAdapter.setData(new JSONArray());
        alarmListView.setAdapter(alarmsAdapter);
        alarmPresenter = new AlarmListPresenter(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Dismissing here keeps a spinner from staying up while the screen is in the background.
        super.onPause();
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the edit or detail screens close, so
        // changes made there show up.
        alarmPresenter.refreshAlarms();
    }

    @Override
    public void requestData(ValueHolder v) {
        super.requestData(v);
        alarmPresenter.onResponse(v);
    }

    /**
     * Every row gets a single delete item on the right side only; a height of -1 is MATCH_PARENT,
     * so the item fills the row height.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_84);
            SwipeMenuItem deleteItem = new SwipeMenuItem(AlarmListActivity.this)
                .setBackground(R.drawable.bt_red)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(-1);
            swipeRightMenu.addMenuItem(deleteItem);// 添加右侧的，如果不添加，则右侧不会出现菜单。
        }
    };

    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int detailPosition) {
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();
            int menuPosition = menuBridge.getPosition();
            // -1 is SwipeRecyclerView's right-side direction, where the only item lives.
            // detailPosition is the row and menuPosition the item index, 0 for the single delete
            // item.
            if ( direction == -1 ) {
                alarmPresenter.requestDelete(detailPosition, menuPosition);
            }
        }
    };

    @Override
    public void showLoginExpired() {
        // The single-button popup ignores outside taps and back. Confirming clears local app data
        // and opens login with the task cleared.
        new XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(new ConfirmSingleHasTitlePopup(this,"登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。","确定",
            new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                @Override
                public void onButtonClick(View v) {
                    switch ( v.getId() ) {
                        case R.id.tvConfirm: {
                            AppUtils.clearAppData(AlarmListActivity.this);
                            ActivityNavigator.openLoginClearTask(AlarmListActivity.this);
                        }
                    }
                }
            })).show();
    }

    @Override
    public void showToast(String text) {
        AppUtils.showCenterToast(this, text);
    }

    @Override
    public void showAlarms(JSONArray alarmsArray) {
        try {
            // A null array throws inside the try and is only printed; setData below still runs
            // either way.
            noAlarmLayout.setVisibility(alarmsArray.length() == 0 ? View.VISIBLE : View.INVISIBLE );
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
        alarmsAdapter.setData(alarmsArray);
    }

    @Override
    public void hideLoading() {
        try {
            // hideLoading also runs from onPause, which can come before any showLoading.
            if ( loadingHud != null ) {
                loadingHud.dismiss();
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setAlarmEnabled(boolean enabled, JSONObject alarmObject) {
        // This and buildCron only forward to the presenter; the activity keeps no alarm state of
        // its own.
        alarmPresenter.setAlarmEnabled(enabled, alarmObject);
    }

    @Override
    public void buildCron(JSONObject alarmObject) {
        alarmPresenter.buildCron(alarmObject);
    }

}
