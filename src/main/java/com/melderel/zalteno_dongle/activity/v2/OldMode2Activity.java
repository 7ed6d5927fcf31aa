/*
 * Remote-control screen for old mode: it shows one of three remote fragments chosen by a remote
 * type and drives two presenters, a LoginHandler that checks the bed connection and a
 * BedSocketClient that checks Wi-Fi, logs in and opens a socket. onCreate creates both presenters
 * and registers a Wi-Fi state receiver. onResume starts the checks, onPause disconnects the
 * socket, and onDestroy unregisters the receiver. Each main-thread EventBus ValueHolder goes first
 * to the socket client, then to the LoginHandler. Leaving old mode writes old_mode=false to
 * SharedPrefs and opens the main page, while the back key only sends the app to the home screen.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bed.presenter.BedSocketClient;
import app.alarm.presenter.LoginHandler;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.SharedPrefs;
import app.api.ValueHolder;
import c.d0.a.f.wifi.WifiStateReceiver;
import app.common.core.view.LoginView;
import app.bed.core.share.ShareCallbacks;

import com.lxj.xpopup.XPopup;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.remote.old.OldDefaultRemoteFragment;
import com.melderel.zalteno_dongle.activity.fragment.v2.remote.old.OldRemote300Fragment;
import com.melderel.zalteno_dongle.activity.fragment.v2.remote.old.OldRemote500Fragment;
import com.melderel.zalteno_dongle.util.ui.CircleProgress;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_old_mode2)
public class OldMode2Activity extends Base2Activity implements LoginView, ShareCallbacks {

    @ViewInject(R.id.toolbar)
    public Toolbar toolbar5;
    @ViewInject(R.id.cl_progress)
    public ConstraintLayout progressLayout;
    @ViewInject(R.id.cp_time)
    public CircleProgress timeProgress;
    @ViewInject(R.id.tv_bed_name)
    public TextView bedNameText;
    @ViewInject(R.id.iv_tip)
    public ImageView tipImage;
    @ViewInject(R.id.iv_edit)
    public ImageView editImage;
    @ViewInject(R.id.iv_load)
    public ImageView loadImage;
    @ViewInject(R.id.tv_progress)
    public TextView progressText;

    /**
     * Whichever fragment switchRemoteFragment last built is stored in its field; the other two
     * fields keep any earlier instance.
     */
    public OldRemote300Fragment remote300Fragment;
    public OldRemote500Fragment remote500Fragment;
    public OldDefaultRemoteFragment defaultRemoteFragment;

    /**
     * Confirming clears the old_mode flag and opens the main page, finishing this one; cancelling
     * leaves everything as it was.
     */
    private void showExitDialog() {
        DialogHelper.showChoose(this, "您确认退出老人模式吗？", "退出", "取消", new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                SharedPrefs.put(OldMode2Activity.this, "old_mode", false);
                ActivityNavigator.openMainAndFinish(OldMode2Activity.this);
            }
        }, new DialogHelper.CancelListener() {
            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void showExitOldTip(String msg) {
        // Same exit effect as showExitDialog, but with one button and no way to stay.
        DialogHelper.showInfoSingle(this, " ", getResources().getString(R.string.exit_old_tip), getResources().getString(R.string.exit_old_ok), new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                SharedPrefs.put(OldMode2Activity.this, "old_mode", false);
                ActivityNavigator.openMainAndFinish(OldMode2Activity.this);
            }
        });
    }

    public LoginHandler bedPresenter;

    @Override
    public void showReloginDialog() {
        // Ignores outside touches and back, so it stays until handled; confirming wipes app data
        // and opens login with the task cleared, where LoginActivity opens it as a new task.
        new XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this,"登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View view) {
                        //确定
                        if(view.getId()==R.id.tvConfirm){
                            AppUtils.clearAppData(OldMode2Activity.this);
                            ActivityNavigator.openLoginClearTask(OldMode2Activity.this);
                        }
                    }
                })).show();
    }

    @Override
    public void switchRemoteFragment(int remoteType) {
        try{
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (remoteType){
                case 4:
                case 5:
                    transaction.replace(R.id.fl_remote, remote300Fragment = new OldRemote300Fragment());
                    break;
                case 6:
                case 7:
                    transaction.replace(R.id.fl_remote, remote500Fragment = new OldRemote500Fragment());
                    break;
                default:
                    transaction.replace(R.id.fl_remote, defaultRemoteFragment = new OldDefaultRemoteFragment());
                    break;
            }
            // commitAllowingStateLoss lets the switch go through even after the activity state is
            // saved, for example when a presenter callback arrives after onPause, at the cost of
            // the change not surviving a state restore.
            transaction.commitAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String message) {
        AppUtils.showCenterToast(this,message);
    }

    public BedSocketClient remotePresenter;
    public LocalBroadcastManager broadcastManager;
    public WifiStateReceiver wifiReceiver = new WifiStateReceiver();
    /**
     * Called once from onCreate; the filter covers both network-state and Wi-Fi on/off changes.
     */
    public void registerWifiReceiver(){
        //连接网络状态广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered with the context, so onDestroy must unregister through it too.
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * Replaces the default finish: ACTION_MAIN with CATEGORY_HOME brings up the launcher and
     * leaves this activity running, so leaving old mode goes through the exit dialogs.
     */
    @Override
    public void onBackPressed() {
        // 返回桌面，不结束页面
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar navigation icon acts as the exit control and opens the confirmation dialog.
        toolbar5.setNavigationIcon(R.mipmap.icon_exit);
        toolbar5.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showExitDialog();
            }
        });
        // Both presenters get this activity as context and as the view they call back; onResume
        // and requestData assume they exist.
        bedPresenter = new LoginHandler(this,this);
        remotePresenter = new BedSocketClient(this,this);
        registerWifiReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so an unregister that throws, such as for a receiver already removed, cannot
            // break teardown.
            unregisterReceiver(wifiReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The socket is dropped on every pause; onResume starts the Wi-Fi check and login again.
        remotePresenter.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bed connection check runs before the Wi-Fi check and socket login.
        bedPresenter.checkBedConnection();
        remotePresenter.checkWifiAndLogin();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        // The socket client sees each event before the LoginHandler does.
        remotePresenter.handleEvent(valueHolder);
        bedPresenter.onResult(valueHolder);
    }

    @Override
    public void requestConnect(final String ip) {
        // Opening is deferred 100 ms through a Handler on the calling thread's looper; the ip is
        // passed on unchanged.
        new Handler().postDelayed(()->
                remotePresenter.openSocket(ip),100);
    }

    public void showToast(String msg) {
        AppUtils.showCenterToast(this,msg);
    }

    public void onRefreshDone() {

    }

    public void onReset() {

    }

    @Override
    public void setConnected(boolean isLoading) {

    }

    public void onError(String message) {

    }
}
