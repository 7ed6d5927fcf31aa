/*
 * Runs the first step of adding a bed: it plays a setup video and shows a tip with highlighted
 * phrases. On Next it checks prerequisites one after another before opening SelectWiFiActivity.
 * The chain goes checkPermissions, checkLocationEnabled, checkWifiConnected, and each step either
 * moves on or stops at a dialog that points to system settings. Nothing rechecks when the user
 * returns, so they must tap Next again. The SDK-specific permissions array and its tip text are
 * set in checkPermissions and read by the dialogs, while the VideoView follows the activity
 * through onPause, onResume and onDestroy.
 */
package com.melderel.zalteno_dongle.activity.v2.config;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.zalteno.session.SessionManager;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.LogUtils;
import app.dialog.span.PairedText;
import app.dialog.span.SpanBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.XPopup;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.video.CustomVideoController;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitlePopup;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import xyz.doikki.videoplayer.player.VideoView;

@ContentView(R.layout.activity_connect_two)
public class ConnectOneActivity extends Base2Activity {

    @ViewInject(R.id.tvTitle)
    public TextView titleText;
    @ViewInject(R.id.tvTip)
    public TextView tipText;
    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;
    @ViewInject(R.id.videoView)
    public VideoView videoView;

    /**
     * Starts true for each instance, so the first setupVideoPlayer call starts playback at once
     * and flips it; any later call would not autoplay.
     */
    public boolean firstLoad = true;

    public Context context;

