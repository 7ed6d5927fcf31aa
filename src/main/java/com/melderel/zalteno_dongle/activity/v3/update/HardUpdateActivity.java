/*
 * Runs the firmware update screen: a vertical list of device rows and a switch for automatic
 * upgrades. onCreate creates the FirmwareUpdatePresenter with this activity as its listener and
 * then builds the list. The listener methods here fill the adapter, show toasts, set the switch
 * and close the loading dialog. Each ValueHolder event the bus delivers on the main thread is
 * handed to the presenter. Once an update starts, a Timer periodically posts a code-249 event
 * through UpdateHandler until onView cancels the timer, which onDestroy also does.
 */
package com.melderel.zalteno_dongle.activity.v3.update;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.api.ValueHolder;
import app.core.common.util.dialog.LoadingDialogFactory;
import app.bed.control.FirmwareUpdatePresenter;
import app.presenter.music.DeviceUpdateListener;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;

import com.kyleduo.switchbutton.SwitchButton;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v3.BedsForHardAdapter;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.biz.DeviceUpdate;
import com.melderel.zalteno_dongle.util.ui.RecycleViewDivider;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitlePopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * 固件更新
 */
@ContentView(R.layout.activity_hard_update)
public class HardUpdateActivity extends Base2Activity implements DeviceUpdateListener {

    /**
     * Moves timer ticks onto the thread whose looper it was built on, which for the activity's
     * field is the main thread. It holds the activity only weakly, so a queued message cannot keep
     * a closed screen alive, and messages that arrive after the activity is collected are dropped.
     */
    public static class UpdateHandler extends Handler {
        public final WeakReference<HardUpdateActivity> activityRef;

        public UpdateHandler(HardUpdateActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            HardUpdateActivity localMessenger = activityRef.get();
            if (localMessenger == null) return;
            switch (msg.what) {
                // Each tick only posts a ValueHolder with code 249 to the default EventBus.
                case MSG_UPDATE_TIMER:
                    EventBus.getDefault().post(new ValueHolder(249, 0, ""));
                    break;

            }
        }
    }

    /**
     * Message code shared by the timer task and UpdateHandler; any other code falls through the
     * switch unhandled.
     */
    public static final int MSG_UPDATE_TIMER = 1002;
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar23;
    @ViewInject(R.id.sbAutoUpdate)
    public SwitchButton autoUpdateSwitch;
    @ViewInject(R.id.rvBeds)
    public RecyclerView bedsList;

    /**
     * Created in onCreate before initView, which already calls it; it receives this activity as
     * its listener.
     */
    public FirmwareUpdatePresenter updatePresenter;
    /**
     * Starts with an empty list; showUpdates replaces its contents.
     */
    public BedsForHardAdapter bedsAdapter;

    /**
     * Built in initView, and again by showLoading if it is null; shown for the auto-update save
     * and closed by start().
     */
    public Dialog loadingDialog;
    /**
     * Non-null only while status polling runs; onView cancels it and sets it back to null.
     */
    public Timer timer;
    public final UpdateHandler handler = new UpdateHandler(this);
    public TimerTask timerTask;

