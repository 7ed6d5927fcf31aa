/*
 * Scans QR codes and, when the result is sent rather than returned, drives the share-code flow to
 * the end. Replies arrive by event code. Code 158 is the share-code verdict and, on success, sets
 * isAuth and refreshes the account. Code 110 is the account reply, which is unpacked into
 * SharedPrefs as the selected bed only after that success. Code 163 reports that the text was not
 * accepted. The scanner view follows the activity's resume and pause, and camera permission is
 * requested on create if it is missing.
 */
package com.melderel.zalteno_dongle.activity.v2.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.SharedPrefs;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.BaseScanActivity;
import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;
import com.mylhyl.zxing.scanner.ScannerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * QR scanner: the camera view hands each result to BaseScanActivity, which returns it to the
 * caller or checks it as a share code. A share code joins the bed: as on the typed-code page, the
 * account's bed is then fetched, stored as the selected bed, and the naming page opens.
 */
@ContentView(R.layout.activity_capture)
public class CaptureActivity extends BaseScanActivity {
    /**
     * Keys for the options that start puts into the intent. onCreate reads the three boolean ones
     * into scannerView.
     */
    public static final String EXTRA_LASER_MODE = "laser_mode";
    public static final String EXTRA_SCAN_MODE = "scan_mode";
    public static final String EXTRA_SHOW_THUMBNAIL = "show_thumbnail";
    public static final String EXTRA_FULL_SCREEN = "full_screen";
    public static final String EXTRA_HIDE_LASER_FRAME = "hide_laser_frame";
    /**
     * Request code of the camera permission prompt in onCreate.
     */
    public static final int REQUEST_CAMERA = 1006;

    @ViewInject(R.id.scanner_view)
    public ScannerView scannerView;

    /** Set once the server took the scanned share code; only then is the bed info (110) taken. */
    public boolean isAuth = false;

    /**
     * With isBackResult the text goes back to the caller (request code REQUEST_SCAN) instead of
     * being sent.
     */
    public static void start(Activity activity, boolean isBackResult, int laserMode, int scanMode,
                             boolean showThumbnail, boolean fullScreen, boolean hideLaserFrame) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra(RETURN_RESULT_EXTRA, isBackResult);
        intent.putExtra(EXTRA_LASER_MODE, laserMode);
        intent.putExtra(EXTRA_SCAN_MODE, scanMode);
        intent.putExtra(EXTRA_SHOW_THUMBNAIL, showThumbnail);
        intent.putExtra(EXTRA_FULL_SCREEN, fullScreen);
        intent.putExtra(EXTRA_HIDE_LASER_FRAME, hideLaserFrame);
        activity.startActivityForResult(intent, REQUEST_SCAN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Each option defaults to false when the caller did not set it, for example when the
        // activity is opened without start.
        scannerView.isShowResThumbnail(intent.getBooleanExtra(EXTRA_SHOW_THUMBNAIL, false));
        scannerView.isScanFullScreen(intent.getBooleanExtra(EXTRA_FULL_SCREEN, false));
        scannerView.isHideLaserFrame(intent.getBooleanExtra(EXTRA_HIDE_LASER_FRAME, false));
        // This activity is passed as the completion listener, so each scan result reaches the
        // handler it inherits from BaseScanActivity.
        scannerView.setOnScannerCompletionListener(this);

        // The prompt appears only if the permission is not yet granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Event(R.id.tv_input_code)
    private void onInputCodeClick(View view) {
        // Opens the typed-code page and closes this one, so back from that page does not return to
        // the scanner.
        ActivityNavigator.openAuthorizationInputAndFinish(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        try {
            switch (valueHolder.getCode()) {
                case 158:
                    // A count of 0 marks success. Any other count carries an error text in data,
                    // which is shown as a toast.
                    if (valueHolder.getCount() == 0) {
                        AppUtils.showToast(this, getResources().getString(R.string.http_auth_success));
                        // Set before the account request goes out, because the 110 reply is
                        // dropped while isAuth is false.
                        isAuth = true;
                        SleepRequests.refreshUserAccount(this, (String) SharedPrefs.get(this, "loginname", ""));
                    } else {
                        AppUtils.showToast(this, (String) valueHolder.getData());
                    }
                    break;
                case 110:
                    // A 110 reply that arrives while isAuth is false, or with a nonzero count, is
                    // ignored.
                    if (isAuth && valueHolder.getCount() == 0) {
                        JSONObject reply = new JSONObject((String) valueHolder.getData());
                        AppBedInfo bed = JsonUtils.fromJson(reply.getString("bed_info"), AppBedInfo.class);
                        JSONObject bedType = reply.getJSONObject("bed_type");
                        SharedPrefs.put(this, "hardversion", bed.getHardwareVersion());
                        SharedPrefs.put(this, "softversion", bed.getSoftwareVersion());
                        SharedPrefs.put(this, "deviceip", bed.getIpAddress());
                        SharedPrefs.put(this, "deviceid", bed.getDeviceId());
                        SharedPrefs.put(this, "devicename", bed.getCustomName());
                        SharedPrefs.put(this, "select_flag", true);
                        SharedPrefs.put(this, "bedtype", bedType.getString("bed_type"));
                        SharedPrefs.put(this, "bedtypeid", bedType.getInt("id"));
                        // Bed types carry timing under one of two key sets, chosen by whether
                        // "time" exists. For example, {time:30, speed:5} and {lift_time:30,
                        // up_speed:5} both store time 30 and speed 5.
                        SharedPrefs.put(this, "time", bedType.has("time") ? bedType.getInt("time") : bedType.getInt("lift_time"));
                        SharedPrefs.put(this, "speed", bedType.has("time") ? bedType.getInt("speed") : bedType.getInt("up_speed"));
                        // The raw JSON of both parts is stored alongside the unpacked fields.
                        SharedPrefs.put(this, "select_bed_info", reply.getString("bed_info"));
                        SharedPrefs.put(this, "select_bed_type", reply.getString("bed_type"));
                        // The whole reply goes to the naming page as text. The scanner then
                        // finishes, so back from that page skips it.
                        ActivityNavigator.openSetBedName(this, 0, reply.toString());
                        finish();
                    }
                    break;
                case 163:
                    // the scanned text is no share code
                    AppUtils.showBottomToast(this, "请确认您的序列号");
                    break;
            }
        } catch (Exception e) {
            // A missing key or a failed cast anywhere above lands here and is only printed. The
            // user stays on the scanner without a message, and any prefs already written stay
            // written.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // isResumed is inherited and is set only after both the scanner view and the superclass
        // have resumed; onPause clears it last in the same way.
        scannerView.onResume();
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        scannerView.onPause();
        super.onPause();
        isResumed = false;
    }
}