    /**
     * Filled by checkPermissions on every Next tap, depending on SDK level; null before the first
     * tap.
     */
    public String[] permissions;
    public String permissionTip;
    /**
     * A fixed pair handed to the settings dialog's permission page, independent of the
     * SDK-specific array above.
     */
    public String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};


    public String tipMessage = "根据视频提示：同时长按遥控器“脚部上升”与“脚部下降”按键(约5秒左右)，当听到连续的“哔 哔 哔 哔 哔(5声)”后松开按键。";


    /**
     * Joins the eight PairedText pieces into one string and colors four ranges #3F51B5. Each
     * range's start and end come from PairedText's cumulative length helpers, so changing a
     * piece's text moves the colored ranges with it.
     */
    private CharSequence buildTipText(String txt) {
        PairedText tip = new PairedText("根据视频提示：",
                "同时", "长按遥控器“","脚部上升","”与“","脚部下降", "”按键(约5秒左右)，当听到连续的“哔 哔 哔 哔 哔(5声)”后松开按键。","");

        SpannableStringBuilder originalText = new SpannableStringBuilder(
                tip.getHead() + tip.getHeadValue() + tip.getMiddle() + tip.getMiddleValue()
                + tip.getTail() + tip.getTailValue() + tip.getSuffix() + tip.getSuffixValue());

        return new SpanBuilder(originalText).foregroundColor(
            context, tip.headLength(), tip.headPairLength(), Color.parseColor("#3F51B5")
        ).foregroundColor(
            context, tip.headPairLength() + tip.middleLength(), tip.middlePairsLength(), Color.parseColor("#3F51B5")
        ).foregroundColor(
            context, tip.middlePairsLength() + tip.tailLength(), tip.headAndMiddleLength(), Color.parseColor("#3F51B5")
        ).foregroundColor(
            context, tip.headAndMiddleLength() + tip.suffixLength(), tip.totalLength(), Color.parseColor("#3F51B5")
        ).getSpannable();
    }

    /**
     * Points the player at the tutorial URL, attaches a controller with an empty title and a light
     * grey background, and registers a state listener whose player-state handler is empty.
     */
    private void setupVideoPlayer() {
        videoView.setUrl("https://download.vendor.example/video/DistributionNetwork.mp4");
        CustomVideoController controller = new CustomVideoController(this);
        controller.setTitle("", false);
        videoView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        videoView.setVideoController(controller);
        videoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if ( playState == 3 ) {
                    videoView.getVideoSize();
                }
            }

            @Override
            public void onPlayerStateChanged(int playerState) { }
        });
        if ( firstLoad ) { // 第一次打开显示播放
            firstLoad = false;
            playVideo(false);
        }
    }

    /**
     * With needDelay the start is posted to the main looper 200 ms later. The play button uses
     * this path, while the first autoplay starts at once.
     */
    private void playVideo(boolean needDelay) {
        if ( needDelay ) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() { videoView.start(); }
            }, 200);
        } else {
            videoView.start();
        }
    }

    // 点击事件
    @Event(R.id.ivBack)
    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Starts the prerequisite chain; each tap reruns it from the permission check.
     */
    @Event(R.id.tvNext)
    private void onPermissionCheckClicked(View v) {
        checkPermissions();
    }

    @Event(R.id.ivPlay)
    private void onPlayClicked(View v) {
        playVideo(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The event goes to super first, so popups and fullscreen video can take back. Only an
        // unhandled back key up falls through to onBackPressed here.
        boolean handled = super.dispatchKeyEvent(event);
        if (!handled && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            LogUtils.logDebug("==media== back3");
            onBackPressed();
            return true;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // The normal back handling runs only when videoView.onBackPressed() returns false.
        if (!videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("添加智能电动床");

        ImmersionBar.setStatusBarView(this, statusBarView);
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();

        // A failure while styling the tip is only printed and setText is skipped, leaving the
        // layout's text, so the video setup below still runs.
        try {
            // 设置提示文字
            tipText.setText(buildTipText(tipMessage));
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }

        // The popups below are built with this field, so it must be set before any button tap can
        // open one.
        this.context = this;
        setupVideoPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player once the screen is gone; pause and resume below tie playback to
        // whether the screen is in front.
        videoView.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.resume();
    }

    /**
     * On Android 13 (SDK 33) three permissions are checked with the tip that mentions WiFi; on
     * Android 12 only the two location permissions. Below Android 6 permissions are granted at
     * install, so the chain goes straight to the location switch. Otherwise, if not all are
     * granted, the result of SessionManager's updateCameraReject picks between a runtime request
     * and the settings dialog. After onDenied sets the reject flag, later taps go to the dialog.
     */
    private void checkPermissions() {
        // Android 13 及以上还需要申请附近WiFi设备权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[] {
                Manifest.permission.NEARBY_WIFI_DEVICES,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            };
            permissionTip = "在设置-应用-" + getResources().getString(R.string.app_name) +
            "-权限中开启定位以及WiFi权限，以正常校验WIFI信息和配网等功能";
        } else {
            permissions = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            };
            permissionTip = "在设置-应用-" + getResources().getString(R.string.app_name) +
            "-权限中开启定位权限，以正常校验WIFI信息和配网等功能";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (XXPermissions.isGranted(this, permissions)) {
                checkLocationEnabled(); // 已拥有定位权限，检查是否已打开定位开关
            } else {
                if (!SessionManager.getInstance().updateCameraReject()) {
                    requestLocationPermissions(); // 没有拒绝过权限申请则继续申请权限
                } else {
                    showPermissionSettingsDialog(); // 已拒绝过申请，提示去设置中开启权限
                }
            }
        } else {
            checkLocationEnabled();
        }
    }

    // 定位权限申请
    private void requestLocationPermissions() {
        // When only some permissions are granted (allGranted false), the settings dialog opens
        // without setting the reject flag. onDenied sets the flag first, so the next Next tap can
        // skip the runtime request.
        XXPermissions.with(this)
            .permission(permissions)
            .request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (allGranted) {
                        checkLocationEnabled(); // 全部权限授权，检查是否打开定位
                    } else {
                        showPermissionSettingsDialog(); // 显示权限申请弹窗
                    }
                }
                // 权限申请被拒绝
                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    SessionManager.getInstance().setCameraReject(true);
                    showPermissionSettingsDialog(); // 显示权限申请弹窗
                }
            }
        );
    }

    // 显示权限提示窗口
    private void showPermissionSettingsDialog() {
        // Back dismisses it; only tvConfirm acts, opening the system permission page for the two
        // location permissions. The outcome isn't awaited, so after returning the user has to tap
        // Next again.
        new XPopup.Builder(context).hasShadowBg(true).dismissOnBackPressed(true).enableDrag(false).asCustom(new ConfirmHasTitlePopup(
            context,"权限申请", permissionTip,"去设置","取消",
            new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                @Override
                public void onButtonClick(View v) {
                    switch (v.getId()) {
                        case R.id.tvConfirm: {
                            XXPermissions.startPermissionActivity(context, locationPermissions);
                        }
                        break;
                    }
                }
            }
        )).show();
    }

    // 权限都已授予状态下，检查当前是否打开定位功能
    private void checkLocationEnabled() {
        // Any exception from the GPS check or the later steps is only printed, which ends the
        // chain without a message to the user.
        try {
            if (AppUtils.isGpsEnabled(this)) { // 定位功能已打开，检查wifi是否已连接
                checkWifiConnected();
            } else {
                showGpsDialog(); // 定位功能未打开，显示提示窗口，点击确定到打开定位页面
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showGpsDialog() {
        // Confirm and cancel both try to open location settings. If no activity handles that
        // intent, startActivity throws and a toast asks the user to turn on GPS instead.
        DialogHelper.showGps(
            this,
            "“" + getResources().getString(R.string.app_name) + "”请求打开GPS",
            "确认",
            new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception ex) {
                        showToast("请打开GPS");
                        ex.printStackTrace();
                    }
                }
            },
            new DialogHelper.CancelListener() {
                @Override
                public void onCancel() {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception ex) {
                        showToast("请打开GPS");
                        ex.printStackTrace();
                    }
                }
            }
        );
    }

    // 已打开定位功能，检查手机是否已连接wifi
    private void checkWifiConnected() {
        // Both the availability check and the network-type check must pass before the Wi-Fi
        // selection screen opens; otherwise the user is sent toward Wi-Fi settings.
        if (AppUtils.isWifiAvailable(this) && AppUtils.getNetworkType(this) == 1) { // 已连接wifi，跳转选择wifi页面
            startActivity(new Intent(this, SelectWiFiActivity.class));
        } else {
            showWifiDialog(); // 手机未连接wifi，显示提示弹窗
        }
    }

    // 手机未连接wifi，提示去连接wifi
    private void showWifiDialog() {
        // Dismissable by back or an outside tap. Confirm opens system Wi-Fi settings, and if that
        // throws, a toast asks the user to change Wi-Fi by hand.
        new XPopup.Builder(context).hasShadowBg(true).dismissOnBackPressed(true).dismissOnTouchOutside(true).enableDrag(false).asCustom(new ConfirmHasTitlePopup(
            context,"WiFi未连接", "您的手机还没有连接WiFi，需连接后才能添加智能电动床，是否去连接？" ,"去连接","取消",
            new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                @Override
                public void onButtonClick(View v) {
                    switch (v.getId()) {
                        case R.id.tvConfirm: {
                            try {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            }
                            catch ( Exception ex ) {
                                showToast("暂不支持自动跳转，请前往设置见面更换WiFi");
                                ex.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            })).show();
    }


    private void showWifiPermissionDialog() {
        // Same dialog shape as the permission dialog, but confirming opens the settings page for
        // the current SDK-specific permissions array.
        new XPopup.Builder(context).hasShadowBg(true).dismissOnBackPressed(true).enableDrag(false).asCustom(new ConfirmHasTitlePopup(
            context,"权限申请", "在设置-应用-" + getResources().getString(R.string.app_name) +
            "-权限中开启wifi权限，以正常校验wifi信息和配网等功能" ,"去设置","取消",
            new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                @Override
                public void onButtonClick(View v) {
                    switch (v.getId()) {
                        case R.id.tvConfirm: {
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                        break;
                    }
                }
            })).show();
    }

    /**
     * A bottom-positioned toast, used by the GPS and Wi-Fi dialogs when a settings screen cannot
     * be opened.
     */
    private void showToast(String text) {
        AppUtils.showBottomToast(this, text);
    }
}
