/*
 * Runs a foreground Android service that, once a start request arrives, records 16 kHz mono 16-bit
 * audio in 3-second chunks, checks each overlapping 6-second pair for snoring using native
 * features and a TensorFlow Lite model, and logs one NightVolume per step. A record thread reads
 * the chunks and hands each one to a short AudioEnqueueThread. An analyze thread takes the two
 * oldest chunks under bufferLock, appends the result to whichever of volumesA or volumesB is
 * active, and keeps a 40-entry window of results and audio. When the snoring share of that window
 * reaches the configured percentage, an intervention is requested, the window's audio is saved as
 * a WAV and uploaded, and main-thread handler messages undo the intervention 28 to 31 minutes
 * later. Every 30 minutes the handler swaps the active list and uploads the filled one, and
 * EventBus events change settings, start recording and clear uploaded data.
 */
package com.melderel.zalteno_dongle.util.snore;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.core.common.util.service.base.BaseService;

import com.google.gson.Gson;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.tensorflow.lite.Interpreter;

@Deprecated
public class SnoreAndDurationService extends BaseService {
    /**
     * One second of audio is 16000 samples of 2 bytes on one channel, which is 32,000 bytes. A
     * 3-second chunk is therefore 96,000 bytes and the 6-second analysis buffer is 192,000 bytes.
     */
    public static final int SAMPLE_RATE = 16000;
    /**
     * Set by recordAudio to AudioRecord's minimum buffer size for these settings, or to 32000
     * bytes when that query reports an error.
     */
    public int bufferSize;               // 录音缓冲区大小
    public int userId;
    public String deviceId;

    /**
     * Used in every buffer-size calculation and in the WAV byte rate. The AudioRecord itself is
     * opened with CHANNEL_IN_MONO regardless of this value.
     */
    public final int channelCount = 1;
    public final int requestCode = 1001;
    public Gson helper;
    /**
     * onCreate strips the asset URI prefix from this path, leaving the asset name that openFd
     * receives.
     */
    public final String modelPath = "file:///android_asset/model.tflite";
    public AudioRecord audioRecord; // 音频录制类
    /**
     * Opened and closed within triggerAntiSnore. demoWavFile keeps the path for the upload that
     * follows.
     */
    public RandomAccessFile wavFile; // 写入的wav文件
    /**
     * Holds 96,000-byte chunks. AudioEnqueueThread appends them and analyzeSegment removes them
     * one at a time from the front, both while holding bufferLock.
     */
    public List<byte[]> pendingAudio;        // 待缓冲区
    /**
     * Runs parallel to pendingAudio in length and order. Each entry is the read time minus 3000
     * ms.
     */
    public List<Long> pendingTimestamps; // 与缓冲区对应的录音时间戳
    /**
     * recentVolumes and recentVoices grow and shrink together and are capped at windowSize, so
     * index i in one matches index i in the other.
     */
    public List<NightVolume> recentVolumes; // 当前的滑动窗口数据
    public List<byte[]> recentVoices; // 滑动窗口对应的音频文件

    public String zipPath;
    public File snoreVoiceDir, demoWavFile, snoreVoiceFolder;
    public File cacheFile;
    public File cacheFileTwo;

    /**
     * Guards the pending queues, each whole analysis step, the read of currentVolumes for upload,
     * and the closing of the interpreter.
     */
    public ReentrantLock bufferLock = new ReentrantLock(); // 锁
    public int timerMinutes = 30;

    /**
     * isRecording ends the record loop and gates analysis. isMonitoring ends the analyze loop and
     * DurationReporter, and it lets startMonitoring run only once. Both are volatile because other
     * threads write them.
     */
    public volatile boolean isRecording = true;
    public volatile boolean isMonitoring = false;
    /**
     * Bound to the main looper, so listResetTask, antiSnoreResetTask and these messages all run on
     * the main thread, interleaved with the EventBus handlers.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            switch (message.what) {
                // The delay is 30 × 60 × 1000 = 1,800,000 ms. listResetTask sends message 3 again
                // when it finishes, so the swap and upload repeat every 30 minutes until onDestroy
                // removes the callbacks.
                case 3:
                    // 定时切换数据表并上传
                    handler.postDelayed(listResetTask, timerMinutesDefault * 60 * 1000);
                    break;
                // 1,680,000 ms is 28 minutes after the intervention begins in triggerAntiSnore.
                case 888:
                    // 28分钟后放平
                    handler.postDelayed(antiSnoreResetTask, 1680000L);
                    break;
                case 889:
                    LogUtils.logDebug("++重新开始");
                    // This ends the intervention three minutes after antiSnoreResetTask runs.
                    // resetPending makes the next listResetTask clear the flags again.
                    isIntervening = false;
                    resetPending = true;
                    break;
                case 890:
                    // Event 217 goes through handleEvent to SleepRequests.sendCommand with 1, the
                    // counterpart of the command 0 sent when an intervention starts.
                    EventBus.getDefault().post(new ValueHolder(217, 0, ""));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A double buffer: analysis appends to volumesA while useListA is true and to volumesB
     * otherwise. currentVolumes points at the list that is to be uploaded or cleared.
     */
    public List<NightVolume> volumesA;
    public List<NightVolume> volumesB;
    public List<NightVolume> currentVolumes;
    public volatile boolean needsListReset = true;
    public volatile boolean useListA = true;  // 初始使用 A

