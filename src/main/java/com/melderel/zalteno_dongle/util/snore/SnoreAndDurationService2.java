/*
 * Runs a foreground Android service that, once a start request arrives, records 16 kHz mono PCM in
 * 3-second reads, joins each new read with the one before it into a 6-second window, and
 * classifies that window using native energy features and a TensorFlow Lite model. Each window
 * becomes a NightVolume that goes into one of two static lists. Every 10 minutes a main-thread
 * handler uploads one list while the other keeps filling, and EventBus replies re-arm the timer
 * and clear the list that was sent. Snoring results also feed a 40-entry recent pool. Its snoring
 * share can start an intervention cycle (a server command, later bed-flattening commands, then a
 * resume) and an upload of the last 40 chunks as one WAV file. The capture, analysis and main
 * threads hand data across under bufferLock and the class monitor, and onDestroy stops the timer,
 * recorder, model and executors before uploading the list still being filled.
 */
package com.melderel.zalteno_dongle.util.snore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.core.common.util.service.base.BaseService;
import com.lzx.starrysky.StarrySky;

import com.google.gson.Gson;
import com.melderel.zalteno_dongle.App;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Experience2Activity;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreSleepingActivity;
import com.melderel.zalteno_dongle.sql.entity.NightVolume;
import com.melderel.zalteno_dongle.util.cmake.CmakeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.tensorflow.lite.Interpreter;

/**
 * Flags, counters and volume lists are static so the static upload Runnable and handler helpers
 * can reach them without an instance; any second instance would share the same values.
 */
public class SnoreAndDurationService2 extends BaseService {

    public final int channelCount = 1; // 通道数
    public static final int SAMPLE_RATE = 16000; // 采样率
    public final int requestCode = 1001;
    public static final String TAG = "SnoreAndDurationService2";
    public final String MODEL_FILE_NAME = "sleep_model.tflite"; //模型路径
    /**
     * Incremented on the analysis thread for each window classified as snoring and set back to 0
     * by uploadVolumesTask, so it counts snoring windows since the last 10-minute swap.
     */
    public static volatile int snoreCount = 0;//本轮上传周期内识别到的打鼾次数
    public static final int SNORE_WINDOW_SIZE = 28;
    /**
     * canUploadVoice looks only at the oldest 10 entries of recentVolumes and needs at least 5 of
     * them to be snoring.
     */
    public static final int RECENT_COUNT = 10;
    /**
     * Always passed as the denominator of the snoring share, even while recentVolumes holds fewer
     * than 40 entries.
     */
    public final int POOL_SIZE = 40;//最近识别结果环形列表的长度
    public int intervalSeconds = 30;
    /**
     * Matches the literal 55 that canUploadVoice compares against.
     */
    public final int UPLOAD_SNORE_PERCENT = 55;//上传音频所需的打鼾占比
    /**
     * True from triggerAntiSnore until MSG_RESUME_ANTI_SNORE. While it is set, further
     * interventions are skipped and every NightVolume is stored with is_intervention 1.
     */
    public static volatile boolean isAntiSnoring = false;
    public static volatile boolean canStartSegment = true;
    /**
     * Cleared when an intervention fires and restored only at the first volume upload after the
     * cycle resumes.
     */
    public static volatile boolean allowAntiSnore = true;
    /**
     * Set by MSG_RESUME_ANTI_SNORE so that allowAntiSnore comes back at the next 10-minute upload
     * rather than at once.
     */
    public static volatile boolean pendingAntiSnoreReset = false;

    /**
     * Chooses which of firstVolumes and secondVolumes receives new NightVolume entries. It is
     * flipped only inside uploadVolumesTask, under the class monitor that analyzeSnoreChunk also
     * takes before adding.
     */
    public static volatile boolean useFirstBuffer = true;

    /**
     * Points at the list just handed to upload until handleClearVolumes re-points it at the list
     * being filled; initLists, onCreate and uploadVolumes also point it at the filling list.
     */
    public static List<NightVolume> currentVolumes;
    public static List<NightVolume> firstVolumes;
    public static List<NightVolume> secondVolumes;
    /**
     * Picks the activity that the notification opens; event 220 sets it to false.
     */
    public boolean isSleepingMode = true;


    public static int userId;
    public static String deviceId;
    /**
     * Percentage of the 40-slot pool that must be snoring before an intervention fires; 0 turns
     * intervention off. Read from the "anti_info" JSON in prefs or from event 212.
     */
    public int snoreThreshold = 0;//打鼾干预阈值

    /**
     * Built in onCreate and closed in onDestroy while bufferLock is held, which keeps it from
     * being closed during a run because analysis also runs under that lock.
     */
    public Interpreter interpreter;

    public Gson gson;

    public DurationThread durationThread;


