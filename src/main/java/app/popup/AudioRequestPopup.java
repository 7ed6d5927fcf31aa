/*
 * Shows a bottom popup asking for storage and audio permissions, hiding the row for each flag that
 * is already true and skipping the popup when both are true. One static view and window pair is
 * kept: a call made while the popup is showing only refreshes row visibility, while any other call
 * inflates a new one. Both request buttons call onConfirm and then dismiss; the cancel icon only
 * dismisses. The activity window is dimmed to 0.7 alpha when shown and restored to 1 by the
 * dismiss listener.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melderel.zalteno_dongle.R;

public class AudioRequestPopup {

    /**
     * Kept after dismissal and read by updateAudioRequestViews, so it must be set before that
     * method runs.
     */
    public static View audioView;
    /**
     * Set to null by dismissAudioRequest; a non-null showing window is what makes the next call
     * update in place.
     */
    public static PopupWindow audioWindow;

    public static void showAudioRequest(Activity activity, int currentView, boolean IsStorage, boolean IsAudio, PopupCallback callback) {

        // With both flags true the callback fires and any open popup is closed; nothing is shown.
        if (IsStorage && IsAudio) {
            callback.onConfirm();
            dismissAudioRequest();
            return;
        }

        try {
            // On this path the buttons keep the activity and callback bound by the call that
            // created the popup; the ones passed now are not used.
            if ((audioWindow != null && audioWindow.isShowing())) {
                updateAudioRequestViews(IsStorage, IsAudio);
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        audioView = LayoutInflater.from(activity).inflate(R.layout.pop_audio_request, null);
        audioWindow = new PopupWindow(audioView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        audioWindow.setTouchable(true);
        audioWindow.setBackgroundDrawable(new ColorDrawable());
        audioWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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

        // Placed after audioView is assigned, because the update looks up its rows in that view.
        updateAudioRequestViews(IsStorage, IsAudio);

        Button btRequest = audioView.findViewById(R.id.btRequest);
        Button btRequest2 = audioView.findViewById(R.id.btRequest2);
        ImageView ivCancel = audioView.findViewById(R.id.ivCancel);

        btRequest.setOnClickListener(view -> {
            callback.onConfirm();
            dismissAudioRequest();
        });
        btRequest2.setOnClickListener(view -> {
            callback.onConfirm();
            dismissAudioRequest();
        });

        ivCancel.setOnClickListener(view -> {
            dismissAudioRequest();
        });


        try {
            WindowManager.LayoutParams windowLayoutParams = activity.getWindow().getAttributes();
            windowLayoutParams.alpha = 0.7f;
            activity.getWindow().setAttributes(windowLayoutParams);
            audioWindow.setFocusable(true);
            // The view found by currentView serves only as the anchor; the popup sits at the
            // bottom centre of the window.
            audioWindow.showAtLocation(activity.<View>findViewById(currentView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A true flag hides its row and a false one shows it, e.g. IsStorage true and IsAudio false
     * leave only clAudio visible. If audioView is still null the lookup throws, which the catch
     * absorbs.
     */
    public static void updateAudioRequestViews(boolean IsStorage, boolean IsAudio) {
        try {
            ConstraintLayout clAudio = audioView.findViewById(R.id.clAudio);
            ConstraintLayout clStorage = audioView.findViewById(R.id.clStorage);
            if (IsAudio) {
                clAudio.setVisibility(View.GONE);
            } else {
                clAudio.setVisibility(View.VISIBLE);
            }
            if (IsStorage) {
                clStorage.setVisibility(View.GONE);
            } else {
                clStorage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissAudioRequest() {
        try {
            if (audioWindow != null) {
                // Dismissing fires the OnDismissListener, which restores the activity's alpha.
                audioWindow.dismiss();
                audioWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
