/*
 * Shows a centered dialog with hour and minute wheels for picking a duration, seeds them from a
 * total of minutes, and reports the result in minutes to a TimerCenterCallback. The constructor
 * only keeps its arguments. onCreate is called by the popup base class once popup_timer_center is
 * inflated, and it finds the views, seeds the wheels and sets the click handlers. Confirm sends
 * hours × 60 + minutes, and cancel sends 0.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;

public class ConfirmTimerCenterPop extends CenterPopupView {
    public String confirmText = "确定";
    public String cancelText = "取消";
    public TextView cancelView;
    public TextView confirmView;
    public NumberPickerView hourPicker;
    public NumberPickerView minutePicker;
    /**
     * Initial total in minutes. It is read only in initPickers, so changing it after onCreate does
     * not move the wheels.
     */
    public int minutes = 0;
    public TimerCenterCallback listener;

    public interface TimerCenterCallback {
        void onTimeSelected(View view, int minutes);
    }

    public ConfirmTimerCenterPop(@NonNull Context context, int minutes, String confirmText, String cancelText, TimerCenterCallback listener) {
        super(context);
        this.listener = listener;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.minutes = minutes;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_timer_center;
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
                // Cancel closes the dialog unconditionally, then tells any listener 0 minutes.
                ConfirmTimerCenterPop.this.dismiss();
                if (listener != null) {
                    listener.onTimeSelected(view, 0);
                }
            }
        });
        confirmView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Confirm does nothing at all when no listener is set. For example, wheels at 1
                // and 30 produce 1 * 60 + 30 = 90.
                if (listener != null) {
                    ConfirmTimerCenterPop.this.dismiss();
                    // Selected duration in total minutes
                    listener.onTimeSelected(view,  Integer.parseInt(hourPicker.getContentByCurrValue())*60 + Integer.parseInt(minutePicker.getContentByCurrValue()));
                }
            }
        });
    }

    private void initPickers() {
        hourPicker.setMinValue(0);
        // Hours run 0 to 9 and minutes 0 to 59, and the confirm handler parses the wheel contents
        // as integers.
        hourPicker.setMaxValue(9);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        try{
            // For 75 minutes: 75 / 60 = 1, 1 % 24 = 1 on the hour wheel, and 75 % 60 = 15 on the
            // minute wheel.
            hourPicker.setValue(minutes / 60%24);
            minutePicker.setValue(minutes % 60);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