    public static final String TAG = "SnoreAndDurationService";
    /**
     * One entry is added per 3-second chunk consumed, so 40 entries span about two minutes of
     * recording.
     */
    public final int windowSize = 40; // 动态窗口大小
    public final int snoreThreshold = 28;
    public Interpreter interpreter;

    private void logMessage(String message) {}

    /**
     * Set by onStartCommand or by event 220, then polled and cleared by the task in startTimer.
     */
    public volatile boolean startRecordRequested = false;

    public int timerMinutesDefault = 30;  // 默认间隔时间为 30 分钟
    /**
     * Created in startMonitoring. They stay null until monitoring starts.
     */
    public Thread recordThread, analyzeThread;
    public DurationReporter durationThread;
    /**
     * Runs on the main thread when message 3 arrives. It points currentVolumes at the list
     * analysis has been filling, then flips useListA so new results go to the other list while the
     * filled one uploads. The 246 handler clears that uploaded list later.
     */
    public Runnable listResetTask = () -> {
        if (useListA) {
            currentVolumes = volumesA;
        } else {
            currentVolumes = volumesB;
        }

        // 切换到下一个数据表
        useListA = !useListA;

        // 重置标志
        needsListReset = true;
        // The field counts snores per 30-minute period. The window ratio in analyzeSegment uses
        // its own local count instead.
        snoreCount = 0;

        // resetPending is set by message 889 once an intervention's reset has finished. At this
        // period boundary the flags are cleared again.
        if (this.resetPending) {
            resetPending = false;
            canTriggerAntiSnore = true;
            isIntervening = false;
        }

        // 调用 API 上传数据
        uploadCurrentVolumes();

        handler.sendEmptyMessage(3);
    };
    public volatile boolean isIntervening = false;
    public final int msgAntiSnoreTimeout = 888;
    public final int msgResetAntiSnore = 889;
    public final int msgFeedback = 890;
    public final int msgTimerTick = 3;


