/*
 * Settings screen for the one-tap sleep aid: whether music autoplays, how many minutes it plays,
 * and whether anti-snore turns on after the music. onCreate parses the JSON stored under
 * "sleep_setting_mode_1" into snoringMode1, and init copies that object into the views and
 * attaches the switch listeners. Each switch change and each confirmed timer choice updates
 * snoringMode1, then sends all three values through SleepRequests.setMusicSettings. The other
 * values are read from the current switch states and duration. init must run only after
 * snoringMode1 is loaded, since every branch reads it.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.SharedPrefs;
import app.badge.SleepTimerManager;
import app.api.SleepRequests;
import app.api.ValueHolder;

import com.gyf.immersionbar.ImmersionBar;

import com.kyleduo.switchbutton.SwitchButton;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.sql.entity.SleepSetting;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmTimerBottomPop;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import com.lxj.xpopup.XPopup;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_experience_set)
public class ExperienceSetActivity extends Base2Activity {
    public int beiYongModel = 0;
    /**
     * Set in onCreate before init runs. Both switch listeners and the timer popup read and change
     * this same instance, so the screen and later requests stay consistent.
     */
    public SleepSetting snoringMode1;
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView tvTitle;
    @ViewInject(R.id.tv_music_time)
    public TextView tvMusicTime;
    @ViewInject(R.id.sb_open_snoring)
    public SwitchButton sbOpenSnoring;
    @ViewInject(R.id.sb_open_music)
    public SwitchButton sbOpenMusic;
    @ViewInject(R.id.tv_snoring_tip)
    public TextView tvSnoringTip;
    @ViewInject(R.id.llTimer)
    public LinearLayout llTimer;


    /**
     * Elder mode opens only when "select_flag" is stored as true. Otherwise "old_mode" is reset to
     * false, undoing the true that handleModeSwitch just wrote, and a toast asks the user to add
     * and bind a smart electric bed first.
     */
    private void enableElderMode() {
        if ((boolean) SharedPrefs.get(this, "select_flag", false)) {
            ActivityNavigator.openOldModeAndFinish(this);
        } else {
            SharedPrefs.put(this, "old_mode", false);
            AppUtils.showToast(ExperienceSetActivity.this, "请先添加并绑定智能电动床，再开启老人模式");
        }
    }

    private void init() {
        // The duration is in minutes. For example, 90 shows as 1 hour 30 minutes, 120 shows as 2
        // hours only, and 45 shows as 45 minutes. In the else branch, % 60 leaves values below 60
        // unchanged.
        if (snoringMode1.getMusicDuration() >= 60) {
            if (snoringMode1.getMusicDuration() % 60 == 0) {
                tvMusicTime.setText(snoringMode1.getMusicDuration() / 60 + "小时");
            } else {
                tvMusicTime.setText(snoringMode1.getMusicDuration() / 60 + "小时" + snoringMode1.getMusicDuration() % 60 + "分钟");
            }
        } else {
            tvMusicTime.setText(snoringMode1.getMusicDuration() % 60 + "分钟");
        }
        if (snoringMode1.getAutoAntiSnoreAfterMusic() == 1) {
            // setCheckedNoEvent matters when refresh() calls init again and the earlier listeners
            // are still attached. A plain setChecked would fire them and resend the settings.
            sbOpenSnoring.setCheckedNoEvent(true);
            tvSnoringTip.setVisibility(View.VISIBLE);
        } else {
            sbOpenSnoring.setCheckedNoEvent(false);
            tvSnoringTip.setVisibility(View.GONE);
        }
        if (snoringMode1.getAutoplayMusic() == 1) {
            sbOpenMusic.setCheckedNoEvent(true);
        } else {
            sbOpenMusic.setCheckedNoEvent(false);
        }
        // While autoplay is off, the timer row is disabled and drawn at half opacity, so a
        // duration can only be picked with music on.
        llTimer.setEnabled(snoringMode1.getAutoplayMusic() == 1);
        llTimer.setAlpha(snoringMode1.getAutoplayMusic() == 1 ? 1f : 0.5f);
        // Each call to init attaches new listener objects, replacing the ones from the previous
        // call.
        sbOpenMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                snoringMode1.setAutoplayMusic(isChecked ? 1 : 0);
                // Sends the new autoplay flag, the current duration and the anti-snore state read
                // from the other switch. The user id falls back to -1 when none is stored. The
                // final 2 is the same in every call in this class.
                SleepRequests.setMusicSettings(activityContext,
                        (int) SharedPrefs.get(activityContext, "userid", -1),
                        isChecked ? 1 : 0, snoringMode1.getMusicDuration(),
                        sbOpenSnoring.isChecked() ? 1 : 0,
                        2);
                llTimer.setEnabled(isChecked);
                llTimer.setAlpha(isChecked ? 1f : 0.5f);
            }
        });


        sbOpenSnoring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Mirrors the music listener: it updates the object and the tip visibility, then
                // sends the music switch's current state with the new anti-snore flag.
                snoringMode1.setAutoAntiSnoreAfterMusic(isChecked ? 1 : 0);
                if (isChecked) {
                    tvSnoringTip.setVisibility(View.VISIBLE);
                } else {
                    tvSnoringTip.setVisibility(View.GONE);
                }
                SleepRequests.setMusicSettings(activityContext,
                        (int) SharedPrefs.get(activityContext, "userid", -1),
                        sbOpenMusic.isChecked() ? 1 : 0, snoringMode1.getMusicDuration()
                        , isChecked ? 1 : 0,
                        2);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //刷新UI
    private void refresh() {
        // Re-reads snoringMode1 into the views, so the new duration text appears after a timer
        // choice.
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("一键助眠设置");
        ImmersionBar.setStatusBarView(this, new View[]{fakeStatusBar});
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();
        // When nothing is stored, "{}" is parsed instead, so the fields keep whatever defaults
        // SleepSetting gives them.
        snoringMode1 = JsonUtils.fromJson((String) SharedPrefs.get(activityContext, "sleep_setting_mode_1", "{}"), SleepSetting.class);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void requestData(ValueHolder valueHolder) {
        super.requestData(valueHolder);
    }

    @Event(R.id.llTimer)
    private void onTimerClick(View view) {
        // The popup opens preset to the stored duration.
        int time = snoringMode1.getMusicDuration();
        new XPopup.Builder(this)
                .hasShadowBg(true)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .asCustom(new ConfirmTimerBottomPop(this, time, "确定", "取消", new ConfirmTimerBottomPop.TimerBottomCallback() {
                    @Override
                    public void onTimeSelected(View view, int tm) {
                        // Only the confirm button applies the choice. Any other button closes the
                        // popup with nothing changed.
                        if (view.getId() == R.id.tvConfirm) {
                            snoringMode1.setMusicDuration(tm);
                            SleepRequests.setMusicSettings(activityContext,
                                    (int) SharedPrefs.get(activityContext, "userid", -1),
                                    sbOpenMusic.isChecked() ? 1 : 0, tm,
                                    sbOpenSnoring.isChecked() ? 1 : 0,
                                    2);

                            // The sleep timer restarts only when autoplay is on and a nonzero
                            // "helpsleeptime" is stored. tm is converted from minutes to
                            // milliseconds, so 30 gives 30*60*1000 = 1,800,000. The cast applies
                            // to tm before the multiplication, so the product is computed in long.
                            long helpSleepTime = (long) SharedPrefs.get(ExperienceSetActivity.this, "helpsleeptime", 0L);
                            if (snoringMode1.getAutoplayMusic() == 1 && helpSleepTime != 0) {
                                SleepTimerManager.start((long) tm * 60 * 1000);
                                SharedPrefs.put(ExperienceSetActivity.this, "musicplaytimesleep", tm);
                                SharedPrefs.put(ExperienceSetActivity.this, "musicplaytimestatus", 5);
                            }
                            refresh();
                        }
                    }
                })).show();
    }


    @Event(R.id.rl_setting)
    private void onSettingsClick(View v) {
        ActivityNavigator.openSettings(this);
    }

    @Event(R.id.rl_select_mode)
    private void onElderModeClick(View v) {
        // This row always passes type 1 with true, so it always tries to switch elder mode on.
        handleModeSwitch(1, true);
    }


    /**
     * Type 0 stores the key-vibrate flag. Type 1 stores "old_mode" and, when enabling, goes
     * through enableElderMode, which may set it back to false. Any other type does nothing.
     */
    private void handleModeSwitch(int type, boolean check) {
        if (type == 0) {
            SharedPrefs.put(this, "is_key_vibrate", check);
        } else if (type == 1) {
            SharedPrefs.put(this, "old_mode", check);
            if (check)
                enableElderMode();
        }
    }

    @Event(R.id.btnBack)
    private void onBackClick(View v) {
        // Closes only this screen, without going through ActivityNavigator.
        finish();
    }
}
