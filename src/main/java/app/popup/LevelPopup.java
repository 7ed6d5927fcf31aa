/*
 * Shows a bottom popup of five level rows numbered 0 to 4, with a marker on the row matching the
 * current level. Tapping a row reports its number through onSelect and closes the popup, and the
 * dismiss listener restores the activity's alpha that showLevel lowered to 0.7. Every call
 * inflates a new view and window and overwrites the static fields; a window from an earlier call
 * is not dismissed here, so dismissLevel only reaches the most recent one.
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

public class LevelPopup {

    public static View levelView;
    public static PopupWindow levelWindow;

    public static void showLevel(Activity activity, int currentView, int nLevel, PopupCallback callback) {
        levelView = LayoutInflater.from(activity).inflate(R.layout.pop_level, null);
        // Wraps its content in both directions, unlike the full-width audio and tip popups; the
        // final true makes it focusable.
        levelWindow = new PopupWindow(levelView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        levelWindow.setTouchable(true);
        levelWindow.setAnimationStyle(R.style.popup_animation);
        levelWindow.setBackgroundDrawable(new ColorDrawable());
        levelWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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

        RelativeLayout rlClose = levelView.findViewById(R.id.rl_close);
        RelativeLayout rlLow = levelView.findViewById(R.id.rl_low);
        RelativeLayout rlMid = levelView.findViewById(R.id.rl_mid);
        RelativeLayout rlHigh = levelView.findViewById(R.id.rl_high);
        RelativeLayout rlVeryHigh = levelView.findViewById(R.id.rl_very_high);
        ImageView ivLevel0 = levelView.findViewById(R.id.iv_level_0);
        ImageView ivLevel1 = levelView.findViewById(R.id.iv_level_1);
        ImageView ivLevel2 = levelView.findViewById(R.id.iv_level_2);
        ImageView ivLevel3 = levelView.findViewById(R.id.iv_level_3);
        ImageView ivLevel4 = levelView.findViewById(R.id.iv_level_4);
        // Every row gets the same background, so the current level is shown only by the marker
        // icons below.
        rlClose.setBackground(activity.getResources().getDrawable(R.drawable.bg_anti_level));
        rlLow.setBackground(activity.getResources().getDrawable(R.drawable.bg_anti_level));
        rlMid.setBackground(activity.getResources().getDrawable(R.drawable.bg_anti_level));
        rlHigh.setBackground(activity.getResources().getDrawable(R.drawable.bg_anti_level));
        rlVeryHigh.setBackground(activity.getResources().getDrawable(R.drawable.bg_anti_level));
        try {
            // Exactly one marker is made visible for values 0 to 4, e.g. nLevel 2 shows only
            // iv_level_2; any other value hides all five. INVISIBLE rather than GONE keeps each
            // icon's space so the rows don't shift.
            switch (nLevel) {
                case 0:
                    ivLevel0.setVisibility(View.VISIBLE);
                    ivLevel1.setVisibility(View.INVISIBLE);
                    ivLevel2.setVisibility(View.INVISIBLE);
                    ivLevel3.setVisibility(View.INVISIBLE);
                    ivLevel4.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    ivLevel0.setVisibility(View.INVISIBLE);
                    ivLevel1.setVisibility(View.VISIBLE);
                    ivLevel2.setVisibility(View.INVISIBLE);
                    ivLevel3.setVisibility(View.INVISIBLE);
                    ivLevel4.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    ivLevel0.setVisibility(View.INVISIBLE);
                    ivLevel1.setVisibility(View.INVISIBLE);
                    ivLevel2.setVisibility(View.VISIBLE);
                    ivLevel3.setVisibility(View.INVISIBLE);
                    ivLevel4.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    ivLevel0.setVisibility(View.INVISIBLE);
                    ivLevel1.setVisibility(View.INVISIBLE);
                    ivLevel2.setVisibility(View.INVISIBLE);
                    ivLevel3.setVisibility(View.VISIBLE);
                    ivLevel4.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    ivLevel0.setVisibility(View.INVISIBLE);
                    ivLevel1.setVisibility(View.INVISIBLE);
                    ivLevel2.setVisibility(View.INVISIBLE);
                    ivLevel3.setVisibility(View.INVISIBLE);
                    ivLevel4.setVisibility(View.VISIBLE);
                    break;
                default:
                    ivLevel0.setVisibility(View.INVISIBLE);
                    ivLevel1.setVisibility(View.INVISIBLE);
                    ivLevel2.setVisibility(View.INVISIBLE);
                    ivLevel3.setVisibility(View.INVISIBLE);
                    ivLevel4.setVisibility(View.INVISIBLE);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Rows report 0 (close) through 4 (very high), the same numbering the switch uses for
        // nLevel, so a value received here can be passed back as nLevel on the next call.
        rlClose.setOnClickListener(view -> {
            callback.onSelect(0);
            dismissLevel();
        });

        rlLow.setOnClickListener(view -> {
            callback.onSelect(1);
            dismissLevel();
        });

        rlMid.setOnClickListener(view -> {
            callback.onSelect(2);
            dismissLevel();
        });

        rlHigh.setOnClickListener(view -> {
            callback.onSelect(3);
            dismissLevel();
        });

        rlVeryHigh.setOnClickListener(view -> {
            callback.onSelect(4);
            dismissLevel();
        });

        try {
            WindowManager.LayoutParams windowLayoutParams = activity.getWindow().getAttributes();
            // Dims the activity behind the popup; this is undone only by the dismiss listener, so
            // the window must be dismissed for full alpha to return.
            windowLayoutParams.alpha = 0.7f;
            activity.getWindow().setAttributes(windowLayoutParams);
            levelWindow.setFocusable(true);
            levelWindow.showAtLocation(activity.<View>findViewById(currentView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called from each row's click handler after onSelect; the null check makes a second call
     * harmless.
     */
    public static void dismissLevel() {
        try {
            if (levelWindow != null) {
                levelWindow.dismiss();
                // levelView is left set; only the window reference is cleared.
                levelWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