    /**
     * Reads the "anti_info" JSON from preferences. If the key is absent or the JSON is malformed,
     * snoreLevelPercentage keeps its current value, and a value of 0 disables triggering in
     * analyzeSegment.
     */
    private void loadSnoreLevelSetting() {
        String infoJson = (String) SharedPrefs.get(this, "anti_info", "{}");
        try {
            JSONObject json = new JSONObject(infoJson);
            if (json.has("snore_level_time_percentage")) {
                snoreLevelPercentage = json.getInt("snore_level_time_percentage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds fresh empty lists for a new monitoring session, replacing the ones made in onCreate.
     * currentVolumes follows useListA, as it does elsewhere.
     */
    private void initLists() {
        pendingAudio = new ArrayList<>();
        pendingTimestamps = new ArrayList<>();
        recentVolumes = new ArrayList<>();
        recentVoices = new ArrayList<>();
        volumesA = new ArrayList<>();
        volumesB = new ArrayList<>();
        if (useListA) {
            currentVolumes = volumesA;
        } else {
            currentVolumes = volumesB;
        }
    }


    /**
     * Needs at least two queued chunks. It joins pendingAudio entries 0 and 1 into a 6-second
     * buffer stamped with the first chunk's time. analyzeSegment then drops only the first chunk,
     * so consecutive analyses overlap by 3 seconds. The whole step, including inference, runs
     * while holding bufferLock.
     */
    private void analyzeLoop() {
        while (isMonitoring) {
            try {
                if (analyzeThread.isInterrupted()) {
                    return;
                }
                bufferLock.lock();
                if (isRecording) {
                    if (1 < pendingAudio.size()) {
                        LogUtils.logDebug("++voice wait get");
                        // 取出音频数据和对应的时间戳
                        byte[] audioBuffer0 = pendingAudio.get(0);
                        byte[] audioBuffer1 = pendingAudio.get(1);
                        // 1 × 16000 × 2 × 6 = 192,000 bytes, exactly two 96,000-byte chunks.
                        byte[] audioBuffer = new byte[channelCount * SAMPLE_RATE * 2 * 6];
                        System.arraycopy(audioBuffer0, 0, audioBuffer, 0, audioBuffer0.length);
                        System.arraycopy(audioBuffer1, 0, audioBuffer, audioBuffer0.length, audioBuffer1.length);
                        long nowTime = pendingTimestamps.get(0);
                        // Argument order matters. analyzeSegment's first parameter receives the
                        // newer 3-second chunk, which is kept for the WAV window, and its second
                        // receives the full 6-second buffer used for detection.
                        analyzeSegment(audioBuffer1, audioBuffer, nowTime);
                    } else {
                        LogUtils.logDebug("++voice wait next");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bufferLock.unlock(); // 确保锁一定会被释放
            }
            try {
                // About 1.5 s, so each new 3-second chunk is noticed within half a chunk. While
                // fewer than two chunks are queued, the loop only logs and waits.
                Thread.sleep(1499); // 每隔一段时间循环
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on recordThread. It creates the AudioRecord once and returns without recording if
     * initialization failed. Otherwise it reads fixed 3-second chunks until isRecording is cleared
     * or the thread is interrupted.
     */
    private void recordAudio() {
        try {
            // 设置录音线程优先级
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);


            // 初始化录音相关参数
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns ERROR_BAD_VALUE (-2) or ERROR (-1) on failure. The fallback
            // of 32000 bytes is one second of audio.
            if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == -1) {
                bufferSize = 32000;
            } // 如果检测到默认值不可用，则设置缓冲大小
            if (audioRecord == null) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize); // 录音块缓冲区大小
            }
            // An AudioRecord that failed to set up reports a state other than STATE_INITIALIZED.
            // This thread then ends, and the analyze thread keeps waiting for chunks.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                LogUtils.logDebug("Audio Record can't initialize!");
                return;
            }
            // 开始录音
            audioRecord.startRecording();
            LogUtils.logWarning("Start recording");

            // 进入录音循环
            while (isRecording) {

                if (recordThread.isInterrupted()) {
                    break;
                }
                // 1 × 16000 × 2 × 3 = 96,000 bytes. A new array is made for every read because the
                // chunk is queued by reference.
                byte[] readBuffer = new byte[channelCount * SAMPLE_RATE * 2 * 3];
                audioRecord.read(readBuffer, 0, readBuffer.length);
                // 6000 / 2 = 3000 ms, which is one chunk length, so the stamp approximates when
                // this chunk's audio began.
                long nowTime = System.currentTimeMillis() - 6000 / 2;
                // Queuing on a separate thread means this loop never blocks on bufferLock while
                // analysis holds it for a whole inference.
                new AudioEnqueueThread(readBuffer, nowTime).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an intervention only when none is running; while isIntervening stays true, later
     * calls only log until message 889 clears it. It posts event 216, which handleEvent turns into
     * SleepRequests.sendCommand with 0. It then schedules the 28-minute reset, writes the window's
     * audio to a WAV file and uploads that file.
     */
    private void triggerAntiSnore() {
        if (!isIntervening) {
            LogUtils.logDebug("触发打鼾干预");

            canTriggerAntiSnore = false;
            isIntervening = true;
            int antiTimes = (int) SharedPrefs.get(this, "antisnore_times", 0);
            SharedPrefs.put(this, "antisnore_times", (antiTimes + 1));
            EventBus.getDefault().post(new ValueHolder(216, 0, ""));

            // Handled on the main thread, which posts antiSnoreResetTask 28 minutes later.
            handler.sendEmptyMessage(msgAntiSnoreTimeout);
            // 将录音缓冲区的数据写入到文件
            snoreVoiceDir = new File(this.getExternalFilesDir(null).getAbsolutePath() + "/snoreVoice");

            try {
                if (!snoreVoiceDir.exists()) {
                    snoreVoiceDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Up to 40 chunks of 96,000 bytes each, so at most 3,840,000 bytes of PCM, about two
            // minutes of audio.
            byte[] bufferA = AppUtils.concatBytes(recentVoices);
            try {
                // Named after the start time in seconds of the oldest window entry.
                // analyzeSegment, the only caller, adds an entry before calling here, so the list
                // is not empty.
                wavFile = new RandomAccessFile(demoWavFile = new File(this.getExternalFilesDir(null).getAbsolutePath() + "/snoreVoice/demo_" + recentVolumes.get(0).getStart_date() + ".wav"), "rw");
                // Skips the 44 bytes of a canonical WAV header so the PCM can be written first.
                // AppUtils.writeWavHeader fills in the header afterwards, once the length is
                // known, with a byte rate of 16000 × 1 × 2 = 32,000.
                wavFile.seek(44);
                wavFile.write(bufferA, 0, bufferA.length);
                // 写入wav文件头
                AppUtils.writeWavHeader(wavFile, wavFile.length(), SAMPLE_RATE, channelCount, SAMPLE_RATE * channelCount * (16 / 8));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (wavFile != null) {
                        wavFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Read fresh here instead of using the userId field. It is -1 when the preference
                // is absent or the read fails.
                int userId = -1;
                try {
                    userId = (int) SharedPrefs.get(getApplicationContext(), "userid", -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.logDebug("++干预音频上传");
                SleepRequests.uploadAudio(SnoreAndDurationService.this, demoWavFile, userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.logDebug("满足打鼾干预，啥都不干");
        }
    }

    /**
     * Receives the newer 3-second chunk and the 6-second buffer starting at nowTime. Audio that
     * CmakeUtils.isQueit rates as quiet skips the model and is logged as non-snoring; otherwise
     * features from the 6-second buffer go to the interpreter. Each call appends one NightVolume
     * to the active list and to the sliding window, and removes the oldest pending chunk.
     */
    private void analyzeSegment(byte[] audioBuffer, byte[] audioBuffer1, long nowTime) {
        LogUtils.logDebug("before cmake");
        double[] caculate = null;
        try {
            caculate = CmakeUtils.getInstance().caculateDetect(audioBuffer1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isQueit = CmakeUtils.getInstance().isQueit(caculate);
        double[][][][] voiceFeature = new double[0][][][];
        try {
            // Index 3 of the detection result is the value both branches store as the record's
            // decibel.
            LogUtils.logDebug("++++环境音二" + caculate[0] + "," + caculate[1] + "," + caculate[2] + "," + caculate[3] + "," + CmakeUtils.getInstance().isQueit(caculate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("++size 0ab=" + currentVolumes.size() + "," + volumesA.size() + "," + volumesB.size());
        if (!isQueit) {
            try {
                voiceFeature = CmakeUtils.getInstance().stringFromJNI3(audioBuffer1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.logDebug("after cmake");
            // 推理阶段，打鼾在评估时使用6秒的语音数据


            float[][][][] inputData = new float[1][96][64][6]; // 每次输入一个样本

            // The model input is one sample of 1 × 96 × 64 × 6. Feature values are copied from
            // doubles to floats element by element, and any cells the native result leaves out
            // stay 0.
            for (int i1 = 0; i1 < voiceFeature.length; i1++) {
                double[][][] temp1 = voiceFeature[i1];
                for (int i2 = 0; i2 < temp1.length; i2++) {
                    double[][] temp2 = temp1[i2];
                    for (int i3 = 0; i3 < temp2.length; i3++) {
                        double[] temp3 = temp2[i3];
                        for (int i4 = 0; i4 < temp3.length; i4++) {
                            inputData[i1][i2][i3][i4] = (float) voiceFeature[i1][i2][i3][i4];
                        }
                    }

                }
            }

            // 准备输出容器
            float[][] output = new float[1][2]; // 假设模型输出有2个类别
            // 执行推理
            if (interpreter != null) {
                // Skipped when the model failed to load or onDestroy has closed it. output then
                // stays all zeros, which never counts as a snore.
                interpreter.run(inputData, output);
            }
            // 打印输出结果
            for (int i = 0; i < output.length; i++) {
                for (int j = 0; j < output[i].length; j++) {
                    LogUtils.logDebug("" + output[i][j]);
                }
            }

            // Class 1 must beat class 0 by at least 1.5. Outputs 0.3 and 2.1 differ by 1.8 and
            // count as a snore; 0.3 and 1.5 differ by 1.2 and do not.
            boolean shouldAdd = output[0].length == 2 && output[0][1] > output[0][0] && (output[0][1] - output[0][0]) >= 1.5;
            if (shouldAdd) {
                // This is the per-period counter that listResetTask resets. The persisted
                // "snore_times" below is reset only when monitoring starts.
                snoreCount++;
                LogUtils.logDebug("snore add one ");
                try {
                    // 滚雪球，增加打鼾次数
                    int snoreTimes = (int) SharedPrefs.get(this, "snore_times", 0);
                    SharedPrefs.put(this, "snore_times", (snoreTimes + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 数据丢给上传数据流程
                NightVolume nightVolume = new NightVolume();
                // Start and end are Unix seconds stored as int. Each record claims 6 seconds, but
                // successive records start 3 seconds apart, so neighbouring records overlap.
                nightVolume.setStart_date((int) (nowTime / 1000));
                nightVolume.setEnd_date(((int) (nowTime / 1000)) + 6);
                nightVolume.setDecibel(AppUtils.roundFloat(caculate[3], 2));
                nightVolume.setIs_snoring(1);
                // Marks records made during an intervention, from triggerAntiSnore until message
                // 889.
                int is_inter = isIntervening ? 1 : 0;
                nightVolume.setIs_intervention(is_inter);
                // Uses the same list choice as listResetTask, so a swap on the main thread sends
                // new records to the other list.
                if (useListA) {
                    volumesA.add(nightVolume);
                } else {
                    volumesB.add(nightVolume);
                }
                // Both window lists are appended together and stay the same length. Once they hold
                // windowSize entries, the oldest entry is dropped first, keeping at most 40.
                if (recentVolumes.size() < windowSize || recentVoices.size() < windowSize) {
                    // 窗口未满，直接添
                } else {
                    // 窗口已满，移除最旧的数据
                    recentVolumes.remove(0);
                    recentVoices.remove(0);
                }
                recentVolumes.add(nightVolume);
                // The window keeps the newer 3-second chunk of each pair. Each step advances by
                // one chunk, so the kept chunks are consecutive and join into continuous audio in
                // triggerAntiSnore.
                recentVoices.add(audioBuffer);

                try {
                    LogUtils.logDebug("++voice wait get remove");
                    // Only the older chunk is removed. The newer one becomes the first half of the
                    // next pair.
                    pendingAudio.remove(0);
                    pendingTimestamps.remove(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This local shadows the snoreCount field and counts only the snoring records in
                // the window. A snoreLevelPercentage of 0 turns triggering off. The check passes
                // windowSize, not the number of entries held, to calculatePercent, so a partly
                // filled window is measured against 40.
                int snoreCount = 0;
                for (int i5 = 0; i5 < recentVolumes.size(); i5++) {
                    if (1 == recentVolumes.get(i5).getIs_snoring()) {
                        snoreCount++;
                    }
                }

                // 计算鼾声占比

                if (snoreLevelPercentage != 0 && (AppUtils.calculatePercent(String.valueOf(snoreCount), String.valueOf(windowSize)) >= snoreLevelPercentage)) {
                    // 触发打鼾干预
                    triggerAntiSnore();
                }
                // Returns so a snore step does not fall through and also record a non-snoring
                // entry.
                return;
            }
        }

        // Reached for quiet audio and for sounds the model did not rate as snoring. It does the
        // same bookkeeping with is_snoring set to 0.
        NightVolume nightVolume = new NightVolume();
        nightVolume.setStart_date((int) (nowTime / 1000));
        nightVolume.setEnd_date(((int) (nowTime / 1000)) + 6);
        nightVolume.setDecibel(AppUtils.roundFloat(caculate[3], 2));
        nightVolume.setIs_snoring(0);
        int is_inter = isIntervening ? 1 : 0;
        nightVolume.setIs_intervention(is_inter);
        if (useListA) {
            volumesA.add(nightVolume);
        } else {
            volumesB.add(nightVolume);
        }

        if (recentVolumes.size() < windowSize || recentVoices.size() < windowSize) {
            // 窗口未满，直接添
        } else {
            // 窗口已满，移除最旧的数据
            recentVolumes.remove(0);
            recentVoices.remove(0);
        }
        recentVolumes.add(nightVolume);
        recentVoices.add(audioBuffer);
        try {
            LogUtils.logDebug("++voice remove");
            pendingAudio.remove(0);
            pendingTimestamps.remove(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleared by triggerAntiSnore and set again by listResetTask once resetPending is true.
     */
    public volatile boolean canTriggerAntiSnore = true;  // 初始为可触发状态


    /**
     * Percentage threshold loaded from "anti_info". A value of 0 means triggering never happens.
     */
    public int snoreLevelPercentage = 0;
    public volatile int snoreCount = 0;  // 当前窗口的鼾声计数
    /**
     * Posted 28 minutes after an intervention, by message 888.
     */
    public Runnable antiSnoreResetTask = () -> {

        scheduleAntiSnoreReset();

    };


    /**
     * Set by message 889 so the next 30-minute listResetTask also restores canTriggerAntiSnore.
     */
    public volatile boolean resetPending = false;

    /**
     * Sends message 890 now and again two minutes later; each posts event 217, so handleEvent
     * sends command 1. Message 889 follows one minute after the second and ends the intervention.
     * For an intervention at minute 0, commands go out at minutes 28 and 30 and the flag clears at
     * minute 31.
     */
    private void scheduleAntiSnoreReset() {
        LogUtils.logDebug("+放平，延迟重启");
        handler.sendEmptyMessage(msgFeedback); // 广播通知放平
        handler.sendEmptyMessageDelayed(msgFeedback, 2 * 60 * 1000); // 2分钟后再发一次


        handler.sendEmptyMessageDelayed(msgResetAntiSnore, 3 * 60 * 1000);
    }

    /**
     * Set when monitoring starts and saved as "startmillion". DurationReporter and onDestroy post
     * this value.
     */
    public long sleepStartMillis = 0L;

    /**
     * Called from the timer thread, and the isMonitoring guard lets it run only once per service
     * instance. It replaces the foreground notification text, resets the persisted counters,
     * starts the duration, record and analyze threads, builds fresh lists, and begins the
     * 30-minute upload cycle with message 3.
     */
    private void startMonitoring() {
        if (!isMonitoring) {
            showRecordingNotification();
            isMonitoring = true;
            loadSnoreLevelSetting();
            isRecording = true;
            SharedPrefs.put(this, "antisnore_times", 0);
            SharedPrefs.put(this, "snore_times", 0);
            sleepStartMillis = System.currentTimeMillis();
            LogUtils.logDebug("sleepDuration=" + System.currentTimeMillis());
            SharedPrefs.put(this, "startmillion", sleepStartMillis);
            // Ends any earlier reporter before starting a new one.
            if (durationThread != null && durationThread.isAlive()) {
                durationThread.interrupt();
            }

            durationThread = new DurationReporter();
            durationThread.start();

            LogUtils.logInfo("start recording");
            recordThread = new Thread(this::recordAudio);
            recordThread.start();
            analyzeThread = new Thread(this::analyzeLoop);
            analyzeThread.start();
            initLists();
            handler.sendEmptyMessage(msgTimerTick);

        }
    }

    /**
     * Puts one chunk and its timestamp on the pending queues under bufferLock, off the record
     * thread.
     */
    public class AudioEnqueueThread extends Thread {
        public byte[] audioData;
        public long timestampMillis;

        public AudioEnqueueThread(byte[] audioData, long timestampMillis) {
            this.audioData = audioData;
            this.timestampMillis = timestampMillis;
        }

        // 放入队列
        @Override
        public void run() {
            try {
                bufferLock.lock();
                LogUtils.logDebug("++voice add");
                pendingAudio.add(this.audioData);
                pendingTimestamps.add(this.timestampMillis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bufferLock.unlock();
            }

        }
    }

    public Timer timer = null;

    /**
     * Polls once a second, starting immediately, on the Timer's own thread. When
     * startRecordRequested is set, it clears the flag, starts monitoring and cancels itself.
     */
    private void startTimer() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (startRecordRequested) {
                    startRecordRequested = false;
                    // 恢复录音
                    startMonitoring();
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    LogUtils.logDebug("timer over");
                } else {
                    LogUtils.logDebug("empty timer");
                }
            }
        };
        // 启动定时器
        timer.schedule(task, 0, 1000 * 1);
    }

    /**
     * Posts the stored start time as type 221 with code 0; onDestroy posts the same type with code
     * 1. Then, until monitoring ends or the thread is interrupted, type 219 with code 0 and the
     * seconds since the start, once a second, for the night screen's duration.
     */
    public class DurationReporter extends Thread {
        @Override
        public void run() {
            try {
                EventBus.getDefault().post(new ValueHolder(221, 0, sleepStartMillis));
                while (isMonitoring) {
                    EventBus.getDefault().post(new ValueHolder(219, 0, (int) ((System.currentTimeMillis() - sleepStartMillis) / 1000)));
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Posts foreground notification id 1 again, replacing the one from onCreate, on the
     * "snore_service" channel; tapping it opens SnoreSleepingActivity. Android 12 and later
     * require a mutability flag on a PendingIntent, hence FLAG_IMMUTABLE there.
     */
    private void showRecordingNotification() {
        Intent notificationIntent = new Intent(this, SnoreSleepingActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, "snore_service").setContentTitle("听话的床").setContentText("正在进行打鼾干预监测").setSmallIcon(R.mipmap.pause).setContentIntent(pendingIntent).build();
        startForeground(1, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder whose getService returns this instance, for clients in
        // the same process.
        return new LocalBinder();
    }

    // 创建本地binder对象
    public class LocalBinder extends Binder {
        public SnoreAndDurationService getService() {
            return SnoreAndDurationService.this;
        }
    }

    /**
     * Used at shutdown. It points currentVolumes at the list being filled and uploads it, so
     * records made since the last 30-minute swap are sent.
     */
    private void sendSleepData() {
        if (useListA) {
            currentVolumes = volumesA;
        } else {
            currentVolumes = volumesB;
        }
        try {
            uploadCurrentVolumes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads currentVolumes, read under bufferLock so no analysis adds to it meanwhile.
     */
    private void uploadCurrentVolumes() {
        String uploadData;
        bufferLock.lock();
        try {
            uploadData = currentVolumes.toString();
        } finally {
            bufferLock.unlock();
        }
        // The upload runs after the lock is released, and its payload is the list's toString text.
        SleepRequests.uploadSnoringData(this, userId, deviceId, uploadData);
    }

    /**
     * Loads settings and ids from preferences, creates the lists, loads the model from assets and
     * enters the foreground with a waiting notification. Recording itself starts later, through
     * startMonitoring.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logDebug("打鼾服务create");
        helper = new Gson();
        try {
            String infoJson = (String) SharedPrefs.get(this, "anti_info", "{}");
            LogUtils.logDebug("snoreinfo=" + infoJson);
            JSONObject json = new JSONObject(infoJson);
            if (json.has("snore_level_time_percentage")) {
                snoreLevelPercentage = json.getInt("snore_level_time_percentage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            userId = (int) SharedPrefs.get(this, "userid", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deviceId = (String) SharedPrefs.get(this, "deviceid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        zipPath = this.getExternalFilesDir(null).getAbsolutePath() + "/snoreVoiceZip/snoreZip.zip";
        snoreVoiceFolder = new File(this.getExternalFilesDir(null).getAbsolutePath() + "/snoreVoice");
        pendingAudio = new ArrayList<>();
        pendingTimestamps = new ArrayList<>();
        recentVolumes = new ArrayList<>();
        recentVoices = new ArrayList<>();
        volumesA = new ArrayList<>();
        volumesB = new ArrayList<>();

        if (useListA) {
            currentVolumes = volumesA;
        } else {
            currentVolumes = volumesB;
        }
        // Splitting on the prefix leaves an empty string at index 0 and the asset name at index 1.
        String modelName = modelPath.split("file:///android_asset/", -1)[1];
        // 加载TFLite模型
        try {
            // If the model cannot be loaded, interpreter stays null and analysis treats every
            // sound as non-snoring.
            interpreter = new Interpreter(loadModelBuffer(this.getAssets(), modelName), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {

            AppUtils.deleteRecursively(new File(this.getExternalFilesDir(null).getAbsolutePath() + "/snorefolder"));
            AppUtils.deleteRecursively(new File(this.getExternalFilesDir(null).getAbsolutePath() + "/snorefolderTwo"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0 on, and the channel must exist before
        // notifications posted to it are shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("snore_service", "打鼾干预", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Create the PendingIntent using FLAG_IMMUTABLE (Android 12 or higher)
        Intent notificationIntent = new Intent(this, Experience2Activity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, "snore_service").setContentTitle("听话的床").setContentText("即将进入打鼾干预监测").setSmallIcon(R.mipmap.pause).setContentIntent(pendingIntent).build();
        // Enters the foreground at creation, before any start request. showRecordingNotification
        // later reuses id 1 to replace this notification.
        startForeground(1, notification);
    }

    /**
     * Shutdown order: post the end event, stop the start timer, clear the flags so the loops exit,
     * stop and release the recorder, drop pending handler work so no swap or reset runs later,
     * interrupt the threads, upload the active list, and finally close the interpreter.
     */
    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().post(new ValueHolder(221, 1, sleepStartMillis));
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
        isMonitoring = false;
        isRecording = false;
        AudioRecord record = this.audioRecord;
        if (record != null) {
            try {
                // stop() throws IllegalStateException when the recorder is not recording, so it is
                // called only in the recording state.
                if (AudioRecord.RECORDSTATE_RECORDING == record.getRecordingState()) {
                    this.audioRecord.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            this.audioRecord.release();
            this.audioRecord = null;
        }
        try {
            handler.removeCallbacks(listResetTask);
            handler.removeCallbacks(antiSnoreResetTask);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If monitoring never started, these thread fields are null and the resulting
        // NullPointerException lands in this catch.
        try {
            durationThread.interrupt();
            analyzeThread.interrupt();
            recordThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendSleepData();
        // Taking the lock keeps the interpreter from being closed while analyzeSegment, which runs
        // under the same lock, is in the middle of inference.
        bufferLock.lock();
        try {
            if (interpreter != null) {
                interpreter.close();
                interpreter = null;
            }
        } finally {
            bufferLock.unlock();
        }
        super.onDestroy();
    }

    /**
     * A true "startRecord" extra marks a start request for the timer to pick up. startId 1 is the
     * first start command this instance receives, so the polling timer is created once; later
     * commands can only set the flag.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                startRecordRequested = intent.getBooleanExtra("startRecord", false);
            }
            LogUtils.logDebug("+++startRecord = " + startRecordRequested);
            LogUtils.logDebug("+++timer == null " + (timer == null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("onStartCommand当前已启动startId=" + startId + "， flag=" + flags);
        LogUtils.logDebug("onStartCommandisStartedService=" + isMonitoring);
        // 首次启动且尚未开始监测时，启动定时器等待开始录音的请求
        if (startId == 1 && !isMonitoring) {
            startTimer();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * EventBus delivers these on the main thread, so every handler below runs there, concurrently
     * with the analyze thread.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder event) {
        handleEvent(event);
    }

    // 按高字节在前的顺序将字节数组转换为 short 数组
    public static short[] toShortArray(byte[] bytes) {
        // Reads each byte pair as big-endian: 0x01, 0x02 gives 0x0102 = 258. The low byte is
        // masked with 0xff so a negative byte does not spread sign bits, and an odd trailing byte
        // is ignored.
        int length = bytes.length >> 1;
        short[] shorts = new short[length];
        for (int i = 0; i < length; i++) {
            int index = i * 2;
            int high = bytes[index] << 8;
            shorts[i] = (short) (bytes[index + 1] & 0xff | high);
        }
        return shorts;
    }

    /**
     * Count 0 logs success and anything else logs failure. Data "0" means the trigger command and
     * anything else means the lay-flat command. Data that is not a String makes the cast fail into
     * the catch.
     */
    private void logInterventionResult(ValueHolder event) {
        try {
            LogUtils.logDebug("打鼾干预触发结果"
                    + (event.getCount() == 0 ? "成功" : "失败")
                    + (((String) event.getData()).equals("0") ? ",触发打鼾" : ",放平"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only count 0 sets the flag. The polling in startTimer then starts monitoring within about a
     * second.
     */
    private void handleStartRecord(ValueHolder event) {
        LogUtils.logDebug("++++后台接收广播成功STARTRECORD");
        if (event.getCount() == 0) {
            startRecordRequested = true;
        }
    }

    /**
     * Order matters: after listResetTask flips useListA, currentVolumes still refers to the
     * uploaded list, so a type 246 event with count 0 empties that list before currentVolumes is
     * pointed at the list being filled.
     */
    private void clearUploadedVolumes(ValueHolder event) {
        try {
            if (event.getCount() == 0) {
                LogUtils.logDebug("++a" + volumesA.size() + ",b=" + volumesB.size());
                bufferLock.lock();
                try {
                    currentVolumes.clear();
                } finally {
                    bufferLock.unlock();
                }
                LogUtils.logDebug("++a" + volumesA.size() + ",b=" + volumesB.size());
            }
            if (useListA) {
                currentVolumes = volumesA;
            } else {
                currentVolumes = volumesB;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from event 216, which triggerAntiSnore posts. Count 0 sends command 0 for this
     * userId.
     */
    private void requestAntiSnore(ValueHolder event) {
        try {
            if (event.getCount() == 0) {
                LogUtils.logDebug("request send anti snore");
                SleepRequests.sendCommand(this, userId, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes by code: 207 deletes saved WAVs, 212 sets a new threshold, 215 logs a result, 216
     * sends the start-intervention command, 217 the end-intervention command, 220 is a start
     * request and 246 clears the uploaded list. Other codes are ignored.
     */
    private void handleEvent(ValueHolder event) {
        switch (event.getCode()) {
            case 207:
                deleteSnoreVoiceFolder(event);
                break;
            case 212:
                updateAntiInfo(event);
                break;
            case 215:
                logInterventionResult(event);
                break;
            case 216:
                requestAntiSnore(event);
                break;
            case 217:
                // Sent unconditionally, unlike 216, which checks the count.
                SleepRequests.sendCommand(this, userId, 1);
                break;
            case 220:
                handleStartRecord(event);
                break;
            case 246:
                clearUploadedVolumes(event);
                break;
            default:
                break;
        }
    }

    /**
     * Same steps as clearUploadedVolumes but without taking bufferLock. handleEvent routes 246 to
     * the locked version.
     */
    @Deprecated
    private void clearCurrentVolumes(ValueHolder event) {
        try {
            if (event.getCount() == 0) {
                LogUtils.logDebug("++a" + volumesA.size() + ",b=" + volumesB.size());
                currentVolumes.clear();
                LogUtils.logDebug("++a" + volumesA.size() + ",b=" + volumesB.size());
            }
            if (useListA) {
                currentVolumes = volumesA;
            } else {
                currentVolumes = volumesB;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the count is 0, removes the snoreVoice folder where triggerAntiSnore saves its WAV
     * files.
     */
    private void deleteSnoreVoiceFolder(ValueHolder event) {
        if (event.getCount() == 0) {
            AppUtils.deleteRecursively(snoreVoiceFolder);
        }
    }

    /**
     * Memory-maps the asset's bytes read-only, from its offset within the APK, for the
     * Interpreter; openFd works only for assets stored uncompressed. The mapping stays valid after
     * the try block closes the stream and descriptor, because FileChannel mappings do not depend
     * on the channel.
     */
    public static MappedByteBuffer loadModelBuffer(AssetManager assetManager, String modelName) throws IOException {
        try (AssetFileDescriptor fileDescriptor = assetManager.openFd(modelName);
             FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        }
    }

    /**
     * Count 0 carries a JSON string. The new percentage applies at once and is saved under
     * "anti_info" for the next onCreate or startMonitoring. If the key is missing, getInt throws
     * and neither value changes.
     */
    private void updateAntiInfo(ValueHolder event) {
        try {
            if (event.getCount() == 0) {
                JSONObject json = new JSONObject((String) event.getData());
                snoreLevelPercentage = json.getInt("snore_level_time_percentage");
                SharedPrefs.put(this, "anti_info", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy. The analyze thread may append to it concurrently, and the
     * list it refers to changes on swaps and on 246 events.
     */
    public List<NightVolume> getCurrentVolumes() {
        return currentVolumes;
    }

}
