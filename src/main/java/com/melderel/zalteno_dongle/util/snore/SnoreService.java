/*
 * Records the microphone in a foreground service, scores six-second windows with a TensorFlow Lite
 * model, keeps the windows judged as snoring and acts once enough are counted. A background thread
 * started by onStartCommand writes each window to demo.wav and calls detectSnore under bufferLock.
 * detectSnore counts hits, copies the window into one of two folders and may call
 * triggerAntiSnore. The main-looper handler runs the timed work: switchFolderTask saves, zips and
 * uploads the folder being filled and then swaps folders, while a trigger pauses detection and
 * later turns it back on. EventBus events are routed by code through dispatchEvent.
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

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.core.common.util.service.base.BaseService;
import com.google.gson.Gson;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.SleepingActivity;
import com.melderel.zalteno_dongle.sql.entity.SnoreInfo;
import com.melderel.zalteno_dongle.util.cmake.CmakeUtils;

import io.reactivex.Flowable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.tensorflow.lite.Interpreter;
import io.reactivex.disposables.Disposable;

@Deprecated
public class SnoreService extends BaseService {
    static {
        try {
            // Loads native-lib once, when the class is first initialized, before any instance
            // exists.
            System.loadLibrary("native-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String TAG = "SnoreService";
    public AudioRecord audioRecord;
    /**
     * Byte size passed to AudioRecord. It falls back to SAMPLE_RATE * 2 = 32000 bytes, one second
     * of 16-bit mono, when the platform reports an error.
     */
    public int bufferSize;
    /**
     * Points to demo.wav in the external files directory. It is reopened on each loop pass to hold
     * the current window, which the native reader uses and detectSnore copies into a snore folder.
     */
    public RandomAccessFile demoFile;
    /**
     * snoreFolder and snoreFolderTwo take turns as the destination for saved windows.
     * currentFolder is the one switchFolderTask last zipped, and zipFolder holds the zip.
     */
    public File snoreFolder, snoreFolderTwo, currentFolder, zipFolder;

    public final String modelPath = "file:///android_asset/model.tflite";

    /**
     * Null if the model failed to load or after onDestroy. detectSnore then skips inference, and
     * its all-zero output does not count as snoring.
     */
    public Interpreter interpreter;

    /**
     * snoreListA and snoreListB collect SnoreInfo entries for the matching folder. currentList is
     * the list serialized to sounds.json and cleared on a code 207 event.
     */
    public List<SnoreInfo> snoreListA, snoreListB, currentList;

    public Gson gson;

    public File zipFile;
    public String zipPath;
    public int userId;
    public String deviceId;

    public FileOutputStream jsonStream;
    /**
     * Held by the recording thread while it rewrites demo.wav and runs detection, so onDestroy
     * cannot close the interpreter in the middle of an inference.
     */
    public ReentrantLock bufferLock = new ReentrantLock();
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Six seconds of 16 kHz 16-bit mono audio (16000 * 6 * 2 = 192000 bytes), read once to fill
     * the first window.
     */
    public byte[] audioBuffer = new byte[16000 * 6 * 2];
    /**
     * Three-second halves of 96000 bytes each. previousBuffer keeps the last three seconds, so
     * each later window is previous plus current and overlaps the prior window by half.
     */
    public byte[] previousBuffer = new byte[16000 * 3 * 2];
    public byte[] currentBuffer = new byte[16000 * 3 * 2];
    /**
     * Minutes that detection stays paused after a trigger before restartTask runs. The value 28
     * gives 28 * 60 * 1000 = 1680000 ms, and delayRestart adds three more minutes.
     */
    public int resumeMinutes = 28;

    /**
     * Number of snore detections in a period needed to trigger. A value of 0 turns triggering off,
     * and the anti_info JSON or a code 212 event overrides it.
     */
    public int snoreLevelTime = 0;
    /**
     * Minutes from the first detection of a period until switchFolderTask runs; 20 gives 1200000
     * ms.
     */
    public int remindPeriod = 20;

    public int antiSnorePeriod = 20;

    public static final int SAMPLE_RATE = 16000;
    /**
     * Message codes for the handler below. msgStartTimer is sent from detectSnore,
     * msgResumeAntiSnore from triggerAntiSnore, and the other two from delayRestart.
     */
    public final int msgResumeAntiSnore = 888, msgRestartRecording = 889, msgResetState = 890;
    public final int msgStartTimer = 3;

    /**
     * These volatile flags and counters are shared between two threads. The recording thread reads
     * and updates them in the loop and in detectSnore, and the main thread changes them through
     * the handler, the tasks, the event handlers and onDestroy.
     */
    public volatile boolean recording = true;
    public Thread recordingThread;
    /**
     * detectSnore clears this flag when it asks for the folder switch, so later hits schedule no
     * further switch. switchFolderTask or msgRestartRecording sets it again.
     */
    public volatile boolean needStartTimer = true;
    /**
     * True while saved windows go to snoreFolder and snoreListA; switchFolderTask flips it.
     */
    public volatile boolean useFirstFolder = true;
    public volatile int snoreCount = 0;
    /**
     * When false, the recording loop still writes windows but skips detection. triggerAntiSnore
     * clears it, and msgRestartRecording or setAntiSnoreEnabled sets it.
     */
    public volatile boolean antiSnoreEnabled = true;
    public String soundsJsonPath = "";

    /**
     * Runs on the main thread, so the tasks it posts and the messages below run one at a time,
     * though alongside the recording thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == msgStartTimer) {
                // The delay counts from the first detection of the period; with remindPeriod 20,
                // switchFolderTask is posted after 1200000 ms.
                handler.postDelayed(switchFolderTask, remindPeriod * 60 * 1000);
            } else if (msg.what == msgResumeAntiSnore) {
                // Starts the long pause after a trigger; restartTask then adds its own two-minute
                // and three-minute steps.
                handler.postDelayed(restartTask, resumeMinutes * 60 * 1000);
            } else if (msg.what == msgRestartRecording) {
                LogUtils.logDebug("++重新开始");
                // 如果存在定时器
                try {
                    // Disposes the interval timer if one is active before detection is turned back
                    // on.
                    if (timerDisposable != null && !timerDisposable.isDisposed()) {
                        timerDisposable.dispose();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Turning detection and needStartTimer back on lets the next hit count and start a
                // new period.
                antiSnoreEnabled = true;
                needStartTimer = true;
            } else if (msg.what == msgResetState) {
                // Posts a code 217 event, which dispatchEvent answers by sending command 1 through
                // SleepRequests.
                EventBus.getDefault().post(new ValueHolder(217, 0, ""));
            }

        }
    };

    /**
     * Ends a period. useFirstFolder is read before it is flipped, so the folder that gets written,
     * zipped and uploaded is the one detectSnore has been filling, and new windows go to the other
     * folder. snoreCount resets, so the next trigger needs snoreLevelTime fresh hits.
     */
    public Runnable switchFolderTask = () -> {
        if (useFirstFolder) {
            soundsJsonPath = getExternalFilesDir(null).getAbsolutePath() + "/snorefolder/sounds.json";
            currentFolder = snoreFolder;
        } else {
            soundsJsonPath = getExternalFilesDir(null).getAbsolutePath() + "/snorefolderTwo/sounds.json";
            currentFolder = snoreFolderTwo;
        }
        useFirstFolder = !useFirstFolder;
        needStartTimer = true;
        snoreCount = 0;
        try {
            LogUtils.logDebug("runnable回调:" + soundsJsonPath);
            // sounds.json holds the toString output of currentList. It is written into the folder
            // just before zipping, so the archive includes it.
            jsonStream = new FileOutputStream(soundsJsonPath);
            jsonStream.write(currentList.toString().getBytes());
            jsonStream.flush();
            jsonStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            AppUtils.zipFile(currentFolder, zipPath);
            zipFile = new File(zipPath);
            // The user id is read again at upload time and stays -1 when the preference is missing
            // or not an int.
            int userId = -1;
            try {
                userId = (int) (SharedPrefs.get(getApplicationContext(), "userid", -1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyUpload("上传文件" + zipFile.getName());
            SleepRequests.uploadFile(this, zipFile, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    /**
     * Runs on the main thread after resumeMinutes. delayRestart then sends msgResetState at once
     * and again at two minutes, and msgRestartRecording at three minutes. Detection therefore
     * resumes resumeMinutes + 3 minutes after the trigger, which is 31 minutes with the defaults.
     */
    public Runnable restartTask = () -> delayRestart();
    private void delayRestart(){
        LogUtils.logDebug("+放平，延迟重启");
        handler.sendEmptyMessage(msgResetState);
        handler.sendEmptyMessageDelayed(msgResetState,2*60*1000);
        handler.sendEmptyMessageDelayed(msgRestartRecording,3*60*1000);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every one returns this same service instance.
        return new SnoreBinder();
    }

    public class SnoreBinder extends Binder {
        public SnoreService getService() {
            return SnoreService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logDebug("打鼾服务create");
        gson = new Gson();
        try {
            LogUtils.logDebug("snoreinfo=" + (String) SharedPrefs.get(this, "anti_info", "{}"));
            // anti_info holds the JSON saved by handleSettingsUpdate. When snore_level_time is
            // absent, as in the default "{}", the field defaults stay.
            JSONObject object = new JSONObject((String) SharedPrefs.get(this, "anti_info", "{}"));
            if (object.has("snore_level_time")) {
                snoreLevelTime = object.getInt("snore_level_time");
                // remindPeriod and antiSnorePeriod both come from anti_snore_period. If that key
                // is missing, the JSONException is printed and remindPeriod keeps its earlier
                // value.
                remindPeriod = object.getInt("anti_snore_period");

                antiSnorePeriod = object.getInt("anti_snore_period");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // If the stored value is not an Integer, the cast fails and userId stays at 0.
            userId = (int) (SharedPrefs.get(this, "userid", -1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        deviceId = (String) SharedPrefs.get(this, "deviceid", "");
        zipPath = getExternalFilesDir(null).getAbsolutePath() + "/snorefolderZip/snoreZip.zip";
        snoreListA = new ArrayList<>();
        snoreListB = new ArrayList<>();
        // currentList starts as snoreListA to match useFirstFolder starting as true.
        currentList = snoreListA;
        String actualPath = modelPath.split("file:///android_asset/", -1)[1];
        try {
            interpreter = new Interpreter(loadModelFile(this.getAssets(), actualPath), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String channelId = "snore_service";
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O onward; on older versions the channelId
        // passed to the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "打鼾干预", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, SleepingActivity.class);
        int flags = 0;
        // PendingIntents need a mutability flag from Android S onward; older versions get no
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, flags);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("听话的床")
                .setContentText("正在记录您的睡眠")
                .setSmallIcon(R.mipmap.pause)
                .setContentIntent(pi)
                .build();
        // Moves the service to the foreground with notification id 1, so recording keeps running
        // while the app is in the background.
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing recording ends the loop after its current pass.
        recording = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
        }
        try {
            // Removing all callbacks and messages drops any pending switchFolderTask, restartTask
            // or delayed reset, so no upload or restart runs after destruction.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Waits for any detection in progress before releasing the model.
        bufferLock.lock();
        try {
            if (interpreter != null) {
                interpreter.close();
                interpreter = null;
            }
        } finally {
            bufferLock.unlock();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logDebug("onStartCommand" + flags + "," + startId);
        // startId is 1 only for the first start request since creation, so repeated start requests
        // do not start a second recording thread.
        if (startId == 1) {
            startAntiSnore();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void requestData(ValueHolder event) {
        // Subscribed on the main thread, so event handling takes turns with the handler's
        // messages.
        dispatchEvent(event);
    }

    private void handleAntiSnoreRequest(ValueHolder event) {
        try {
            // Only a count of 0 sends command 0 for the current userId; other counts do nothing.
            if (event.getCount() == 0) {
                LogUtils.logDebug("request send anti snore");
                SleepRequests.sendCommand(this, userId, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleTriggerResult(ValueHolder event) {
        try {
            // Only logs the outcome. The data must be a String, or the cast throws and is printed.
            LogUtils.logDebug("打鼾干预触发结果" + (event.getCount() == 0 ? "成功" : "失败") + (((String) event.getData()).equals("0") ? ",触发打鼾" : ",放平"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleListReset(ValueHolder event) {
        // Clearing runs before currentList is reassigned, so it empties the list and deletes the
        // folder that switchFolderTask last serialized and zipped.
        if (event.getCount() == 0) {
            currentList.clear();
            AppUtils.deleteRecursively(currentFolder);
        }
        // currentList becomes snoreListA while useFirstFolder is true, and snoreListB otherwise.
        if (useFirstFolder) {
            currentList = snoreListA;
        } else {
            currentList = snoreListB;
        }
    }

    private void handleSettingsUpdate(ValueHolder event) {
        try {
            if (event.getCount() == 0) {
                // data is a JSON string with snore_level_time and anti_snore_period. Saving it to
                // anti_info lets onCreate and loadSettings restore the values later.
                JSONObject jsonObject = new JSONObject((String) event.getData());
                snoreLevelTime = jsonObject.getInt("snore_level_time");
                remindPeriod = jsonObject.getInt("anti_snore_period");
                antiSnorePeriod = jsonObject.getInt("anti_snore_period");
                SharedPrefs.put(this, "anti_info", jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by bound clients through SnoreBinder. It gates only detection in the recording loop,
     * not the recording itself.
     */
    public void setAntiSnoreEnabled(boolean enabled) {
        LogUtils.logDebug("" + enabled);
        this.antiSnoreEnabled = enabled;
    }

    public Disposable timerDisposable;
    /**
     * Emits 0 through 9, the first after 60 seconds and then one every 60 seconds, so it completes
     * after ten minutes.
     */
    public Flowable<Long> timer = Flowable.intervalRange(0L, 10L, 60L, 60L, TimeUnit.SECONDS);

    private void loadSettings() {
        // Uses the same parsing as onCreate, repeated at each start so that the latest saved
        // anti_info applies.
        String antiInfo = (String) SharedPrefs.get(this, "anti_info", "{}");
        try {
            JSONObject object = new JSONObject(antiInfo);
            if (object.has("snore_level_time")) {
                snoreLevelTime = object.getInt("snore_level_time");
                remindPeriod = object.getInt("anti_snore_period");
                antiSnorePeriod = object.getInt("anti_snore_period");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void recordAudio() throws IOException {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        boolean isFrist = true;
        // Minimum buffer for 16 kHz mono 16-bit audio. On an error result, one second of audio
        // (32000 bytes) is used instead.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {
            bufferSize = SAMPLE_RATE * 2;
        }
        // An existing recorder is reused. If initialization fails, the method returns without
        // recording and the thread ends.
        if (audioRecord == null) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                    SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
        }

        int i = audioRecord.getState();
        if (i != AudioRecord.STATE_INITIALIZED) {
            LogUtils.logDebugTagged(TAG, "Audio Record can't initialize!");
            return;
        }
        audioRecord.startRecording();         //开始录音
        LogUtils.logVerboseTagged(TAG, "Start recording");
        // The folders are created under the external files directory before any window is saved
        // into them.
        snoreFolder = new File(getExternalFilesDir(null).getAbsolutePath() + "/snorefolder");
        snoreFolderTwo = new File(getExternalFilesDir(null).getAbsolutePath() + "/snorefolderTwo");
        zipFolder = new File(getExternalFilesDir(null).getAbsolutePath() + "/snorefolderZip");
        if (!zipFolder.exists()) {
            zipFolder.mkdirs();
        }
        if (!snoreFolder.exists()) {
            snoreFolder.mkdirs();
        }
        if (!snoreFolderTwo.exists()) {
            snoreFolderTwo.mkdirs();
        }
        long start = 0;
        int readBytes = 0;
        while (recording) {
            // The first pass reads a full six seconds so the first window is complete. Its second
            // half seeds previousBuffer for the next window.
            if (isFrist) {
                LogUtils.logDebug("+first");
                readBytes = audioRecord.read(audioBuffer, 0, audioBuffer.length);
                bufferLock.lock();
                // start marks the window's beginning as six seconds before now, and start / 1000
                // later becomes the saved file's name.
                start = System.currentTimeMillis() - 6000L;
                System.arraycopy(audioBuffer, audioBuffer.length / 2, previousBuffer, 0, audioBuffer.length / 2);
                demoFile = new RandomAccessFile(getExternalFilesDir(null) + "/demo.wav", "rw");

                // Audio goes after the 44-byte WAV header. The header is then written with the
                // file length, 16000 Hz, one channel and a byte rate of 32000 (16000 samples * 2
                // bytes).
                demoFile.seek(44);
                demoFile.write(audioBuffer, 0, readBytes);
                AppUtils.writeWavHeader(demoFile, demoFile.length(), 16000, 1, 32_000);

                detectSnore(start);

                isFrist = false;
            } else {
                LogUtils.logDebug("+1start");
                // Later passes read three seconds. A negative result is an AudioRecord error code
                // and ends the loop.
                readBytes = audioRecord.read(currentBuffer, 0, currentBuffer.length);
                if (readBytes < 0) {
                    break;
                }
                bufferLock.lock();

                start = System.currentTimeMillis() - 6000L;
                demoFile = new RandomAccessFile(getExternalFilesDir(null) + "/demo.wav", "rw");

                demoFile.seek(44);
                // Writes the old three seconds, then saves the new three seconds as previous and
                // writes them after. The windows therefore cover 0-6 s, then 3-9 s, then 6-12 s.
                demoFile.write(previousBuffer, 0, previousBuffer.length);
                System.arraycopy(currentBuffer, 0, previousBuffer, 0, previousBuffer.length);
                demoFile.write(currentBuffer, 0, readBytes);
                AppUtils.writeWavHeader(demoFile, demoFile.length(), 16000, 1, 32_000);

                // While detection is paused the window is still written, which keeps
                // previousBuffer current for when detection resumes.
                if (antiSnoreEnabled) {
                    detectSnore(start);
                }
            }
            bufferLock.unlock();
            demoFile.close();
        }
    }

    private void dispatchEvent(ValueHolder event) {
        // Codes not listed here are ignored.
        switch (event.getCode()) {
            case 216:
                handleAntiSnoreRequest(event);
                break;
            case 215:
                handleTriggerResult(event);
                break;
            case 207:
                handleListReset(event);
                break;
            case 212:
                handleSettingsUpdate(event);
                break;
            case 217:
                // Code 217 is posted by the handler on msgResetState.
                SleepRequests.sendCommand(this, userId, 1);
                break;
        }
    }

    /**
     * Maps the model asset's byte range read-only. openFd works only for assets stored
     * uncompressed. The mapping stays valid after the stream and descriptor are closed in finally,
     * because closing a channel does not unmap it.
     */
    public static MappedByteBuffer loadModelFile(AssetManager assets, String modelPath) throws IOException {
        AssetFileDescriptor fileDescriptor = assets.openFd(modelPath);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);//将一个文件映射到直接内存
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            fileDescriptor.close();
        }
    }

    /**
     * Static entry used by the thread in startAntiSnore. It runs the whole recording loop and
     * returns only when recording stops or fails.
     */
    public static void runRecording(SnoreService snoreService) throws IOException {
        snoreService.recordAudio();
    }

    private void triggerAntiSnore() {
        // A snoreLevelTime of 0 turns triggering off, while detection and counting continue.
        if (snoreLevelTime == 0) {
            LogUtils.logDebug("啥都不干，干预状态为关闭");
        } else {
            LogUtils.logDebug("触发打鼾干预");

            // 重启定时器
            antiSnoreEnabled = false;
            int count = (int) (SharedPrefs.get(this, "antisnore_times", 0));
            SharedPrefs.put(this, "antisnore_times", count + 1);
            // When this service receives the code 216 event, dispatchEvent sends command 0 through
            // SleepRequests if the count is 0.
            EventBus.getDefault().post(new ValueHolder(216, 0, ""));

            // msgResumeAntiSnore schedules restartTask after resumeMinutes.
            handler.sendEmptyMessage(msgResumeAntiSnore);
        }
    }

    private void startAntiSnore() {
        // Settings are reloaded and the trigger counter is reset before the thread starts, so the
        // loop sees them from its first window.
        loadSettings();
        recording = true;
        SharedPrefs.put(this, "antisnore_times", 0);
        LogUtils.logInfo("start recording");
        recordingThread = new Thread(new Runnable() {
            public void run() {
                try {
                    runRecording(SnoreService.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        recordingThread.start();
    }

    private void detectSnore(long start) {
        // The native call reads demo.wav and returns a 4-D array. Its sizes must fit within 1 x 96
        // x 64 x 6, because the copy loops follow the input's sizes into the fixed float array.
        double[][][][] input = CmakeUtils.getInstance().stringFromJNI(
                Objects.requireNonNull(this.getExternalFilesDir(null)).
                        getAbsolutePath() + "/demo.wav");
        //Read the data from file
        String demoPath =
                this.getExternalFilesDir(null).getAbsolutePath() + "/demo.wav";
        //storage microphone data
        float[][][][] micData = new float[1][96][64][6];
        for (int i = 0; i < input.length; i++) {
            for (int j = 0; j < input[i].length; j++) {
                for (int k = 0; k < input[i][j].length; k++) {
                    for (int z = 0; z < input[i][j][k].length; z++) {
                        micData[i][j][k][z] = (float) input[i][j][k][z];
                    }
                }
            }
        }
        // Holds two scores per window. With no interpreter both stay 0, and nothing counts as
        // snoring.
        float[][] outputVal = new float[1][2];

        if (interpreter != null) {
            interpreter.run(micData, outputVal);
        }
        //Print model predict value
        for (int i = 0; i < outputVal.length; i++) {
            for (int j = 0; j < outputVal[i].length; j++) {
                LogUtils.logDebugTagged(TAG, "" + outputVal[i][j]);
            }
        }
        // A window counts as snoring only when the second score exceeds the first by at least 1.5.
        // Scores 0.2 and 1.9 (gap 1.7) count, while 0.5 and 1.8 (gap 1.3) do not.
        if (outputVal[0].length == 2) {
            //检测结果
            if (outputVal[0][1] > outputVal[0][0] && (outputVal[0][1] - outputVal[0][0] >= 1.5)) {
                // snoreCount is per period and resets in switchFolderTask; snore_times in
                // preferences keeps a total that is not reset here.
                snoreCount++;
                try {
                    int count = (int) (SharedPrefs.get(this, "snore_times", 0));
                    SharedPrefs.put(this, "snore_times", count + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 设备触发干预
                if (snoreCount >= snoreLevelTime) {
                    // Once the period's count reaches snoreLevelTime, for example on the third hit
                    // with snoreLevelTime 3, this pauses detection, so later windows cannot
                    // trigger again until it resumes.
                    triggerAntiSnore();
                }
                // The first hit of a period asks the main thread to schedule switchFolderTask
                // after remindPeriod minutes.
                if (needStartTimer) {
                    handler.sendEmptyMessage(msgStartTimer);
                    needStartTimer = false;
                }

                // 保存录音
                int dur = 6;
                // The window is copied to the folder in use and named by its start in seconds; a
                // start of 123456789 ms gives 123456.wav.
                String folderPath = "";
                if (useFirstFolder) {
                    folderPath = this.getExternalFilesDir(null).getAbsolutePath() + "/snorefolder/";
                } else {
                    folderPath = this.getExternalFilesDir(null).getAbsolutePath() + "/snorefolderTwo/";
                }
                String filePath = folderPath + (start / 1000) + ".wav";
                LogUtils.logInfo(filePath);
                BufferedOutputStream outputStream = null;
                BufferedInputStream inputStream = null;
                try {
                    outputStream = new BufferedOutputStream(new FileOutputStream(filePath));
                    inputStream = new BufferedInputStream(new FileInputStream(demoPath));
                    int readBytes = 0;
                    byte[] buffers = new byte[10240];
                    while ((readBytes = inputStream.read(buffers, 0, buffers.length)) != -1) {
                        outputStream.write(buffers, 0, readBytes);
                    }
                    // An entry is added only after the copy finishes without error, and its
                    // duration is the six-second window.
                    SnoreInfo snoreInfo = new SnoreInfo();
                    snoreInfo.setSound_file_name((start / 1000) + ".wav");
                    snoreInfo.setDurationTime(dur);
                    snoreInfo.setStart_time((start / 1000));
                    // The list follows useFirstFolder rather than currentList, so it matches the
                    // folder the file went to.
                    if (useFirstFolder) {
                        snoreListA.add(snoreInfo);
                        LogUtils.logDebug("listSnoreA:" + snoreCount);
                    } else {
                        snoreListB.add(snoreInfo);
                        LogUtils.logDebug("listSnoreB:" + snoreCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Called by switchFolderTask before each upload, with the zip file's name in the message.
     */
    private void notifyUpload(String message) {
        // No notification is shown for uploads.
    }
}
