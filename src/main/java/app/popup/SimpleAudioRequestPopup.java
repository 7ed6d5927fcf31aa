/*
 * Shows the permission-request layout as a full-width bottom popup with a single request button
 * and a cancel icon. The request button calls onConfirm and then dismisses; cancel only dismisses.
 * The activity is dimmed to 0.7 alpha before showing, and the dismiss listener restores it to 1.
 * Every call inflates a new view and window into the static fields, and dismissSimpleAudioRequest
 * acts only on the window from the latest call.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melderel.zalteno_dongle.R;

public class SimpleAudioRequestPopup {

    /**
     * Left set after dismissal; only the window field is cleared.
     */
    public static View simpleAudioView;
    public static PopupWindow simpleAudioWindow;

    public static void showSimpleAudioRequest(Activity activity, int currentView, PopupCallback callback) {
        // Shares pop_audio_request with AudioRequestPopup, but leaves the storage and audio rows
        // at their layout defaults and leaves btRequest2 without a handler.
        simpleAudioView = LayoutInflater.from(activity).inflate(R.layout.pop_audio_request, null);
        simpleAudioWindow = new PopupWindow(simpleAudioView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        simpleAudioWindow.setTouchable(true);
        simpleAudioWindow.setBackgroundDrawable(new ColorDrawable());
        simpleAudioWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    WindowManager.LayoutParams windowLayoutParams = activity.getWindow().getAttributes();
                    windowLayoutParams.alpha = 1f;
                    activity.getWindow().setAttributes(windowLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button btRequest = simpleAudioView.findViewById(R.id.btRequest);
        ImageView ivCancel = simpleAudioView.findViewById(R.id.ivCancel);

        // onConfirm runs before the dismiss, so the callback sees the popup still on screen.
        btRequest.setOnClickListener(view -> {
            callback.onConfirm();
            dismissSimpleAudioRequest();
        });

        ivCancel.setOnClickListener(view -> {
            dismissSimpleAudioRequest();
        });


        // The anchor is found by currentView in the activity; if it can't be found, showAtLocation
        // throws and is caught, and the activity stays dimmed with no popup to undo it.
        try {
            WindowManager.LayoutParams windowLayoutParams = activity.getWindow().getAttributes();
            windowLayoutParams.alpha = 0.7f;
            activity.getWindow().setAttributes(windowLayoutParams);
            simpleAudioWindow.setFocusable(true);
            simpleAudioWindow.showAtLocation(activity.<View>findViewById(currentView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissSimpleAudioRequest() {
        try {
            // The null check makes repeated calls harmless; dismissing fires the listener that
            // restores alpha.
            if (simpleAudioWindow != null) {
                simpleAudioWindow.dismiss();
                simpleAudioWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