    /**
     * Cleared only in onDestroy. When false, recordAudioChunk shuts down its executor and
     * processPendingChunks stops analysing.
     */
    public volatile boolean recording = true;
    /**
     * Guards pendingChunks and pendingTimestamps between the process executor that appends and the
     * read executor that analyses; it is held for the whole analysis of a window.
     */
    public ReentrantLock bufferLock = new ReentrantLock();
    public File tempFileA;
    public File tempFileB;
    public RandomAccessFile wavWriter;
    /**
     * The last WAV written by saveAndUploadVoice, read later by the static uploadVoiceNow on the
     * main thread and set to null by handleUploadEnd.
     */
    public static File lastWavFile;
    /**
     * 0 means no audio upload yet. Otherwise it holds the wall-clock millis of the last upload
     * request, which canUploadVoice uses for its 30-minute limit.
     */
    public static long lastUploadTime;
    /**
     * Same path as snoreVoiceFolder: this one is re-created before each WAV write and the other is
     * deleted by the cleanup events.
     */
    public File snoreVoiceDir;
    public File snoreVoiceFolder;
    /**
     * Runs on the main thread through the handler. It swaps lists so that later analysis writes go
     * to the other list, then uploads the full one. Example: with useFirstBuffer true,
     * currentVolumes becomes firstVolumes, the flag turns false, and new results land in
     * secondVolumes while firstVolumes is sent.
     */
    public static final Runnable uploadVolumesTask = () -> {
        synchronized (SnoreAndDurationService2.class) {
            if (useFirstBuffer) {
                currentVolumes = firstVolumes;
            } else {
                currentVolumes = secondVolumes;
            }
            useFirstBuffer = !useFirstBuffer;
        }
        // Starts the per-cycle state afresh so snoreCount covers only the next 10 minutes.
        canStartSegment = true;
        snoreCount = 0;
        // Gives intervention back only after a finished cycle has set the pending flag.
        if (pendingAntiSnoreReset) {
            pendingAntiSnoreReset = false;
            allowAntiSnore = true;
        }
        try {
            LogUtils.logDebug("++ddataUpload2" + currentVolumes.size());
            LogUtils.logDebug("++ddataUpload2" + currentVolumes.toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sent list stays in currentVolumes until event 246 with count 0 clears it.
        SleepRequests.uploadNightVolumes(App.getInstance().getApplicationContext(), userId, deviceId, currentVolumes);
        // Event 224 reaches handleRecordStart, which sends MSG_HEARTBEAT to queue the next run, so
        // the 10-minute cycle goes on only through this round trip.
        EventBus.getDefault().post(new ValueHolder(224, 0, ""));
    };
    public String zipPath;//压缩包路径

    public static final int MSG_HEARTBEAT = 3;//定时上传音量数据
    public static final int MSG_RESET_ANTI_SNORE_CYCLE = 888;//干预后延迟放平重启
    public static final int MSG_RESUME_ANTI_SNORE = 889;//恢复打鼾干预
    public static final int MSG_FLATTEN_BED = 890;//发送放平指令
    public static final int MSG_UPLOAD_VOICE = 891;//上传干预音频
    public static final int MSG_SLEEP_START = 892;//开始睡眠，关闭锁屏推送
    /**
     * Built while the service object is constructed, which Android does on the main thread, so
     * every message and posted task below runs on the main looper.
     */
    public final ServiceHandler handler = new ServiceHandler(this);
    /**
     * 0 until startSleep. It is saved to prefs and posted with event 221, with count 0 from
     * DurationThread and count 1 from onDestroy.
     */
    public long sleepStartMillis = 0;
    /**
     * Kept as one static instance so that handler.removeCallbacks in onDestroy, which matches by
     * identity, can remove the pending post.
     */
    public static final Runnable delayedRestartTask = new Runnable() {
        @Override
        public void run() {
            runDelayedRestart();
        }
    };
    public static void runDelayedRestart() {
        sendDelayedRestartEvent();
    }

    /**
     * Event 223 is handled by handleAntiSnoreCycle, which starts the flatten and resume steps.
     */
    public static void sendDelayedRestartEvent() {
        LogUtils.logDebug("+\u653e\u5e73\uff0c\u5ef6\u8fdf\u91cd\u542f");
        EventBus.getDefault().post(new ValueHolder(223, 0, ""));
    }

    /**
     * Holds the service weakly so delayed messages, some queued for 28 minutes, do not keep a
     * destroyed service reachable; once it is collected, messages are dropped.
     */
    public static class ServiceHandler extends Handler {
        public final WeakReference<SnoreAndDurationService2> serviceRef;

        public ServiceHandler(SnoreAndDurationService2 service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            SnoreAndDurationService2 service = serviceRef.get();
            if (service == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HEARTBEAT:
                    // Each heartbeat queues one more run of the upload task 600000 ms (10 minutes)
                    // later.
                    postDelayed(getUploadVolumesTask(), 600000);//每10分钟上传一次音量数据
                    break;
                case MSG_RESET_ANTI_SNORE_CYCLE:
                    // 1680000 ms is 28 minutes after an intervention, when delayedRestartTask
                    // posts event 223.
                    postDelayed(getDelayedRestartTask(), 1680000);
                    break;
                case MSG_RESUME_ANTI_SNORE:
                    LogUtils.logDebug("++\u91cd\u65b0\u5f00\u59cb");
                    // Ends the intervention window so a new one can fire, while allowAntiSnore
                    // waits for the next volume upload.
                    setAntiSnoring(false);
                    setPendingAntiSnoreReset(true);
                    break;
                case MSG_FLATTEN_BED:
                    // Event 217 makes dispatchEvent send server command 1.
                    EventBus.getDefault().post(new ValueHolder(217, 0, ""));
                    break;
                case MSG_UPLOAD_VOICE:
                    // Uploads the WAV that saveAndUploadVoice has just written, on the main
                    // thread.
                    triggerUploadNow();
                    break;
                // Stops the music player once sleep starts. A failure here is only logged.
                case MSG_SLEEP_START:
                    try {
                        if (!StarrySky.with().isIdle()) {
                            StarrySky.with().stopMusic();

                            StarrySky.with().clearPlayList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Returns the value just stored so callers can chain on it.
     */
    public static boolean setAntiSnoring(boolean antiSnoring) {
        isAntiSnoring = antiSnoring;
        return isAntiSnoring;
    }

    public static boolean setPendingAntiSnoreReset(boolean reset) {
        pendingAntiSnoreReset = reset;
        return pendingAntiSnoreReset;
    }

    public static void triggerUploadNow() {
        uploadVoiceNow();
    }

    public static Runnable getUploadVolumesTask() {
        return uploadVolumesTask;
    }

    public static Runnable getDelayedRestartTask() {
        return delayedRestartTask;
    }

    public static long getSleepStartMillis(SnoreAndDurationService2 service) {
        return service.sleepStartMillis;
    }

    /**
     * Lets clients bound in the same process call the running service directly.
     */
    public class LocalBinder extends Binder {
        public SnoreAndDurationService2 getService() {
            return SnoreAndDurationService2.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new binder, but all of them return the same service instance.
        return new LocalBinder();
    }

    /**
     * Called after each analysed window on the read executor thread. When canUploadVoice passes,
     * it writes the 40 buffered chunks (40 × 96000 = 3,840,000 bytes, about 120 s) as one WAV
     * named with the user id and the oldest entry's start_date, then asks the handler to upload
     * it.
     */
    private void saveAndUploadVoice() {
        if (canUploadVoice()) {
            //将缓存音频合并成一个数组然后写入一个wav文件然后上传服务器
            byte[] reFrameData;
            // recentAudio holds the newer chunk of each consecutive window, so joining them in
            // order gives continuous audio.
            reFrameData = AppUtils.concatBytes(recentAudio);
            // This holds seconds, as set by analyzeSnoreChunk, and only names the file.
            long selectMillis = recentVolumes.get(0).getStart_date();
            try {
                if (lastWavFile != null) {
                    lastWavFile = null;
                }
                // Re-creates the folder because handleUploadEnd and clearVoiceFolder delete it.
                snoreVoiceDir.mkdirs();
                lastWavFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/snoreVoice/" + userId + "_" + selectMillis + ".wav");
                wavWriter = new RandomAccessFile(lastWavFile, "rw");
                // Skips the 44 header bytes so the PCM goes in first; the header is written once
                // the total length is known.
                wavWriter.seek(44);
                wavWriter.write(reFrameData, 0, reFrameData.length);
                // Passes the file length (data plus 44 header bytes), 16000 Hz, 1 channel and a
                // byte rate of 32000 (16000 samples × 2 bytes).
                AppUtils.writeWavHeader(wavWriter, wavWriter.length(), SAMPLE_RATE, 1, 32000);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing and nulling the writer here, even after a failed write, lets the
                    // next call open a fresh file.
                    if (wavWriter != null) {
                        wavWriter.close();
                    }
                    wavWriter = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                LogUtils.logDebug("++upload voice before");
                // The upload runs on the main thread through MSG_UPLOAD_VOICE rather than on the
                // analysis thread.
                handler.sendEmptyMessage(MSG_UPLOAD_VOICE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            LogUtils.logDebug("++upload voice unqualified");
        }
    }

    /**
     * Sets lastUploadTime before sending, so the 30-minute limit counts from the request. The user
     * id is read fresh from prefs, with -1 when it is missing, and upload failures are only
     * logged.
     */
    public static void uploadVoiceNow() {
        LogUtils.logDebug("++upload voice now");
        lastUploadTime = System.currentTimeMillis();
        int uploadUserId = -1;
        try {
            uploadUserId = (int) SharedPrefs.get(App.getInstance().getApplicationContext(), "userid", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LogUtils.logDebug("++\u5e72\u9884\u97f3\u9891\u4e0a\u4f20");
            SleepRequests.uploadAudio(App.getInstance().getApplicationContext(), lastWavFile, uploadUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw 3-second reads waiting for analysis, oldest first, with pendingTimestamps kept
     * index-aligned. Entries 0 and 1 form the next window and each analysis removes only entry 0,
     * so consecutive windows overlap by one chunk.
     */
    public List<byte[]> pendingChunks;
    public List<Long> pendingTimestamps;//存储每段音频的开始时间
    /**
     * The last 40 results, oldest at index 0, with recentAudio kept index-aligned holding the
     * matching newer chunk of each window.
     */
    public List<NightVolume> recentVolumes;
    public List<byte[]> recentAudio;
    public int bufferSize;
    public AudioRecord audioRecord; // 录音组件
    /**
     * Three single-thread executors: read runs analysis every second, record does the blocking
     * reads, and process appends finished reads to the queue.
     */
    public ScheduledExecutorService readExecutor = Executors.newScheduledThreadPool(1);
    public ScheduledExecutorService recordExecutor = Executors.newScheduledThreadPool(1);
    public ScheduledExecutorService processExecutor = Executors.newScheduledThreadPool(1);
    /**
     * The Thread returned here is never started. processExecutor receives it only as a Runnable
     * and calls its run() on the executor's own thread.
     */
    public ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            return new Thread() {
                @Override
                public void run() {
                    runnable.run();
                }
            };
        }
    };

    /**
     * Reposts the foreground notification under id 1, replacing the one from onCreate. A tap opens
     * the sleeping screen or the experience screen depending on isSleepingMode.
     */
    private void updateNotification() {
        LogUtils.logDebug("+++updateNotification" + isSleepingMode);

        // 创建点击通知后的 Intent
        final Intent notifyIntent;
        if (isSleepingMode) {
            notifyIntent = new Intent(this, SnoreSleepingActivity.class);
        } else {
            notifyIntent = new Intent(this, Experience2Activity.class);
        }

        // CLEAR_TOP brings an existing instance of the target activity forward instead of stacking
        // another on top of it.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 创建 PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, notifyIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
        );

        // 创建新的通知
        Notification notification = new NotificationCompat.Builder(this, "snore_service")
                .setContentTitle("\u542c\u8bdd\u7684\u5e8a")
                .setContentText("\u6b63\u5728\u8fdb\u884c\u6253\u9f3e\u5e72\u9884\u76d1\u6d4b")
                .setSmallIcon(R.mipmap.pause)
                .setContentIntent(pendingIntent)  // 点击通知后的操作
                .build();

        // 更新前台服务的通知
        startForeground(1, notification);
    }


    /**
     * Gives a new sleep session empty lists. The two volume lists are replaced, and currentVolumes
     * is pointed at whichever one useFirstBuffer selects.
     */
    private void initLists() {
        pendingChunks = new ArrayList<>();
        pendingTimestamps = new ArrayList<>(); // 用于记录每段音频的开始时间戳
        recentVolumes = new ArrayList<>(); // 最近的识别结果
        recentAudio = new ArrayList<>(); // 最近的音频
        firstVolumes = new ArrayList<>();
        secondVolumes = new ArrayList<>();
        if (useFirstBuffer) {
            currentVolumes = firstVolumes;
        } else {
            currentVolumes = secondVolumes;
        }
    }

    /**
     * The priority change applies to the calling thread, which in the startSleep path is the Timer
     * thread. If getMinBufferSize reports an error, the fallback is 32000 bytes, one second of
     * 16-bit mono at 16 kHz.
     */
    private void startAudioRecording() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        // 计算录音所需的最小缓冲区大小
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            bufferSize = SAMPLE_RATE * 2;
        }

        // 初始化 AudioRecord 实例
        if (audioRecord == null) {
            // Without RECORD_AUDIO permission audioRecord stays null, so the first RecordTask run
            // shuts down recordExecutor and no audio is analysed.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize); // 音频缓冲区
        }
        // A recorder that failed to initialise is never started; its reads then fail and
        // recordExecutor is shut down.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtils.logDebug("Audio Record can't initialize!");
            return;
        }
        // 开始录音
        audioRecord.startRecording();
        LogUtils.logWarning("Start recording");
    }

    /**
     * Runs every second on readExecutor. Since a new read arrives only every 3 seconds or so, most
     * ticks see fewer than two chunks and only log.
     */
    private void processPendingChunks() {
        if (isSleeping) {
            try {
                bufferLock.lock();
                if (recording) {//如果recording true 就是录音中
                    if (pendingChunks.size() > 1) { //缓冲中至少有两段音频时，拼接后进行识别
                        LogUtils.logDebug("++voice wait get");
                        byte[] oldChunk;
                        byte[] newChunk;
                        oldChunk = pendingChunks.get(0);
                        newChunk = pendingChunks.get(1);
                        // recordAudioChunk always queues 96000-byte arrays, so 192000 bytes holds
                        // exactly two of them, a 6-second window.
                        byte[] mergedChunk = new byte[192000];
                        System.arraycopy(oldChunk, 0, mergedChunk, 0, oldChunk.length);
                        System.arraycopy(newChunk, 0, mergedChunk, oldChunk.length, newChunk.length);
                        // The older chunk's timestamp marks the window start, and only the newer
                        // chunk is kept for the WAV pool.
                        analyzeSnoreChunk(newChunk, mergedChunk, pendingTimestamps.get(0));
                    } else {
                        LogUtils.logDebug("++voice wait next");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bufferLock.unlock();
            }
        }
    }

    public static void addVoiceChunkOf(SnoreAndDurationService2 outerThis, byte[] buffer, long timeMillis) {
        outerThis.addVoiceChunk(buffer, timeMillis);
    }

    // 录制音频数据
    private void recordAudioChunk() {
        try {
            if (recording) {
                if (audioRecord == null) {
                    // shutdownNow stops this executor for good, so capture does not resume on it.
                    recordExecutor.shutdownNow();
                    return;
                }
                byte[] buffer = new byte[96000];  // 存储音频数据的缓冲区
                int readSize = audioRecord.read(buffer, 0, buffer.length);
                // A partial but positive read still queues the full 96000-byte array, with the
                // unread tail left as zeros.
                if (readSize <= 0) {
                    recordExecutor.shutdownNow();
                    return;
                }
                processExecutor.schedule(threadFactory.newThread(new Runnable() {
                    @Override
                    public void run() {
                        // Subtracting 3000 ms from the time the append runs gives roughly the
                        // moment the 3-second chunk began.
                        addVoiceChunkOf(SnoreAndDurationService2.this, buffer, System.currentTimeMillis() - 3000);
                    }
                }), 0, TimeUnit.SECONDS);
            } else {
                if (recordExecutor != null) {
                    recordExecutor.shutdownNow();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires at most once per cycle. Event 216 makes requestAntiSnore send server command 0, and
     * MSG_RESET_ANTI_SNORE_CYCLE starts the timeline: flatten at 28 minutes and again at 30,
     * resume at 31.
     */
    private void triggerAntiSnore() {
        if (!isAntiSnoring) {
            LogUtils.logDebug("\u89e6\u53d1\u6253\u9f3e\u5e72\u9884");
            allowAntiSnore = false;
            setAntiSnoring(true);
            // Counts interventions for the night; startSleep resets this counter to 0.
            SharedPrefs.put(this, "antisnore_times", (int) SharedPrefs.get(this, "antisnore_times", 0) + 1);
            EventBus.getDefault().post(new ValueHolder(216, 0, ""));
            handler.sendEmptyMessage(MSG_RESET_ANTI_SNORE_CYCLE);
        } else {
            LogUtils.logDebug("\u6ee1\u8db3\u6253\u9f3e\u5e72\u9884\uff0c\u5565\u90fd\u4e0d\u5e72");
        }
    }

    /**
     * Runs once per session on the Timer thread, guarded by isSleeping. The lists are created
     * before the executors start so the first chunk has somewhere to go.
     */
    private void startSleep() {
        if (!isSleeping) {
            try {
                // MSG_SLEEP_START stops any music that is playing, on the main thread.
                handler.sendEmptyMessage(MSG_SLEEP_START);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isSleeping = true;
            loadSnoreThreshold();
            //重置录音标志位，开始进入录音模块，并且将干预次数和打鼾次数初始化
            recording = true;
            // Per-night counters start at 0 so the snore and intervention totals cover only this
            // session.
            SharedPrefs.put(this, "antisnore_times", 0);
            SharedPrefs.put(this, "snore_times", 0);
            sleepStartMillis = System.currentTimeMillis();
            LogUtils.logDebug("sleepDuration=" + System.currentTimeMillis());
            SharedPrefs.put(SnoreAndDurationService2.this, "startmillion", sleepStartMillis);
            // Interrupts any DurationThread left from earlier before a new one reports the start
            // time.
            if (durationThread != null && durationThread.isAlive()) {
                durationThread.interrupt();
            }
            durationThread = new DurationThread();
            durationThread.start();
            LogUtils.logInfo("start recording");
            initLists();
            startAudioRecording();
            ReadEndTask readEndTask = new ReadEndTask();
            //每秒检查一次待识别的音频
            readExecutor.scheduleWithFixedDelay(readEndTask, 0, 1000, TimeUnit.MILLISECONDS);
            LogUtils.logDebug("++= write");
            RecordTask recordTask = new RecordTask();
            // The 1 ms delay is nominal because the blocking read paces each run.
            recordExecutor.scheduleWithFixedDelay(recordTask, 0, 1, TimeUnit.MILLISECONDS);
            // The first volume upload comes 10 minutes after sleep starts.
            handler.sendEmptyMessage(MSG_HEARTBEAT);//启动音量数据的定时上传
        }
    }

    public class ReadEndTask implements Runnable {
        @Override
        public void run() {
            runProcessTask(SnoreAndDurationService2.this);
            LogUtils.logDebug("===read end");
        }
    }

    public static void runProcessTask(SnoreAndDurationService2 outerThis) {
        outerThis.processPendingChunks();
    }

    public class RecordTask implements Runnable {
        @Override
        public void run() {
            runRecordTask(SnoreAndDurationService2.this);
        }
    }

    public static void runRecordTask(SnoreAndDurationService2 outerThis) {
        outerThis.recordAudioChunk();
    }


    /**
     * Set by the "startRecord" intent extra or by event 220 and consumed by the start timer, which
     * resets it to false.
     */
    public volatile boolean startRecordRequested = false;

    @Override
    public int onStartCommand(Intent intent, int i, final int stateId) {
        try {
            if (intent != null) {
                startRecordRequested = intent.getBooleanExtra("startRecord", false);
            }
            LogUtils.logDebug("+++startRecord = " + startRecordRequested);
            LogUtils.logDebug("+++timer == null " + (timer == null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("onStartCommand\u5f53\u524d\u5df2\u542f\u52a8startId=" + stateId + "\uff0c flag=" + i);
        LogUtils.logDebug("onStartCommandisStartedService=" + isSleeping);
        if (startRecordRequested){
            // Reposts the notification; isSleepingMode keeps its default of true unless event 220
            // has already run.
            updateNotification();
        }
        if (stateId == 1 && !isSleeping) {
            startTimer();
        }

        return super.onStartCommand(intent, i, stateId);
    }

    public volatile boolean isSleeping = false;

    public Timer timer;

    // 每秒检查一次是否收到开始录音的请求
    private void startTimer() {
        timer = new Timer();
        TimerTask startTask = new TimerTask() {
            @Override
            public void run() {
                if (isStartRecordRequested(SnoreAndDurationService2.this)) {
                    setStartRecordRequested(SnoreAndDurationService2.this, false);
                    runStartSleep(SnoreAndDurationService2.this);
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
        timer.schedule(startTask, 0, 1000);
    }

    public static void runStartSleep(SnoreAndDurationService2 outerThis) {
        outerThis.startSleep();
    }

    public static boolean setStartRecordRequested(SnoreAndDurationService2 outerThis, boolean startRecordRequested) {
        outerThis.startRecordRequested = startRecordRequested;
        return outerThis.startRecordRequested;
    }

    public static boolean isStartRecordRequested(SnoreAndDurationService2 outerThis) {
        return outerThis.startRecordRequested;
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder message) {
        dispatchEvent(message);
    }

    private void ignoreMessage(String message) {
    }

    /**
     * Routes events by code. Codes 216, 217, 223 and 224 are posted by this class itself so their
     * work happens on the main thread, and most handlers act only when count is 0.
     */
    private void dispatchEvent(ValueHolder message) {
        int type = message.getCode();
        if (type == 246) {
            handleClearVolumes(message);
        } else if (type == 245) {
            handleUploadEnd(message);
        } else if (type == 215) {
            logAntiSnoreResult(message);
        } else if (type == 212) {
            handleAntiInfoUpdate(message);
        } else if (type == 220) {
            handleStartRecordBroadcast(message);
        } else if (type == 216) {
            requestAntiSnore(message);
        } else if (type == 217) {
            SleepRequests.sendCommand(this, userId, 1);
        } else if (type == 223) {
            handleAntiSnoreCycle(message);
        } else if (type == 224) {
            handleRecordStart(message);
        } else if (type == 207) {
            clearVoiceFolder(message);
        }
    }

    /**
     * Event 246 with count 0 clears the list just uploaded. A list over 399 entries is also
     * cleared: at one result per 3 s a 10-minute cycle adds about 200, so 400 means two cycles
     * have built up. Afterwards currentVolumes points back at the filling list.
     */
    private void handleClearVolumes(ValueHolder message) {
        try {
            if (message.getCount() == 0) {
                synchronized (SnoreAndDurationService2.class) {
                    currentVolumes.clear();
                }
                System.runFinalization();
                LogUtils.logDebug("=================clear success" + currentVolumes.size() + ", " + firstVolumes.size() + "," + secondVolumes.size());
            }
            if (currentVolumes.size() > 399) {
                synchronized (SnoreAndDurationService2.class) {
                    currentVolumes.clear();
                }
                LogUtils.logDebug("=================clear error" + currentVolumes.size() + ", " + firstVolumes.size() + "," + secondVolumes.size());

            }
            if (useFirstBuffer) {
                currentVolumes = firstVolumes;
            } else {
                currentVolumes = secondVolumes;
            }
            LogUtils.logDebug("=================" + currentVolumes.size() + ", " + firstVolumes.size() + "," + secondVolumes.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event 245 with count 0 deletes the snoreVoice folder, WAV included, and forgets lastWavFile.
     */
    private void handleUploadEnd(ValueHolder message) {
        try {
            LogUtils.logDebug("++upload voice END");
            if (message.getCount() == 0) {
                AppUtils.deleteRecursively(snoreVoiceFolder);
                lastWavFile = null;
                System.runFinalization();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects data to be a String; anything else throws ClassCastException, which is logged.
     */
    private void logAntiSnoreResult(ValueHolder message) {
        try {
            LogUtils.logDebug("\u6253\u9f3e\u5e72\u9884\u89e6\u53d1\u7ed3\u679c" + ((message.getCount() == 0) ? ("\u6210\u529f") : ("\u5931\u8d25")) + (((String) message.getData()).equals("0") ? (",\u89e6\u53d1\u6253\u9f3e") : (",\u653e\u5e73")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the event 216 that triggerAntiSnore posts, sending server command 0.
     */
    private void requestAntiSnore(ValueHolder message) {
        try {
            if (message.getCount() == 0) {
                LogUtils.logDebug("request send anti snore");
                SleepRequests.sendCommand(SnoreAndDurationService2.this, userId, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens now, flattens again after 120000 ms (2 min), and resumes intervention after 180000
     * ms (3 min).
     */
    private void handleAntiSnoreCycle(ValueHolder message) {
        if (message.getCount() == 0) {
            handler.sendEmptyMessage(MSG_FLATTEN_BED);
            handler.sendEmptyMessageDelayed(MSG_FLATTEN_BED, 120000);
            handler.sendEmptyMessageDelayed(MSG_RESUME_ANTI_SNORE, 180000);
        }
    }

    /**
     * Keeps the 10-minute upload cycle going after each volume upload.
     */
    private void handleRecordStart(ValueHolder message) {
        if (message.getCount() == 0) {
            handler.sendEmptyMessage(MSG_HEARTBEAT);
        }
    }

    /**
     * Runs on processExecutor and appends under bufferLock so the read thread never sees the chunk
     * without its timestamp.
     */
    private void addVoiceChunk(byte[] buffer, long timeMillis) {
        try {
            bufferLock.lock();
            LogUtils.logDebug("++voice add");
            pendingChunks.add(buffer); // 将音频数据添加到列表
            pendingTimestamps.add(timeMillis); // 记录时间戳
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bufferLock.unlock();
        }
    }


    /**
     * Event 220 with count 0 requests a start that a running timer picks up within a second, and
     * points the notification at the experience screen.
     */
    private void handleStartRecordBroadcast(ValueHolder message) {
        LogUtils.logDebug("++++\u540e\u53f0\u63a5\u6536\u5e7f\u64ad\u6210\u529fSTARTRECORD");
        if (message.getCount() == 0) {
            startRecordRequested = true;
            isSleepingMode = false;
            updateNotification();
        }
    }

    /**
     * Data must be a JSON string. A missing "snore_level_time_percentage" key throws before
     * anything is stored, so neither the threshold nor prefs change.
     */
    private void handleAntiInfoUpdate(ValueHolder message) {
        try {
            if (message.getCount() == 0) {

                JSONObject jsonObject = new JSONObject((String) message.getData());

                snoreThreshold = jsonObject.getInt("snore_level_time_percentage");
                SharedPrefs.put(SnoreAndDurationService2.this, "anti_info", jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Event 207 with count 0 deletes the snoreVoice folder.
     */
    private void clearVoiceFolder(ValueHolder message) {
        if (message.getCount() == 0) {
            AppUtils.deleteRecursively(snoreVoiceFolder);
        }
    }

    /**
     * The "{}" default has no key, which leaves snoreThreshold unchanged.
     */
    private void loadSnoreThreshold() {
        String result = (String) SharedPrefs.get(SnoreAndDurationService2.this, "anti_info", "{}");
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("snore_level_time_percentage")) {
                snoreThreshold = jsonObject.getInt("snore_level_time_percentage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows an upload only if at least 30 minutes have passed since the last one, the pool is
     * full at 40, the oldest entry is snoring, at least 5 of the oldest 10 are snoring, and the
     * pool's snoring share reaches 55.
     */
    private boolean canUploadVoice() {
        LogUtils.logDebug("++upload voice limit" + ((lastUploadTime != 0) && (int) (System.currentTimeMillis() - lastUploadTime) < 1800000));

        // 1800000 ms is 30 minutes.
        if ((lastUploadTime != 0) && (int) (System.currentTimeMillis() - lastUploadTime) < 1800000) {
            return false;
        }
        LogUtils.logDebug("++upload voice limit" + (recentVolumes.size() != 40));

        if (recentVolumes.size() != 40) {
            return false;
        }

        LogUtils.logDebug("++upload voice limit" + (recentVolumes.get(0).getIs_snoring() != 1));
        // The pool must start on a snoring window, since the WAV begins with its audio.
        if (recentVolumes.get(0).getIs_snoring() != 1) {
            return false;
        }

        // 统计前10个识别结果中打鼾的个数，少于5个就不上传音频
        int count = 1;
        // Index 0 is already counted by the starting value of 1. Example: if 4 of entries 1 to 9
        // snore, count reaches 5 and this check passes.
        for (int i = 1; i < RECENT_COUNT; i++) {
            if (1 == recentVolumes.get(i).getIs_snoring()) {
                //识别为打鼾就加一
                count++;
            }
        }
        LogUtils.logDebug("++upload voice limit" + (count < 5));

        if (count < 5) {
            return false;
        }
        LogUtils.logDebug("++upload voice limit" + (AppUtils.calculatePercent(String.valueOf(countSnoringVolumes()), String.valueOf(POOL_SIZE)) >= 55));

        return AppUtils.calculatePercent(String.valueOf(countSnoringVolumes()), String.valueOf(POOL_SIZE)) >= 55;
    }

    /**
     * The local snoreCount shadows the static counter and counts across the whole recent pool.
     */
    private int countSnoringVolumes() {
        int snoreCount = 0;
        for (int i = 0, size = recentVolumes.size(); i < size; i++) {
            if (1 == recentVolumes.get(i).getIs_snoring()) {
                snoreCount++;
            }
        }
        return snoreCount;
    }

    /**
     * 获取Assets目录下的模型
     */
    public static MappedByteBuffer loadModelFile(AssetManager assets, String modelName) throws IOException {
        // openFd only works for assets stored uncompressed. The mapping covers just the model's
        // region of the APK, from start offset for the declared length, and stays valid after the
        // stream and descriptor are closed.
        AssetFileDescriptor fileDescriptor = assets.openFd(modelName);
        FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        try {
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        } finally {
            inputStream.close();
            fileDescriptor.close();
        }
    }

    /**
     * Loads user data and the threshold, creates folders, lists and the model, and goes foreground
     * before any recording starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化这个Service提供的服务
        LogUtils.logDebug("\u6253\u9f3e\u670d\u52a1create");
        gson = new Gson();
        try {
            // Stored statically for the upload task; -1 when no user id is saved.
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
            String result = (String) SharedPrefs.get(this, "anti_info", "{}");
            LogUtils.logDebug("snoreinfo=" + result);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("snore_level_time_percentage")) {
                snoreThreshold = jsonObject.getInt("snore_level_time_percentage");
            } else {
                // Without a stored threshold, the server settings are requested and snoreThreshold
                // stays 0 for now, so intervention is off.
                SleepRequests.getUserSettings(SnoreAndDurationService2.this, userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        zipPath = getExternalFilesDir(null).getAbsolutePath() + "/snoreVoiceZip/snoreZip.zip";
        snoreVoiceFolder = new File(getExternalFilesDir(null).getAbsolutePath() + "/snoreVoice");
        snoreVoiceDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/snoreVoice");
        if (!snoreVoiceDir.exists()) { // 检查目录是否存在，不存在则创建
            snoreVoiceDir.mkdirs(); // 使用mkdirs()来创建目录及任何必要但不存在的父目录
        }

        // 初始化录音缓冲

        pendingChunks = new ArrayList<>();
        pendingTimestamps = new ArrayList<>();
        recentVolumes = new ArrayList<>(); // 最近的识别结果
        recentAudio = new ArrayList<>(); // 最近的音频
        firstVolumes = new ArrayList<>();
        secondVolumes = new ArrayList<>();
        if (useFirstBuffer) {
            currentVolumes = firstVolumes;
        } else {
            currentVolumes = secondVolumes;
        }

        try {
            // If the asset cannot be loaded, the interpreter stays null.
            interpreter = new Interpreter(loadModelFile(getAssets(), MODEL_FILE_NAME), null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Removes two leftover folders at startup.
            AppUtils.deleteRecursively(new File((getExternalFilesDir(null).getAbsolutePath() + "/snorefolder")));
            AppUtils.deleteRecursively(new File((getExternalFilesDir(null).getAbsolutePath() + "/snorefolderTwo")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 获取通知管理器
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 在API 26及以上版本中，你需要创建一个通知通道
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // This id must match the "snore_service" id used by both notification builders.
            String channelId = "snore_service";
            String channelName = "\u6253\u9f3e\u5e72\u9884";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // 创建一个点击通知时发送的Intent
        Intent notificationIntent = new Intent(this, Experience2Activity.class);
        // 设置Intent标志，确保目标Activity被置于栈顶且不会创建新的Activity实例
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, notificationIntent,
                Build.VERSION.SDK_INT < 31 ? 0 : PendingIntent.FLAG_IMMUTABLE
        );

        Notification notification = new NotificationCompat.Builder(this, "snore_service")
                .setContentTitle("\u542c\u8bdd\u7684\u5e8a")
                .setContentText("\u5373\u5c06\u8fdb\u5165\u6253\u9f3e\u5e72\u9884\u76d1\u6d4b")
                .setSmallIcon(R.mipmap.pause)
                .setContentIntent(pendingIntent) // 设置点击通知时发送的Intent
                .build();
        // Going foreground here with id 1 lets updateNotification later replace the same
        // notification.
        startForeground(1, notification);
    }

    /**
     * Shuts down in order: report the end, cancel the timer, clear the flags, release the
     * recorder, close the model under the lock, drop queued handler work, stop the executors, then
     * upload the list still being filled.
     */
    @Override
    public void onDestroy() {
        try {
            // Event 221 with count 1 reports the session end along with its start millis.
            EventBus.getDefault().post(new ValueHolder(221, 1, sleepStartMillis));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (timer != null) {
                timer.cancel();
                timer = null; // 置空引用
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing these first makes any task still queued find recording and sleeping off.
        isAntiSnoring = false;
        isSleeping = false;
        recording = false;
        if (audioRecord != null) {
            try {
                if (AudioRecord.RECORDSTATE_RECORDING == audioRecord.getRecordingState()) {
                    audioRecord.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
            audioRecord = null;
        }
        try {
            // Waits for any analysis in progress, which holds bufferLock, before closing the
            // model.
            bufferLock.lock();
            interpreter.close();
            interpreter = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bufferLock.unlock();
        }
        try {
            handler.removeCallbacks(getUploadVolumesTask());
            handler.removeCallbacks(getDelayedRestartTask());
            // Removes all pending messages as well, including the delayed flatten and resume
            // steps.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            processExecutor.shutdownNow();
            durationThread.interrupt();
            recordExecutor.shutdownNow();
            readExecutor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uploads the entries gathered since the last 10-minute swap.
        uploadVolumes();
        super.onDestroy();
    }

    /**
     * Points currentVolumes at the list that analysis is writing to, then uploads it.
     */
    private void uploadVolumes() {
        if (useFirstBuffer) {
            currentVolumes = firstVolumes;
        } else {
            currentVolumes = secondVolumes;
        }
        try {
            SleepRequests.uploadNightVolumes(SnoreAndDurationService2.this, userId, deviceId, currentVolumes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Packs pool and last-result figures into a map and posts it as event 222.
     */
    private void postAnalysisResult(float maxPredictionScore, boolean isValid, boolean isSnoring, float[][] results, double[] audioFeatures) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("snoreInPool", countSnoringVolumes());
        map.put("snoreThreshold", snoreThreshold);
        map.put("snorePoolLength", recentVolumes.size());
        map.put("antiFlag", isAntiSnoring);
        map.put("leastVoice", maxPredictionScore);
        map.put("leastIsQuiet", isValid);
        map.put("volumeInfos", audioFeatures);
        map.put("leastIsSnoring", isSnoring);
        map.put("leastSnoreResult", results);
        EventBus.getDefault().post(new ValueHolder(222, 0, map));
    }

    /**
     * Pairs bytes with the first of each pair as the high byte; an odd trailing byte is dropped.
     * Example: {0x01, 0x02} gives 0x0102 = 258.
     */
    public static short[] bytesToShorts(byte[] bytes) {
        short[] shorts = new short[bytes.length >> 1];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = (short) (((bytes[i << 1]) << 8) | (bytes[(i << 1) + 1] & 0xff));
        }
        return shorts;
    }

    /**
     * Takes the newer 3-second chunk, the 6-second window and the window start. It stores one
     * NightVolume per call in the upload list and the recent pool, removes the oldest pending
     * chunk, and may start an intervention or a WAV upload.
     */
    private void analyzeSnoreChunk(byte[] audioData, byte[] bfAudioData, long timestamp) {
        LogUtils.logDebug("before cmake");
        double[] ff = null;
        try {
            // ff holds, in order, maximum short-time energy, average energy, energy standard
            // deviation and the decibel value stored with each result.
            ff = CmakeUtils.getInstance().caculateDetect(bfAudioData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A quiet window skips the model and is recorded as not snoring.
        boolean isQueitFlag = CmakeUtils.getInstance().isQueit(ff);
        try {
            LogUtils.logDebug("++++\u73af\u5883\u97f3\u4e8c" + ff[0] + "," + ff[1] + "," + ff[2] + "," + ff[3] + "," + (CmakeUtils.getInstance().isQueit(ff)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("++size 0ab=" + currentVolumes.size() + "," + firstVolumes.size() + "," + secondVolumes.size());
        if (!isQueitFlag) {//不是安静的时候
            // The model input has shape [1][96][64][6]; the copy below assumes the native data
            // fits inside it.
            float[][][][] results = new float[1][96][64][6];
            double[][][][] data = CmakeUtils.getInstance().stringFromJNI3(bfAudioData);

            LogUtils.logDebug("after cmake");
            try {

                for (int i = 0, size1 = data.length; i < size1; i++) {
                    for (int j = 0, size2 = data[i].length; j < size2; j++) {
                        for (int k = 0, size3 = data[i][j].length; k < size3; k++) {
                            for (int l = 0, size4 = data[i][j][k].length; l < size4; l++) {
                                results[i][j][k][l] = (float) data[i][j][k][l];
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The model returns three class scores for the single window.
            float[][] output = new float[1][3];
            interpreter.run(results, output);
            int maxIndex = 0;
            float maxValue = output[0][0];
            // Ties go to the later index because of >=. Example: scores {0.2, 0.4, 0.4} give
            // maxIndex 2.
            for (int i = 0; i < output.length; i++) {
                for (int j = 0; j < output[i].length; j++) {
                    LogUtils.logDebug("++\u8ba1\u7b97\u7ed3\u679c" + (i) + (j) + "," + output[i][j]);
                    if ((output[i][j] >= maxValue)) {
                        maxIndex = j;
                        maxValue = output[i][j];
                    }
                }
            }
            LogUtils.logDebug("+++maxIndex" + maxIndex);
            // Class 1 means snoring.
            if (maxIndex == 1) {
                //识别为打鼾，记录本段的音量信息
                snoreCount++;
                LogUtils.logDebug("snore add one ");
                try {
                    SharedPrefs.put(SnoreAndDurationService2.this, "snore_times", (int) SharedPrefs.get(SnoreAndDurationService2.this, "snore_times", 0) + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //录音开始时间（秒）
                int select = (int) ((timestamp) / 1000);
                // start_date is the window start in seconds.
                NightVolume nightVolume = new NightVolume();
                nightVolume.setStart_date(select);//存储进去的是唯一的start_date,
                // The end is 6 seconds after the start, the length of the window.
                nightVolume.setEnd_date(select + 6);
                nightVolume.setDecibel(AppUtils.roundFloat(ff[3], 2));
                nightVolume.setIs_snoring(1);
                nightVolume.setIs_intervention(isAntiSnoring ? 1 : 0);
                nightVolume.setWav_db(AppUtils.roundFloat(ff[3], 2));
                nightVolume.setMax_energy(AppUtils.roundFloat(ff[0], 2));//最大短时能量，知道这个向量代表的音频段是否为静音
                nightVolume.setAverage_energy(AppUtils.roundFloat(ff[1], 2));//平均短时能量
                nightVolume.setStd_energy(AppUtils.roundFloat(ff[2], 2));//短时能量的标准差
                // The class monitor keeps the swap in uploadVolumesTask from landing between
                // reading useFirstBuffer and adding.
                synchronized (SnoreAndDurationService2.class) {
                    if (useFirstBuffer) {
                        firstVolumes.add(nightVolume);
                    } else {
                        secondVolumes.add(nightVolume);
                    }
                }
                LogUtils.logDebug("=================" + currentVolumes.size() + ", " + firstVolumes.size() + "," + secondVolumes.size());
                // The two pool lists always grow together, so this keeps each at 40 at most.
                if (recentVolumes.size() >= 40 && recentAudio.size() >= 40) {
                    //环形列表已满40个时，移除最旧的一段
                    recentVolumes.remove(0);
                    recentAudio.remove(0);
                }
                recentVolumes.add(nightVolume);//将本次识别结果存入到 环形列表中
                recentAudio.add(audioData);//将音频存入到 环形列表中
                try {
                    LogUtils.logDebug("++voice wait get remove1");
                    // Only the older chunk is dropped; the newer one becomes the first half of the
                    // next window.
                    pendingChunks.remove(0); // 移除已识别的最旧音频
                    pendingTimestamps.remove(0); // 同时移除对应的时间戳
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //进入对打鼾干预阈值判断模块
                if (snoreThreshold != 0 && AppUtils.calculatePercent(String.valueOf(countSnoringVolumes()), String.valueOf(POOL_SIZE)) >= snoreThreshold) {
                    //如果打鼾干预阈值不为0，就加入打鼾干预的判断
                    LogUtils.logDebug("+++snore+ \u5e72\u9884");
                    // Runs only when a threshold is set and the pool's snoring count, measured
                    // against 40, reaches it.
                    triggerAntiSnore();
                }
                saveAndUploadVoice();//判断此数据是否满足上传音频的条件
            } else {
                // A non-snoring model result is stored the same way but with is_snoring 0 and no
                // threshold check.
                NightVolume nightVolume = new NightVolume();
                int select = (int) ((timestamp) / 1000);
                nightVolume.setStart_date(select);//存储进去的是唯一的start_date,
                nightVolume.setEnd_date(select + 6);
                nightVolume.setDecibel(AppUtils.roundFloat(ff[3], 2));
                nightVolume.setIs_snoring(0);
                nightVolume.setIs_intervention(isAntiSnoring ? 1 : 0);
                nightVolume.setWav_db(AppUtils.roundFloat(ff[3], 2));
                nightVolume.setMax_energy(AppUtils.roundFloat(ff[0], 2));//最大短时能量，知道这个向量代表的音频段是否为静音
                nightVolume.setAverage_energy(AppUtils.roundFloat(ff[1], 2));//平均短时能量
                nightVolume.setStd_energy(AppUtils.roundFloat(ff[2], 2));//短时能量的标准差
                synchronized (SnoreAndDurationService2.class) {
                    if (useFirstBuffer) {
                        firstVolumes.add(nightVolume);
                    } else {
                        secondVolumes.add(nightVolume);
                    }
                }
                LogUtils.logDebug("=================" + currentVolumes.size() + ", " + firstVolumes.size() + "," + secondVolumes.size());

                if (recentVolumes.size() >= 40 && recentAudio.size() >= 40) {
                    recentVolumes.remove(0);
                    recentAudio.remove(0);
                }
                recentVolumes.add(nightVolume);
                recentAudio.add(audioData);
                try {
                    LogUtils.logDebug("++voice wait get remove2");
                    pendingChunks.remove(0); // 移除已识别的最旧音频
                    pendingTimestamps.remove(0); // 同时移除对应的时间戳
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveAndUploadVoice();
            }

        } else {
            //安静时不做模型识别，直接记为未打鼾
            NightVolume nightVolume = new NightVolume();
            // The quiet branch stores its result like the non-snoring branch, with no model run.
            int select = (int) ((timestamp) / 1000);
            nightVolume.setStart_date(select);//存储进去的是唯一的start_date,
            nightVolume.setEnd_date(select + 6);
            nightVolume.setDecibel(AppUtils.roundFloat(ff[3], 2));
            nightVolume.setIs_snoring(0);
            nightVolume.setIs_intervention(isAntiSnoring ? 1 : 0);
            nightVolume.setWav_db(AppUtils.roundFloat(ff[3], 2));
            nightVolume.setMax_energy(AppUtils.roundFloat(ff[0], 2));//最大短时能量，知道这个向量代表的音频段是否为静音
            nightVolume.setAverage_energy(AppUtils.roundFloat(ff[1], 2));//平均短时能量
            nightVolume.setStd_energy(AppUtils.roundFloat(ff[2], 2));//短时能量的标准差
            synchronized (SnoreAndDurationService2.class) {
                if (useFirstBuffer) {
                    firstVolumes.add(nightVolume);
                } else {
                    secondVolumes.add(nightVolume);
                }
            }
            LogUtils.logDebug("=================" + currentVolumes.size() + ", " + firstVolumes.size() + "," + secondVolumes.size());

            if (recentVolumes.size() >= 40 && recentAudio.size() >= 40) {
                recentVolumes.remove(0);
                recentAudio.remove(0);
            }
            recentVolumes.add(nightVolume);
            recentAudio.add(audioData);
            try {
                LogUtils.logDebug("++voice wait get remove2");
                pendingChunks.remove(0); // 移除已识别的最旧音频
                pendingTimestamps.remove(0); // 同时移除对应的时间戳
            } catch (Exception e) {
                e.printStackTrace();
            }

            saveAndUploadVoice();
        }
    }


    /**
     * Posts the session start time once as event 221 with count 0, then ends.
     */
    public class DurationThread extends Thread {
        @Override
        public void run() {
            try {
                EventBus.getDefault().post(new ValueHolder(221, 0, getSleepStartMillis(SnoreAndDurationService2.this)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<NightVolume> getCurrentVolumes() {
        return currentVolumes;
    }
}