    /**
     * The task runs on the Timer's own background thread, so it only hands MSG_UPDATE_TIMER to the
     * handler, and the event is posted from the handler's thread.
     */
    private TimerTask newTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_UPDATE_TIMER;
                handler.sendMessage(message);
            }
        };
    }

    /**
     * Builds the loading dialog and a vertical list with dividers of size 1 in the line_gret_e4
     * colour, backed by an adapter with an empty list. It ends by calling the presenter, so
     * updatePresenter must already exist.
     */
    private void initView() {
        loadingDialog = LoadingDialogFactory.create(HardUpdateActivity.this, "");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bedsList.setLayoutManager(layoutManager);
        bedsList.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.line_gret_e4)));
        bedsAdapter = new BedsForHardAdapter(this, new ArrayList<>(), this);
        bedsList.setAdapter(bedsAdapter);
        updatePresenter.clearLoginSession();
    }

    @Override
    public void onEnd(){
        // Shows a confirm popup that the back button cannot dismiss. Only tvConfirm acts: it
        // starts an activity for a URI built from the ex_telphone string, and a failed launch is
        // only logged.
        new XPopup.Builder(HardUpdateActivity.this)
                .hasShadowBg(false)
                .dismissOnBackPressed(false)
                .asCustom(new ConfirmHasTitlePopup(HardUpdateActivity.this,
                        "",
                        "",
                        "", "",
                        new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                            @Override
                            public void onButtonClick(View v) {
                                switch (v.getId()) {
                                    case R.id.tvConfirm:
                                        try {
                                            Intent intent = new Intent("",
                                                    Uri.parse("" + HardUpdateActivity.this.getResources().getString(R.string.ex_telphone)));
                                            HardUpdateActivity.this.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                        }))
                .show();
    }


    @Override
    public void onStartUpdate() {
        // Cancels a timer left from an earlier update first, so only one schedule posts events.
        onView();
        timer = new Timer();
        // A task runs on one timer only, so each update gets a new one.
        timerTask = newTimerTask();
        // The first tick comes 180000 ms (3 min) after the start and then one every 20000 ms, at
        // 3:00, 3:20, 3:40 and so on until cancelled.
        timer.schedule(timerTask, 180000, 20000);
    }


    /**
     * Reuses the dialog from initView and creates one only if it is null. show() is skipped while
     * the dialog is visible, and any failure is logged rather than thrown.
     */
    public void showLoading(String loadingText) {
        try {
            if (null != loadingDialog) {
                if (!loadingDialog.isShowing()) loadingDialog.show();
            } else {
                loadingDialog = LoadingDialogFactory.create(HardUpdateActivity.this, "");
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        toolbar23.setNavigationIcon(R.mipmap.icon_back_black_2);
        toolbar23.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.finishActivity(HardUpdateActivity.this);
            }
        });
        // Must come before initView, which calls into the presenter.
        updatePresenter = new FirmwareUpdatePresenter(this, this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The status timer of an update still running stops with the screen.
        onView();
    }


    @Override
    public void setRetryEnabled(boolean pushEnabled) {
        // Sets the switch straight from the given flag.
        autoUpdateSwitch.setChecked(pushEnabled);
    }

    /**
     * Forwards each ValueHolder delivered on the main thread to the presenter; the code-249 ticks
     * from UpdateHandler are of this type.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder eventValue){
        updatePresenter.onMessage(eventValue);
    }

    /**
     * Calling this again does nothing: the field is nulled after cancel, so later calls skip the
     * block and onStartUpdate must build a new Timer.
     */
    @Override
    public void onView() {
        try {
            if (timer != null) {
                timer.cancel();//cancels the timer will stop the task from executing after the current execution finish(if any).
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Event({R.id.sbAutoUpdate})
    private void onAutoUpdateClick(View v) {
        // Drops taps that FastClickGuard counts as too soon after the last one.
        if (FastClickGuard.isFastClick()) return;
        showLoading("");
        // Sends the switch's checked state as read at the time of the click; start() later closes
        // the loading dialog shown above.
        updatePresenter.saveFirmwareUpgrade(autoUpdateSwitch.isChecked());
    }


    @Override
    public void setRetry(int position) {
        // Passes the row position straight to unbindDevice.
        updatePresenter.unbindDevice(position);
    }

    @Override
    public void start() {
        try {
            // Closes the dialog from showLoading; a failure to close it is logged and ignored.
            if(null != loadingDialog) loadingDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void showUpdates(List<DeviceUpdate> temp) {
        try {
            // An adapter failure is logged, and the empty check below still runs.
            bedsAdapter.setDevices(temp);
            bedsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty list leaves the screen blank, so a toast is also shown.
        if (temp == null || (temp != null && temp.size() == 0)) {
            showText("");
        }
    }


    @Override
    public void showText(String s) {
        // The toast is centred on the screen.
        AppUtils.showCenterToast(HardUpdateActivity.this, s);
    }

}
