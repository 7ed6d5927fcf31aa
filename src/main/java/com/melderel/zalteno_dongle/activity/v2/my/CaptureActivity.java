package com.melderel.zalteno_dongle.activity.v2.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.BaseScanActivity;
import com.mylhyl.zxing.scanner.ScannerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * QR scanner: the camera view hands each result to BaseScanActivity, which returns it to the
 * caller or checks it as a share code.
 */
@ContentView(R.layout.activity_capture)
public class CaptureActivity extends BaseScanActivity {
    public static final String EXTRA_LASER_MODE = "laser_mode";
    public static final String EXTRA_SCAN_MODE = "scan_mode";
    public static final String EXTRA_SHOW_THUMBNAIL = "show_thumbnail";
    public static final String EXTRA_FULL_SCREEN = "full_screen";
    public static final String EXTRA_HIDE_LASER_FRAME = "hide_laser_frame";
    public static final int REQUEST_CAMERA = 1006;

    @ViewInject(R.id.scanner_view)
    public ScannerView scannerView;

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
        scannerView.isShowResThumbnail(intent.getBooleanExtra(EXTRA_SHOW_THUMBNAIL, false));
        scannerView.isScanFullScreen(intent.getBooleanExtra(EXTRA_FULL_SCREEN, false));
        scannerView.isHideLaserFrame(intent.getBooleanExtra(EXTRA_HIDE_LASER_FRAME, false));
        scannerView.setOnScannerCompletionListener(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onResume() {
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
