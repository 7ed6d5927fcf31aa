/*
 * Shows a full-width tip popup at the bottom of the screen, anchored to a view passed by the
 * caller. Tapping the vEmpty area calls dismissSnoreTip, and the dismiss listener restores the
 * alpha that showSnoreTip lowered to 0.7. Every call inflates a new view and window into the
 * static fields, so dismissSnoreTip reaches only the latest one.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melderel.zalteno_dongle.R;

public class SnoreTipPopup {

    public static View snoreTipView;
    public static PopupWindow snoreTipWindow;

    public static void showSnoreTip(Activity activity, View currentView){

        snoreTipView = LayoutInflater.from(activity).inflate(R.layout.pop_snore_tip, null);
        snoreTipWindow = new PopupWindow(snoreTipView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        snoreTipWindow.setTouchable(true);
        snoreTipWindow.setAnimationStyle(R.style.popup_animation);
        snoreTipWindow.setBackgroundDrawable(new ColorDrawable());
        snoreTipWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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

        // vEmpty is the tappable area that closes the tip; the popup has no separate button.
        snoreTipView.findViewById(R.id.vEmpty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSnoreTip();
            }
        });

        try {
            WindowManager.LayoutParams windowLayoutParams = activity.getWindow().getAttributes();
            windowLayoutParams.alpha = 0.7f;
            activity.getWindow().setAttributes(windowLayoutParams);
            snoreTipWindow.setFocusable(true);
            // The anchor is the caller's view itself and serves only to place the popup at the
            // bottom centre of its window.
            snoreTipWindow.showAtLocation(currentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void dismissSnoreTip(){
        try {
            if (snoreTipWindow != null) {
                snoreTipWindow.dismiss();
                // Cleared after dismiss so a second call does nothing; snoreTipView stays set.
                snoreTipWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
