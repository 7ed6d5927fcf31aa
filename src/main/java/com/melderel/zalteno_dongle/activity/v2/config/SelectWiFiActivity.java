/*
 * Lets the user confirm the current Wi-Fi and enter its password before device search. When
 * location permission and GPS are both available, it starts `SearchActivity` with the password. On
 * every resume it checks whether Wi-Fi is connected and the network is usable. If so, it shows the
 * SSID; if not, it offers a popup that opens Wi-Fi settings. The `isResume` flag, the main-looper
 * handler and `mRunnable` work together: network-change events (codes 71/72) arriving while the
 * screen is resumed schedule one delayed re-check, and `onPause` clears the flag and cancels any
 * pending check.
 */
package com.melderel.zalteno_dongle.activity.v2.config;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.LogUtils;
import app.bed.core.badge.ThemeUtils;
import app.api.ValueHolder;
import com.gyf.immersionbar.ImmersionBar;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitlePopup;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import com.lxj.xpopup.XPopup;
import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_select_wi_fi)
public class SelectWiFiActivity extends Base2Activity {
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView tvTitle;
    @ViewInject(R.id.tvName)
    public TextView tvName;
    @ViewInject(R.id.etPassword)
    public EditText etPassword;
    @ViewInject(R.id.tvConfirm)
    public TextView tvConfirm;
    @ViewInject(R.id.ivSee)
    public ImageView ivSee;
    @ViewInject(R.id.ivClearCode)
    public ImageView ivClearCode;
    /**
     * True while the password is shown as plain text; `onTogglePasswordClick` reads it to pick the
     * new state and then flips it.
     */
    public boolean isSee = false;
    public String password = "";
    public String ssid = "";

    @Event(R.id.ivClearCode)
    private void clearPassword(View view) {
        etPassword.setText("");
    }

