/*
 * Runs a foreground Android service that records 16 kHz mono audio in 3-second chunks, classifies
 * overlapping 6-second windows as snoring or not with a TensorFlow Lite model, and drives
 * intervention commands and uploads from the results. A recording thread hands each chunk to a
 * short-lived thread that appends it to voiceQueue and timeQueue under bufferLock, and a detection
 * thread pairs the two oldest chunks, calls analyzeVoice and drops one chunk per pass. Each window
 * becomes a NightVolume that goes into one of two lists swapped every UPLOAD_INTERVAL minutes, and
 * into a 40-entry sliding window that gates interventions and audio clip uploads. Upload timing,
 * the delayed flatten commands and the resume of detection all run as messages on a main-thread
 * Handler, while EventBus codes received in requestData steer start, threshold changes and cache
 * clearing. Monitoring begins only once a start flag is seen, from the start intent or an event,
 * and a once-per-second Timer polls for it.
 */
package snore.intervention.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.core.common.util.service.base.BaseService;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Experience2Activity;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreSleepingActivity;
import com.melderel.zalteno_dongle.sql.entity.NightVolume;
import com.melderel.zalteno_dongle.util.cmake.CmakeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.tensorflow.lite.Interpreter;

import com.google.gson.Gson;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打鼾检测与干预前台服务：录音、模型推理、上传音量数据并触发干预。
 */
