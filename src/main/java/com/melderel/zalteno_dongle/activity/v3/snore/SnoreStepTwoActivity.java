/*
 * Lets the user switch anti-snore on or off, pick one of four levels and a bed side, and forwards
 * each choice to SnoreController2, which answers through the BedCallback methods here. The
 * controller is asked for the current state on every resume and receives every ValueHolder posted
 * to the main thread. Next sends the start request with the switch state. onNextStep then either
 * returns RESULT_OK to a caller that passed fromExperience, or opens the sleeping screen and
 * closes this one. Back and the toolbar arrow finish with RESULT_CANCELED.
 */
package com.melderel.zalteno_dongle.activity.v3.snore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.bed.control.SnoreController2;
import app.badge.FastClickGuard;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.core.common.util.dialog.LoadingDialogFactory;
import app.api.ValueHolder;
import app.client.core.view.BedCallback;
import com.lxj.xpopup.XPopup;

import com.kyleduo.switchbutton.SwitchButton;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_snore_step_two)
@SuppressLint("NonConstantResourceId")
public class SnoreStepTwoActivity extends Base2Activity implements BedCallback {

    public TextView tvTitle;

    public TextView tvLow;

    public TextView tvMiddle;
    public TextView tvHigh;
    public TextView tvVeryHigh;
    public ImageView ivLeft;
    public ImageView ivRight;
    public Button btNext;
    public LinearLayout llSide;
    /**
     * Built in onCreate before any listener that calls it is set.
     */
    public SnoreController2 controller;
    /**
     * Read from the "fromExperience" extra, defaulting to false. In onNextStep it decides between
     * returning a result and moving on.
     */
    public boolean fromExperience = false;

