/*
 * Shows a bottom sheet with an hour wheel and a minute wheel for picking a duration, starts from a
 * given total of minutes, and reports the picked total back in minutes. The constructor only
 * stores its arguments. onCreate runs after the popup base class inflates popup_timer_bottom, and
 * it finds the views, fills the wheels and wires the buttons. Confirm reports hours times 60 plus
 * minutes, and cancel reports 0.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.melderel.zalteno_dongle.R;

public class ConfirmTimerBottomPop extends BottomPopupView {
    public String confirmText = "确定";
    public String cancelText = "取消";
    public TextView cancelView;
    public TextView confirmView;
    public NumberPickerView hourPicker;
    public NumberPickerView minutePicker;
    /**
     * Starting duration in total minutes, read only by initPickers to set both wheels.
     */
    public int minutes = 0;
    public TimerBottomCallback listener;

    public interface TimerBottomCallback {
        void onTimeSelected(View view, int minutes);
    }

    public ConfirmTimerBottomPop(@NonNull Context context, int minutes, String confirmText, String cancelText, TimerBottomCallback listener) {
        super(context);
        this.listener = listener;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.minutes = minutes;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_timer_bottom;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cancelView = findViewById(R.id.tvCancel);
        cancelView.setText(cancelText);
        confirmView = findViewById(R.id.tvConfirm);
        confirmView.setText(confirmText);
        hourPicker = findViewById(R.id.pickerHour);
        minutePicker = findViewById(R.id.pickerMinute);
        initPickers();
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmTimerBottomPop.this.dismiss();
                // The popup closes even with no listener. A listener gets 0, and only the passed
                // view tells this apart from a confirmed 0:00.
                if (listener != null) listener.onTimeSelected(view, 0);
            }
        });
        confirmView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no listener, confirm neither closes the popup nor reads the wheels.
                if (listener != null) {
                    ConfirmTimerBottomPop.this.dismiss();
                    // Selected duration in total minutes
                    listener.onTimeSelected(view,  Integer.parseInt(hourPicker.getContentByCurrValue())*60 + Integer.parseInt(minutePicker.getContentByCurrValue()));
                }
            }
        });
    }

    private void initPickers() {
        hourPicker.setMinValue(0);
        // The hour wheel spans 0 to 9, while the minute wheel spans 0 to 59.
        hourPicker.setMaxValue(9);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        try{
            // Division binds before %, so 135 minutes gives 135 / 60 = 2 hours and 135 % 60 = 15
            // minutes, and 1500 minutes gives 25 % 24 = 1 hour.
            hourPicker.setValue(minutes / 60%24);
            minutePicker.setValue(minutes % 60);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
