/*
 * Runs an anti-snore recording session for a screen reached through a VitalSignListener callback.
 * startRecording resets the session and clears the snore folders, onTick counts elapsed seconds
 * shown as hours, minutes and seconds, and stopRecording ends the session and decides whether to
 * request a report. A press-and-hold is tracked by onTouch and onCountdown: a press resets the
 * countdown and stamps its start time, ticks for that same press count down, and a move beyond the
 * touch slop cancels it. Level changes, settings and report replies come back through onResponse
 * by result code. Several values are mirrored into SharedPrefs.
 */
package app.alarm.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.presenter.device.VitalSignListener;

import com.melderel.zalteno_dongle.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

public class SnoreRecorder {

    public Context context;
    public VitalSignListener callback;

    /**
     * onTick stops counting at 86400 and ends the session on the next tick.
     */
    public int elapsedSeconds = 0;   // 计时器的计数
    public long startTime;            // 开始时间
    public long endTime;              // 结束时间
    public String deviceId;
    /**
     * Mirrored to "isrecord". stopRecording evaluates a report only when this is true and the
     * finish is normal.
     */
    public boolean isRecord = true;
    public int userId;

    public boolean reportRequested = false;  // 为true时处理报告上传结果
    /**
     * Levels 0 to 3 have names in levelName. A requested level waits in pendingLevel until the
     * server confirms it.
     */
    public int snoreLevel = 0;

    public long lastTick;

    public Map<String, Integer> levelCache;

    /**
     * touching is true between a press and its release. touchStartTime identifies the current
     * press, so countdown ticks from an earlier press are ignored.
     */
    public volatile boolean touching = false;
    /**
     * The first countdown for a press starts at 4 in onTouch, so its first tick shows 3.
     */
    public int countdown = 3;
    public int pendingCount = 0;
    public long touchStartTime = -1L;
    public volatile boolean running;
    public volatile boolean recording;

    public volatile boolean touchMoved;
    public int pendingLevel = 0;

    public int touchDownX;
    public int touchDownY;

    private void init() {
    }

    private void onLevelChanged(int level) {
    }

    /**
     * A missing "userid" yields -1 and a missing "deviceid" an empty string.
     */
    public SnoreRecorder(Context context, VitalSignListener callback) {
        this.context = context;
        this.callback = callback;
        this.levelCache = new HashMap<>();

        userId = (Integer)SharedPrefs.get(context, "userid", -1);
        deviceId = (String)SharedPrefs.get(context, "deviceid", "");
        init();
    }

    private void release() {
    }

    /**
     * Replies with codes other than these four are ignored.
     */
    public void onResponse(ValueHolder valueHolder) {
        switch (valueHolder.getCode()) {
            case 211: {
                onSetLevelResult(valueHolder);
                break;
            }
            case 212: {
                onAntiInfoResult(valueHolder);
                break;
            }
            case 213: {
                onAntiReportResult(valueHolder);
                break;
            }
            case 209: {
                onStopResult(valueHolder);
                break;
            }
        }
    }

