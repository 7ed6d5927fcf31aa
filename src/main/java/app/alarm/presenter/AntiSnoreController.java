/*
 * Drives an anti-snore session for the selected device: screen methods send settings through
 * SleepRequests, and the replies come back as ValueHolder messages that dispatch routes by code to
 * private handlers, which update fields, shared preferences and the SleepReportListener. Snore
 * level and bed side use a pending/committed pair: the setter stores the pending value and sends
 * the request, and the matching handler copies it into the committed field only when the reply
 * count is zero. A session runs from startRecording until finish, which a held touch counting down
 * to zero or a countdown message of a day or more can trigger, and finish decides whether to
 * request a report. Preferences keep the state across restarts, and restoreState reads it back.
 */
package app.alarm.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.presenter.device.SleepReportListener;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.sql.entity.NightVolume;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

public class AntiSnoreController {
    public SleepReportListener callback;

    /**
     * started is set by startRecording and cleared by finish, as is reportPending; both are
     * volatile so touch and tick threads see the latest value.
     */
    public volatile boolean reportPending;
    public volatile boolean started;
    /**
     * Seconds from the latest countdown message; startRecording resets it to 0.
     */
    public int remainSeconds = 0;

    /**
     * 0 means unset: onCountdownMessage then loads it from the "startmillion" preference, and
     * generateReport and finish measure from it.
     */
    public long startMillis = 0L;
    /**
     * Set by generateReport to the moment the report was requested; also stored in failed-report
     * entries.
     */
    public long endMillis;
    /**
     * Mirrored to the "isrecord" preference by setRecording and startRecording; finish builds a
     * report only while it is true and turns it off, so a second finish(true) only logs.
     */
    public boolean recordEnabled = true;
    /**
     * Set by generateReport; onReportFailed saves a failed entry only while it is true.
     */
    public boolean reportNeeded = false;


    public Context context;
    /**
     * Both are read once in the constructor, with defaults "" and -1; several requests read the
     * preferences again instead of using these fields.
     */
    public String deviceId;//当前所选择设备的id
    public int userId;//当前登录用户的id

    //强度
    public int snoreLevel = 0;
    /**
     * pendingSnoreLevel and pendingBedSide hold the value sent to the server until a zero-count
     * reply commits it to snoreLevel or bedSide; a failed reply leaves the committed value
     * unchanged.
     */
    public int pendingSnoreLevel = 0;
    public int bedSide = 0;
    public int pendingBedSide = 0;
    public int tickCount=0;
    public   Map<String,Integer> volumeMap;

    //触摸
    public volatile boolean touching = false;
    /**
     * Starts at 3, but ACTION_DOWN resets it to 4, so a held press needs four matching ticks:
     * shown 3, 2, 1, then 0 ends the session.
     */
    public int countdown = 3;
    /**
     * Timestamp of the latest press, handed to callback.setDuration; onCountdownTick ignores any
     * tick whose timestamp differs, so ticks from an earlier press are dropped.
     */
    public long touchDownMillis = -1L;
    public int downX;
    public int downY;
    /**
     * Set when the pointer moves too far during a press; while true, ticks and further move checks
     * are ignored until the next ACTION_DOWN.
     */
    public volatile boolean touchCancelled;
    public long pendingTime;

    public AntiSnoreController(Context context, SleepReportListener callback) {
        this.context = context;
        this.callback = callback;
        volumeMap=new HashMap<>();
        userId = (int) SharedPrefs.get(context, "userid", -1);
        deviceId = (String) SharedPrefs.get(context, "deviceid", "");
        initViews();

    }

    private void initViews() {

    }

    private void releaseViews() {

    }

    private void resetLevel(int level) {

    }

    public void logTime(int arg) {
        LogUtils.logDebug("+++记录时间");
    }


