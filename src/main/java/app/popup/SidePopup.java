/*
 * Shows a bottom popup with two side choices numbered 1 and 2 and a marker on the current one.
 * Tapping a choice reports its number through onSelect and closes the popup. Unlike the other
 * popups, its dismiss listener also clears the static view and window, so state is reset however
 * the popup closes. The activity is dimmed to 0.7 alpha after the window is shown, and the dismiss
 * listener restores it to 1.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melderel.zalteno_dongle.R;

public class SidePopup {

    public static View sideView;
    public static PopupWindow sideWindow;

    public static void showSide(Activity activity, int currentView, int nSide, PopupCallback callback) {
        sideView = LayoutInflater.from(activity).inflate(R.layout.pop_side, null);
        sideWindow = new PopupWindow(sideView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sideWindow.setTouchable(true);
        sideWindow.setAnimationStyle(R.style.popup_animation);
        sideWindow.setBackgroundDrawable(new ColorDrawable());
        sideWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    WindowManager.LayoutParams windowLayoutParams = activity.getWindow().getAttributes();
                    windowLayoutParams.alpha = 1f;
                    activity.getWindow().setAttributes(windowLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing here covers dismissals that don't go through dismissSide, so a stale
                // window is not kept in the fields.
                sideView = null;
                sideWindow = null;
            }
        });

        RelativeLayout rlSide0 = sideView.findViewById(R.id.rl0);
        RelativeLayout rlSide1 = sideView.findViewById(R.id.rl1);
        ImageView ivSide0 = sideView.findViewById(R.id.ivSide0);
        ImageView ivSide1 = sideView.findViewById(R.id.ivSide1);

        try {
            // Numbering starts at 1: nSide 1 marks ivSide0, 2 marks ivSide1, and 0 or any other
            // value marks neither.
            switch (nSide) {
                case 1:
                    ivSide0.setVisibility(View.VISIBLE);
                    ivSide1.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    ivSide0.setVisibility(View.INVISIBLE);
                    ivSide1.setVisibility(View.VISIBLE);
                    break;
                default:
                    ivSide0.setVisibility(View.INVISIBLE);
                    ivSide1.setVisibility(View.INVISIBLE);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // rl0 reports 1 and rl1 reports 2, matching the nSide values, so the result can be fed
        // straight back into the next call.
        rlSide0.setOnClickListener(view -> {
            callback.onSelect(1);
            dismissSide();
        });

        rlSide1.setOnClickListener(view -> {
            callback.onSelect(2);
            dismissSide();
        });

        try {
            sideWindow.setFocusable(true);
            sideWindow.showAtLocation(activity.<View>findViewById(currentView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Dims after showAtLocation; if showing throws, this step is skipped and the activity
            // keeps its alpha.
            WindowManager.LayoutParams windowLayoutParams = activity.getWindow().getAttributes();
            windowLayoutParams.alpha = 0.7f;
            activity.getWindow().setAttributes(windowLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissSide() {
        try {
            if (sideWindow != null) {
                sideWindow.dismiss();
                sideWindow = null;
            }
            // Cleared even when the window was already null, leaving both fields empty after any
            // call.
            sideView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