    /**
     * Created in onCreate, reused by showLoading and set to null in onDestroy. showLoading builds
     * a new one when it is null.
     */
    public Dialog loadingDialog;
    public TextView tvBetween;
    public SwitchButton sbLevel;
    public ConstraintLayout clTipSide;
    public ConstraintLayout clTipLevel;
    public ConstraintLayout clLevels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new SnoreController2(this, this);
        loadingDialog = LoadingDialogFactory.create(this, "");
        initToolBar();
        initUI();
        initEvent();
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SnoreStepTwoActivity.finishFromActivity(SnoreStepTwoActivity.this, false);
            }
        });
    }

    private void initUI() {

        sbLevel = findViewById(R.id.sbLevel);
        tvTitle = findViewById(R.id.tvTitle);
        tvLow = findViewById(R.id.tvLow);
        tvMiddle = findViewById(R.id.tvMiddle);
        tvHigh = findViewById(R.id.tvHigh);
        tvVeryHigh = findViewById(R.id.tvVeryHigh);
        llSide = findViewById(R.id.llSide);
        ivLeft = findViewById(R.id.ivLeft);
        ivRight = findViewById(R.id.ivRight);
        btNext = findViewById(R.id.btNext);
        clTipSide = findViewById(R.id.clTipSide);
        tvBetween = findViewById(R.id.tvBetween);
        clTipLevel = findViewById(R.id.clTipLevel);
        clLevels = findViewById(R.id.clLevels);
    }

    private void initEvent() {

        // Each flip of the switch goes straight to the controller. The level buttons below also
        // pass the switch state along with their choice.
        sbLevel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controller.setSnoreStatusOnOff(isChecked);
            }
        });

        // Levels are numbered 1 to 4 from low to very high, the same numbers highlightLevel takes.
        tvLow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.setSnoreLevel(1, sbLevel.isChecked());
            }
        });

        tvMiddle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.setSnoreLevel(2, sbLevel.isChecked());
            }
        });

        tvHigh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.setSnoreLevel(3, sbLevel.isChecked());
            }
        });

        tvVeryHigh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.setSnoreLevel(4, sbLevel.isChecked());
            }
        });

        // Bed side 1 is left and 2 is right. setSideImages also uses 2 for right.
        ivLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.setBedSideUi(1);
            }
        });

        ivRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.setBedSideUi(2);
            }
        });

        // The title follows the "fromStepOne" extra, which is true when absent. true gives
        // snore_step_two_title and false gives the second title.
        setTitleText(getIntent().getBooleanExtra("fromStepOne", true));
        fromExperience = getIntent().getBooleanExtra("fromExperience", false);
    }

    @Event(R.id.btNext)
    private void onNextClicked(View v) {

        // Taps closer together than FastClickGuard allows for this button id are dropped.
        if (FastClickGuard.isFastClickFor(R.id.btNext)) {
            return;
        }

        // Only sends the start request with the switch state. Moving on happens later in
        // onNextStep.
        controller.clickAntiStart(sbLevel.isChecked());
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder v) {
        // Every ValueHolder posted to EventBus reaches the controller on the main thread, with no
        // filtering here.
        controller.handleResult(v);
    }

    @Override
    public void setSideVisible(boolean visible) {

        try {
            // The side row, the divider text and the side tip always show or hide together.
            llSide.setVisibility(visible ? View.VISIBLE : View.GONE);
            tvBetween.setVisibility(visible ? View.VISIBLE : View.GONE);
            clTipSide.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLevelsVisible(boolean visible) {

        clLevels.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setTitleText(boolean isOpen) {

        tvTitle.setText(getResources().getString(isOpen ? R.string.snore_step_two_title : R.string.snore_step_two_title_2));
    }

    @Override
    public void highlightLevel(int level) {

        try {
            // Posted through runOnUiThread. Off the UI thread the switch runs later, outside this
            // try; on the UI thread it runs at once inside it. For levels 1 to 4, exactly one
            // label ends up selected.
            runOnUiThread(() -> {

                // level 0 clears the selection and hides the side chooser; unknown levels are ignored
                switch (level) {
                    case 1:
                        tvLow.setSelected(true);
                        tvMiddle.setSelected(false);
                        tvHigh.setSelected(false);
                        tvVeryHigh.setSelected(false);
                        break;
                    case 2:
                        tvLow.setSelected(false);
                        tvMiddle.setSelected(true);
                        tvHigh.setSelected(false);
                        tvVeryHigh.setSelected(false);
                        break;
                    case 3:
                        tvLow.setSelected(false);
                        tvMiddle.setSelected(false);
                        tvHigh.setSelected(true);
                        tvVeryHigh.setSelected(false);
                        break;
                    case 4:
                        tvLow.setSelected(false);
                        tvMiddle.setSelected(false);
                        tvHigh.setSelected(false);
                        tvVeryHigh.setSelected(true);
                        break;
                    case 0:
                        tvLow.setSelected(false);
                        tvMiddle.setSelected(false);
                        tvHigh.setSelected(false);
                        tvVeryHigh.setSelected(false);

                        llSide.setVisibility(View.GONE);

                        break;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSideImages(int side) {

        try {
            // 0: nothing selected, 2: right side, any other value: left side
            switch (side) {
                // Although default is written first, Java still matches 2 and 0 to their own cases
                // before falling back to it.
                default:
                    ivLeft.setImageResource(R.mipmap.icon_snore_side_left_select);
                    ivRight.setImageResource(R.mipmap.icon_snore_side_right_unselect);
                    break;
                case 2:
                    ivLeft.setImageResource(R.mipmap.icon_snore_side_left_unselect);
                    ivRight.setImageResource(R.mipmap.icon_snore_side_right_select);
                    break;
                case 0:
                    ivLeft.setImageResource(R.mipmap.icon_snore_side_left_unselect);
                    ivRight.setImageResource(R.mipmap.icon_snore_side_right_unselect);
                    break;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public boolean isSwitchChecked() {
        // Lets the controller read the current switch state.
        return sbLevel.isChecked();
    }

    @Override
    public void onNextStep() {

        LogUtils.logDebug("++++goSnoreV3" + fromExperience);
        // With fromExperience, the screen returns RESULT_OK to the caller. Otherwise it opens the
        // sleeping screen and closes this one through ActivityNavigator.
        if (fromExperience) {
            finishWithResult(true);
        } else {
            ActivityNavigator.openSnoreSleeping(this);
            ActivityNavigator.finishActivity(SnoreStepTwoActivity.this);
        }
    }

    @Override
    public void showConfirmPopup() {
        // Uses the same confirm popup as step one, closable by neither back nor an outside tap.
        // Only the confirm button clears app data and opens login in a cleared task.
        new XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(new ConfirmSingleHasTitlePopup(this, "", "", "", v -> {
            if (v.getId() == R.id.tvConfirm) {
                AppUtils.clearAppData(this);
                ActivityNavigator.openLoginClearTask(this);
            }
        })).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the anti-snore state on every resume, including the first one after onCreate.
        controller.loadAntiState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and dropped after super.onDestroy. A later showLoading would
        // create a new one.
        try {
            hideLoading();
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoading() {

        try {
            // A dialog already on screen is not shown twice. A null one, as after onDestroy, is
            // created first.
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    return;
                }
                loadingDialog.show();
            } else {
                loadingDialog = LoadingDialogFactory.create(this, "");
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        try {
            // The null check covers calls after onDestroy. A failed dismiss is only printed.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void showToast(String msg) {
        AppUtils.showBottomToast(this, msg);
    }

    private void finishWithResult(boolean result) {

        // The launching intent, with its extras, is returned as the result data.
        setResult(result ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }

    public static void finishFromActivity(SnoreStepTwoActivity activity, boolean result) {

        // Static wrapper the toolbar arrow uses to cancel.
        activity.finishWithResult(result);
    }
}