    /**
     * Rebuilds state from preferences when returning to the foreground; the two parts have
     * separate try blocks, so a bad "anti_info" value does not stop the bed part.
     */
    public void restoreState() {
        LogUtils.logDebug("进入前台");


        try {

            String data = (String) SharedPrefs.get(context, "anti_info", "{}");
            if (!StringUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("snore_level")) {
                    snoreLevel = jsonObject.getInt("snore_level");
                    // Keeps pending in step so a later success reply in onLevelResult does not
                    // commit a stale pending level.
                    pendingSnoreLevel = snoreLevel;
                    LogUtils.logDebug("old=" + levelName(snoreLevel));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {

            // With no bed selected the callback is made inactive and bedSide keeps its current
            // value.
            if ((boolean) SharedPrefs.get(context, "select_flag", false)) {

                String bedJson = (String) SharedPrefs.get(context, "select_bed_info", "{}");
                String deviceJson = (String) SharedPrefs.get(context, "select_bed_type", "{}");
                JSONObject bedObj = new JSONObject(bedJson);
                JSONObject deviceObj = new JSONObject(deviceJson);
                // Active only when the stored bed type has id 5; a missing id gives false.
                callback.setActive(deviceObj.has("id") && 5 == deviceObj.getInt("id"));

                if (bedObj.has("bed_side")) {
                    bedSide = bedObj.getInt("bed_side");
                }
                // Runs even without "bed_side", passing the current bedSide; a JSON error above
                // skips it.
                callback.setMode(bedSide);
            } else {
                callback.setActive(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Unknown codes are ignored. Handlers treat a zero count as success; for most of them a
     * non-zero count means the data is a String shown as text.
     */
    public void dispatch(ValueHolder message) {
        switch (message.getCode()) {

            case 212:
                onLevelLoaded(message);
                break;
            case 219:
                onCountdownMessage(message);
                break;
            case 213:
                onReportFailed(message);
                break;
            case 211:
                onLevelResult(message);
                break;
            case 209:
                onStopResult(message);
                break;
            case 244:
                onReportResult(message);
                break;
            case 240:
                onEventLog(message);
                break;
            case 239:
                onBedSideResult(message);
                break;
            default:
                break;
        }
    }


    /**
     * On a zero count, stores the reply JSON under "anti_info", the key restoreState reads, and
     * takes snore_level as the committed level; pendingSnoreLevel is left as it was. A missing
     * snore_level throws after the store, so the store still happens.
     */
    private void onLevelLoaded(ValueHolder message) {
        if (message.getCount() == 0) {
            try {
                if (message.getCount() == 0) {
                    JSONObject object = new JSONObject((String) message.getData());
                    SharedPrefs.put(context, "anti_info", object.toString());
                    int level = object.getInt("snore_level");
                    snoreLevel = level;

                } else {
                    callback.showText((String) message.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * The data must be an Integer of remaining seconds; startMillis is restored lazily here.
     */
    private void onCountdownMessage(ValueHolder msobj) {
        try {
            if (msobj.getCount() == 0) {
                if (startMillis == 0L) {
                    startMillis = (long) SharedPrefs.get(context, "startmillion", 0L);
                }
                remainSeconds = (int) msobj.getData();
                // Below 86400 (one day) the value is split into hours, minutes and seconds: 3725
                // gives 1, 2, 5. At or above it, the session ends as a normal finish.
                if (remainSeconds < 86400) {
                    callback.setTime(remainSeconds / 3600, remainSeconds % 3600 / 60, remainSeconds % 60);
                } else {
                    callback.showText("\u6253\u9f3e\u5e72\u9884\u957f\u65f6\u95f4\u672a\u64cd\u4f5c\u81ea\u52a8\u7ed3\u675f");
                    callback.showValue(context.getResources().getString(R.string.stop_anti), 20);
                    callback.showTitle("");
                    logTime(0);
                    finish(true);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs only while reportNeeded is set and the count is non-zero. Appends one entry with the
     * antisnore_times preference and the start and end times to the "fail_report" array; each
     * entry is stored as a JSON string, not a nested object. If the stored array cannot be parsed,
     * a fresh array replaces it and earlier entries are lost.
     */
    private void onReportFailed(ValueHolder message) {
        if (reportNeeded)

            try {
                if (message.getCount() != 0) {
                    JSONObject info = new JSONObject();
                    try {
                        int times = (int) SharedPrefs.get(context, "antisnore_times", 0);
                        info.put("antiTimes", times);
                        info.put("startMillion", startMillis);
                        info.put("endMillion", endMillis);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONArray array = new JSONArray();
                    try {
                        array = new JSONArray((String) SharedPrefs.get(context, "fail_report", "[]"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(info.toString());
                    SharedPrefs.put(context, "fail_report", array.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    /**
     * callback.start runs before the count is checked, on success and failure alike; on success
     * the pending level is committed and user settings are fetched again.
     */
    private void onLevelResult(ValueHolder message) {
        try {
            callback.start();

            if (message.getCount() == 0) {
                snoreLevel = pendingSnoreLevel;
                SleepRequests.getUserSettings(context, userId);
                LogUtils.logDebug("设置打鼾强度成功 为 " + levelName(snoreLevel));


            } else {
                callback.showText((String) message.getData());
                LogUtils.logDebug("设置失败了");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only a failure reaches the screen; success is just logged.
     */
    private void onStopResult(ValueHolder message) {

        if (message.getCount() != 0) {
            callback.showText((String) message.getData());
        } else {
            LogUtils.logDebug("结束了");
        }
    }

    /**
     * On success commits pendingBedSide and writes it into the "select_bed_info" JSON, so a later
     * restoreState reads the new side, then passes it to setMode.
     */
    private void onBedSideResult(ValueHolder msobj) {
        try {
            callback.start();
            if (msobj.getCount() == 0) {
                bedSide = pendingBedSide;

                String json = (String) SharedPrefs.get(context, "select_bed_info", "{}");
                JSONObject obj = new JSONObject(json);
                obj.put("bed_side", bedSide);
                SharedPrefs.put(context, "select_bed_info", obj.toString());
                callback.setMode(bedSide);
            } else {
                callback.showText((String) msobj.getData());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void showLevel() {
        callback.setFrame(snoreLevel);
    }

    /**
     * The level is only pending here; snoreLevel changes when the reply reaches onLevelResult. The
     * user id comes from preferences, not the userId field.
     */
    public void setSnoreLevel(int level) {
        callback.onYield();
        pendingSnoreLevel = level;
        LogUtils.logDebug("设置强度");
        callback.showTitle("");
        SleepRequests.setSnoreLevel(context, (int) SharedPrefs.get(context, "userid", -1), pendingSnoreLevel);

    }


    /**
     * Only the first pointer's coordinates are used.
     */
    public void onTouch(MotionEvent ev) {

        int x = (int) ev.getX(0);
        int y = (int) ev.getY(0);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchCancelled = false;
                touching = true;
                downX = x;
                downY = y;
                // 4, not 3, because onCountdownTick decrements before showing, so the first value
                // shown is 3.
                countdown = 4;
                touchDownMillis = System.currentTimeMillis();
                callback.setDuration(touchDownMillis);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touchCancelled) {
                    // Cancels once the distance from the press point on either axis exceeds that
                    // axis's press coordinate: pressed at x=100, a move to x=201 cancels. The hint
                    // is shown on every such move, but the flag is set only while countdown is
                    // non-zero.
                    if (Math.abs(downX - x) > downX || Math.abs(downY - y) > downY) {
                        try {
                            callback.showValue(context.getResources().getString(R.string.stop_anti), 20);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (0 != countdown) {
                            touchCancelled = true;
                            LogUtils.logDebug("取消倒计时");
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing stops further ticks from counting, since onCountdownTick requires
                // touching.
                touching = false;
                callback.showValue(context.getResources().getString(R.string.stop_anti), 20);
                break;
            default:
                break;
        }
    }

    public void uploadUser() {
        SleepRequests.getUserSettings(context, (int) SharedPrefs.get(context, "userid", -1));
    }

    /**
     * saveflag decides whether onReportFailed keeps a failed reply; the report covers startMillis
     * up to now.
     */
    public void generateReport(boolean saveflag) {
        LogUtils.logVerbose("生成报告");
        endMillis = System.currentTimeMillis();
        if (saveflag) {
            callback.showTitle("");
        }
        reportNeeded = saveflag;
        callback.onZero();
        SleepRequests.getSnoreReport(context, userId, startMillis, endMillis);

    }

    public void setRecording(boolean recording) {
        recordEnabled = recording;
        SharedPrefs.put(context, "isrecord", recordEnabled);
        LogUtils.logDebug("isRecord :" + recordEnabled);

    }

    /**
     * Starts a session without setting startMillis; the gentle flag becomes the recording flag and
     * is persisted, and an earlier report request stops being saved on failure.
     */
    public void startRecording(boolean gentle) {
        started = true;
        recordEnabled = gentle;
        SharedPrefs.put(context, "isrecord", recordEnabled);
        reportNeeded = false;
        LogUtils.logDebug("on start isRecord :" + recordEnabled);
        remainSeconds = 0;


    }


    public int getSnoreLevel() {
        return snoreLevel;

    }

    /**
     * b true marks a normal end, false only logs. started, reportPending and onJump are handled
     * first in every case; a report is considered only when recording is on and b is true, and
     * each of those branches turns recording off.
     */
    public void finish(boolean b) {
        LogUtils.logDebug("计时等结束,判断生成报告," + (b ? "正常结束" : "ondestroy"));

        try {
            reportPending = false;
            started = false;
            callback.onJump();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (recordEnabled && b) {

                // 10800000 ms is three hours: a session of three hours or less gets the too-short
                // hint and no report.
                if (10800000L >= System.currentTimeMillis() - startMillis) {
                    setRecording(false);
                    try {
                        LogUtils.logDebug(context.getResources().getString(R.string.record_too_short));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    callback.showHint(context.getResources().getString(R.string.record_too_short));
                    callback.stop();
                } else if ((Integer) SharedPrefs.get(context, "snore_times", 0) == 0) {
                    setRecording(false);
                    try {
                        LogUtils.logDebug(context.getResources().getString(R.string.record_no_snore));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    callback.showHint(context.getResources().getString(R.string.record_no_snore));
                    generateReport(false);
                    callback.stop();
                } else {
                    setRecording(false);
                    logTime(1);
                    generateReport(true);
                }

            } else {
                if (b) {
                    LogUtils.logDebug("重复或异常结束");
                } else {
                    LogUtils.logDebug("杀进程结束");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /* 按住时倒计时,归零后结束干预 */
    public void onCountdownTick(long timeStamp) {
        // A tick counts only for the press that produced its timestamp, while still held and not
        // cancelled.
        if (!touchCancelled) {
            if (touching && timeStamp == touchDownMillis) {
                countdown--;
                callback.showValue(String.valueOf(countdown), 50);
                // At zero the session ends as a normal finish; otherwise setTimestamp gets the
                // same timestamp back.
                if (countdown <= 0) {
                    callback.showValue(context.getResources().getString(R.string.stop_anti), 20);
                    callback.onBegin();
                    callback.showTitle("");
                    logTime(0);
                    finish(true);
                } else {
                    callback.setTimestamp(timeStamp);
                }
            }
        }
    }

    /**
     * Every count, including 0, leads to callback.onOpen.
     */
    private void onEventLog(ValueHolder message) {
        try {
            LogUtils.logDebug("++"+message.getCount());
             switch (message.getCount()){
                 case 0:
                 default:
                     callback.onOpen();
                     break;
             }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setBedSide, resetData is not called first. The request uses the "loginname" and
     * "deviceid" preferences, not the deviceId field; bedSide changes only in onBedSideResult.
     */
    public void uploadBedSide(int position) {
        pendingBedSide = position;
        callback.showTitle("");
        SleepRequests.setBedSide(context,
                (String) SharedPrefs.get(context, "loginname", ""),
                (String) SharedPrefs.get(context, "deviceid", ""),
                pendingBedSide);
    }

    public int getBedSide() {
        return bedSide;
    }

    public void showBedSide() {
        callback.setPage(bedSide);
    }

    public boolean isRecording() {
        return recordEnabled;
    }

    /**
     * Same request as setSnoreLevel, without the onYield call and the log line.
     */
    public void saveSnoreLevel(int level) {
        pendingSnoreLevel = level;
        callback.showTitle("");
        SleepRequests.setSnoreLevel(context, (int) SharedPrefs.get(context, "userid", -1), pendingSnoreLevel);
    }

    /*设置床侧*/
    public void setBedSide(int position) {
        callback.resetData();
        pendingBedSide = position;
        LogUtils.logDebug("设置强度");
        callback.showTitle("");
        SleepRequests.setBedSide(context, (String) SharedPrefs.get(context, "loginname", ""), (String) SharedPrefs.get(context, "deviceid", ""), pendingBedSide);
    }

    /**
     * Labels for levels 0 to 3, used only in log lines; any other level gives an empty string.
     */
    private String levelName(int level) {
        if (level == 0) {
            return "关闭";
        } else if (level == 1) {
            return "低";
        } else if (level == 2) {
            return "中";
        } else if (level == 3) {
            return "高";
        } else {
            return "";
        }
    }

    /**
     * callback.start runs first for either result; a non-zero count also shows the text and calls
     * stop.
     */
    private void onReportResult(ValueHolder message) {
        callback.start();
        try {
            if (message.getCount() == 0) {

                callback.hide();
            } else {
                callback.showText((String) message.getData());
                callback.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes list.toString() to volumes/volumes.txt under the app's external files directory, zips
     * the volumes directory into volumeZip/volume.zip and uploads that file. A write failure
     * returns before zipping, so nothing is uploaded.
     */
    public void uploadVolumes(List<NightVolume> list){


LogUtils.logDebug("++"+(list==null)+""+list.size());


        File dir1=new File(context.getExternalFilesDir(null)
                .getAbsolutePath()+File.separator+"volumes");
        String volumePath1=context.getExternalFilesDir(null)
                .getAbsolutePath()+File.separator+"volumes"+File.separator+"volumes.txt";
        File zipFileDir=new File(context.getExternalFilesDir(null)
                .getAbsolutePath()+File.separator+"volumeZip");
        String zipPath=context.getExternalFilesDir(null)
                .getAbsolutePath()+File.separator+"volumeZip"+File.separator+"volume.zip";


        try {
            if(!dir1.exists()){
                dir1.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(!zipFileDir.exists()){
                zipFileDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File file=new File(volumePath1);

            if(file.exists()){
                AppUtils.deleteFile(volumePath1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(volumePath1);
            if(list.toString().length()>0) {
                // getBytes uses the platform default charset.
                fout.write(list.toString().getBytes());
            }
            fout.flush();
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            LogUtils.logDebug("fuck start");
            AppUtils.zipFile(dir1, zipPath);
            File uploadFile=new File(zipPath);
            // A local that shadows the field; the user id is read again from preferences, and a
            // failed read leaves -1.
            int userId=-1;
            try {
                userId = (int) SharedPrefs.get(context, "userid", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.logDebug("++上传文件");
            SleepRequests.uploadAudioFile(context, uploadFile,userId);

        } catch (Exception e) {
            LogUtils.logDebug("fuck catch" + e.getMessage());
            e.printStackTrace();
        }
    }
}
