/*
 * Shows a centered dialog of six radio options for a shutdown timer and reports the choice as a
 * mode index plus a time in minutes through TimerSelectListener. Modes 0 to 4 carry fixed times of
 * 0, 15, 30, 45 and 60 minutes, reported right after the dialog closes. Mode 5 closes the dialog
 * and opens a ConfirmTimerCenterPop seeded with defaultMinutes, forwarding the picked time only
 * from its confirm button. updateSelection keeps each button's checked state and marker icon in
 * step with selectedMode, which the constructor seeds and every tap overwrites.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;

/**
 * Description:定时关闭弹窗
 */
public class TimedShutdownPopup extends CenterPopupView {
    /**
     * Looked up in onCreate() but otherwise unused. Selection is driven by calling setChecked on
     * each button directly.
     */
    public RadioGroup timeGroup;
    /**
     * The buttons hold modes 0 to 5 in order: option1Button is mode 0 and option6Button is mode 5.
     */
    public RadioButton option1Button, option2Button, option3Button, option4Button, option5Button, option6Button;
    /**
     * Used to load the marker drawable and to build the follow-up confirm popup.
     */
    public Context context;
    public TimerSelectListener listener;
    /**
     * Option index from 0 to 5. Any other value makes updateSelection leave all buttons as they
     * are.
     */
    public int selectedMode;
    /**
     * Passed to the custom-time popup as its starting value. The fixed options ignore it.
     */
    public int defaultMinutes;


    public TimedShutdownPopup(Context context, int selectedMode, int defaultMinutes, TimerSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.selectedMode = selectedMode;
        this.defaultMinutes = defaultMinutes;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_timed_shutdown;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timeGroup = findViewById(R.id.radioGroup);
        option1Button = findViewById(R.id.radioButton1);
        option2Button = findViewById(R.id.radioButton2);
        option3Button = findViewById(R.id.radioButton3);
        option4Button = findViewById(R.id.radioButton4);
        option5Button = findViewById(R.id.radioButton5);
        option6Button = findViewById(R.id.radioButton6);

        // Must run after all six buttons are bound, because updateSelection touches each of them.
        // For example, a selectedMode of 2 opens with option3Button checked and marked.
        updateSelection(selectedMode);

        option6Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is set before the confirm popup opens, so it stays 5 whether or not
                // that popup is confirmed.
                selectedMode = 5; // 自定义选项代表独特的 selectedMode 值
                updateSelection(selectedMode);
                // dismiss() runs before the confirm popup is built and shown.
                dismiss();
                // The callback receives the view that closed the confirm popup. Only tvConfirm
                // forwards a time, so closing it any other way reports nothing to the listener.
                new XPopup.Builder(context).asCustom(new ConfirmTimerCenterPop(context, defaultMinutes, "确定", "取消", new ConfirmTimerCenterPop.TimerCenterCallback() {
                    @Override
                    public void onTimeSelected(View view, int time) {
                        if (view.getId() == R.id.tvConfirm){
                            // selectedMode here is this popup's field, read when the confirm
                            // button is tapped.
                            listener.onTimeSelected(selectedMode, time);
                        }
                    }
                })).show();
            }
        });

        // Each fixed option sets its mode, redraws the marks, dismisses the dialog, then reports
        // its time. This one reports mode 0 with 0 minutes.
        option1Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMode = 0;
                updateSelection(selectedMode);
                dismiss();
                listener.onTimeSelected(selectedMode, 0);
            }
        });

        option2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMode = 1;
                updateSelection(selectedMode);
                dismiss();
                // Mode and minutes are separate values. Mode 1 means 15 minutes, so a listener
                // must read the time argument and not the mode.
                listener.onTimeSelected(selectedMode, 15);
            }
        });

        option3Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMode = 2;
                updateSelection(selectedMode);
                dismiss();
                listener.onTimeSelected(selectedMode, 30);
            }
        });

        option4Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMode = 3;
                updateSelection(selectedMode);
                dismiss();
                listener.onTimeSelected(selectedMode, 45);
            }
        });

        option5Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMode = 4;
                updateSelection(selectedMode);
                dismiss();
                // The last fixed option: mode 4 is reported with 60 minutes.
                listener.onTimeSelected(selectedMode, 60);
            }
        });
    }

    /**
     * The parameter shadows the field, so callers pass the value explicitly. Each case checks
     * exactly one button and clears the other five. It gives only that button the marker as its
     * right-hand drawable and removes drawables from the rest, so no earlier mark remains.
     */
    private void updateSelection(int selectedMode) {
        switch (selectedMode) {
            case 0:
                option1Button.setChecked(true);
                option2Button.setChecked(false);
                option3Button.setChecked(false);
                option4Button.setChecked(false);
                option5Button.setChecked(false);
                option6Button.setChecked(false);

                // The marker drawable is fetched from resources anew each time a case runs.
                option1Button.setCompoundDrawablesWithIntrinsicBounds(null,null, context.getResources().getDrawable(R.mipmap.icon_level_select), null);
                option2Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null, null);
                option3Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option4Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option5Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option6Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case 1:
                option1Button.setChecked(false);
                option2Button.setChecked(true);
                option3Button.setChecked(false);
                option4Button.setChecked(false);
                option5Button.setChecked(false);
                option6Button.setChecked(false);
                option1Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option2Button.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.mipmap.icon_level_select), null);
                option3Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option4Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option5Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option6Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case 2:
                option1Button.setChecked(false);
                option2Button.setChecked(false);
                option3Button.setChecked(true);
                option4Button.setChecked(false);
                option5Button.setChecked(false);
                option6Button.setChecked(false);
                option1Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option2Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option3Button.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.mipmap.icon_level_select), null);
                option4Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option5Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option6Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);                break;
            case 3:
                option1Button.setChecked(false);
                option2Button.setChecked(false);
                option3Button.setChecked(false);
                option4Button.setChecked(true);
                option5Button.setChecked(false);
                option6Button.setChecked(false);
                option1Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option2Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option3Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option4Button.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.mipmap.icon_level_select), null);
                option5Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option6Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);                  break;
            case 4:
                option1Button.setChecked(false);
                option2Button.setChecked(false);
                option3Button.setChecked(false);
                option4Button.setChecked(false);
                option5Button.setChecked(true);
                option6Button.setChecked(false);
                option1Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option2Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option3Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option4Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option5Button.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.mipmap.icon_level_select), null);
                option6Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);                  break;
              // This case checks option6Button before clearing the others. The final state is the
              // same as if it were done in the other cases' order.
              case 5:
                option6Button.setChecked(true);
                option1Button.setChecked(false);
                option2Button.setChecked(false);
                option3Button.setChecked(false);
                option4Button.setChecked(false);
                option5Button.setChecked(false);

                option1Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option2Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option3Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option4Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option5Button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                option6Button.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.mipmap.icon_level_select), null);                  break;
        }
    }

    /**
     * This override and onDismiss() only call the base class and add no behaviour.
     */
    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    /**
     * selectedMode is the option index from 0 to 5. time is 0, 15, 30, 45 or 60 minutes for the
     * fixed options, or the value picked in the confirm popup for mode 5.
     */
    public interface TimerSelectListener {
        void onTimeSelected(int selectedMode, int time);
    }
}
