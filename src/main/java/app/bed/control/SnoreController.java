/*
 * Drives a sleep-recording screen. It reads the user's sleep and wake schedule and settings from
 * SharedPrefs, checks permissions before starting audio monitoring, and tells the SnoreView what
 * to show. Changes to snore level and bed side are held as pending values and sent through
 * SleepRequests; they are committed only when the matching result arrives through onEvent.
 * checkSleepSchedule compares the clock with the schedule to pick a display state, and
 * updateSleepDuration counts elapsed seconds and ends a session after 24 hours. Ending a session
 * sets waitingForReport, and a later event uses the recording length and snore count to decide
 * whether to request a report and whether to keep a failed one.
 */
package app.bed.control;

import android.content.Context;
import android.text.SpannableStringBuilder;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.dialog.span.LegacyRecord;
import app.dialog.span.SpanBuilder;
import com.app.core.view.SnoreView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.sql.entity.NightVolume;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnoreController {
    public Context context;
    /**
     * Stays true until the first onResume, which alone loads settings and the schedule; later
     * resumes only restart the schedule check.
     */
    public boolean firstStart = true;
    /**
     * Set by onResume and onPause; checkSleepSchedule does nothing while it is false, and
     * updateSleepDuration skips its UI updates.
     */
    public boolean inForeground = false;
    /**
     * Chooses which schedule time checkSleepSchedule measures against: wakeTime while true,
     * sleepTime otherwise. startAudio sets it and finishSleep clears it.
     */
    public boolean isSleepMode = false;
    /**
     * Last display state, shared by updateState and notifyState, so a change made through either
     * one decides whether the other sees a change.
     */
    public int currentState = 0;

    /**
     * Colon-separated hour, minute and optional second; checkSleepSchedule splits these on ':' and
     * parses each part as an integer.
     */
    public String sleepTime = "";
    public String wakeTime = "";
    public String loginName = "", extraInfo = "";
    /**
     * snoreLevel is the committed level; pendingSnoreLevel holds the value sent by setSnoreLevel
     * until code 211 reports success, so a failed request leaves snoreLevel unchanged.
     */
    public int snoreLevel = 0, pendingSnoreLevel = 0;
    public int bedSide = 0;
    /**
     * Uses the same pending and commit pairing as the snore level; handleBedSideEvent commits it
     * on code 239.
     */
    public int pendingBedSide = 0;
    /**
     * Read from "select_flag"; when false, loadSettings treats the bed as not special and ignores
     * the stored bed info.
     */
    public boolean selectFlag = false;
    /**
     * When true and the snore level is nonzero, a bed side of 1 or 2 is required before monitoring
     * starts.
     */
    public boolean isSpecialBed = false;

    /**
     * setSleepStart and code 221 set the two start fields together, while a failed 221 resets only
     * sleepStartMillis. endTime is filled by generateReport and stored in failed-report entries.
     */
    public long sleepStartMillis = 0, recordStartMillis = 0, endTime;
    /**
     * Last elapsed second count shown; the UI is updated only when a newly computed count differs,
     * and startRecording resets it to 0.
     */
    public int sleepDuration = 0;
    public int unusedCounter = 0;
    /**
     * Mirrored into the "isrecord" pref by setRecording and startRecording; onSleepEnd waits for a
     * report only while it is true.
     */
    public boolean isRecording = false;
    /**
     * Set by generateReport; handleFailReport acts only when it is true, so a report requested
     * with upload false has its reply ignored there.
     */
    public boolean needReport = false;
    /**
     * Set by onSleepEnd for a valid end while recording. Code 246 clears it and runs the report
     * decision once, so a repeated 246 does nothing.
     */
    public boolean waitingForReport = false;

    public SnoreView view;
    public int userId;
    public String deviceId;

    public Map<String, Integer> valueCache;

    /**
     * Reads userId and deviceId once; a failing cast is printed and leaves the field at its
     * default of 0 or null. uploadVolumes uses these cached values, while setSnoreLevel and
     * reportSnoreLevel read "userid" from prefs again.
     */
    public SnoreController(Context context, SnoreView view) {
        this.context = context;
        this.view = view;
        valueCache = new HashMap<>();

        try {
            userId = (int) SharedPrefs.get(context, "userid", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deviceId = (String) SharedPrefs.get(context, "deviceid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the state actually changes; passing the current value leaves
     * everything untouched.
     */
    public boolean updateState(int state) {
        if (state != currentState) {
            currentState = state;
            return true;
        }

        return false;
    }

    public int getSnoreLevel() {
        return snoreLevel;
    }

    public void onPause() {
        inForeground = false;
    }

    /**
     * Each resume marks the screen as in the foreground. Only the first resume loads settings and
     * checks that both schedule times are set. If either is empty, the view shows a toast and
     * finishes after a delay, and the early return skips updateUi, so no schedule check starts.
     */
    public void onResume() {
        inForeground = true;
        LogUtils.logDebug("进入前台");
        if (firstStart) {
            firstStart = false;
            loadSettings();

            sleepTime = (String) SharedPrefs.get(context, "sleeptime", "");
            wakeTime = (String) SharedPrefs.get(context, "waketime", "");
            if (StringUtils.isEmpty(sleepTime) || StringUtils.isEmpty(wakeTime)) {
                view.showToast("请先设置作息是时间");
                view.finishAfterDelay();
                return;
            } else {
                LogUtils.logDebug("++time select" + sleepTime + "," + wakeTime);
                LogUtils.logDebug("++time select" + AppUtils.timeToSlot15(sleepTime) + "," + AppUtils.timeToSlot15(wakeTime));
                view.updateCirclePicker(AppUtils.timeToSlot15(sleepTime), AppUtils.timeToSlot15(wakeTime));
            }
        }

        updateUi();
    }

    private void updateUi() {
        view.startScheduleCheck();
    }

    private void loadSettings() {
        selectFlag = (boolean) SharedPrefs.get(context, "select_flag", false);

        try {
            String info = (String) SharedPrefs.get(context, "anti_info", "{}");
            // The default "{}" has length 2, so only a longer stored string is parsed. An empty or
            // default value instead asks the server for the user settings, and handleAntiInfoEvent
            // stores the reply on code 212.
            if (info.length() > 2) {
                JSONObject obj = new JSONObject(info);
                // Without a snore_level key, both level fields keep their current values.
                if (obj.has("snore_level")) {
                    snoreLevel = obj.getInt("snore_level");
                    pendingSnoreLevel = snoreLevel;
                }
            } else
                SleepRequests.getUserSettings(context, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (selectFlag) {
                String select = (String) SharedPrefs.get(context, "select_bed_info", "{}");
                String selectType = (String) SharedPrefs.get(context, "select_bed_type", "{}");
                JSONObject info = new JSONObject(select);
                JSONObject selectTypeObj = new JSONObject(selectType);
                // isSpecialBed is true only when the stored bed type JSON has an "id" equal to 5;
                // a missing id or any other number gives false.
                isSpecialBed = selectTypeObj.has("id") && 5 == selectTypeObj.getInt("id");
                view.showSide(isSpecialBed);

                if (info.has("bed_side")) {
                    bedSide = info.getInt("bed_side");
                    pendingBedSide = bedSide;
                }
            } else {
                isSpecialBed = false;
                view.showSide(isSpecialBed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The first time, the tip layout is shown instead of starting. Once setStartTip(true) stores
     * the flag, later calls go straight to the permission check.
     */
    public void checkStartTip() {
        boolean hasShown = (boolean) SharedPrefs.get(context, "snore_start_tip", false);
        if (!hasShown) {
            view.showTipLayout(true);
        } else
            checkPermissions();
    }

    /**
     * Hides the tip layout and continues with the same permission check that checkStartTip uses.
     */
    public void stopMonitor() {
        view.showTipLayout(false);
        checkPermissions();
    }

    /**
     * Notification permission is checked first; without it, only a toast appears and audio
     * permission is never examined. With it, granted audio leads to checkBedAndStart; otherwise
     * the view is asked to show an audio request with granted set to false.
     */
    private void checkPermissions() {
        boolean notificationGranted = XXPermissions.isGranted(context, Permission.NOTIFICATION_SERVICE);
        if (notificationGranted) {
            boolean recordGranted = XXPermissions.isGranted(context, Permission.RECORD_AUDIO);
            XXPermissions.isGranted(context, Permission.Group.STORAGE);
            if (recordGranted) {
                checkBedAndStart();
            } else {
                view.showAudioRequest(recordGranted, true);
            }
        } else
            view.showToast(context.getResources().getString(R.string.request_notify));
    }

    /**
     * The "request_permission_audio" flag defaults to true and is cleared once a request is denied
     * or only partly granted. After that, calls never show the system dialog again and only show a
     * toast pointing to the app settings.
     */
    public void requestAudioPermission() {
        boolean permissionRequested = (boolean) SharedPrefs.get(context, "request_permission_audio", true);
        if (permissionRequested) {
            XXPermissions.with(context)
                    .permission(Permission.RECORD_AUDIO)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                checkBedAndStart();
                            } else {
                                view.showToast("权限尚未授权");
                                SharedPrefs.put(context, "request_permission_audio", false);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            SharedPrefs.put(context, "request_permission_audio", false);
                            // 1 while audio is still not granted, else 0; this picks the specific
                            // audio name or the generic name for the message.
                            int permissionTip = !XXPermissions.isGranted(context, Permission.RECORD_AUDIO) ? 1 : 0;
                            // When the library reports the denial as permanent, the view shows its
                            // own denied prompt; otherwise a toast names the missing permission.
                            if (never) {
                                view.showPermissionDenied(getPermissionName(permissionTip));
                            } else {
                                view.showToast("获取权限失败。为了您能正常使用打鼾干预等功能，请您前往 设置-应用-听话的床 手动设置" + getPermissionName(permissionTip));
                            }
                        }
                    });
        } else
            view.showToast("为了您能正常使用打鼾干预等功能，请您前往 设置-应用-听话的床 手动设置录音和存储权限");
    }

    /**
     * On the special bed with a nonzero snore level, side 1 or 2 must be chosen first, or a toast
     * asks for a side and nothing starts. Example: isSpecialBed true, snoreLevel 2, bedSide 0
     * gives the toast; snoreLevel 0 starts whatever the side is.
     */
    private void checkBedAndStart() {
        boolean showAlert = false;
        if (isSpecialBed && snoreLevel != 0) {
            if (bedSide != 1 && bedSide != 2)
                showAlert = true;
        }
        if (!showAlert)
            startAudio();
        else
            view.showToast("请选择干预边");
    }


    /**
     * validEnd false is the shutdown path. Stopping the timer is guarded so a view failure cannot
     * block what follows. Only a valid end while recording shows loading and sets
     * waitingForReport, which lets the next code 246 process the report.
     */
    public void onSleepEnd(boolean validEnd) {
        LogUtils.logDebug("计时等结束,判断生成报告," + (validEnd ? "正常结束" : "ondestroy"));
        try {
            view.stopDurationTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isRecording && validEnd) {
            view.showLoading();
            waitingForReport = true;
        } else if (validEnd) {
            LogUtils.logDebug("重复或异常结束");
        } else {
            LogUtils.logDebug("杀进程结束");
        }
    }

    public void setSleepMode(boolean sleepMode) {
        isSleepMode = sleepMode;
    }

    /**
     * Runs only in the foreground. It updates the clock text, then computes hours (during) and
     * minutes (diffMinute) between now and the target time and reports a state through
     * notifyState. Outside sleep mode the target is sleepTime, giving state 0 or 1; in sleep mode
     * it is wakeTime, giving state 2 or 3. A parse error, such as an empty schedule string, is
     * caught and printed, and no state is reported.
     */
    public void checkSleepSchedule() {
        //判断作息时间
        if (!inForeground)
            return;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH : mm", Locale.getDefault());
            view.setTimerText(sdf.format(new Date()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DateTime now = DateTime.now();
            // 睡眠中以起床时间计算差值，否则以入睡时间计算
            String[] target = (isSleepMode ? wakeTime : sleepTime).split(":");
            int hourNow = now.getHourOfDay();
            int minuteNow = now.getMinuteOfHour();
            int hour = Integer.parseInt(target[0]);
            int minute = Integer.parseInt(target[1]);
            // Raw difference: diffMinute may be negative, and during borrows one hour when it is,
            // so together they give target minus now. Example: target 23:00, now 21:30 gives
            // diffMinute -30 and during 1.
            int diffMinute = minute - minuteNow;
            int during = hour - hourNow - (diffMinute < 0 ? 1 : 0);
            LogUtils.logDebug("=========during:" + during + ", minute=" + diffMinute);

            if (!isSleepMode) {
                int type;
                // Over 18 hours ahead (except exactly 19 h 00 min) means the target already passed
                // earlier. Example: sleepTime 23:00, now 02:10 gives during 20 and diffMinute -10,
                // which become diffMinute 10 and during 24-20-1=3: type 1, 3 h 10 min past sleep
                // time.
                if (during >= 0) {
                    if (during > 18 && (19 != during || diffMinute != 0)) {
                        diffMinute = -diffMinute;
                        if (diffMinute < 0) {
                            diffMinute += 60;
                        }
                        during = 24 - during - (diffMinute != 0 ? 1 : 0);
                        type = 1;
                    } else {
                        // Within 18 hours ahead, only the minute borrow is normalized: 23:00
                        // against 21:30 ends as during 1 and diffMinute 30, type 0, 1 h 30 min
                        // until sleep time.
                        if (diffMinute < 0) {
                            diffMinute += 60;
                        }
                        type = 0;
                    }
                } else if (hour >= 0 && hour <= 3) {
                    String[] wake = wakeTime.split(":");
                    int hourW = Integer.parseInt(wake[0]);
                    int minuteW = Integer.parseInt(wake[1]);
                    if (hourNow < hourW || (hourNow == hourW && minuteNow <= minuteW)) {
                        diffMinute = -diffMinute;
                        if (diffMinute < 0) {
                            diffMinute += 60;
                        }
                        during = -during - (diffMinute == 0 ? 0 : 1);
                        type = 1;
                    } else {
                        during = during + 24;
                        if (diffMinute < 0) {
                            diffMinute += 60;
                        }
                        type = 0;
                    }
                } else if (during >= -18 || (-19 == during && diffMinute == 0)) {
                    diffMinute = -diffMinute;
                    if (diffMinute < 0) {
                        diffMinute += 60;
                    }
                    during = -during - (diffMinute == 0 ? 0 : 1);
                    type = 1;
                } else {
                    during = during + 24;
                    if (diffMinute < 0) {
                        diffMinute += 60;
                    }
                    type = 0;
                }
                LogUtils.logDebug("2=========during:type=" + type + ",hour" + during + ",minute=" + minute);
                // Type 1 shows how late the user is, leaving out hours when during is 0; type 0 is
                // sent with empty text.
                if (type == 1) {
                    notifyState(1, during > 0
                            ? String.format(context.getResources().getString(R.string.format_snore_sleep_later_tip), during, diffMinute)
                            : String.format(context.getResources().getString(R.string.format_snore_sleep_later_tip_no_hour), diffMinute));
                    return;
                }
                notifyState(0, "");
                return;
            }

            String[] sleep = sleepTime.split(":");
            String[] wake = wakeTime.split(":");
            int sleepHour = Integer.parseInt(sleep[0]);
            int sleepMinute = Integer.parseInt(sleep[1]);
            int sleepSecond = sleep.length == 3 ? Integer.parseInt(sleep[2]) : 0;
            int wakeHour = Integer.parseInt(wake[0]);
            int wakeMinute = Integer.parseInt(wake[1]);
            int wakeSecond = wake.length == 3 ? Integer.parseInt(wake[2]) : 0;
            int secondNow = now.getSecondOfMinute();
            Calendar recodeOriginTime = Calendar.getInstance();
            recodeOriginTime.setTimeInMillis(sleepStartMillis);
            int sleepStartHour = recodeOriginTime.get(Calendar.HOUR_OF_DAY);
            int sleepStartMinute = recodeOriginTime.get(Calendar.MINUTE);
            int sleepStartSecond = recodeOriginTime.get(Calendar.SECOND);

            // True when the schedule wraps past midnight, such as 23:00 to 07:00.
            boolean sleepEachOther = sleepHour > wakeHour;
            boolean timeBeforeSleep = isTimeBefore(sleepStartHour, sleepStartMinute, sleepStartSecond, sleepHour, sleepMinute, sleepSecond);
            boolean timeBeforeWake = isTimeBefore(sleepStartHour, sleepStartMinute, sleepStartSecond, wakeHour, wakeMinute, wakeSecond);
            boolean nowBeforeStart = isTimeBefore(hourNow, minuteNow, secondNow, sleepStartHour, sleepStartMinute, sleepStartSecond);
            boolean timeEquals = sleepStartHour == wakeHour && sleepStartMinute == wakeMinute && sleepStartSecond == wakeSecond;

            // 开始时间是否落在作息区间之外（区间可能跨天）
            boolean overleap;
            // overleap is true when the start time of day lies from the sleep time up to and
            // including the wake time, whether or not the window wraps. Example: with a 23:00 to
            // 07:00 window, a start at 23:30 gives true and a start at 20:00 gives false.
            if (sleepEachOther) {
                overleap = !timeBeforeSleep || timeBeforeWake || timeEquals;
            } else {
                overleap = !timeBeforeSleep && (timeBeforeWake || timeEquals);
            }

            boolean isAfterSleep = false;
            // Equivalent to overleap or nowBeforeStart. during and diffMinute still hold wakeTime
            // minus now here. Each branch decides whether now is past the wake time and, if so,
            // turns them into the time since waking.
            if (overleap || (!overleap && nowBeforeStart)) {
                // Example: sleep 01:00, wake 07:00, now 08:20 gives during -2 and diffMinute -20,
                // which become 1 h 20 min past wake. A sleep hour of 12 or later never sets
                // isAfterSleep in this branch.
                if (hourNow > sleepHour) {
                    if (sleepHour >= 12 || hourNow < wakeHour || (hourNow == wakeHour && minuteNow < wakeMinute) || (hourNow == wakeHour && minuteNow == wakeMinute && secondNow <= wakeSecond)) {
                    } else {
                        isAfterSleep = true;
                        during = -during - (diffMinute == 0 ? 0 : 1);
                        diffMinute = -diffMinute;
                        if (diffMinute < 0) {
                            diffMinute += 60;
                        }
                    }
                } else if (hourNow == sleepHour) {
                    if (minuteNow > sleepMinute || (minuteNow == sleepMinute && secondNow >= sleepSecond)) {
                    } else {
                        isAfterSleep = true;
                        during = -during - (diffMinute == 0 ? 0 : 1);
                        during = during < 0 ? during + 24 : during;
                        diffMinute = -diffMinute;
                        if (diffMinute < 0) {
                            diffMinute += 60;
                        }
                    }
                } else {
                    if (hourNow < wakeHour || (hourNow == wakeHour && minuteNow < wakeMinute) || (hourNow == wakeHour && minuteNow == wakeMinute && secondNow <= wakeSecond)) {
                    } else {
                        isAfterSleep = true;
                        if (sleepHour < 3)
                            during = 24 - during - (diffMinute != 0 ? 1 : 0);
                        else
                            during = -during - (diffMinute != 0 ? 1 : 0);
                        diffMinute = -diffMinute;
                        if (diffMinute < 0) {
                            diffMinute += 60;
                        }
                    }
                }
            }

            // State 3 carries the time past wake, leaving out hours when 0. Otherwise state 2 is
            // sent with the fixed text "during", including when neither overleap nor
            // nowBeforeStart holds.
            if (isAfterSleep) {
                notifyState(3, during > 0
                        ? String.format(context.getResources().getString(R.string.format_snore_sleep_end_over), during, diffMinute)
                        : String.format(context.getResources().getString(R.string.format_snore_sleep_end_over_no_hour), diffMinute));
                return;
            }
            notifyState(2, "during");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strict comparison of two times of day; equal times give false, which is why callers test
     * equality separately.
     */
    private boolean isTimeBefore(int hour1, int minute1, int second1, int hour2, int minute2, int second2) {
        return (hour1 < hour2) || (hour1 == hour2 && minute1 < minute2) || (hour1 == hour2 && minute1 == minute2 && second1 < second2);
    }

    /**
     * Codes 211, 212, 239 and 246 are handled here first. Every event, these included, then also
     * goes through dispatchEvent, except when the 246 branch returns early. The 246 branch acts
     * only while waitingForReport is set.
     */
    public void onEvent(ValueHolder holder) {
        switch (holder.getCode()) {
            case 211:
                handleSnoreLevelEvent(holder);
                break;
            case 212:
                handleAntiInfoEvent(holder);
                break;
            case 239:
                handleBedSideEvent(holder);
                break;
            case 246:
                if (waitingForReport) {
                    waitingForReport = false;
                    try {
                        long during = System.currentTimeMillis() - recordStartMillis;
                        // 3 * 3600 * 1000 is three hours in milliseconds. A recording of three
                        // hours or less stops recording and closes the screen without requesting a
                        // report.
                        if (3 * 3600 * 1000L >= during) {
                            setRecording(false);
                            view.updateSleepButtons(false);
                            view.showToastOnUi(context.getResources().getString(R.string.record_too_short));
                            view.closeAfterDelay();
                            return;
                        } else {
                            // A stored snore_times of zero still requests a report, but with
                            // upload false, so handleFailReport ignores its reply. Otherwise the
                            // report is requested with upload true.
                            if ((int) SharedPrefs.get(context, "snore_times", 0) == 0) {
                                setRecording(false);
                                view.showToastOnUi(context.getResources().getString(R.string.record_no_snore));
                                generateReport(false);
                                view.updateSleepButtons(false);
                                return;
                            } else {
                                setRecording(false);
                                logRecordTime(1);
                                generateReport(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        dispatchEvent(holder);
    }

    /**
     * Reply to setBedSide. Count 0 commits pendingBedSide and writes it into the stored
     * select_bed_info JSON; any other count shows the returned message and keeps the old side.
     */
    private void handleBedSideEvent(ValueHolder holder) {
        try {
            view.hideLoading();
            if (holder.getCount() == 0) {
                bedSide = pendingBedSide;
                String select = (String) SharedPrefs.get(context, "select_bed_info", "{}");
                JSONObject info = new JSONObject(select);
                info.put("bed_side", bedSide);
                SharedPrefs.put(context, "select_bed_info", info.toString());
            } else {
                view.showToast((String) holder.getData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleSnoreAnalysisEvent(ValueHolder holder) {
        try {
            Map map = (Map) holder.getData();
            view.showTestInfo((Integer) map.get("snoreInPool"), (Integer) map.get("snoreThreshold"),
                    (Integer) map.get("snorePoolLength"), (Boolean) map.get("antiFlag"),
                    (Float) map.get("leastVoice"), (Boolean) map.get("leastIsQuiet"),
                    (double[]) map.get("volumeInfos"), (Boolean) map.get("leastIsSnoring"),
                    (float[][]) map.get("leastSnoreResult"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only after generateReport(true). Count 0 opens the report. Otherwise an entry with the
     * stored anti-snore count and the start and end times is appended as a JSON string to the
     * "fail_report" array, starting from an empty array if the stored value does not parse.
     */
    private void handleFailReport(ValueHolder holder) {
        view.hideLoading();

        try {
            if (needReport) {
                try {
                    if (holder.getCount() == 0) {
                        view.updateSleepButtons(false);
                        view.openReport();
                    } else {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("antiTimes", (int) SharedPrefs.get(context, "antisnore_times", 0));
                            obj.put("startMillion", recordStartMillis);
                            obj.put("endMillion", endTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONArray failReports = new JSONArray();
                        try {
                            failReports = new JSONArray((String) SharedPrefs.get(context, "fail_report", "[]"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        failReports.put(obj.toString());
                        SharedPrefs.put(context, "fail_report", failReports.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Count 0 opens the report; otherwise the returned message is shown and the sleep buttons are
     * reset.
     */
    private void handleStopRecordEvent(ValueHolder holder) {
        view.hideLoading();
        try {
            if (holder.getCount() == 0) {
                view.openReport();
            } else {
                view.showToast((String) holder.getData());
                view.updateSleepButtons(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleIgnoredEvent(ValueHolder holder) {

    }

    private void handleEmptyEvent(ValueHolder holder) {
    }

    /**
     * A nonzero count carries a message to show.
     */
    private void handleStopEvent(ValueHolder holder) {
        if (holder.getCount() != 0)
            view.showToast((String) holder.getData());
        else
            LogUtils.logDebug("结束了");
    }

    /**
     * A repeated state refreshes the view with false; a new state is stored and sent with true, so
     * the view sees each change once.
     */
    private void notifyState(int state, String text) {
        if (state == currentState)
            view.updatePunchState(state, text, false);
        else {
            currentState = state;
            view.updatePunchState(state, text, true);
        }
    }

    //设置打鼾强度的校验返回
    private void handleSnoreLevelEvent(ValueHolder holder) {
        // On success, commits pendingSnoreLevel, refreshes user settings, marks snore_level_first
        // in the stored anti_info and may open the side picker. On failure, the message is shown
        // and snoreLevel keeps its old value.
        try {
            view.hideLoading();
            if (holder.getCount() == 0) {
                snoreLevel = pendingSnoreLevel;
                reportSnoreLevel(snoreLevel);
                LogUtils.logDebug("fragment设置打鼾强度成功 为 " + getSnoreLevelName(snoreLevel));
                try {
                    String data = (String) SharedPrefs.get(context, "anti_info", "{}");
                    JSONObject obj = new JSONObject(data);
                    obj.put("snore_level_first", 1);
                    SharedPrefs.put(context, "anti_info", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showBedTip();
            } else {
                view.showToast((String) holder.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows loading and fetches the user settings again with the stored userid;
     * handleAntiInfoEvent hides the loading and updates anti_info and snoreLevel from that reply.
     */
    private void reportSnoreLevel(int snoreLevel) {
        view.showLoading();
        SleepRequests.getUserSettings(context, (int) SharedPrefs.get(context, "userid", -1));
    }

    /**
     * Opens the side picker under the same condition that makes checkBedAndStart refuse to start:
     * special bed, nonzero level, and a side that is not 1 or 2.
     */
    private void showBedTip() {
        if (isSpecialBed && snoreLevel != 0) {
            if (bedSide != 1 && bedSide != 2)
                view.showSidePicker(true);
        }
    }

    /**
     * Names for logging; a level outside 0 to 4 gives an empty string.
     */
    private String getSnoreLevelName(int level) {
        switch (level) {
            case 0:
                return "关闭";
            case 1:
                return "低";
            case 2:
                return "中";
            case 3:
                return "高";
            case 4:
                return "极高";
        }
        return "";
    }

    /**
     * Only pendingSnoreLevel changes here; snoreLevel follows once code 211 succeeds.
     */
    public void setSnoreLevel(int level) {
        pendingSnoreLevel = level;
        view.showLoading();
        SleepRequests.setSnoreLevel(context, (int) SharedPrefs.get(context, "userid", -1), pendingSnoreLevel);
    }

    //报告打鼾返回
    private void handleAntiInfoEvent(ValueHolder holder) {
        JSONObject info;
        // Count 0 replaces anti_info with the returned JSON and then syncs snoreLevel from
        // snore_level; a missing key throws after the JSON is already stored. Other counts show
        // the message and close the screen.
        try {
            view.hideLoading();
            if (holder.getCount() == 0) {
                info = new JSONObject((String) holder.getData());
                SharedPrefs.put(context, "anti_info", info.toString());
                if (snoreLevel != info.getInt("snore_level"))
                    snoreLevel = info.getInt("snore_level");
            } else {
                view.showToast((String) holder.getData());
                view.closeAfterDelay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the side with the stored login name and device id; bedSide itself changes only when
     * code 239 succeeds.
     */
    public void setBedSide(int side) {
        pendingBedSide = side;
        view.showLoading();
        SleepRequests.setBedSide(context, (String) SharedPrefs.get(context, "loginname", ""), (String) SharedPrefs.get(context, "deviceid", ""), pendingBedSide);
    }

    public int getBedSide() {
        return bedSide;
    }

    /**
     * Writes the list's toString text to volumes/volumes.txt under the app's external files
     * directory, removing an existing file first. It then zips the volumes directory to
     * volumeZip/volume.zip and uploads the zip with the stored userid. Each step catches its own
     * exception, so later steps still run when one fails.
     */
    @Deprecated
    public void saveVolumes(List<NightVolume> volumes) {
        LogUtils.logDebug("++" + (volumes == null) + "" + volumes.size());
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "volumes");
        String filePath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "volumes" + File.separator + "volumes.txt";
        File dirZip = new File(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "volumeZip");
        String filePathZip = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "volumeZip" + File.separator + "volume.zip";
        try {
            if (!dir.exists())
                dir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!dirZip.exists())
                dirZip.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //如果存在先删除
        try {
            File file = new File(filePath);
            if (file.exists())
                AppUtils.deleteFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            if (volumes.toString().length() > 0)
                fileOutputStream.write(volumes.toString().getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            LogUtils.logDebug("fuck start");
            //打包文件
            AppUtils.zipFile(dir, filePathZip);
            File zipFile = new File(filePathZip);
            //上传文件
            int userId = -1;
            try {
                userId = (int) SharedPrefs.get(context, "userid", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.logDebug("++上传文件");
            SleepRequests.uploadAudioFile(context, zipFile, userId);
        } catch (Exception e) {
            LogUtils.logDebug("fuck catch" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * An empty list sends nothing; otherwise the volumes go out with the userId and deviceId read
     * in the constructor.
     */
    public void uploadVolumes(List<NightVolume> volumes) {
        if (volumes.size() > 0) {
            SleepRequests.uploadNightVolumes(context, userId, deviceId, volumes);
        }
    }


    /**
     * Count 0 carries the start time in millis, which is set as both start fields before the timer
     * starts. Otherwise the service stops and sleepStartMillis returns to 0, so isSleepActive
     * gives false.
     */
    private void handleWakeTimeEvent(ValueHolder holder) {
        if (holder.getCount() == 0) {
            sleepStartMillis = recordStartMillis = (long) holder.getData();
            view.startDurationTimer();
        } else {
            view.stopSnoreService();
            sleepStartMillis = 0;
        }
    }

    public void setSleepStart(long time) {
        sleepStartMillis = recordStartMillis = time;
        view.startDurationTimer();
    }

    public void logRecordTime(int operator) {
        LogUtils.logDebug("+++记录时间");
    }

    /**
     * Active only in sleep mode and with a known start time.
     */
    public boolean isSleepActive() {
        return isSleepMode && sleepStartMillis != 0;
    }

    /**
     * Keeps the field and the "isrecord" pref in step.
     */
    public void setRecording(boolean recording) {
        isRecording = recording;
        SharedPrefs.put(context, "isrecord", recording);
        LogUtils.logDebug("isRecord :" + isRecording);
    }

    /**
     * Like setRecording, but also clears needReport and resets sleepDuration for a new session.
     */
    public void startRecording(boolean isRecord) {
        isRecording = isRecord;
        SharedPrefs.put(context, "isrecord", isRecord);
        needReport = false;
        LogUtils.logDebug("on start isRecord :" + isRecord);
        sleepDuration = 0;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setStartTip(boolean isGone) {
        SharedPrefs.put(context, "snore_start_tip", isGone);
    }

    /**
     * 1 gives the audio permission name, 2 storage, 3 both, and anything else a generic name.
     */
    private String getPermissionName(int permissionTip) {
        switch (permissionTip) {
            case 1:
                return "录音权限";
            case 2:
                return "存储权限";
            case 3:
                return "录音和存储权限";
            default:
                return "权限";
        }
    }

    /**
     * Clocks in with type 1 only from 12:00 through 02:59, outside [03:00, 12:00). For example,
     * 22:15 clocks in and 08:00 does not. In every case it then updates the buttons, asks the view
     * to start monitoring and enters sleep mode.
     */
    public void startAudio() {
        long curMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 12 && hour >= 3) {
            //不签到
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SleepRequests.clockIn(context, (String) SharedPrefs.get(context, "loginname", ""), 1, format.format(new Date(curMillis)));
        }

        view.updateSleepButtons(true);
        view.requestStartMonitor();
        LogUtils.logDebug("===== start audio");

        isSleepMode = true;
    }

    /**
     * Both times are cut to whole seconds before subtracting, so the count changes once per
     * second. Example: 3725 seconds shows as 1 h 2 min 5 s. At 86400 seconds (24 hours) or more, a
     * session still in sleep mode is ended as a valid end.
     */
    public void updateSleepDuration() {
        try {
            int sleep = (int) (System.currentTimeMillis() / 1000 - recordStartMillis / 1000);
            if (sleep != sleepDuration) {
                sleepDuration = sleep;
                LogUtils.logDebug("+++ receive sleep duration" + sleepStartMillis + "," + sleepDuration);
                if (sleepDuration < 24 * 60 * 60) {
                    if (inForeground) {
                        view.setSleepTimeText(formatDuration(sleepDuration / 3600, (sleepDuration % 3600) / 60, sleepDuration % 60));
                        view.showSleepClock(sleepDuration / 3600, (sleepDuration % 3600) / 60, sleepDuration % 60);
                    }
                } else {
                    if (inForeground)
                        view.showToast("打鼾干预长时间未操作自动结束");
                    if (isSleepMode) {
                        logRecordTime(0);
                        onSleepEnd(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With post true, a clock-out with type 0 is sent only from 03:00 to 11:59 and after at least
     * three whole hours since sleepStartMillis. The hour count is truncated, so 2 h 59 min sends
     * nothing. Sleep mode ends and onSleepEnd(true) runs either way.
     */
    public void finishSleep(boolean post) {
        if (post) {
            try {
                long current = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(current);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if (hour >= 3 && hour < 12) {
                    long during = (current - sleepStartMillis) / 1000 / 3600;
                    if (during >= 3) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SleepRequests.clockIn(context, (String) SharedPrefs.get(context, "loginname", ""), 0, format.format(new Date(current)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isSleepMode = false;
        view.stopSnoreService();
        logRecordTime(0);
        onSleepEnd(true);
    }

    /**
     * Second routing stage after onEvent. Code 246 reaches a handler with an empty body here, and
     * codes not listed are ignored.
     */
    private void dispatchEvent(ValueHolder holder) {
        switch (holder.getCode()) {
            case 172:
                handleEmptyEvent(holder);
                break;
            case 209:
                handleStopEvent(holder);
                break;
            case 213:
                handleFailReport(holder);
                break;
            case 221:
                handleWakeTimeEvent(holder);
                break;
            case 244:
                handleStopRecordEvent(holder);
                break;
            case 246:
                handleIgnoredEvent(holder);
                break;
        }
    }

    /**
     * Joins the six LegacyRecord values in the getter order shown. It applies a 24 dp size and the
     * colour value -1 to the segments from getCode, getCount and getLevel. Each range starts and
     * ends at sums of the preceding segments' lengths, so the spans still match when a number has
     * more digits.
     */
    public CharSequence formatDuration(int hour, int minute, int second) {
        LegacyRecord record = new LegacyRecord(hour, context.getResources().getString(R.string.hour), minute, context.getResources().getString(R.string.minute), second, context.getResources().getString(R.string.second));
        SpannableStringBuilder spannable = new SpannableStringBuilder(record.getCode() + record.getLabel() + record.getCount() + record.getNote() + record.getLevel() + record.getTag());
        SpanBuilder builder = new SpanBuilder(spannable);
        return builder.absoluteSizeDp(context, 0, String.valueOf(record.getCode()).length(), 24)
                .absoluteSizeDp(context, String.valueOf(record.getCode()).length() + record.getLabel().length(), String.valueOf(record.getCode()).length() + record.getLabel().length() + String.valueOf(record.getCount()).length(), 24)
                .absoluteSizeDp(context, String.valueOf(record.getCode()).length() + record.getLabel().length() + String.valueOf(record.getCount()).length() + record.getNote().length(), String.valueOf(record.getCode()).length() + record.getLabel().length() + String.valueOf(record.getCount()).length() + record.getNote().length() + String.valueOf(record.getLevel()).length(), 24)
                .foregroundColor(context, 0, String.valueOf(record.getCode()).length(), -1)
                .foregroundColor(context, String.valueOf(record.getCode()).length() + record.getLabel().length(), String.valueOf(record.getCode()).length() + record.getLabel().length() + String.valueOf(record.getCount()).length(), -1)
                .foregroundColor(context, String.valueOf(record.getCode()).length() + record.getLabel().length() + String.valueOf(record.getCount()).length() + record.getNote().length(), String.valueOf(record.getCode()).length() + record.getLabel().length() + String.valueOf(record.getCount()).length() + record.getNote().length() + String.valueOf(record.getLevel()).length(), -1)
                .getSpannable();
    }

    /**
     * Records the end time and whether a failed report should be kept, then requests the report
     * for recordStartMillis to endTime; handleFailReport reads both fields.
     */
    public void generateReport(boolean upload) {
        LogUtils.logVerbose("生成报告");
        endTime = System.currentTimeMillis();
        needReport = upload;
        SleepRequests.getSnoreReport(context, userId, recordStartMillis, endTime);
    }

    /**
     * Ends the session without clocking out, and only while in sleep mode.
     */
    public void stopSleepIfActive() {
        if (isSleepMode)
            finishSleep(false);
    }
}
