/*
 * Lets the user pick a bedtime and a wake time on four number pickers and passes them to
 * SleepSettingPresenter, which answers through the SleepSettingView callbacks below. The presenter
 * is built before the pickers are set up, because the hour pickers take their labels from it.
 * Every picker change sends all four current labels through setRestTime. Server replies arrive as
 * ValueHolder events on the main thread and go to the presenter. After the Next button saves the
 * times, showRestSaved either opens the next screen or finishes, based on the fromExperience extra
 * and the goSnoreV3 flag.
 */
package com.melderel.zalteno_dongle.activity.v3.snore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.bed.control.SleepSettingPresenter;
import app.badge.FastClickGuard;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.LoadingDialog;
import app.badge.LogUtils;
import app.api.ValueHolder;
import app.common.core.view.SleepSettingView;
import com.lxj.xpopup.XPopup;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_snroe_step_one)
@SuppressLint("NonConstantResourceId")
public class SnoreStepOneActivity extends Base2Activity implements SleepSettingView {

    /**
     * Created in onCreate before initUI. initUI, the picker listeners, the lifecycle methods and
     * the Next button all call into it.
     */
    public SleepSettingPresenter presenter;

    @ViewInject(R.id.tvTitle)
    public TextView tvTitle;
    public NumberPickerView sleepHour;
    public NumberPickerView sleepMinute;
    public NumberPickerView wakeHour;
    public NumberPickerView wakeMinute;
    public Button btNext;