    /**
     * callback.start runs on both outcomes. Only on success does the pending level become the
     * current one, followed by a fresh user-settings request.
     */
    private void onSetLevelResult(ValueHolder valueHolder) {
        try {
            callback.start();
            if (valueHolder.getCount() == 0) {
                snoreLevel = pendingLevel;
                SleepRequests.getUserSettings(this.context, this.userId);
                LogUtils.logDebug("设置打鼾强度成功 为 "+levelName(snoreLevel));
            } else {
                callback.showText((String)valueHolder.getData());
                LogUtils.logDebug("设置失败了");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole reply is cached under "anti_info", which onForeground reads back. If "snore_level"
     * is missing, the cache is still written but the level stays unchanged.
     */
    private void onAntiInfoResult(ValueHolder valueHolder) {
        if (valueHolder.getCount() == 0) {

            try {
                if (valueHolder.getCount() == 0) {
                    JSONObject antiObj = new JSONObject((String) valueHolder.getData());
                    SharedPrefs.put(this.context, "anti_info", antiObj.toString());

                    this.snoreLevel = antiObj.getInt("snore_level");
                } else {
                    this.callback.showText((String) valueHolder.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onStopResult(ValueHolder valueHolder) {
        if (valueHolder.getCount() == 0) {
            LogUtils.logDebug("结束了");
        } else {
            callback.showText((String) valueHolder.getData());
        }
    }

    /**
     * Replies are handled only when generateReport was called with an alert. On failure, a record
     * of the anti count and the session start and end times is appended to the "fail_report" array
     * as a JSON text element. An unreadable stored array is replaced by a new one.
     */
    private void onAntiReportResult(ValueHolder valueHolder) {
        if (this.reportRequested) {
            callback.start();
            try {
                if (valueHolder.getCount() == 0) {
                    this.callback.hide();
                } else {
                    JSONObject failObj = new JSONObject();
                    try {
                        failObj.put("antiTimes", ((Integer)SharedPrefs.get(context, "antisnore_times", 0)).intValue());
                        failObj.put("startMillion", this.startTime);
                        failObj.put("endMillion", this.endTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray failArr = new JSONArray();
                    try {
                        failArr = new JSONArray((String)SharedPrefs.get(this.context, "fail_report", "[]"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    failArr.put(failObj.toString());
                    SharedPrefs.put(this.context, "fail_report", failArr.toString());
                    this.callback.showText((String)valueHolder.getData());
                    this.callback.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any level outside 0 to 3 yields an empty name.
     */
    private String levelName(int level) {
        String levelName = "";
        switch(level) {
            case 0: {
                levelName = "关闭";
                break;
            }
            case 1: {
                levelName = "低";
                break;
            }
            case 2: {
                levelName = "中";
                break;
            }
            case 3: {
                levelName = "高";
                break;
            }
        }
        return levelName;
    }

    public void reportLevel() {
        this.callback.setFrame(snoreLevel);
    }

    public boolean isRecord() {
        return this.isRecord;
    }

    public void setRecord(boolean isRecord) {
        this.isRecord = isRecord;
        SharedPrefs.put(this.context, "isrecord", isRecord);
        LogUtils.logDebug("isRecord :"+isRecord);
    }

    /**
     * Order matters: the start time and "isrecord" are saved before the folders are cleared, and a
     * failure while deleting, such as a null external directory, is only printed. Resetting
     * "snore_times" to 0 is what stopRecording later checks for a snore-free session.
     */
    public void startRecording(boolean isRecord) {
        this.recording = true;
        startTime = System.currentTimeMillis();
        SharedPrefs.put(this.context, "startmillion", startTime);
        this.isRecord = isRecord;
        SharedPrefs.put(this.context, "isrecord", isRecord);
        this.reportRequested = false;
        try {
            File file = new File(this.context.getExternalFilesDir(null).getAbsolutePath() + "/snorefolder");
            AppUtils.deleteRecursively(file);
            File file2 = new File(this.context.getExternalFilesDir(null).getAbsolutePath() + "/snorefolderTwo");
            AppUtils.deleteRecursively(file2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.logDebug("on start isRecord :"+isRecord);
        // clear elapsed time, snore values
        elapsedSeconds = 0;
        SharedPrefs.put(this.context, "snore_times", 0);
    }

    /**
     * The default "{}" has no "snore_level", so nothing changes without a cached reply. Otherwise
     * both the current and the pending level take the cached value.
     */
    public void onForeground() {
        LogUtils.logDebug("进入前台");
        try {
            String oldStr = (String) SharedPrefs.get(this.context, "anti_info", "{}");
            if (!StringUtils.isEmpty(oldStr)) {
                JSONObject oldObj = new JSONObject(oldStr);
                if (oldObj.has("snore_level")) {
                    this.snoreLevel = oldObj.getInt("snore_level");
                    pendingLevel = this.snoreLevel;
                    LogUtils.logDebug("old="+levelName(snoreLevel));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onCountdown(long timeVal) {
        // 仅处理当前这次按下的倒计时
        if (!touchMoved && touching && timeVal == touchStartTime) {

            // Example: a press sets 4, and ticks show 3, 2, 1 and then 0, at which point the
            // session stops.
            this.countdown = this.countdown - 1;
            callback.onYieldWith(String.valueOf(countdown));
            if (this.countdown <= 0) {
                callback.onYieldWith(this.context.getResources().getString(R.string.stop_anti));
                callback.onBegin();
                callback.showTitle("");
                logRecordTime(0);
                this.stopRecording(true);
            } else {
                // Passes the same press time back, so the next tick for this press still matches
                // touchStartTime.
                callback.setTimestamp(timeVal);
            }

        }
    }

    /**
     * Example: 3724 becomes 3725, shown as 1 hour (3725/3600), 2 minutes (125/60) and 5 seconds
     * (3725%60).
     */
    public void onTick() {
        if (elapsedSeconds < 86400) { // 小于一天
            elapsedSeconds += 1;
            int min = (elapsedSeconds % 3600) / 60;
            int sec = elapsedSeconds % 60;
            this.callback.setTime(elapsedSeconds/3600, min, sec);
        } else {
            callback.showText("自动结束");
            callback.onYieldWith(this.context.getResources().getString(R.string.stop_anti));
            callback.showTitle("");
            logRecordTime(0);
            this.stopRecording(true);
        }
    }
    public void logRecordTime(int type) {
        LogUtils.logDebug("+++记录时间");
    }
    /**
     * Clearing the flags and calling onJump have their own try, so a failure there does not skip
     * the report logic. Each branch calls setRecord(false), so a second stop takes the else
     * branch.
     */
    public void stopRecording(boolean normalFinish) {
        LogUtils.logDebug("计时等结束,判断生成报告,"+(normalFinish ? "正常结束" : "ondestroy"));
        try {
            this.running = false;
            this.recording = false;
            callback.onJump();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.isRecord && normalFinish) {
                // A session of 10800000 ms (three hours) or less counts as too short. It gets a
                // hint and a stop, with no report.
                if (10800000L >= (System.currentTimeMillis() - this.startTime)) {
                    setRecord(false);
                    try {
                        LogUtils.logDebug(this.context.getResources().getString(R.string.record_too_short));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    callback.showHint(this.context.getResources().getString(R.string.record_too_short));
                    callback.stop();
                    return;
                }
                int snoreTimes = ((Integer)SharedPrefs.get(this.context, "snore_times", 0)).intValue();
                if (snoreTimes == 0) {
                    setRecord(false);
                    try {
                        LogUtils.logDebug(this.context.getResources().getString(R.string.record_no_snore));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    callback.showHint(this.context.getResources().getString(R.string.record_no_snore));
                    // With no snores recorded, a report is still requested, but without an alert,
                    // so its reply is ignored.
                    generateReport(false);
                    callback.stop();
                    return;
                }
                setRecord(false);
                logRecordTime(1);
                generateReport(true);
            } else {
                if (normalFinish) {
                    LogUtils.logDebug("重复或异常结束");
                } else {
                    LogUtils.logDebug("杀进程结束");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first pointer's coordinates are read. A release clears touching, so later countdown
     * ticks do nothing. A move beyond the slop marks the press as cancelled only while the
     * countdown is nonzero.
     */
    public void onTouch(MotionEvent motionEvent) {
        int touchX = (int) motionEvent.getX(0);
        int touchY = (int) motionEvent.getY(0);
        int action = motionEvent.getAction();

        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // A move cancels only when it exceeds the system touch slop on either
                    // axis.
                    int touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
                    if (!touchMoved && (Math.abs(touchDownX - touchX) > touchSlop || Math.abs(touchDownY - touchY) > touchSlop)) {
                        try {
                            callback.onYieldWith(this.context.getResources().getString(R.string.stop_anti));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (countdown != 0) {
                            touchMoved = true;
                            LogUtils.logDebug("取消倒计时");
                        }
                    }
                }
            } else {
                touching = false;

                callback.onYieldWith(this.context.getResources().getString(R.string.stop_anti));
            }
        } else {
            touchMoved = false;
            touching = true;
            touchDownX = touchX;
            touchDownY = touchY;
            countdown =4;

            long timeVal = System.currentTimeMillis();
            touchStartTime = timeVal;

            callback.setDuration(timeVal);
        }
    }

    /**
     * endTime is taken now. The alert flag also decides whether onAntiReportResult acts on the
     * reply.
     */
    public void generateReport(boolean showAlert) {
        LogUtils.logVerbose("生成报告");
        endTime = System.currentTimeMillis();
        if (showAlert) {
            callback.showTitle("");
        }
        this.reportRequested = showAlert;
        SleepRequests.getSnoreReport(this.context, this.userId, startTime, endTime);
    }
    /**
     * Sends only a user-settings request for the stored user id, with -1 when no id is stored.
     */
    public void deleteReports() {
        Context context = this.context;
        SleepRequests.getUserSettings(context, ((Integer)SharedPrefs.get(context, "userid", -1)).intValue());
    }
    /**
     * onYield is called before the request is sent. The level is kept pending until
     * onSetLevelResult confirms it.
     */
    public void setLevel(int level) {
        this.callback.onYield();
        pendingLevel = level;
        LogUtils.logDebug("设置强度");
        this.callback.showTitle("");
        Context context = this.context;
        SleepRequests.setSnoreLevel(context, ((Integer)SharedPrefs.get(context, "userid", -1)).intValue(), pendingLevel);
    }

}
