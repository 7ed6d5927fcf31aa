/*
 * Lets the user pick a bedtime and a wake time on four number pickers and hands each change to
 * SleepSettingPresenter, while implementing SleepSettingView so the presenter can push values,
 * minute ranges, dialogs and messages back. onCreate builds the presenter before the views because
 * the hour pickers take their options from it, and onResume calls presenter.init each time the
 * screen returns. Responses arriving through EventBus go to presenter.onRestResponse. When the
 * presenter reports a save, the work-rest screen opens and this one finishes.
 */
package com.melderel.zalteno_dongle.activity.v2.work_rest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.bed.control.SleepSettingPresenter;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.badge.LoadingDialog;
import app.badge.LogUtils;
import app.api.ValueHolder;
import app.common.core.view.SleepSettingView;
import com.gyf.immersionbar.ImmersionBar;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.Subscribe;
import com.lxj.xpopup.XPopup;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_work_rest_manage)
public class WorkRestManageActivity extends Base2Activity  implements SleepSettingView {


    /**
     * Passed to ImmersionBar.setStatusBarView in onCreate so the white status bar colour has a
     * view to fill.
     */
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.tvTitle)
    public TextView title;
    /**
     * The four pickers and the button are looked up in initViews rather than injected, so they
     * stay null until onCreate has run initViews.
     */
    public NumberPickerView sleepHourPicker;
    public NumberPickerView sleepMinutePicker;
    public NumberPickerView wakeHourPicker;
    public NumberPickerView wakeMinutePicker;
    public TextView nextButton;
    public SleepSettingPresenter presenter;

    /**
     * Read from the launching intent in initViews; in this class it appears only in the debug log
     * of showRestSaved.
     */
    public boolean fromExperience=false;




    @Event(R.id.tvBack)
    private void onBackClicked(View view) {
        finish();
    }


    @Event(R.id.btNext)
    private void onNextClicked(View v) {
        // Repeated taps on the same button id within the guard's window are dropped, so one tap
        // triggers at most one save.
        if (FastClickGuard.isFastClickFor(R.id.btNext)) {
            return;
        }
        // The presenter receives the displayed text of each picker, not its index.
        presenter.saveRestTime(
                sleepHourPicker.getContentByCurrValue(),
                sleepMinutePicker.getContentByCurrValue(),
                wakeHourPicker.getContentByCurrValue(),
                wakeMinutePicker.getContentByCurrValue());
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toolbar navigation reports RESULT_CANCELED through the same path as the system
                // back key.
                finishWithResult(WorkRestManageActivity.this, false);
            }
        });
    }

    private void initPickers() {
        // Hour lists come from the presenter; sleep starts at the first entry and wake at the
        // last.
        sleepHourPicker.refreshByNewDisplayedValues(presenter.getHourSleepOptions());
        sleepHourPicker.setValue(0);

        // Only the index range 0..59 is set here; the displayed minute strings are left as the
        // layout defines them.
        setupPicker(sleepMinutePicker, 0, 59, 0);

        wakeHourPicker.refreshByNewDisplayedValues(presenter.getHourWakeOptions());
        wakeHourPicker.setValue(wakeHourPicker.getMaxValue());

        setupPicker(wakeMinutePicker, 0, 59, 0);

        sleepHourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // A sleep-hour change passes the new index and the sleep-minute picker's current
                // max to onWakeTimeChanged, then reports all four values so the presenter always
                // sees the whole time.
                presenter.onWakeTimeChanged(newVal, sleepMinutePicker.getMaxValue());
                presenter.setRestTime(
                        sleepHourPicker.getContentByCurrValue(),
                        sleepMinutePicker.getContentByCurrValue(),
                        wakeHourPicker.getContentByCurrValue(),
                        wakeMinutePicker.getContentByCurrValue());
            }
        });
        sleepMinutePicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                presenter.setRestTime(
                        sleepHourPicker.getContentByCurrValue(),
                        sleepMinutePicker.getContentByCurrValue(),
                        wakeHourPicker.getContentByCurrValue(),
                        wakeMinutePicker.getContentByCurrValue());
            }
        });
        wakeHourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // Mirrors the sleep-hour listener: the new wake-hour index and the wake-minute max
                // go to onSleepTimeChanged before the full time is reported.
                presenter.onSleepTimeChanged(newVal, wakeMinutePicker.getMaxValue());
                presenter.setRestTime(
                        sleepHourPicker.getContentByCurrValue(),
                        sleepMinutePicker.getContentByCurrValue(),
                        wakeHourPicker.getContentByCurrValue(),
                        wakeMinutePicker.getContentByCurrValue());
            }
        });
        wakeMinutePicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                presenter.setRestTime(
                        sleepHourPicker.getContentByCurrValue(),
                        sleepMinutePicker.getContentByCurrValue(),
                        wakeHourPicker.getContentByCurrValue(),
                        wakeMinutePicker.getContentByCurrValue());
            }
        });
    }

    private void initViews() {
        title = findViewById(R.id.tvTitle);
        sleepHourPicker = findViewById(R.id.sleepHour);
        sleepMinutePicker = findViewById(R.id.sleepMinute);
        wakeHourPicker = findViewById(R.id.wakeHour);
        wakeMinutePicker = findViewById(R.id.wakeMinute);
        nextButton = findViewById(R.id.btNext);

        // Pickers are filled before loadAntiSnoreSetting so any values it pushes back land on
        // configured pickers.
        initPickers();
        fromExperience=getIntent().getBooleanExtra("fromExperience",false);
        presenter.loadAntiSnoreSetting();
    }

    private void setResultAndFinish(boolean success) {
        // The launching intent is returned unchanged as the result data.
        setResult(success ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }


    @Override
    public void showLoading() {
        LoadingDialog.show(this);
    }

    @Override
    public void showSleepTime(int sleepHour, int sleepMinute) {
        try {
            // The values are picker indices; each setter has its own try, so an out-of-range hour
            // still lets the minute be set.
            sleepHourPicker.setValue(sleepHour);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sleepMinutePicker.setValue(sleepMinute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showWakeTime(int wakeHour, int wakeMinute) {
        try {
            // Unlike showSleepTime, both setters share one try, so a failing hour also skips the
            // minute.
            wakeHourPicker.setValue(wakeHour);
            wakeMinutePicker.setValue(wakeMinute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Only handles ranges starting at 0; reloads the minute_display values into the wake-minute picker.
    @Override
    public void updateWakeMinuteRange(int minWakeMinute, int maxWakeMinute) {
        int length = wakeMinutePicker.getDisplayedValues().length;
        String contentByCurrValue = wakeMinutePicker.getContentByCurrValue();
        // Any nonzero minimum leaves the picker untouched.
        if (minWakeMinute == 0) {
            try {
                // With 30 entries the full minute_display list is loaded back; the old selection
                // is restored only when the new max is 59.
                if (30 == length) {
                    wakeMinutePicker.refreshByNewDisplayedValues(getResources().getStringArray(R.array.minute_display));
                    if (59 == maxWakeMinute) {
                        // The previous text is parsed and used as the index, e.g. text "20"
                        // selects index 20; non-numeric text throws and is caught below.
                        wakeMinutePicker.setValue(Integer.parseInt(contentByCurrValue));
                    }
                } else {
                    // The reload and range change are skipped when the max already matches, so the
                    // current selection is not disturbed needlessly.
                    if (wakeMinutePicker.getMaxValue() != maxWakeMinute) {
                        wakeMinutePicker.refreshByNewDisplayedValues(getResources().getStringArray(R.array.minute_display));
                        wakeMinutePicker.setMinValue(minWakeMinute);
                        wakeMinutePicker.setMaxValue(maxWakeMinute);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void showAntiSnore(boolean exercise) {
        try {
            // The exercise flag is ignored; the title is always set to the same fixed text.
            title.setText("作息管理");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showRestSaved(boolean showSnoreTip) {
        LogUtils.logDebug("++++goSnoreV3="+showSnoreTip+",fromExperience"+fromExperience);
        // showSnoreTip only reaches the log; every save opens the work-rest screen and then closes
        // this one.
        ActivityNavigator.openWorkRest(this);
        ActivityNavigator.finishActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logDebug("++++goSnoreV3true" +requestCode+","+resultCode);
        // Only results for request code 11001 are forwarded as this activity's own result; other
        // codes are ignored.
        if( 11001 ==requestCode){
            setResultAndFinish(resultCode == RESULT_OK);
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling is replaced so callers always get RESULT_CANCELED.
        setResultAndFinish(false);
    }


    /**
     * Min and max are set before the value so the initial value falls inside the new range;
     * failures are printed, not thrown.
     */
    private void setupPicker(NumberPickerView picker, int min, int max, int init) {
        try {
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(init);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static entry used by the toolbar listener to reach the private setResultAndFinish.
     */
    public static void finishWithResult(WorkRestManageActivity activity, boolean result) {
        activity.setResultAndFinish(result);
    }

    @Override
    public void updateMinuteMax(int maxMinute) {
        try {
            // The index is saved before the reload so the selection can be restored after the
            // range changes.
            int currentValue = sleepMinutePicker.getValue();
            try {
                sleepMinutePicker.refreshByNewDisplayedValues(getResources().getStringArray(R.array.minute_display));
                sleepMinutePicker.setMinValue(0);
                sleepMinutePicker.setMaxValue(maxMinute);
                // The old index is clamped to the new max, e.g. index 45 with maxMinute 30 selects
                // 30, and index 10 stays 10.
                sleepMinutePicker.setValue(Math.min(maxMinute, currentValue));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginExpired() {
        // The popup cannot be closed by back or an outside tap; only the confirm button clears app
        // data and opens login in a cleared task.
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定",
                        new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                            @Override
                            public void onButtonClick(View v) {
                                switch (v.getId()) {
                                    case R.id.tvConfirm:
                                        AppUtils.clearAppData(WorkRestManageActivity.this);
                                        ActivityNavigator.openLoginClearTask(WorkRestManageActivity.this);
                                        break;
                                }
                            }
                        })).show();
    }


    @Override
    public void hideLoading() {
        LoadingDialog.dismiss();
    }

    @Override
    public void showMessage(String msg) {
        AppUtils.showBottomToast(this, msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.setStatusBarView(this, fakeStatusBar);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        // The presenter must exist before initViews, since initPickers reads its hour options and
        // the listeners call into it.
        this.presenter=new SleepSettingPresenter(this,this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing the loading dialog on pause keeps it from staying up while the screen is not
        // visible.
        hideLoading();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from screens opened by this one, so the
        // presenter reloads each time.
        presenter.init();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        // Delivered on the main thread, so the presenter can update the pickers directly from this
        // callback.
        presenter.onRestResponse(valueHolder);
    }



}