    /**
     * Read from the launching intent's "fromExperience" extra in initUI, defaulting to false. When
     * true, a finished save returns to the caller instead of this screen opening the sleeping
     * screen itself.
     */
    public boolean fromExperience = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initUI, which reads the hour option lists from the presenter and ends
        // by asking it to load the anti-snore setting.
        presenter = new SleepSettingPresenter(this, this);
        initToolBar();
        initUI();

    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SnoreStepOneActivity.finishFromActivity(SnoreStepOneActivity.this, false);
            }
        });
    }

    private void initUI() {

        tvTitle = findViewById(R.id.tvTitle);
        sleepHour = findViewById(R.id.sleepHour);
        sleepMinute = findViewById(R.id.sleepMinute);
        wakeHour = findViewById(R.id.wakeHour);
        wakeMinute = findViewById(R.id.wakeMinute);
        btNext = findViewById(R.id.btNext);

        // The hour pickers show the presenter's option lists, so their values are indices into
        // those lists. Bedtime starts at the first entry, and the wake hour below starts at the
        // last.
        sleepHour.refreshByNewDisplayedValues(presenter.getHourSleepOptions());
        sleepHour.setValue(0);

        initPicker(sleepMinute, 0, 59, 0);

        wakeHour.refreshByNewDisplayedValues(presenter.getHourWakeOptions());
        wakeHour.setValue(wakeHour.getMaxValue());
        initPicker(wakeMinute, 0, 59, 0);

        // Changing the bedtime hour passes the new index and the sleep minute picker's current max
        // to onWakeTimeChanged. It then sends the four labels, read after the change, to
        // setRestTime.
        sleepHour.setOnValueChangedListener((picker, oldVal, newVal) -> {
            presenter.onWakeTimeChanged(newVal, sleepMinute.getMaxValue());
            presenter.setRestTime(sleepHour.getContentByCurrValue(),
                    sleepMinute.getContentByCurrValue(),
                    wakeHour.getContentByCurrValue(),
                    wakeMinute.getContentByCurrValue());
        });

        sleepMinute.setOnValueChangedListener((picker, oldVal, newVal) -> presenter.setRestTime(sleepHour.getContentByCurrValue(),
                sleepMinute.getContentByCurrValue(),
                wakeHour.getContentByCurrValue(),
                wakeMinute.getContentByCurrValue()));

        // Same pattern for the wake hour, through onSleepTimeChanged with the wake minute picker's
        // current max.
        wakeHour.setOnValueChangedListener((picker, oldVal, newVal) -> {
            presenter.onSleepTimeChanged(newVal, wakeMinute.getMaxValue());
            presenter.setRestTime(sleepHour.getContentByCurrValue(),
                    sleepMinute.getContentByCurrValue(),
                    wakeHour.getContentByCurrValue(),
                    wakeMinute.getContentByCurrValue());
        });

        wakeMinute.setOnValueChangedListener((picker, oldVal, newVal) -> presenter.setRestTime(sleepHour.getContentByCurrValue(),
                sleepMinute.getContentByCurrValue(),
                wakeHour.getContentByCurrValue(),
                wakeMinute.getContentByCurrValue()));

        fromExperience = getIntent().getBooleanExtra("fromExperience", false);
        // Runs once per creation, while presenter.init in onResume runs on every return to the
        // screen.
        presenter.loadAntiSnoreSetting();
    }

    /**
     * Static entry used by the toolbar's back arrow. It cancels in the same way as the back key.
     */
    public static void finishFromActivity(SnoreStepOneActivity activity, boolean result) {
        activity.finishWithResult(result);
    }

    private void finishWithResult(boolean result) {
        // The launching intent, extras included, goes back as the result data. true maps to
        // RESULT_OK and false to RESULT_CANCELED.
        setResult(result ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }

    @Event(R.id.btNext)
    private void onNextClicked(View v) {

        // Taps closer together than FastClickGuard allows for this button id are dropped, so a
        // burst of taps sends one save.
        if (FastClickGuard.isFastClickFor(R.id.btNext)) {
            return;
        }

        // Saves the labels now shown. Routing after a save is handled in the showRestSaved
        // callback.
        presenter.saveRestTime(sleepHour.getContentByCurrValue(),
                sleepMinute.getContentByCurrValue(),
                wakeHour.getContentByCurrValue(),
                wakeMinute.getContentByCurrValue());
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder v) {
        // Every ValueHolder posted to EventBus reaches the presenter on the main thread, and this
        // screen does no filtering.
        presenter.onRestResponse(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any loading dialog so it does not outlive the visible screen.
        hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showSleepTime(int sleepHour, int sleepMinute) {
        // Each picker has its own try, so a bad hour value still lets the minute be set. In
        // showWakeTime a single try covers both, so a failing hour skips the minute.
        try {
            this.sleepHour.setValue(sleepHour);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.sleepMinute.setValue(sleepMinute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showWakeTime(int wakeHour, int wakeMinute) {
        try {
            this.wakeHour.setValue(wakeHour);
            this.wakeMinute.setValue(wakeMinute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateWakeMinuteRange(int min, int max) {
        // Only min 0 is handled, and any other min leaves the picker unchanged. The length and
        // current label are read before any refresh so the old choice can be restored.
        int length = wakeMinute.getDisplayedValues().length;
        String currText = wakeMinute.getContentByCurrValue();

        try {
            if (0 == min) {
                // A 30-entry picker gets the full minute_display list back. When max is 59, the
                // old label is parsed and used as the new value, so "15" selects value 15. A parse
                // failure lands in the catch.
                if (30 == length) {
                    wakeMinute.refreshByNewDisplayedValues(getResources().getStringArray(R.array.minute_display));
                    if (59 == max) {
                        wakeMinute.setValue(Integer.parseInt(currText));
                    }
                } else {
                    // For any other length, nothing changes when the max already matches.
                    // Otherwise the list is reset and the range set to min..max, without restoring
                    // the old value.
                    if (this.wakeMinute.getMaxValue() == max) {
                        return;
                    }

                    wakeMinute.refreshByNewDisplayedValues(getResources().getStringArray(R.array.minute_display));

                    wakeMinute.setMinValue(min);
                    wakeMinute.setMaxValue(max);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateMinuteMax(int max) {
        try {
            // The value is read before the refresh and then clamped to the new max. For example,
            // 45 with max 30 becomes 30, while 20 stays 20.
            int currValue = sleepMinute.getValue();
            try {
                sleepMinute.refreshByNewDisplayedValues(getResources().getStringArray(R.array.minute_display));
                sleepMinute.setMinValue(0);
                sleepMinute.setMaxValue(max);
                sleepMinute.setValue(Math.min(max, currValue));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoading() {
        LoadingDialog.show(this);
    }

    /**
     * Sets min, then max, then value, so the value is checked against the new range. A failure is
     * printed and leaves the picker partly set.
     */
    private void initPicker(NumberPickerView picker, int min, int max, int value) {
        try {
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginExpired() {
        // Neither back nor an outside tap closes this popup. Only the confirm button acts: it
        // clears app data and opens login in a cleared task.
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(new ConfirmSingleHasTitlePopup(this, "", "", "", v -> {
            if (v.getId() == R.id.tvConfirm) {
                AppUtils.clearAppData(this);
                ActivityNavigator.openLoginClearTask(this);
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
    public void showAntiSnore(boolean isOpen) {
        try {
            // isOpen picks the second title and the step-two button label, otherwise the step-one
            // pair. A missing resource leaves the old text in place.
            tvTitle.setText(getResources().getString(isOpen ? R.string.snore_step_one_title_2 : R.string.snore_step_one_title));
            btNext.setText(getResources().getString(isOpen ? R.string.snore_step_two_next : R.string.snore_step_one_next));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRestSaved(boolean goSnoreV3) {

        LogUtils.logDebug("++++goSnoreV3=" + goSnoreV3 + ",fromExperience" + fromExperience);
        // There are four outcomes. From experience with goSnoreV3, the screen returns RESULT_OK.
        // From experience without it, step two opens and this screen stays open. Otherwise this
        // screen is replaced by the sleeping screen or by step two.
        if (fromExperience) {
            if (goSnoreV3) {
                finishWithResult(true);
            } else {
                ActivityNavigator.openSnoreStepTwoWithFlags(this, true, true);
            }
        } else {
            if (goSnoreV3) {
                ActivityNavigator.openSnoreSleeping(this);
                ActivityNavigator.finishActivity(SnoreStepOneActivity.this);
            } else {
                ActivityNavigator.openSnoreStepTwo(this, true);
                ActivityNavigator.finishActivity(SnoreStepOneActivity.this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logDebug("" + requestCode + "," + resultCode);
        // Only request code 11001 is handled: this screen then finishes with RESULT_OK if that
        // result was RESULT_OK, and cancels otherwise. Other codes are ignored.
        if (11001 == requestCode) {
            finishWithResult(resultCode == RESULT_OK);
        }
    }
}