public class SnoreService2 extends BaseService {
    /** 服务标识 */
    public static final String SERVICE_NAME_TAG = "SnoreAndDurationService2";
    /** 前台通知 id */
    public final int foregroundId = 1;
    public final int pendingRequestCode = 1001;
    /** 模型文件名（在 assets 下） */
    public final String modelFileName = "sleep_model.tflite";
    /** 音频配置（固定使用 16k 单声道） */
    public static final int SAMPLE_RATE = 16000;
    /** 缓冲区锁（用于在录音与检测线程间同步缓冲区操作） */
    public ReentrantLock bufferLock = new ReentrantLock();
    /** 音量列表锁（用于双缓冲切换、清空与检测线程写入之间的同步） */
    private final Object volumesLock = new Object();
    /** 录音相关对象 */
    public AudioRecord audioRecord;
    /**
     * Byte size passed to the AudioRecord constructor; recordAudio sets it from getMinBufferSize,
     * or to 32000 bytes (one second of 16-bit mono) when that call reports an error.
     */
    public int bufferSize;
    /** 录音写入 wav 的对象与文件 */
    public RandomAccessFile wavWriter;
    public File currentWavFile;
    /** 推理模型 */
    public Interpreter interpreter;
    public Gson gson;
    /** 音量/打鼾统计容器与运行时变量 */
    public List<NightVolume> firstVolumes, secondVolumes;
    /**
     * Points at whichever of firstVolumes or secondVolumes was last chosen; uploadRunnable sets it
     * to the list being uploaded, and handleVolumeEvent moves it back to the list now being
     * filled.
     */
    public List<NightVolume> activeVolumes;
    /**
     * Sliding window of the last WINDOW_SIZE analysis results, oldest first; it feeds
     * countSnoring, the intervention threshold and the clip-upload checks.
     */
    public List<NightVolume> recentVolumes;
    /** 待分析音频队列及其时间戳 */
    public List<byte[]> voiceQueue;
    /**
     * Capture times in milliseconds, kept index-aligned with voiceQueue so that element 0 of each
     * always describes the same chunk.
     */
    public List<Long> timeQueue;
    /**
     * Raw 3-second chunks kept in step with recentVolumes, one per entry, so saveVoiceFile can
     * join them into a single clip.
     */
    public List<byte[]> recentVoices;
    /** 本地音频文件目录结构 */
    public File snoreVoiceDir, voiceDir;
    /** 压缩文件路径 */
    public String zipPath;
    public File tempFile, backupFile;
    /**
     * Selects the activity the notification opens; handleStartRecord sets it to false, so later
     * notifications open Experience2Activity.
     */
    public boolean useSleepingPage = true;
    /**
     * Percentage of snoring entries in the sliding window at which an intervention fires; 0 turns
     * interventions off, as analyzeVoice checks for it first.
     */
    public int snoreThreshold = 0;
    /**
     * True from triggerIntervention until the msgResume message (or the next upload tick after it)
     * clears it; while true, further triggers only log.
     */
    public volatile boolean antiActive = false;
    /**
     * Loop condition for the recording thread and gate for the detection loop; onDestroy sets it
     * to false to end both.
     */
    public volatile boolean recording = true;
    /** 帧/窗口参数：计算时间窗口与闲置计数 */
    public final int WINDOW_SIZE = 40;
    public final int MAX_IDLE_COUNT = 28;
    /** 后台线程与定时句柄 */
    public Thread recordThread;
    public Thread detectThread;
    /** 上传间隔（分钟） */
    public int UPLOAD_INTERVAL = 10;
    public int RESET_DELAY = 30;
    /** Handler 用在的消息 */
    public final int msgResetDelayed = 888;
    /**
     * Message codes for handler; each matching case in handleMessage below does the delayed or
     * main-thread part of the intervention and upload cycle.
     */
    public final int msgResume = 889;
    public final int msgSendAnti = 890;
    public final int msgUploadVoice = 891;
    public final int msgUpload = 3;
    /** 控制变量 */
    public long sleepStartTime = 0;
    public volatile boolean isStarted = false;// 记录是否启动服务
    /**
     * Set by the "startRecord" intent extra or by event 220; the Timer in startTimer polls it and
     * consumes it by setting it back to false before starting monitoring.
     */
    public volatile boolean startRecordFlag = false;
    public volatile boolean switchPending = true;
    /**
     * Chooses which list analyzeVoice appends to; uploadRunnable flips it under volumesLock so the
     * detection thread never writes into the list being uploaded.
     */
    public volatile boolean useFirstVolumes = true;
    /**
     * Counts snoring windows since the last upload tick; uploadRunnable resets it to 0.
     */
    public volatile int snoreCount = 0;
    public volatile boolean antiAllowed = true;
    /**
     * Set when the 3-minute resume message arrives; the next uploadRunnable run consumes it and
     * restores the intervention flags.
     */
    public volatile boolean resumePending = false;
    public final int snoreRatioPercent = 80;
    /** 上次上传语音文件的时间戳 */
    public long lastUploadTime = 0;
    /**
     * Posts the sleep start time once per startMonitoring call; an older live instance is
     * interrupted before a new one starts.
     */
    public SleepEndThread sleepEndThread;
    /** 用户与设备标识 */
    public int userId;
    public String deviceId;
    /** 定时器与消息处理器 */
    public Timer timer;
    /**
     * Bound to the main looper, so every case below runs on the UI thread no matter which thread
     * sent the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // After an intervention, schedules resetRunnable 28 minutes later, which begins
                // the flatten-and-resume sequence in scheduleRestart.
                case msgResetDelayed:
                    // 顺延时间
                    handler.postDelayed(resetRunnable, 28 * 60 * 1000);
                    break;
                // Ends the intervention hold three minutes after the reset started, so later
                // threshold hits can trigger again.
                case msgResume:
                    LogUtils.logDebug("++重新开始");
                    //恢复分析
                    antiActive = false;
                    resumePending = true;
                    break;
                // Posts event 217, which dispatchEvent turns into SleepRequests.sendCommand with
                // argument 1.
                case msgSendAnti:
                    EventBus.getDefault().post(new ValueHolder(217, 0, ""));
                    break;
                case msgUploadVoice:
                    uploadVoiceNow();
                    break;
                // Re-arms the upload cycle; uploadRunnable sends this message when it finishes, so
                // uploads repeat every UPLOAD_INTERVAL minutes (10 by default, 600000 ms).
                case msgUpload:
                    // schedule next interval
                    handler.postDelayed(uploadRunnable, UPLOAD_INTERVAL * 60 * 1000);
                    break;
            }

        }
    };

    /**
     * Double-buffer swap: takes the list currently being filled as the one to upload, then flips
     * useFirstVolumes so new results go to the other list. For example, with useFirstVolumes true,
     * firstVolumes is uploaded and later entries go to secondVolumes.
     */
    public Runnable uploadRunnable = () -> {
        synchronized (volumesLock) {
            // The swap is done under volumesLock so an append in analyzeVoice cannot land between
            // choosing the list and flipping the flag.
            if (useFirstVolumes) {//上传第一组
                activeVolumes = firstVolumes;
            } else {//上传第二组
                activeVolumes = secondVolumes;
            }
            useFirstVolumes = !useFirstVolumes;
        }
        // switch adopted and clear snore to zero
        switchPending = true;
        // The snore count is per upload interval, so it starts again from zero on each tick.
        snoreCount = 0;
        //恢复期结束，重置干预状态
        if (resumePending) {
            // Only once a resume has been signalled are both intervention flags restored here, so
            // an intervention can fire again during the next interval.
            resumePending = false;
            antiAllowed = true;
            antiActive = false;
        }
        try {
            LogUtils.logDebug("++ddataUpload2" + activeVolumes.size());
            LogUtils.logDebug("++ddataUpload2" + activeVolumes.toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // upload
        SleepRequests.uploadNightVolumes(this, userId, deviceId, activeVolumes);

        // Sending msgUpload schedules the next run of this same runnable, which keeps the periodic
        // cycle going.
        handler.sendEmptyMessage(msgUpload);
    };

    /**
     * Delegates to scheduleRestart; kept as a field so onDestroy can remove it from the handler.
     */
    public Runnable resetRunnable = this::scheduleRestart;

    /**
     * 放平指令立即发送并在 2 分钟后重发，3 分钟后恢复检测
     */
    private void scheduleRestart() {
        // Counted from the trigger, this runs at 28 minutes: a flatten command goes out now and
        // again at 30 minutes, and detection resumes at 31 minutes.
        LogUtils.logDebug("+放平，延迟重启");
        //放平
        handler.sendEmptyMessage(msgSendAnti);
        // 延迟2分钟
        handler.sendEmptyMessageDelayed(msgSendAnti, 2 * 60 * 1000);
        //恢复判断
        handler.sendEmptyMessageDelayed(msgResume, 3 * 60 * 1000);

    }

    /**
     * Runs on the main thread via msgUploadVoice; recording the time first is what lets
     * isUploadAllowed refuse another clip for 30 minutes.
     */
    private void uploadVoiceNow() {
        LogUtils.logDebug("++upload voice now");
        // update last upload time for policy enforcement
        lastUploadTime = System.currentTimeMillis();
        // Reads the user id again from SharedPrefs rather than using the userId field; -1 stays if
        // the read throws.
        int userid = -1;
        try {
            userid = (int) SharedPrefs.get(getApplicationContext(), "userid", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LogUtils.logDebug("++干预音频上传");
            SleepRequests.uploadAudio(this, currentWavFile, userid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the list by the current useFirstVolumes value without flipping it, so it uploads the
     * list still being filled; onDestroy uses it for a final upload.
     */
    private void uploadVolumeList() {
        if (useFirstVolumes) {//上传第一组
            activeVolumes = firstVolumes;
        } else {//上传第二组
            activeVolumes = secondVolumes;
        }
        try {
            SleepRequests.uploadNightVolumes(this, userId, deviceId, activeVolumes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //#region 判断当前上传是否满足条件
    private boolean isUploadAllowed() {
        // Each check below logs its result before applying it, so the log shows which condition
        // stopped a clip upload.
        LogUtils.logDebug("++upload voice limit" + (lastUploadTime != 0 && (int) (System.currentTimeMillis() - lastUploadTime) < 30 * 60 * 1000));
        //上次回呼在30分钟内
        if (lastUploadTime != 0 && (int) (System.currentTimeMillis() - lastUploadTime) < 30 * 60 * 1000) {
            return false;
        }
        LogUtils.logDebug("++upload voice limit" + (recentVolumes.size() != WINDOW_SIZE));
        // A clip is only considered once the window holds exactly WINDOW_SIZE entries, i.e. about
        // two minutes of results.
        if (recentVolumes.size() != WINDOW_SIZE) {
            return false;
        }
        LogUtils.logDebug("++upload voice limit" + (recentVolumes.get(0).getIs_snoring() != 1));
        // The oldest entry in the window must itself be snoring.
        if (recentVolumes.get(0).getIs_snoring() != 1) {
            return false;
        }
        // 前 5 段中的打鼾段数
        int window20s = 1;
        // window20s starts at 1 for the already-checked entry 0 and counts entries 1 to 4, so at
        // least 3 of the 5 oldest entries must be snoring. For example, snoring at indexes 0, 2
        // and 4 gives 3 and passes; only 0 and 3 gives 2 and fails.
        for (int i = 1; i < 5; i++) {
            if (1 == recentVolumes.get(i).getIs_snoring()) {
                window20s = window20s + 1;
            }
        }
        LogUtils.logDebug("++upload voice limit" + (window20s < 3));
        // Fewer than 3 snoring entries among the first five ends the check here.
        if (window20s < 3) {
            return false;
        }
        LogUtils.logDebug("++upload voice limit" + (AppUtils.calculatePercent(String.valueOf(countSnoring()), String.valueOf(WINDOW_SIZE)) >= 80));
        // The final condition compares the percentage AppUtils.calculatePercent gives for the
        // snoring count against WINDOW_SIZE with a fixed 80.
        if (AppUtils.calculatePercent(String.valueOf(countSnoring()), String.valueOf(WINDOW_SIZE)) >= 80) {
            return true;
        } else {
            return false;
        }

    }
    //#endregion 判断当前上传是否满足条件

    //最近窗口里面的打鼾数目
    private int countSnoring() {
        // Counts entries with is_snoring equal to 1 over the whole window; an empty window yields
        // 0.
        int count = 0;
        for (int i = 0; i < recentVolumes.size(); i++) {
            if (1 == recentVolumes.get(i).getIs_snoring()) {
                count++;
            }
        }
        return count;
    }

    // 从 SharedPrefs 加载干预阈值
    private void loadThreshold() {
        // The default "{}" has no key, so the threshold keeps its previous value; malformed JSON
        // is caught and also leaves it unchanged.
        String json = (String) SharedPrefs.get(this, "anti_info", "{}");
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("snore_level_time_percentage")) {
                snoreThreshold = obj.getInt("snore_level_time_percentage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化/重置缓冲区及队列
     */
    private void initBuffers() {
        // Replaces every queue and list with new empty instances, dropping any chunks or results
        // left from before.
        voiceQueue = new ArrayList<>();
        timeQueue = new ArrayList<>();
        recentVolumes = new ArrayList<>();
        recentVoices = new ArrayList<>();
        firstVolumes = new ArrayList<>();
        secondVolumes = new ArrayList<>();

        // Re-points activeVolumes at the fresh list that matches the current flag, since the old
        // reference would point at a discarded list.
        if (useFirstVolumes) {
            activeVolumes = firstVolumes;
        } else {
            activeVolumes = secondVolumes;
        }
    }

    /**
     * 最近打鼾记录中触发干预（由检测线程调用）
     */
    private void triggerIntervention() {
        // Only the first trigger while no intervention is active does anything; the flags set here
        // block repeats until msgResume.
        if (!antiActive) {
            LogUtils.logDebug("触发打鼾干预");
            antiAllowed = false;
            antiActive = true;
            // Keeps a running count of interventions in SharedPrefs; startMonitoring resets it to
            // 0.
            SharedPrefs.put(this, "antisnore_times", (int) SharedPrefs.get(this, "antisnore_times", 0) + 1);
            EventBus.getDefault().post(new ValueHolder(216, 0, ""));
            // Starts the 28-minute countdown to the reset sequence.
            handler.sendEmptyMessage(msgResetDelayed);
        } else {
            LogUtils.logDebug("满足打鼾干预，啥都不干");

        }
    }

    /**
     * mergedBytes is a 6-second window of two chunks, voiceBytes is its second chunk (kept for
     * clips), and firstTime is the window start in milliseconds. Runs on the detection thread
     * while it holds bufferLock, so the queue removals here cannot race with appends.
     */
    private void analyzeVoice(byte[] mergedBytes, byte[] voiceBytes, long firstTime) {
        LogUtils.logDebug("before cmake");
        // 计算声音听觉数据
        double[] volumeInfos;
        try {
            // Index 0 holds maximum energy, 1 average energy, 2 standard deviation and 3 the dB
            // level, as the NightVolume setters below use them.
            volumeInfos = CmakeUtils.getInstance().caculateDetect(mergedBytes);
        } catch (Exception e) {
            // On failure the head chunk and its time are dropped so the loop moves on instead of
            // retrying the same window forever.
            volumeInfos = null;
            e.printStackTrace();
            voiceQueue.remove(0);
            timeQueue.remove(0);
            return;
        }
        // 判断分段音频质量
        boolean leastIsQuiet = CmakeUtils.getInstance().isQueit(volumeInfos);
        // Logging only; an exception here is caught so analysis continues.
        try {
            LogUtils.logDebug("++++环境音二" + volumeInfos[0] + "," + volumeInfos[1] + "," + volumeInfos[2] + "," + volumeInfos[3] + "," + CmakeUtils.getInstance().isQueit(volumeInfos));
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("++size 0ab=" + activeVolumes.size() + "," + firstVolumes.size() + "," + secondVolumes.size());

        // snore recognition
        float[][] leastSnoreResult = new float[1][3];
        // Stays false when the window is quiet, so quiet windows skip inference and are recorded
        // as not snoring.
        boolean leastIsSnoring = false;
        // inference
        if (!leastIsQuiet) {
            // Starts empty so that if the feature call throws, the copy loop below does nothing
            // and the model sees an all-zero input.
            double[][][][] cptwData = new double[0][][][];
            try {
                cptwData = CmakeUtils.getInstance().stringFromJNI3(mergedBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtils.logDebug("after cmake");
            // Model input shape is 1 x 96 x 64 x 6; the loops copy the double features into it as
            // floats, by the feature array's own dimensions.
            float[][][][] floatInput = new float[1][96][64][6];
            for (int t = 0; t < cptwData.length; t++) {
                for (int i = 0; i < cptwData[t].length; i++) {
                    for (int j = 0; j < cptwData[t][i].length; j++) {
                        for (int s = 0; s < cptwData[t][i][j].length; s++) {
                            floatInput[t][i][j][s] = (float) cptwData[t][i][j][s];
                        }
                    }
                }
            }

            // If the model failed to load in onCreate, leastSnoreResult stays all zeros.
            if (interpreter != null) {
                interpreter.run(floatInput, leastSnoreResult);
            }
            // Argmax over the three outputs; using >= means ties go to the later index. With all
            // zeros each value ties, so maxIndex ends at 2 (not snoring); with 0.2, 0.7, 0.1 it
            // ends at 1.
            float maxValue = leastSnoreResult[0][0];
            int maxIndex = 0; // 最大值索引 最终结果
            for (int i = 0; i < leastSnoreResult.length; i++) {
                for (int j = 0; j < leastSnoreResult[i].length; j++) {
                    LogUtils.logDebug("++计算结果" + i + j + "," + leastSnoreResult[i][j]);
                    if (leastSnoreResult[i][j] >= maxValue) {
                        maxValue = leastSnoreResult[i][j];
                        maxIndex = j;
                    }
                }
            }
            LogUtils.logDebug("+++maxIndex" + maxIndex);
            // Output index 1 is the snoring class.
            if (maxIndex == 1) {
                //是打鼾
                snoreCount++;
                leastIsSnoring = true;
                LogUtils.logDebug("snore add one ");
                try {
                    // 不干预时也累计打鼾次数
                    int count = (int) SharedPrefs.get(this, "snore_times", 0);
                    SharedPrefs.put(this, "snore_times", count + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NightVolume volume = new NightVolume();

                // Timestamps are stored in whole seconds; end is start plus 6 because the window
                // spans two 3-second chunks.
                int currentStartTime = (int) (firstTime / 1000);
                volume.setStart_date(currentStartTime);//第一个
                volume.setEnd_date(currentStartTime + 6);//结束时间
                volume.setDecibel(AppUtils.roundFloat(volumeInfos[3], 2));//原始dB
                volume.setIs_snoring(1);//是
                volume.setIs_intervention(antiActive ? 1 : 0);//当前干预情况
                volume.setWav_db(AppUtils.roundFloat(volumeInfos[3], 2));//原始dB
                volume.setMax_energy(AppUtils.roundFloat(volumeInfos[0], 2));//最大能量
                volume.setAverage_energy(AppUtils.roundFloat(volumeInfos[1], 2));//平均能量
                volume.setStd_energy(AppUtils.roundFloat(volumeInfos[2], 2));//标准差
                //当前使用数组
                synchronized (volumesLock) {
                    // Appended under volumesLock so it cannot interleave with the list swap in
                    // uploadRunnable or the clear in handleVolumeEvent.
                    if (useFirstVolumes) {
                        firstVolumes.add(volume);
                    } else {
                        secondVolumes.add(volume);
                    }
                }
                //判断最近的音频数据
                if (recentVolumes.size() >= WINDOW_SIZE && recentVoices.size() >= WINDOW_SIZE) {
                    // Once the window is full, the oldest result and its audio are dropped before
                    // the new pair is added, so both lists stay at most WINDOW_SIZE long and
                    // index-aligned.
                    recentVolumes.remove(0);
                    recentVoices.remove(0);
                }
                recentVolumes.add(volume);
                recentVoices.add(voiceBytes);

                //结果存储完毕，删去头部信息
                try {
                    LogUtils.logDebug("++voice wait get remove");
                    // Only one chunk is removed per pass, so the next window pairs the current
                    // second chunk with the following one: 6-second windows that step by 3
                    // seconds.
                    voiceQueue.remove(0);
                    timeQueue.remove(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked only after a snoring result; e.g. with a threshold of 50, about half of
                // a full 40-entry window must be snoring, as computed by
                // AppUtils.calculatePercent.
                if (snoreThreshold != 0 && AppUtils.calculatePercent(String.valueOf(countSnoring()), String.valueOf(WINDOW_SIZE)) >= snoreThreshold) {//如果达到阈值，触发打鼾干预
                    LogUtils.logDebug("+++snore+ 干预");
                    triggerIntervention();
                }
                // Returns early so the non-snoring path below is not also run for this window.
                reportDetection(AppUtils.roundFloat(volumeInfos[3], 2), leastIsQuiet, leastIsSnoring, leastSnoreResult, volumeInfos);
                return;
            }
        }
        //不是打鼾
        NightVolume volume = new NightVolume();

        int currentStartTime = (int) (firstTime / 1000);
        volume.setStart_date(currentStartTime);//第一个
        volume.setEnd_date(currentStartTime + 6);//结束时间
        volume.setDecibel(AppUtils.roundFloat(volumeInfos[3], 2));//原始dB
        volume.setIs_snoring(0);//否
        volume.setIs_intervention(antiActive ? 1 : 0);
        volume.setWav_db(AppUtils.roundFloat(volumeInfos[3], 2));//原始dB
        volume.setMax_energy(AppUtils.roundFloat(volumeInfos[0], 2));//最大能量
        volume.setAverage_energy(AppUtils.roundFloat(volumeInfos[1], 2));//平均能量
        volume.setStd_energy(AppUtils.roundFloat(volumeInfos[2], 2));//标准差
        //当前使用数组
        synchronized (volumesLock) {
            if (useFirstVolumes) {
                firstVolumes.add(volume);
            } else {
                secondVolumes.add(volume);
            }
        }
        //判断最近的音频数据
        if (recentVolumes.size() >= WINDOW_SIZE && recentVoices.size() >= WINDOW_SIZE) {
            // Same sliding-window upkeep as in the snoring path, keeping results and audio in
            // step.
            recentVolumes.remove(0);
            recentVoices.remove(0);
        }
        recentVolumes.add(volume);
        recentVoices.add(voiceBytes);
        //结果存储完毕，删去头部信息
        try {
            LogUtils.logDebug("++voice remove");
            // Drops one chunk as in the snoring path, keeping the 3-second step between windows.
            voiceQueue.remove(0);
            timeQueue.remove(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports every window, quiet or not, which also runs the clip-save check.
        reportDetection(AppUtils.roundFloat(volumeInfos[3], 2), leastIsQuiet, leastIsSnoring, leastSnoreResult, volumeInfos);
    }

    //#region 系统方法
    public static short[] bytesToShorts(byte[] audio) {
        // Treats each byte pair as a big-endian 16-bit sample, high byte first; an odd trailing
        // byte is ignored because the length is halved.
        short[] pcmShorts = new short[audio.length >> 1];
        for (int i = 0; i < pcmShorts.length; i++) {
            int j = i << 1;
            // The low byte is masked with 0xff so its sign bit does not spread into the high byte;
            // bytes 0x01, 0x02 give 0x0102 = 258.
            pcmShorts[i] = (short) (((audio[j]) << 8) | (audio[j + 1] & 0xff));
        }
        return pcmShorts;
    }

    /**
     * 从 Assets 加载 TFLite 模型为只读内存映射
     */
    public static MappedByteBuffer loadModelFile(AssetManager assetManager, String modelName)
            throws IOException {
        // openFd gives a descriptor for the whole asset package plus the asset's offset and length
        // within it, so only that region is mapped.
        AssetFileDescriptor fileDescriptor = assetManager.openFd(modelName);
        FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        try {
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            // The returned mapping remains usable after the stream and descriptor are closed in
            // finally.
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        } finally {
            inputStream.close();
            fileDescriptor.close();
        }
    }


    /**
     * 启动监测流程：加载阈值、启动录音线程与检测线程，并开始定时上传
     */
    private void startMonitoring() {
        // Guarded by isStarted so repeated start signals do not spawn more threads.
        if (!isStarted) {
            isStarted = true;
            loadThreshold();
            recording = true;

            // Per-night counters in SharedPrefs start from zero on each start.
            SharedPrefs.put(this, "antisnore_times", 0);
            SharedPrefs.put(this, "snore_times", 0);
            sleepStartTime = System.currentTimeMillis();
            LogUtils.logDebug("sleepDuration=" + System.currentTimeMillis());
            SharedPrefs.put(this, "startmillion", sleepStartTime);

            // Interrupts an older start-time notifier if one is still running before creating a
            // new one.
            if (sleepEndThread != null && sleepEndThread.isAlive()) {
                sleepEndThread.interrupt();
            }
            sleepEndThread = new SleepEndThread();
            sleepEndThread.start();

            LogUtils.logInfo("start recording");
            //#region 初始化录音数据队列
            recordThread = new Thread(() -> {
                // Recording and detection run on separate threads so a slow inference never blocks
                // reading from the microphone.
                recordAudio();
            });
            recordThread.start();
            //#endregion 初始化录音数据队列

            //#region 启动检测线程
            detectThread = new Thread(() -> {
                // The detection loop runs while isStarted is true, which was set above before this
                // thread starts.
                runVoiceLoop();
            });
            detectThread.start();
            //#endregion

            // 数据缓存相关初始化
            initBuffers();
            // Arms the periodic upload; the first uploadRunnable run comes one UPLOAD_INTERVAL
            // after this.
            handler.sendEmptyMessage(msgUpload);
        }
    }

    /**
     * 定时器：立即开始每 1000ms 执行一次，等到 startRecord 标志后启动录音监测
     */
    private void startTimer() {
        // Polls once per second from time zero, so a flag already set by onStartCommand starts
        // monitoring almost at once.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The flag is reset before starting so a later tick cannot start twice, and the
                // timer cancels itself once monitoring is running.
                if (startRecordFlag) {
                    startRecordFlag = false;
                    startMonitoring();
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    LogUtils.logDebug("timer over");
                } else
                    LogUtils.logDebug("empty timer");
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Rebuilds the foreground notification for the monitoring phase; calling startForeground again
     * with the same id replaces the notification shown by onCreate.
     */
    private void updateNotification() {//正在睡觉
        LogUtils.logDebug("+++updateNotification" + useSleepingPage);
        Intent nfIntent;
        // Picks the target activity by useSleepingPage; handleStartRecord clears it first, so that
        // path opens Experience2Activity.
        if (useSleepingPage)
            nfIntent = new Intent(this, SnoreSleepingActivity.class);
        else {
            nfIntent = new Intent(this, Experience2Activity.class);
        }
        //清除目标 Activity 之上的 Activity
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi;
        // From Android 12 (API level S) a PendingIntent must state its mutability, so
        // FLAG_IMMUTABLE is used there.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getActivity(this, 0, nfIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        Notification notification = new NotificationCompat.Builder(this, "snore_service")
                .setContentTitle("听话的床")
                .setContentText("正在进行打鼾干预监测")
                .setSmallIcon(R.mipmap.pause) // 通知小图标
                .setContentIntent(pi) // 点击通知跳转
                .build();
        startForeground(foregroundId, notification); // 启动前台服务

    }


    /**
     * Loads ids and threshold, prepares paths, buffers and the model, clears two old folders and
     * puts the service in the foreground at once; recording itself waits for startMonitoring.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logDebug("打鼾服务create");
        gson = new Gson();
        try {
            // Failures fall back to the field defaults, 0 for userId and null for deviceId.
            userId = (int) SharedPrefs.get(this, "userid", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deviceId = (String) SharedPrefs.get(this, "deviceid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LogUtils.logDebug("snoreinfo=" + (String) SharedPrefs.get(this, "anti_info", "{}"));
            // The stored settings JSON defaults to "{}"; without the threshold key the settings
            // are requested from the server instead.
            JSONObject obj = new JSONObject((String) SharedPrefs.get(this, "anti_info", "{}"));
            if (obj.has("snore_level_time_percentage")) {
                snoreThreshold = obj.getInt("snore_level_time_percentage");
            } else {//没有干预级参数信息，则拉取服务器的信息
                SleepRequests.getUserSettings(this, userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getExternalFilesDir(null) is called for each path; the snoreVoice folder is the one
        // saveVoiceFile writes clips into.
        zipPath = getExternalFilesDir(null).getAbsolutePath() + "/snoreVoiceZip/snoreZip.zip";
        snoreVoiceDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/snoreVoice");

        //#region 数据缓存相关初始化
        voiceQueue = new ArrayList<>();
        timeQueue = new ArrayList<>();

        recentVolumes = new ArrayList<>();
        recentVoices = new ArrayList<>();
        firstVolumes = new ArrayList<>();
        secondVolumes = new ArrayList<>();

        if (useFirstVolumes) {
            activeVolumes = firstVolumes;
        } else {
            activeVolumes = secondVolumes;
        }
        //#endregion 数据缓存相关初始化

        //Sleep句柄初始化
        try {
            // If the model asset cannot be read, interpreter stays null and analyzeVoice skips
            // inference.
            interpreter = new Interpreter(loadModelFile(getAssets(), modelFileName), null);
        } catch (IOException e) {
            e.printStackTrace();
        }


        //#region 启动前台集成
        try {
            File fileOne, fileTwo;
            fileOne = new File(getExternalFilesDir(null).getAbsolutePath() + "/snorefolder");
            fileTwo = new File(getExternalFilesDir(null).getAbsolutePath() + "/snorefolderTwo");
            // Removes two leftover folders; failures are only logged.
            AppUtils.deleteRecursively(fileOne);
            AppUtils.deleteRecursively(fileTwo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8.0 (API level O), and the channel id must
        // match the one the builders use.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "snore_service", // 通知渠道的 ID
                    "打鼾干预", // 渠道名称
                    NotificationManager.IMPORTANCE_DEFAULT); // 重要性级别

            notificationManager.createNotificationChannel(notificationChannel); // 创建通知渠道
        }

        Intent nfIntent = new Intent(this, Experience2Activity.class);
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi;
        // Before Android 12 no mutability flag is given; from Android 12 FLAG_IMMUTABLE is
        // required.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(this, 0, nfIntent,
                    0);
        } else {
            pi = PendingIntent.getActivity(this, 0, nfIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        Notification notification = new NotificationCompat.Builder(this, "snore_service")
                .setContentTitle("听话的床")
                .setContentText("即将进入打鼾干预监测")
                .setSmallIcon(R.mipmap.pause) // 通知小图标
                .setContentIntent(pi) // 点击通知跳转
                .build();
        // 将服务设置为前台服务，以保证在后台持续运行
        startForeground(foregroundId, notification);
        //#endregion 启动前台集成
    }

    /**
     * Reports the end of the session, stops the timer, microphone, handler messages and threads,
     * then uploads the list still being filled.
     */
    @Override
    public void onDestroy() {
        try {
            // Event 221 with count 1 marks the end of the session; SleepEndThread posts 221 with
            // count 0 at the start.
            EventBus.getDefault().post(new ValueHolder(221, 1, sleepStartTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing these flags ends the record and detection loops on their next check.
        isStarted = false;
        recording = false;
        if (audioRecord != null) {
            try {
                // State 3 is AudioRecord.RECORDSTATE_RECORDING; stop is only called while
                // recording, then the native resources are released.
                if (3 == audioRecord.getRecordingState()) {
                    audioRecord.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
            audioRecord = null;
        }
        try {
            // Removing all pending messages stops the upload cycle, the reset sequence and any
            // pending resume or flatten command.
            handler.removeCallbacks(uploadRunnable);
            handler.removeCallbacks(resetRunnable);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Interrupts the service threads; any of them being null throws, which is caught so
            // the final upload still runs.
            sleepEndThread.interrupt();
            detectThread.interrupt();
            recordThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 退出前上传当前音量数据
        uploadVolumeList();
        super.onDestroy();
    }

    /**
     * 录音循环：配置线程优先级、初始化 AudioRecord、按 3 秒块长度循环读取并入队
     */
    private void recordAudio() {
        // Runs on recordThread; any exception ends recording for the session and is only logged.
        try {
            // 将录音线程设为音频优先级
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            // 计算最小缓冲区大小，若不支持则使用 1 秒的兜底值
            int minBufferSizeLocal = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code when the format is unsupported, which
            // the fallback replaces.
            bufferSize = minBufferSizeLocal;
            if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                bufferSize = SAMPLE_RATE * 2; // 1 秒缓冲作为兜底
            }
            // 懒初始化 AudioRecord
            if (audioRecord == null) {
                // Created only if none exists, using the default source with 16 kHz, mono and
                // 16-bit PCM.
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            }
            // If the recorder could not be set up, the thread returns and no chunks are ever
            // queued.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                LogUtils.logDebug("Audio Record can't initialize!");
                return;
            }
            // Reading starts only after this call; the loop then reads until stopped.
            audioRecord.startRecording();
            LogUtils.logWarning("Start recording");
            // 读取数据：固定使用 byte[]（16-bit PCM）
            while (recording && !recordThread.isInterrupted()) {
                // 读取长度 3*2S 字节，持续约 3 秒
                byte[] byteBuffer = new byte[3 * 2 * SAMPLE_RATE];
                // 3 seconds x 2 bytes x 16000 samples = 96000 bytes per chunk; the read blocks
                // until the chunk is filled.
                audioRecord.read(byteBuffer, 0, byteBuffer.length);
                // 时间戳补偿：当前时间减去 3 秒
                long currentTime = System.currentTimeMillis() - 3000;
                // 入队放到独立线程处理，避免阻塞读取
                new VoiceQueueThread(byteBuffer, currentTime).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //#endregion

    //#region 系统行为

    //清空当前音量列表
    private void handleVolumeEvent(ValueHolder valueHolder) {
        // Event 246 with count 0 clears the list activeVolumes points to, which after an upload
        // tick is the list just sent; activeVolumes is then moved to the list now being filled.
        try {
            synchronized (volumesLock) {
                if (valueHolder.getCount() == 0) {

                    LogUtils.logDebug("++a" + firstVolumes.size() + ",b=" + secondVolumes.size());
                    // Done inside volumesLock so the clear cannot interleave with a swap or an
                    // append.
                    activeVolumes.clear();
                    LogUtils.logDebug("++a" + firstVolumes.size() + ",b=" + secondVolumes.size());
                }
                // Re-pointing happens for any count, so getVolumes always returns the list
                // currently being written.
                if (useFirstVolumes) {
                    activeVolumes = firstVolumes;
                } else {
                    activeVolumes = secondVolumes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //记录打鼾干预结果
    private void handleAntiResult(ValueHolder valueHolder) {
        // Count 0 is logged as success and data "0" as a snore trigger, anything else as a flatten
        // command; a non-String data value is caught.
        try {
            LogUtils.logDebug("打鼾干预触发结果" + (valueHolder.getCount() == 0 ?
                    "成功" : "失败") + (((String) valueHolder.getData()).equals("0") ?
                    ",触发打鼾" : ",放平"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 事件总线入口：主线程切入
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        // ThreadMode.MAIN makes EventBus deliver this on the main thread, so every handler below
        // runs there.
        dispatchEvent(valueHolder);
    }

    private void dispatchEvent(ValueHolder event) {
        // Maps event codes to handlers: threshold update, upload finished, command result, cache
        // delete, list clear, snore command, start record and flatten command; other codes are
        // ignored.
        switch (event.getCode()) {
            case 212:
                updateThreshold(event);
                break;
            case 245:
                clearVolumesLegacy(event);
                break;
            case 215:
                handleAntiResult(event);
                break;
            case 207:
                clearVoiceCache(event);
                break;
            case 246:
                handleVolumeEvent(event);
                break;
            case 216:
                sendAntiSnoreRequest(event);
                break;
            case 220:
                handleStartRecord(event);
                break;
            case 217:
                SleepRequests.sendCommand(this, userId, 1);//回呼
                break;
            default:
                break;
        }

    }

    /**
     * Event 220 with count 0 arms the start flag for the Timer and switches the notification to
     * its monitoring text.
     */
    private void handleStartRecord(ValueHolder valueHolder) {
        //准备工作结束 启动开始
        LogUtils.logDebug("++++后台接收广播成功STARTRECORD");
        if (valueHolder.getCount() == 0) {
            startRecordFlag = true;
            // Cleared before updateNotification so the notification opens Experience2Activity.
            useSleepingPage = false;
            updateNotification();
        }


    }

    /**
     * Event 216, posted by triggerIntervention, sends the snore command with argument 0 when count
     * is 0.
     */
    private void sendAntiSnoreRequest(ValueHolder valueHolder) {
        try {
            if (valueHolder.getCount() == 0) {
                LogUtils.logDebug("request send anti snore");
                SleepRequests.sendCommand(this, userId, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除打鼾音频文件夹及其下所有文件
    private void clearVoiceCache(ValueHolder valueHolder) {
        // Deletes the whole snoreVoice folder, including any clip not yet uploaded.
        if (valueHolder.getCount() == 0) {
            AppUtils.deleteRecursively(snoreVoiceDir);
        }
    }

    private void handleNothing(String ss) {
    }

    //音频切割保存
    private void saveVoiceFile() {
        // Called after every analyzed window; writes a clip only when isUploadAllowed passes.
        if (isUploadAllowed()) {
            voiceDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/snoreVoice");
            try {
                if (!voiceDir.exists()) {
                    voiceDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Joins up to 40 chunks of 96000 bytes, about 120 seconds or 3840000 bytes of audio.
            byte[] voiceBuffer = AppUtils.concatBytes(recentVoices);
            // The file name uses the start time, in seconds, of the oldest window entry so each
            // clip name matches its window.
            int fileStartTime = recentVolumes.get(0).getStart_date();
            try {
                currentWavFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/snoreVoice/" + userId + "_" + fileStartTime + ".wav");
                wavWriter = new RandomAccessFile(currentWavFile, "rw");
                // Audio is written after the first 44 bytes, the size of a standard PCM WAV
                // header, which is filled in once the length is known.
                wavWriter.seek(44);
                wavWriter.write(voiceBuffer, 0, voiceBuffer.length);
                // 写入完成后回填 WAV 头部
                AppUtils.writeWavHeader(wavWriter, wavWriter.length(), SAMPLE_RATE, 1, 2 * SAMPLE_RATE);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (wavWriter != null) {
                        wavWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                LogUtils.logDebug("++upload voice before");
                // The upload runs on the main thread through msgUploadVoice, which also stamps
                // lastUploadTime.
                handler.sendEmptyMessage(msgUploadVoice);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            LogUtils.logDebug("++upload voice unqualified");
        }
    }

    //上传音频完成
    private void clearVolumesLegacy(ValueHolder valueHolder) {
        try {
            LogUtils.logDebug("++upload voice END");
            // Event 245 with count 0 marks the clip upload as done; the folder is removed and the
            // file reference dropped.
            if (valueHolder.getCount() == 0) {
                AppUtils.deleteRecursively(snoreVoiceDir);
                currentWavFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 与 handleVolumeEvent 相同，当前未调用。
     */
    @Deprecated
    private void clearVolumesLegacyUnused(ValueHolder valueHolder) {
        try {
            if (valueHolder.getCount() == 0) {

                LogUtils.logDebug("++a" + firstVolumes.size() + ",b=" + secondVolumes.size());
                activeVolumes.clear();
                LogUtils.logDebug("++a" + firstVolumes.size() + ",b=" + secondVolumes.size());
            }
            if (useFirstVolumes) {
                activeVolumes = firstVolumes;
            } else {
                activeVolumes = secondVolumes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts event 222 with the window state and the latest result, then runs the clip-save check,
     * so saving happens once per analyzed window.
     */
    private void reportDetection(float leastVoice, boolean leastIsQuiet, boolean leastIsSnoring, float[][] leastSnoreResult, double[] volumeInfos) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("snoreInPool", countSnoring());
        data.put("snoreThreshold", snoreThreshold);
        data.put("snorePoolLength", recentVolumes.size());
        data.put("antiFlag", antiActive);
        data.put("leastVoice", leastVoice);
        data.put("leastIsQuiet", leastIsQuiet);
        data.put("volumeInfos", volumeInfos);
        data.put("leastIsSnoring", leastIsSnoring);
        data.put("leastSnoreResult", leastSnoreResult);
        EventBus.getDefault().post(new ValueHolder(222, 0, data));
        //保存音频数据
        saveVoiceFile();
    }

    private void updateThreshold(ValueHolder valueHolder) {
        try {
            // Event 212 with count 0 carries the settings JSON; it sets the threshold and persists
            // the JSON so loadThreshold and onCreate read it later.
            if (valueHolder.getCount() == 0) {//更新
                JSONObject obj = new JSONObject((String) valueHolder.getData());
                snoreThreshold = obj.getInt("snore_level_time_percentage");
                SharedPrefs.put(this, "anti_info", obj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //endregion

    //#region 服务相关逻辑
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but all of them hand back this same service instance.
        return new SnoreBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart, leaves startRecordFlag at its previous value.
        try {
            if (intent != null) {
                startRecordFlag = intent.getBooleanExtra("startRecord", false);
            }
            LogUtils.logDebug("+++startRecord = " + startRecordFlag);
            LogUtils.logDebug("+++timer == null " + (timer == null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("onStartCommand当前已启动startId=" + startId + "， flag=" + flags);
        LogUtils.logDebug("onStartCommandisStartedService=" + isStarted);
        // When the start intent already carries the flag, the notification switches to the
        // monitoring text right away.
        if (startRecordFlag) {
            updateNotification();
        }
        // Only the first start command sets up the Timer; later commands can still set the flag
        // that the running Timer polls.
        if (startId == 1) {
            if (!isStarted) {// 每次初始化之前都要检查是否已经启动
                startTimer();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 将录音块及其时间戳加入缓冲队列的线程
     */
    public class VoiceQueueThread extends Thread {
        /**
         * One chunk and its capture time, handed over from the recording thread.
         */
        public byte[] voiceBytes;
        public long voiceTime;

        public VoiceQueueThread(byte[] bytes, long time) {
            voiceBytes = bytes;
            voiceTime = time;
        }

        @Override
        public void run() {
            try {
                // Holding bufferLock keeps the append from overlapping the detection pass that
                // reads and removes queue heads, and the two lists grow together so indexes stay
                // aligned.
                bufferLock.lock();
                LogUtils.logDebug("++voice add");
                voiceQueue.add(voiceBytes);
                timeQueue.add(voiceTime);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bufferLock.unlock();
            }
        }
    }

    // 通知睡眠开始时间的线程
    public class SleepEndThread extends Thread {
        @Override
        public void run() {
            try {
                // Runs on its own thread and posts event 221 with count 0 and the start time in
                // milliseconds.
                EventBus.getDefault().post(new ValueHolder(221, 0, sleepStartTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //#region 将录音和推理的逻辑分开
    private void runVoiceLoop() {
        // Each pass takes bufferLock, analyzes at most one window, releases the lock and sleeps,
        // so VoiceQueueThread appends can get in between passes.
        while (isStarted) {
            try {
                if (detectThread.isInterrupted()) {
                    return;
                }
                // 从队列获取待处理音频
                bufferLock.lock();
                if (recording) {
                    // A window needs two chunks; with only one queued, the pass just logs and
                    // waits.
                    if (1 < voiceQueue.size()) {
                        // 合并前两段用于检测，第二段保存为最近音频
                        LogUtils.logDebug("++voice wait get");
                        // Chunk 0's timestamp is used as the window start, and chunk 1 is the part
                        // kept for clips.
                        byte[] voiceBytes = voiceQueue.get(0);
                        byte[] voiceBytesTemp = voiceQueue.get(1);
                        //合并 voiceQueue.get(0)+voiceQueue.get(1)
                        byte[] mergedBytes = new byte[192000];

                        System.arraycopy(voiceBytes, 0, mergedBytes, 0, voiceBytes.length);
                        System.arraycopy(voiceBytesTemp, 0, mergedBytes, voiceBytes.length, voiceBytesTemp.length);

                        // The merged buffer is 192000 bytes, two 96000-byte chunks; analyzeVoice
                        // removes the head chunk before returning.
                        analyzeVoice(mergedBytes, voiceBytesTemp, timeQueue.get(0));
                    } else// 队列不足两段的情况
                        LogUtils.logDebug("++voice wait next");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Released in finally so the lock is freed even when analysis throws.
                bufferLock.unlock();
                try {
                    // Passes come about every 1.5 seconds, twice per 3-second chunk, so the queue
                    // drains faster than chunks arrive.
                    Thread.sleep(1499);
                    if (detectThread.isInterrupted()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
    //#endregion

    public List<NightVolume> getVolumes() {
        // Returns the same list object the detection thread writes into, so callers see later
        // appends.
        return activeVolumes;
    }


    /**
     * Lets bound clients reach the running service directly, for example to call getVolumes.
     */
    public class SnoreBinder extends Binder {

        public SnoreService2 getService() {
            //返回SnoreService2对象
            return SnoreService2.this;
        }
    }
    //#endregion 服务相关逻辑
}
