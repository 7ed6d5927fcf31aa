/*
 * Shows a centered dialog with a title, an hour wheel and a minute wheel, seeded from separate
 * hour and minute values, and reports the choice as text. The constructor stores the title, button
 * labels, start time and callback. onCreate is run by the popup base class after inflating the
 * layout, and it applies the labels, seeds the wheels and wires the buttons. Confirm sends the two
 * wheel contents joined by a colon, and cancel sends an empty string.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;

public class ConfirmWheelHasTitlePopup extends CenterPopupView {
    public String confirmText = "确定";
    public String cancelText = "取消";
    public String titleText = "标题";
    public TextView cancelView;
    public TextView confirmView;
    public NumberPickerView hourPicker;
    public NumberPickerView minutePicker;
    public TextView titleView;
    /**
     * Receives hour:minute text on confirm or an empty string on cancel, and each handler checks
     * it for null.
     */
    public WheelTitleCallback listener;

    public interface WheelTitleCallback {
        void onTimeSelected(View view, String value);
    }

    /**
     * Start values, reduced modulo 24 and 60 in initPickers, so 25 and 70 open at 1 and 10.
     */
    public int hour = 0;
    public int minute = 0;
    public ConfirmWheelHasTitlePopup(Context context, String title, int hour,int minute, String confirmText, String cancelText, WheelTitleCallback listener) {
        super(context);
        this.listener = listener;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.titleText = title;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_custom_wheel_has_title;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(titleText);
        confirmView = findViewById(R.id.tvConfirm);
        confirmView.setText(confirmText);
        hourPicker = findViewById(R.id.pickerHour);
        minutePicker = findViewById(R.id.pickerMinute);
        cancelView = findViewById(R.id.tvCancel);
        cancelView.setText(cancelText);
        initPickers();
        confirmView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no listener, confirm does nothing, not even close the dialog.
                if (listener != null) {
                    // dismiss() runs before the callback, on confirm and cancel alike.
                    ConfirmWheelHasTitlePopup.this.dismiss();
                    // The result is plain concatenation of the two wheels' contents with ":"
                    // between them, with no padding or parsing added here.
                    listener.onTimeSelected(view,  hourPicker.getContentByCurrValue() + ":" + minutePicker.getContentByCurrValue());
                }
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmWheelHasTitlePopup.this.dismiss();
                if (listener != null) {
                    // The empty string is the only signal of cancel besides the passed view.
                    listener.onTimeSelected(view, "");
                }
            }
        });
    }

    private void initPickers() {
        hourPicker.setMinValue(0);
        // Hours cover a full day here, 0 to 23.
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        try{
            hourPicker.setValue(hour%24);
            minutePicker.setValue(minute % 60);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }
}
