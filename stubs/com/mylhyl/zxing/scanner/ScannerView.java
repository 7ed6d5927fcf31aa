// Stand-in for zxingscanner's com.mylhyl.zxing.scanner.ScannerView: a camera preview that decodes QR codes with zxing core.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.mylhyl.zxing.scanner.decode.QRDecode;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class ScannerView extends FrameLayout implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private final FrameView frameView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnScannerCompletionListener listener;
    private boolean showResThumbnail;
    private boolean scanFullScreen;
    private Camera camera;
    private boolean surfaceReady;
    private boolean resumed;
    private HandlerThread decodeThread;
    private Handler decodeHandler;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frameView = new FrameView(context);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /** Hands a small picture of the scanned area to the listener with the result. */
    public void isShowResThumbnail(boolean show) {
        showResThumbnail = show;
    }

    /** Decodes the whole preview instead of the centre frame. */
    public void isScanFullScreen(boolean fullScreen) {
        scanFullScreen = fullScreen;
        frameView.invalidate();
    }

    public void isHideLaserFrame(boolean hide) {
        frameView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void onResume() {
        resumed = true;
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        startCamera();
    }

    public void onPause() {
        resumed = false;
        stopCamera();
        if (decodeThread != null) {
            decodeThread.quitSafely();
            decodeThread = null;
        }
    }

    private void startCamera() {
        if (!resumed || !surfaceReady || camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            requestFrame();
        } catch (IOException | RuntimeException e) {
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null) {
            camera.setOneShotPreviewCallback((data, cam) -> {
                Camera.Size size = cam.getParameters().getPreviewSize();
                if (decodeHandler != null) {
                    decodeHandler.post(() -> decodeFrame(data, size.width, size.height));
                }
            });
        }
    }

    private void decodeFrame(byte[] data, int width, int height) {
        Rect area = scanFullScreen ? new Rect(0, 0, width, height) : centreSquare(width, height);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                area.left, area.top, area.width(), area.height(), false);
        Result result = QRDecode.decode(source);
        mainHandler.post(() -> {
            if (!resumed) {
                return;
            }
            if (result == null) {
                requestFrame();
                return;
            }
            Bitmap thumbnail = null;
            if (showResThumbnail) {
                thumbnail = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                        source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            }
            if (listener != null) {
                listener.onScannerCompletion(result, ResultParser.parseResult(result), thumbnail);
            }
        });
    }

    private static Rect centreSquare(int width, int height) {
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCamera();
    }

    /** Dims the preview outside the scan frame and draws the frame's corners. */
    private class FrameView extends View {
        private final Paint mask = new Paint();
        private final Paint corner = new Paint();

        FrameView(Context context) {
            super(context);
            mask.setColor(0x60000000);
            corner.setColor(Color.GREEN);
            corner.setStrokeWidth(6f);
        }

        /**
         * Only the mask and four green corners are drawn, with no animated laser line as in the
         * zxingscanner view.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (scanFullScreen) {
                return;
            }
            Rect f = centreSquare(getWidth(), getHeight());
            canvas.drawRect(0, 0, getWidth(), f.top, mask);
            canvas.drawRect(0, f.bottom, getWidth(), getHeight(), mask);
            canvas.drawRect(0, f.top, f.left, f.bottom, mask);
            canvas.drawRect(f.right, f.top, getWidth(), f.bottom, mask);
            float len = f.width() / 8f;
            canvas.drawLine(f.left, f.top, f.left + len, f.top, corner);
            canvas.drawLine(f.left, f.top, f.left, f.top + len, corner);
            canvas.drawLine(f.right, f.top, f.right - len, f.top, corner);
            canvas.drawLine(f.right, f.top, f.right, f.top + len, corner);
            canvas.drawLine(f.left, f.bottom, f.left + len, f.bottom, corner);
            canvas.drawLine(f.left, f.bottom, f.left, f.bottom - len, corner);
            canvas.drawLine(f.right, f.bottom, f.right - len, f.bottom, corner);
            canvas.drawLine(f.right, f.bottom, f.right, f.bottom - len, corner);
        }
    }
}