    public String[] NEARBY_WIFI_DEVICES = new String[]{"android.permission.NEARBY_WIFI_DEVICES"};
    /**
     * Becomes true only at the end of `checkWifiState` and false in `onPause`, so `requestData`
     * ignores network events that arrive before the first check of a resume or while paused.
     */
    public boolean isResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("WiFi连接");
        ImmersionBar.setStatusBarView(this, new View[]{fakeStatusBar});
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        // Registered once here, so the clear icon follows the field's content for the activity's
        // whole life.
        addPasswordWatcher();
    }

    /**
     * Bound to the main looper, so `mRunnable` runs on the UI thread regardless of which thread
     * posted it; posting it again later re-runs the check.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            checkWifiState();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        // Removing the pending check prevents a Wi-Fi popup from appearing after the screen has
        // gone to the background.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the Wi-Fi settings screen, so a popup is
        // shown again each time Wi-Fi is still disconnected.
        checkWifiState();
    }

    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.civSure)
    private void onRequestPermissionClick(View view) {
        // Runtime permissions do not exist below Android 6.0 (API 23), so older devices go
        // straight to the GPS check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            XXPermissions.with(this)
                    .permission("android.permission.ACCESS_FINE_LOCATION")
                    .permission("android.permission.ACCESS_COARSE_LOCATION")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // `all` is false when only some of the two location permissions were
                            // granted; that case gets the same settings hint as a denial.
                            if (all) {
                                goToSearch();
                            } else {
                                showToast("请前往设置-应用-" + getResources().getString(R.string.app_name) + "-权限中开启定位权限，以正常使用配网、遥控等功能");
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            showToast("请前往设置-应用-" + getResources().getString(R.string.app_name) + "-权限中开启定位权限，以正常使用配网、遥控等功能");
                        }
                    });
        } else {
            goToSearch();
        }
    }

    @Event(R.id.tvToSetting)
    private void onWifiSettingsClick(View view) {
        openWifiSettings();
    }

    @Event(R.id.ivSee)
    private void onTogglePasswordClick(View view) {
        LogUtils.logDebug("=========" + etPassword.getInputType());
        if (!isSee) {
            ivSee.setImageResource(R.mipmap.icon_see);
            // `HideReturnsTransformationMethod` shows the characters unmasked, while
            // `PasswordTransformationMethod` masks them again.
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ivSee.setImageResource(R.mipmap.icon_unsee);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor after the last character, for example at index 8 for an 8-character
        // password, so the user can keep typing at the end.
        etPassword.setSelection(etPassword.getText().length());
        isSee = !isSee;
    }

    public void openWifiSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            showToast("暂不支持自动跳转，请前往设置见面更换WiFi");
            e.printStackTrace();
        }
    }

    private void goToSearch() {
        try {
            // Starting the search requires GPS to be on; otherwise the GPS dialog is shown and
            // nothing is started.
            if (AppUtils.isGpsEnabled(this)) {
                Intent intent = new Intent(SelectWiFiActivity.this, SearchActivity.class);
                // The text is read at the moment of the click, so the password sent to the search
                // screen is whatever is in the field right then.
                intent.putExtra("password", etPassword.getText().toString());
                startActivity(intent);
            } else {
                showGpsDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        if (isResume) {
            try {
                int code = valueHolder.getCode();
                // 71/72: network state changed, re-check the Wi-Fi state shortly after
                if (code == 71 || code == 72) {
                    // Every 71/72 event posts a delayed check on the main looper, replacing any
                    // earlier post that has not run yet.
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 500);
                    // The `(String)` cast throws `ClassCastException` if the event's data is not a
                    // String; the catch below then shows the re-enter hint.
                    LogUtils.logDebug("+++++网络状态变更2 " + valueHolder.getCount() + (String) valueHolder.getData());
                }
            } catch (Exception e) {
                AppUtils.showBottomToast(this, "请重新进入该界面刷新Wi-Fi名");
                e.printStackTrace();
            }
        }
    }

    private void checkWifiState() {
        try {
            // Both conditions must hold; connected Wi-Fi with no usable network counts as
            // disconnected and brings up the popup.
            if (AppUtils.isWifiConnected(this) && AppUtils.isNetworkAvailable(this)) {
                updateWifiState(true);
            } else {
                updateWifiState(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after the check even when it threw, so event-driven re-checks are always enabled
        // once a resume check has run.
        isResume = true;
    }

    private void addPasswordWatcher() {
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear icon for an empty field and shows it for any content;
                // `INVISIBLE` keeps its space in the layout.
                if (s.toString().length() == 0) {
                    ivClearCode.setVisibility(View.INVISIBLE);
                } else {
                    ivClearCode.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showGpsDialog() {
        // Confirming and cancelling both try to open the location settings screen; either way a
        // failure to start it falls back to a toast.
        DialogHelper.showGps(SelectWiFiActivity.this, "“" + getResources().getString(R.string.app_name) + "”请求打开GPS", "确认", new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("请打开GPS");
                    e.printStackTrace();
                }
            }
        }, new DialogHelper.CancelListener() {
            @Override
            public void onCancel() {
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("请打开GPS");
                    e.printStackTrace();
                }
            }
        });
    }

    private void showToast(String tip) {
        AppUtils.showBottomToast(this, tip);
    }

    private void updateWifiState(boolean connected) {
        try {
            if (connected) {
                // Android reports "<unknown ssid>" when the SSID cannot be read, and that value is
                // shown as an empty name; the SSID is fetched twice, once for the test and once
                // for display.
                showSsid(AppUtils.getWifiSsid(this).equals("<unknown ssid>") ? "" : AppUtils.getWifiSsid(this));
            } else {
                new XPopup.Builder(this)
                        .hasShadowBg(true).dismissOnBackPressed(true).dismissOnTouchOutside(true)
                        .isDarkTheme(ThemeUtils.isNightMode(this))
                        .enableDrag(false)
                        .asCustom(new ConfirmHasTitlePopup(this, "WiFi未连接", "您的手机还没有连接WiFi，需连接后才能添加智能电动床，是否去连接？", "去连接", "取消",
                                new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                                    @Override
                                    public void onButtonClick(View view) {
                                        // Only the confirm button opens Wi-Fi settings; any other
                                        // click just lets the popup close.
                                        if (view.getId() == R.id.tvConfirm) {
                                            try {
                                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                showToast("暂不支持自动跳转，请前往设置见面更换WiFi");
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showSsid(final String ssid) {
        try {
            LogUtils.logDebug("==selectWifi==" + ssid);
            // Posts the text update to the UI thread when called from elsewhere, and runs it
            // immediately when already on it.
            runOnUiThread(() -> {
                tvName.setText(ssid);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
