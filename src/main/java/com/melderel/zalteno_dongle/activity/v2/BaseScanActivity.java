/*
 * Base for scanning screens that turns a decoded QR code into a share answer. A caller can pass
 * image bytes to decode directly, and can set RETURN_RESULT_EXTRA to get the raw text back as the
 * activity result. Otherwise a text result passes through beforeDecode and then
 * handleDecodedResult, either at once or after one second when isResumed is false.
 * handleDecodedResult requires a six-digit code before storing it and sending it as the logged-in
 * user's share answer. EventBus messages arrive only between onResume and onPause, and taps
 * outside a focused text field hide the keyboard.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.decode.QRDecode;
import app.badge.ActivityStatusBar;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import com.google.zxing.Result;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.ParsedResult;

import com.google.zxing.client.result.ParsedResultType;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.BaseToSmallScreen;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.x;

import org.greenrobot.eventbus.ThreadMode;

public class BaseScanActivity extends BaseToSmallScreen implements OnScannerCompletionListener {
    public static final int REQUEST_SCAN = 188;

    public static final String RETURN_RESULT_EXTRA = "return_scanner_result";

    public Toolbar toolbar;

    /**
     * Read by onScannerCompletion to choose between immediate and delayed handling; nothing in
     * this class sets it, so it stays false unless a subclass changes it.
     */
    public boolean isResumed = false;

    public ProgressDialog progressDialog;

    /**
     * Set from RETURN_RESULT_EXTRA, and false when that key is absent; when true the decoded text
     * is returned to the caller instead of being bound.
     */
    public boolean returnResult;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            x.view().inject(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        onScreenConfigChanged();

        try {
            ((Toolbar) findViewById(R.id.toolbar)).setTitle("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityStatusBar.setup(this, 0, findViewById(R.id.ll_out));


        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            returnResult = extras.getBoolean(RETURN_RESULT_EXTRA);
        }

        // decode an image handed over as bytes
        if (extras != null) {
            byte[] imageBytes = extras.getByteArray("bytes");
            if (imageBytes != null && imageBytes.length > 0) {
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                if (imageBitmap != null) {
                    // Touches are blocked once a decodable image is found, before decoding starts;
                    // the decoder reports back through onScannerCompletion.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    beforeDecode();
                    QRDecode.decodeQR(imageBitmap, this);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen, and the event is still passed on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        onScreenConfigChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering on pause limits requestData to the foreground, and pairing it with
            // onResume keeps registration from happening twice.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void afterScanHandled() { }


    ////////////////////////////////EventBus handler/////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder value) { }


    private void onScreenConfigChanged() { }

    public void beforeDecode() { }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // The keyboard is hidden only when an EditText holds focus and the press lands outside
            // it; the event is dispatched either way.
            if (isTouchOutsideEditText(v, ev)) hideKeyboard(v.getWindowToken());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScannerCompletion(Result scanResult, ParsedResult parsedResult, Bitmap bitmap) {
        // A null result ends the screen with a toast; no result is set for the caller, even in
        // return mode.
        if (scanResult == null) {
            AppUtils.showBottomToast(this,"未发现二维码");
            finish();
        } else {
            if (returnResult) {
                returnScanResultAndFinish(scanResult);
                return;
            }

            Bundle resultBundle = new Bundle();
            ParsedResultType resultType = parsedResult.getType();
            LogUtils.logDebug("++++++BasicScannerActivity.ParsedResultType+" + resultType);

            // Only TEXT results get their text put in the bundle; other types continue with an
            // empty bundle and are rejected in handleDecodedResult.
            switch (resultType) {
                case TEXT:
                    resultBundle.putString("SCAN_RESULT",
                            ((TextParsedResult) parsedResult).getText());
                    break;
            }

            final Result ris = scanResult;
            final ParsedResultType prescsult = resultType;
            final Bundle passba = resultBundle;
            beforeDecode();
            if (isResumed) {
                handleDecodedResult(ris, prescsult, passba);
            } else {
                // When not resumed, handling waits 1000 ms before running.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleDecodedResult(ris, prescsult, passba);
                    }
                }, 1000);
            }
        }
    }

    public void handleDecodedResult(Result scanResult, ParsedResultType parsedType,
                             Bundle bundle) {
        LogUtils.logDebug("==+++++++++++++DeCodeActivity+" + parsedType);
        switch (parsedType) {
            case TEXT:
                // Event 164 is posted for every text result before bindScanResult checks the id,
                // so it also comes before a later 163.
                AppUtils.postEventMessage(164, 0, "");
                try {
                    bindScanResult(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                AppUtils.showBottomToast(this, "请确认您的序列号");
                break;
        }
        // Runs after either branch, including rejected types.
        afterScanHandled();
    }


    private void returnScanResultAndFinish(Result scanResult) {
        // The launching intent is reused as the result data, so the caller gets its own extras
        // back plus SCAN_RESULT.
        Intent returnResultData = getIntent();
        returnResultData.putExtra("SCAN_RESULT", scanResult.getText());
        setResult(RESULT_OK, returnResultData);
        finish();
    }


    /**
     * Compares the touch with the view's window bounds using strict inequalities. Example: an
     * EditText at (40, 200) sized 300 by 60 spans x 40..340 and y 200..260; a press at (100, 300)
     * is below it, so it counts as outside.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if(v != null && (v instanceof EditText)) {
            int[] viewCoords = new int[]{0, 0};
            v.getLocationInWindow(viewCoords);
            int left = viewCoords[0];
            int top = viewCoords[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > (float)left && event.getX() < (float)right
                    && event.getY() > (float)top && event.getY() < (float)bottom);
        } else {
            return false;
        }
    }

    private void hideKeyboard(IBinder token) {
        if(token != null) {
            try {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // a six-character scan id is stored and sent; anything else posts event 163
    private void bindScanResult(Bundle bundle) {
        try {
            String result = bundle.getString("SCAN_RESULT");
            // Digits only: "12345a" or "12345" fail and post 163, while "123456" is stored as
            // scan_id and sent with the saved loginname.
            if (result != null && result.length() == 6 && AppUtils.isDigitsOnly(result)) {
                SharedPrefs.put(this, "scan_id", result);
                SleepRequests.answerShareRequest(this, (String)SharedPrefs
                        .get(this, "loginname", ""), result);
            } else {
                EventBus.getDefault().post(
                        new ValueHolder(163, 0, ""));
            }
        } catch (Exception e) {
            // Any exception, including one from a null bundle, is reported the same way as an
            // invalid id.
            EventBus.getDefault().post(
                    new ValueHolder(163, 0, ""));
        }
    }
}
