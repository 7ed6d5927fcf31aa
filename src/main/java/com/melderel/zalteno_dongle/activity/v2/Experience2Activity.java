/*
 * Runs a fixed 931-second guided sleep session on a connected bed. Alongside it, the screen plays
 * music through StarrySky and can start the snore-intervention service when the session ends.
 * Results arrive as EventBus ValueHolder messages in requestData, which dispatches on the code and
 * then always forwards the message to BedController. BedController reports back through the
 * MusicPlayerListener callbacks (showResponse, showRecommend, setProgress, onUpdateFinished and
 * others). State shared across instances lives in SharedPrefs, chiefly helpsleeptime,
 * select_bed_info, anti_info, musicplaylocation and device_update. sleepSetting is filled only by
 * code-287 events and must be non-null before a session can start.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.FastClickGuard;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.PermissionUtils;
import app.badge.SharedPrefs;
import app.badge.SleepTimerManager;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.dialog.span.LegacyRecord;
import app.bed.control.BedController;
import app.presenter.music.MusicPlayerListener;

import com.gyf.immersionbar.ImmersionBar;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.control.RepeatMode;

import cn.jpush.android.api.JPushInterface;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzx.starrysky.SongInfo;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.biz.DeviceUpdate;
import com.melderel.zalteno_dongle.model.MusicResponse;
import com.melderel.zalteno_dongle.model.RecommendMusic;
import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;
import com.melderel.zalteno_dongle.sql.entity.SleepSetting;
import com.melderel.zalteno_dongle.util.snore.SnoreAndDurationService2;
import com.melderel.zalteno_dongle.util.ui.DialProgress;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitleAndTipPopup;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitlePopup;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmNoTitlePopup;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitleAndTipPopup;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;
import com.melderel.zalteno_dongle.util.xpopup.MusicListPop;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import com.lxj.xpopup.XPopup;
import org.greenrobot.eventbus.EventBus;

@ContentView(R.layout.activity_experience2)
public class Experience2Activity extends Base2Activity implements MusicPlayerListener {

    /**
     * Tracks the last Wi-Fi and network state seen by refreshConnectionStatus, which acts only
     * when this value flips. It starts true, so the first check after launch reports nothing
     * unless connectivity is down.
     */
    public boolean isReady = true;
    /**
     * Set in onResume and cleared in onPause. showName and updateCountdownDisplay touch the UI
     * only while it is true, so countdown ticks in the background do not update the dial.
     */
    public boolean isResumed = false;
    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;
    @ViewInject(R.id.tvTitle)
    public TextView titleView;
    @ViewInject(R.id.ivBack)
    public ImageView backButton;
    @ViewInject(R.id.ll_fast)
    public LinearLayout fastLayout;
    public Context context;
    @ViewInject(R.id.dial_progress_bar)
    public DialProgress dialProgress;
    public ImageView startExperienceButton;
    public Button stopExperienceButton;
    public LinearLayout updateStatusLayout;
    /**
     * Makes restoreCountdown resume or stop a saved session only on its first call for this
     * instance.
     */
    public boolean isFirstCheck = true;
    public KProgressHUD progressHud;
    /**
     * True from startCountdown until the session is closed or finishes. handleBackPress and the
     * music-list callback read it to decide whether a session is live.
     */
    public boolean isRunning = false;
    public BedController bedDeviceManager;
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    /**
     * Mirrors onStart/onStop. onResume uses it together with wasInBackground to decide whether to
     * jump straight to the snore sleeping page.
     */
    public boolean isStarted = false;
    /**
     * Set when a session ends with the app in the background and the snore page could not be
     * opened, so the next onResume can open it instead.
     */
    public boolean wasInBackground = false;
    public String[] permissions = {Manifest.permission.RECORD_AUDIO};
    public int firstSnoreLevel = 0;
    public int bedSide = 0;
    /**
     * Holds the bed side that was sent to the server until the code-239 reply commits it into
     * bedSide and select_bed_info.
     */
    public int pendingBedSide = 0;
    /**
     * Holds the requested snore level until the code-211 reply copies it into snoreLevel.
     */
    public int pendingSnoreLevel = 0;
    public int snoreLevel = 0;
    /**
     * Set together with isBedSideSavePending in saveSnoreOptions. The two flags let the snore
     * service restart only once, after the last outstanding reply.
     */
    public boolean isSnoreLevelSavePending = false;
    public boolean isBedSideSavePending = false;
    public boolean isDialogShowing = false;
    public boolean isNotificationTipPending = true; // 通知权限提示只弹一次
    public boolean isRequestingPermission = false; // 是否在申请权限或跳转打鼾干预设置页的路上
    /**
     * Stamped by stopSleepAssist when a session ends and passed to the snore sleeping page, both
     * directly and from onResume.
     */
    public long startTimeMs = 0;
    /**
     * Page data for MusicListPop. Index 0 is the recommend list and the favorites list follows,
     * matching how onMusicSelected maps fromPage 0 to recommendSongInfos.
     */
    public List<List<RecommendMusic>> recommendMusicLists = new ArrayList<>();
    @ViewInject(R.id.btnPlayState)
    public ImageView playStateButton;
    @ViewInject(R.id.btnPlayMode)
    public ImageView playModeButton;
    public List<RecommendMusic> recommendMusics = new ArrayList<>();
    public List<RecommendMusic> favoriteRecommendMusics = new ArrayList<>();
    public List<SongInfo> recommendSongInfos = new ArrayList<>();
    public List<SongInfo> favoriteSongInfos = new ArrayList<>();
    public boolean isPlayingFavorite = false;
    public boolean isPlayingRecommend = false;
    @ViewInject(R.id.tv_start_music)
    public TextView startMusicText;
    public List<SongInfo> extraRecommendSongInfos = new ArrayList<>();
    @ViewInject(R.id.tv_time)
    public TextView timeText;
    public SleepSetting sleepSetting;
    public List<SongInfo> moreSongInfos = new ArrayList<>();
    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity
     * reachable. Messages that arrive after it is collected are dropped.
     */
    public final WeakActivityHandler messageHandler = new WeakActivityHandler(this);
    /**
     * Created eagerly but scheduled only in setProgress. onUpdateFinished cancels it and sets it
     * to null, which restoreCountdown uses as its signal for stamping jobStartTime.
     */
    public Timer updateTimer = new Timer();
    /**
     * 15 min 31 s = 900000 + 31000 = 931000 ms, one full session. dialProgress is given the
     * matching maximum of 931 seconds in onCreate.
     */
    public final long sleepDurationMs = 15 * 60 * 1000 + 31 * 1000;
    public CountDownTimer countDownTimer;
    /**
     * Runs on the Timer thread. It only posts MSG_UPDATE_CHECK so the follow-up work happens on
     * the main thread through messageHandler.
     */
    public TimerTask updateTimerTask = newUpdateTimerTask();

    /**
     * Builds a fresh task each time. A TimerTask can be scheduled only once, so setProgress needs
     * a new one after a new Timer is created.
     */
    private TimerTask newUpdateTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_UPDATE_CHECK;
                messageHandler.sendMessage(message);
            }
        };
    }
    /**
     * MSG_STATUS_CHECK is not handled by WeakActivityHandler. Only MSG_UPDATE_CHECK has a case
     * there.
     */
    public static final int MSG_STATUS_CHECK = 1001;
    public static final int MSG_UPDATE_CHECK = 1002;

    /**
     * Shows the message as a bottom toast and dismisses the progress HUD via start3. Both happen
     * only while resumed; a call in the background does neither, so a HUD shown earlier stays up.
     */
    @Override
    public void showName(String str) {
        if (isResumed) {
            AppUtils.showBottomToast(this, str);
            start3();
        }
    }

    /**
     * Static nested class so it holds no implicit reference to the activity. It runs on the looper
     * of the thread that constructed it, which is the main thread when the field initializer runs.
     */
    public static class WeakActivityHandler extends Handler {
        public final WeakReference<Experience2Activity> activityRef;

        public WeakActivityHandler(Experience2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Experience2Activity activity = activityRef.get();

            // On MSG_UPDATE_CHECK it posts a ValueHolder with code 249. That message comes back
            // through requestData and reaches bedDeviceManager.onMessage, since code 249 has no
            // case of its own.
            if (activity != null) {
                switch (msg.what) {
                    case MSG_UPDATE_CHECK:
                        EventBus.getDefault().post(new ValueHolder(249, 0, ""));
                        break;
                }
            }
        }
    }

    /**
     * Marks exactly the entry whose music_id equals the parsed id and clears every other entry.
     * isPlayingRecommend becomes true only if a match exists. A non-numeric id throws
     * NumberFormatException from parseInt, which the callers do not catch.
     */
    private void checkRecommendMusicById(String id) {
        for (int i = 0; i < recommendMusics.size(); i++) {
            if (recommendMusics.get(i).music_id == Integer.parseInt(id)) {
                recommendMusics.get(i).isChecked = true;
                isPlayingRecommend = true;
            } else {
                recommendMusics.get(i).isChecked = false;
            }
        }
    }

    /**
     * Same marking as checkRecommendMusicById, but over the favorites list, setting
     * isPlayingFavorite on a match.
     */
    private void checkFavoriteMusicById(String id) {
        for (int i = 0; i < favoriteRecommendMusics.size(); i++) {
            if (favoriteRecommendMusics.get(i).music_id == Integer.parseInt(id)) {
                favoriteRecommendMusics.get(i).isChecked = true;
                isPlayingFavorite = true;
            } else {
                favoriteRecommendMusics.get(i).isChecked = false;
            }
        }
    }

    /**
     * Count 0 carries JSON with bed_info and bed_type objects, which are cached field by field
     * into SharedPrefs. Count 50007 removes those keys and resets bedSide to 0. Any other count is
     * ignored. A parse failure before select_flag is written leaves the earlier keys partly
     * updated.
     */
    private void onSelectedBedEvent(ValueHolder valueHolder) {
        try {
            switch (valueHolder.getCount()) {
                case 0:
                    // The payload is a JSON string. A non-String payload throws
                    // ClassCastException, which the outer catch absorbs.
                    JSONObject dataJson = new JSONObject((String) valueHolder.getData());
                    String bedInfoJson = dataJson.getString("bed_info");
                    AppBedInfo bedInfo = JsonUtils.fromJson(bedInfoJson, AppBedInfo.class);
                    SharedPrefs.put(this, "hardversion", bedInfo.getHardwareVersion());
                    SharedPrefs.put(this, "softversion", bedInfo.getSoftwareVersion());
                    SharedPrefs.put(this, "deviceip", bedInfo.getIpAddress());
                    SharedPrefs.put(this, "deviceid", bedInfo.getDeviceId());
                    try {
                        // Kept in its own try so a failure here still lets select_flag and the bed
                        // type be saved.
                        String nickname = bedInfo.getCustomName();
                        SharedPrefs.put(this, "devicename", nickname);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPrefs.put(this, "select_flag", true); // 已经选择了床，状态为true
                    JSONObject bedTypeJson = dataJson.getJSONObject("bed_type");
                    SharedPrefs.put(this, "bedtype", bedTypeJson.getString("bed_type"));
                    SharedPrefs.put(this, "bedtypeid", bedTypeJson.getInt("id"));
                    // Bed types carry either time/speed or lift_time/up_speed. Both forms are
                    // stored under the same time and speed keys.
                    if (bedTypeJson.has("time")) {
                        SharedPrefs.put(this, "time", bedTypeJson.getInt("time"));
                        SharedPrefs.put(this, "speed", bedTypeJson.getInt("speed"));
                    } else {
                        SharedPrefs.put(this, "time", bedTypeJson.getInt("lift_time"));
                        SharedPrefs.put(this, "speed", bedTypeJson.getInt("up_speed"));
                    }
                    applyBedInfo(bedInfo, bedTypeJson);
                    SharedPrefs.put(this, "select_bed_info", dataJson.getString("bed_info"));
                    SharedPrefs.put(this, "select_bed_type", dataJson.getString("bed_type"));
                    // type_is_best defaults to true when no real_bed_type is sent. Otherwise it
                    // compares the two id fields. validateBedSelection refuses to start a session
                    // when it is false.
                    try {
                        if (!dataJson.has("real_bed_type")) {
                            SharedPrefs.put(this, "type_is_best", true);
                        } else {
                            JSONObject realBedTypeJson = dataJson.getJSONObject("bed_type");
                            JSONObject originalBedTypeJson = dataJson.getJSONObject("real_bed_type");
                            int currentBedType = realBedTypeJson.getInt("id");
                            int originalType = originalBedTypeJson.getInt("id");
                            SharedPrefs.put(this, "type_is_best", currentBedType == originalType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 50007:
                    bedSide = 0;
                    SharedPrefs.remove(this, "deviceid");
                    SharedPrefs.remove(this, "devicename");
                    SharedPrefs.remove(this, "select_flag");
                    SharedPrefs.remove(this, "deviceip");
                    SharedPrefs.remove(this, "bedtype");
                    SharedPrefs.remove(this, "bedtypeid");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Only the bed side is taken from the bed info. A failure keeps the previous bedSide.
     */
    private void applyBedInfo(AppBedInfo bedInfo, JSONObject json) {
        try {
            bedSide = bedInfo.getBedSide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Count 0 saves the settings JSON under sleep_setting_mode_1 and parses it into sleepSetting.
     * onStartClick and the music code depend on that field. Any other count shows a network toast
     * and leaves sleepSetting as it was.
     */
    private void onSleepSettingEvent(ValueHolder valueHolder) {
        try {
            if (valueHolder.getCount() == 0) {
                String dataJson = (String) valueHolder.getData();
                // Parsing before storing means invalid JSON is never written to SharedPrefs.
                JSONObject json = new JSONObject(dataJson);
                SharedPrefs.put(context, "sleep_setting_mode_1", json.toString());
                // Reads the value back from SharedPrefs, so sleepSetting always reflects exactly
                // what was stored.
                String response = (String) SharedPrefs.get(context, "sleep_setting_mode_1", "{}");
                sleepSetting = JsonUtils.fromJson(response, SleepSetting.class);
                // Page-1 loads are requested only here, while the player is idle and with a non-null last
                // played music. The page-1 branches of showResponse and showRecommend rely on that
                // music.
                if (StarrySky.with().isIdle()) {
                    if (sleepSetting.getLastPlayedMusic() != null) {
                        if (sleepSetting.getLastPlayedMusic().getIsFavorite() == 0) {
                            isPlayingRecommend = true;
                            isPlayingFavorite = false;
                            bedDeviceManager.loadRecommendMusic((int) SharedPrefs.get(context, "userid", -1), "101,102,103,104", 1);
                        } else {
                            isPlayingRecommend = false;
                            isPlayingFavorite = true;
                            bedDeviceManager.loadFavoriteMusic((int) SharedPrefs.get(context, "userid", -1), 1);

                        }
                    }
                }


            } else {
                showName("请检查网络");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On count 0 it resends the mode to the bed; any other count only shows the network toast.
     */
    private void onNetworkStatusEvent(ValueHolder valueHolder) {
        try {
            if (valueHolder.getCount() == 0) {
                bedDeviceManager.sendMode2();
            } else {
                showName("请检查网络");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading HUD and starts the two list loads (page 0). The HUD is normally dismissed
     * when showRecommend calls start3 at its end.
     */
    private void requestInitialData() {
        // The intro dialog shows only on the first launch ever, because the flag is flipped to
        // false before the dialog is shown.
        if ((boolean) SharedPrefs.get(context, "firststartexperence", true)) {
            SharedPrefs.put(context, "firststartexperence", false);
            showFirstUseDialog();
        }
        int userId = (int) SharedPrefs.get(context, "userid", -1);
        showCover("");
        bedDeviceManager.loadRecommendMusic(userId, "101,102,103,104", 0);
        // The favorites load starts 2 s after the recommend load. The recommend list is always put
        // first in recommendMusicLists, since onMusicSelected treats page 0 as the recommend list.
        new Handler().postDelayed(() -> {
            bedDeviceManager.loadFavoriteMusic((int) SharedPrefs.get(context, "userid", -1), 0);
        }, 2000);
    }

    /**
     * Called from every onResume. It reloads the snore level and bed side from SharedPrefs, then
     * asks the server again for the account and user settings.
     */
    private void restoreSettings() {

        // 1. 读取anti_info
        try {
            // With the default "{}", the getInt for snore_level_first throws JSONException, which
            // is caught. snoreLevel has already been set by then if that key was present.
            String infoJson = (String) SharedPrefs.get(this, "anti_info", "{}");
            if (!StringUtils.isEmpty(infoJson)) {
                JSONObject json = new JSONObject(infoJson);
                if (json.has("snore_level")) {
                    snoreLevel = json.getInt("snore_level");

                }
                firstSnoreLevel = json.getInt("snore_level_first");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The bed side is read only when a bed is marked selected. A missing bed_side key keeps
        // the current value.
        try {
            if ((boolean) SharedPrefs.get(this, "select_flag", false)) {
                String infoJson = (String) SharedPrefs.get(this, "select_bed_info", "{}");
                String typeJson = (String) SharedPrefs.get(this, "select_bed_type", "{}");
                JSONObject infoObj = new JSONObject(infoJson);
                JSONObject typeObj = new JSONObject(typeJson);
                if (infoObj.has("bed_side")) {
                    bedSide = infoObj.getInt("bed_side");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 请求一个最新的Data
        SleepRequests.refreshUserAccount(this, (String) SharedPrefs.get(this, "loginname", ""));
        // A missing userid becomes -1 and is still sent to the server.
        int userId = (int) SharedPrefs.get(this, "userid", -1);
        SleepRequests.getUserSettings(this, userId);
    }

    private void setupMusicPlayer() {
        // Observes playback stage strings with this activity as lifecycle owner, so updates stop
        // when the activity is destroyed.
        StarrySky.with().playbackState().observe(this, musicManagerEvent -> {
            switch (musicManagerEvent.getStage()) { // ui播放状态同步
                // On PLAYING and SWITCH it marks the current song in whichever list is flagged as
                // playing and shows its name. getNowPlayingSongInfo is dereferenced directly, so
                // both stages assume a current song exists.
                case "PLAYING":
                    playStateButton.setImageResource(R.mipmap.img_music_suspend);
                    if (isPlayingFavorite) {
                        checkFavoriteMusicById(StarrySky.with().getNowPlayingSongId());
                    } else if (isPlayingRecommend) {
                        checkRecommendMusicById(StarrySky.with().getNowPlayingSongId());
                    }
                    //更新界面
                    startMusicText.setVisibility(View.VISIBLE);
                    startMusicText.setText(StarrySky.with().getNowPlayingSongInfo().getSongName());
                    break;
                case "PAUSE":
                    playStateButton.setImageResource(R.mipmap.img_music_play);
                    break;
                case "SWITCH":
                    if (isPlayingFavorite) {
                        checkFavoriteMusicById(StarrySky.with().getNowPlayingSongId());
                    } else if (isPlayingRecommend) {
                        checkRecommendMusicById(StarrySky.with().getNowPlayingSongId());
                    }
                    //更新界面
                    startMusicText.setVisibility(View.VISIBLE);
                    startMusicText.setText(StarrySky.with().getNowPlayingSongInfo().getSongName());
                    break;
                // IDLE leaves the play button unchanged. Only PAUSE and ERROR reset it to the play
                // icon.
                case "IDLE":
                    break;
                case "ERROR":
                    playStateButton.setImageResource(R.mipmap.img_music_play);
                    break;
            }
        });
        // Sets the initial mode icon. The code pairs 100 with the loop icon, whether or not the
        // mode loops, 200 with single and 300 with random. Other values leave the icon unchanged.
        RepeatMode playmodel = StarrySky.with().getRepeatMode();
        switch (playmodel.getRepeatMode()) {
            case 100:
                if (playmodel.isLoop()) {
                    playModeButton.setImageResource(R.mipmap.img_music_loop);
                } else {
                    playModeButton.setImageResource(R.mipmap.img_music_loop);
                }
                break;
            case 200:
                playModeButton.setImageResource(R.mipmap.img_music_single);
                break;
            case 300:
                playModeButton.setImageResource(R.mipmap.img_music_random);
                break;
        }
        // Only onFinish acts. When the music timer runs out, playback stops and the two music
        // timer keys are reset to 0.
        SleepTimerManager.setListener(new SleepTimerManager.SleepTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                StarrySky.with().stopMusic();

                SharedPrefs.put(Experience2Activity.this, "musicplaytimesleep", 0);
                SharedPrefs.put(Experience2Activity.this, "musicplaytimestatus", 0);
            }
        });
    }

    /**
     * Stops the snore service and sends setMusicSettings with 0 as its fifth argument, where
     * setSnoreServiceRunning(true) sends 1. It then explains how to grant the permission.
     */
    private void onRecordPermissionDenied() {
        setSnoreServiceRunning(false);
        SleepRequests.setMusicSettings(context, (int) SharedPrefs.get(context, "userid", -1), sleepSetting.getAutoplayMusic(), sleepSetting.getMusicDuration(), 0, 2);
        showName("在设置-应用-听话的床-权限中开启录音和读写权限，以正常使用打鼾干预等功能");
    }

    /**
     * The server is told only when turning on; turning off just stops the service. Any exception
     * from starting or stopping the service is caught and logged.
     */
    private void setSnoreServiceRunning(boolean running) {
        if (running) {
            SleepRequests.setMusicSettings(context, (int) SharedPrefs.get(context, "userid", -1), sleepSetting.getAutoplayMusic(), sleepSetting.getMusicDuration(), 1, 2);
        }
        try {
            if (running) {
                SharedPrefs.put(this, "snore_audio_tip", false);
                startSnoreService();
            } else {
                stopService(new Intent(this, SnoreAndDurationService2.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 26 and above the service must be started with startForegroundService. The intent asks
     * it not to start recording, through the startRecord extra.
     */
    private void startSnoreService() {
        boolean hasSelect = (boolean) SharedPrefs.get(this,
                "select_flag", false);
        int bedTypeId = (int) SharedPrefs.get(this,
                "bedtypeid",
                -1);
        Intent intent = new Intent(this,
                SnoreAndDurationService2.class).putExtra("startRecord",
                false);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Acts only while the bed is connected; otherwise it shows a toast and the session keeps
     * running. Removing helpsleeptime stops restoreCountdown from resuming this session in a later
     * instance.
     */
    private void closeSleepAssist(boolean openSnorePage) {
        try {
            if (bedDeviceManager.isConnected()) {
                try {
                    stopService(new Intent(this, SnoreAndDurationService2.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 发出关闭一键助眠的信号
                isRunning = false;
                // Code 1046 is posted here and again when a countdown finishes. startCountdown
                // posts 1043 at the start.
                EventBus.getDefault().post(new ValueHolder(1046, 0, ""));
                SharedPrefs.remove(this, "helpsleeptime");


                // countDownTimer can be null when no countdown has run. The NullPointerException
                // from cancel is caught, and the field ends up null either way.
                try {
                    countDownTimer.cancel();
                    countDownTimer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // stopSleepAssist runs before the delayed reset, so the buttons swap at once. The
                // dial and the music sleep timer reset 500 ms later.
                stopSleepAssist(openSnorePage);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dialProgress.reset(); // 进度复位
                        SleepTimerManager.cancel(); // 定时器复位
                    }
                }, 500);
            } else {
                AppUtils.showBottomToast(this, "与床连接断开，请等待重新连接后重新操作或使用遥控器手动停止");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a session on the UI side: it swaps the buttons back, stamps startTimeMs, and then
     * either hands off to the snore page or stops the snore service.
     */
    private void stopSleepAssist(boolean openSnorePage) {
        try {
            isRunning = false;
            startExperienceButton.setVisibility(View.VISIBLE);
            stopExperienceButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stamp happens on every call, including the stop in restoreCountdown, so startTimeMs
        // is the time the last session ended.
        startTimeMs = System.currentTimeMillis();
        try {
            // While a permission or setup screen is open (isRequestingPermission), the handoff is
            // skipped and the service is stopped instead.
            if (openSnorePage && !isRequestingPermission) {
                // In the background the page cannot be opened. wasInBackground makes onResume open
                // it later, and code 220 is posted meanwhile.
                if (AppUtils.isAppInForeground()) {
                    LogUtils.logDebug("前台");
                    wasInBackground = false;
                    ActivityNavigator.openSnoreSleepingWithTime(this, startTimeMs);
                } else {
                    LogUtils.logDebug("后台");
                    wasInBackground = true;
                    EventBus.getDefault().post(new ValueHolder(220, 0, ""));
                }
            } else {
                setSnoreServiceRunning(false);
            }
        } catch (Exception e) {
            LogUtils.logDebug("启动服务error");
            e.printStackTrace();
        }
    }

    /**
     * Checks connectivity 500 ms after a code-71 or code-72 event. It reacts only to changes:
     * regaining Wi-Fi plus network re-sends the login name, and losing either posts code 155 once.
     */
    public void refreshConnectionStatus() {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (AppUtils.isWifiConnected(Experience2Activity.this) && AppUtils.isNetworkAvailable(Experience2Activity.this)) {
                        if (!isReady) {
                            isReady = true;
                            reportLoginName();
                        }
                    } else if (isReady) {
                        isReady = false;
                        AppUtils.postEventMessage(155, 0, "");
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null stored login name is sent as the string "null", because String.valueOf is used.
     */
    public void reportLoginName() {
        SleepRequests.refreshUserAccount(this, String.valueOf(SharedPrefs.get(this, "loginname", "")));
    }

    /**
     * Closes without handing off to the snore page, and logs an analytics click.
     */
    @Event(R.id.ll_close)
    private void onCloseClick(View view) {
        closeSleepAssist(false);
        AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "SleepAssist_CloseButton_Click");
    }

    /**
     * Does nothing unless autoplay is 1. When the player is idle, it resumes the last played music
     * from its own list, or else the first recommended song. It then starts the music sleep timer
     * for musicDuration minutes, for example 30 → 1800000 ms.
     */
    private void autoPlayLastMusic() {
        if (sleepSetting.getAutoplayMusic() == 1) {
            // With musicplaylocation already 1, the sleep timer is restarted even when music is
            // already playing. In the other branch the timer starts only if playback was started
            // here.
            if ((int) SharedPrefs.get(this, "musicplaylocation", 0) == 1) {
                if (StarrySky.with().isIdle()) {
                    if (sleepSetting.getLastPlayedMusic() != null) {
                        if (sleepSetting.getLastPlayedMusic().getIsFavorite() == 1) {
                            StarrySky.with().updatePlayList(favoriteSongInfos);
                            isPlayingRecommend = false;
                            isPlayingFavorite = true;
                        } else {
                            StarrySky.with().updatePlayList(recommendSongInfos);
                            isPlayingRecommend = true;
                            isPlayingFavorite = false;

                        }
                        StarrySky.with().playMusicById(String.valueOf(sleepSetting.getLastPlayedMusic().getMusic_id()));
                    } else {
                        StarrySky.with().playMusic(recommendSongInfos, 0);

                        isPlayingRecommend = true;
                        isPlayingFavorite = false;

                    }
                    SharedPrefs.put(this, "musicplaylocation", 1);
                }
                // musicDuration is in minutes. Multiplying by 60 * 1000L keeps the arithmetic in
                // long.
                SleepTimerManager.start(sleepSetting.getMusicDuration() * 60 * 1000L);
                SharedPrefs.put(this, "musicplaytimesleep", sleepSetting.getMusicDuration());
                SharedPrefs.put(this, "musicplaytimestatus", 5);

            } else {
                if (StarrySky.with().isIdle()) {
                    if (sleepSetting.getLastPlayedMusic() != null) {
                        if (sleepSetting.getLastPlayedMusic().getIsFavorite() == 1) {
                            StarrySky.with().updatePlayList(favoriteSongInfos);
                            isPlayingRecommend = false;
                            isPlayingFavorite = true;
                        } else {
                            StarrySky.with().updatePlayList(recommendSongInfos);
                            isPlayingRecommend = true;
                            isPlayingFavorite = false;

                        }
                        StarrySky.with().playMusicById(String.valueOf(sleepSetting.getLastPlayedMusic().getMusic_id()));
                    } else {
                        StarrySky.with().playMusic(recommendSongInfos, 0);

                        isPlayingRecommend = true;
                        isPlayingFavorite = false;
                    }
                    SharedPrefs.put(this, "musicplaylocation", 1);


                    SleepTimerManager.start(sleepSetting.getMusicDuration() * 60 * 1000L);
                    SharedPrefs.put(this, "musicplaytimesleep", sleepSetting.getMusicDuration());
                    SharedPrefs.put(this, "musicplaytimestatus", 5);
                }
            }
        }

    }

    /**
     * Enabling goes through the notification and record-permission checks; disabling just stops
     * the snore service.
     */
    private void applySnoreChoice(boolean enable) {
        if (enable) {
            checkNotificationPermission();
        } else {
            setSnoreServiceRunning(false);
        }
    }

    /**
     * The wake lock tag is not in the usual package:name form, which is why the lint check is
     * suppressed.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //标题栏设置
        titleView.setText("一键助眠");
        titleView.setTextColor(Color.WHITE);
        backButton.setBackgroundResource(R.mipmap.icon_back_white_2);
        fastLayout.setVisibility(View.VISIBLE);
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});

        ImmersionBar.with(this).navigationBarColor(R.color.experience_color).statusBarDarkFont(false).init();
        startExperienceButton = findViewById(R.id.start_experience);
        stopExperienceButton = findViewById(R.id.stop_experience);
        updateStatusLayout = findViewById(R.id.llUpdatrStatus);

        // context is first assigned here, so methods using it must not run before this point.
        context = this;
        // 931 seconds matches sleepDurationMs, so the dial reads elapsed seconds directly.
        dialProgress.setMaxValue(15 * 60 + 31);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on. It is acquired in onResume and released in onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "一键助眠");

        // Created before restoreCountdown and requestInitialData, because both call into it, and
        // restoreCountdown sets its jobStartTime.
        bedDeviceManager = new BedController(this, this);

        // 1. 恢复计时
        restoreCountdown();

        // 2. 请求推荐音乐和收藏音乐
        requestInitialData();

        // 3. 音乐播放及模式监听器
        setupMusicPlayer();


    }

    /**
     * Blocks repeated taps and requires loaded settings. When the user has never chosen whether
     * snore intervention follows the session (value -1), it asks first and then starts the session
     * either way.
     */
    @Event(R.id.ll_start)
    private void onStartClick(View view) {
        if (FastClickGuard.isFastClick()) {
            return;
        }
        if (sleepSetting == null) {
            showName("请检查网络");
            return;
        }
        if (sleepSetting.getAutoAntiSnoreAfterMusic() == -1) {
            new XPopup.Builder(Experience2Activity.this).asCustom(
                    new ConfirmHasTitleAndTipPopup(Experience2Activity.this,
                            "联动设置",
                            "一键助眠结束后，您希望直接开启打鼾干预监测功能吗？",
                            "说明：后续可在本页面右上角设置功能中修改哦。",
                            "开启", "不开启",
                            clickedView -> {
                                switch (clickedView.getId()) {
                                    // Declining also records the choice on the server with 0 as
                                    // the fifth setMusicSettings argument before the session
                                    // starts.
                                    case R.id.tvCancel:
                                        applySnoreChoice(false);
                                        SleepRequests.setMusicSettings(context, (int) SharedPrefs.get(context, "userid", -1), sleepSetting.getAutoplayMusic(), sleepSetting.getMusicDuration(), 0, 2);
                                        startSleepAssist();
                                        break;
                                    // Accepting runs the notification and permission flow before
                                    // the session starts. The later steps of that flow may open
                                    // another screen.
                                    case R.id.tvConfirm:
                                        applySnoreChoice(true);
                                        startSleepAssist();
                                        break;
                                }
                            })).show();
        } else {
            startSleepAssist();

        }
    }

    @Event(R.id.iv_setting)
    private void onSettingClick(View view) {
        ActivityNavigator.openExperienceSet(this);
    }

    @Event(R.id.ll_info)
    private void onInfoClick(View view) {
        showFirstUseDialog();
    }

    /**
     * Opens the two-page music list. Picking a song plays its whole list from that position and
     * reports the choice.
     */
    @Event(R.id.btnPlayList)
    private void onMusicListClick(View view) {
        new XPopup.Builder(context)
                .asCustom(new MusicListPop(context, recommendMusicLists, new MusicListPop.MusicPageCallback() {
                    @Override
                    public void onMusicSelected(int fromPage, int position) {
                        // Page 0 is the recommend list and any other page means favorites,
                        // matching the order in recommendMusicLists.
                        if (fromPage == 0) {
                            StarrySky.with().playMusic(recommendSongInfos, position);
                            isPlayingRecommend = true;
                            isPlayingFavorite = false;
                            SleepRequests.submitClassification(context, "操作使用", "一键助眠音乐", recommendSongInfos.get(position).getSongName(), recommendSongInfos.get(position).getSongId());

                        } else {
                            StarrySky.with().playMusic(favoriteSongInfos, position);
                            isPlayingRecommend = false;
                            isPlayingFavorite = true;
                            SleepRequests.submitClassification(context, "操作使用", "一键助眠音乐", favoriteSongInfos.get(position).getSongName(), favoriteSongInfos.get(position).getSongId());

                        }
                        // The music sleep timer starts only when music was played from this screen
                        // before, a session is live, and no timer is already running.
                        // musicplaylocation is then set to 1 in every case.
                        if ((int) SharedPrefs.get(Experience2Activity.this, "musicplaylocation", 0) == 1) {
                            if (isRunning) {

                                if (SleepTimerManager.timer == null) {
                                    SleepTimerManager.start(sleepSetting.getMusicDuration() * 60 * 1000L);
                                    SharedPrefs.put(Experience2Activity.this, "musicplaytimesleep", sleepSetting.getMusicDuration());
                                    SharedPrefs.put(Experience2Activity.this, "musicplaytimestatus", 5);
                                }
                            }

                        }
                        SharedPrefs.put(context, "musicplaylocation", 1);

                    }
                })).show();
    }

    /**
     * Handles the four player buttons; the mode button cycles 100 → 200 → 300 → 100 and updates
     * its icon.
     */
    @Event({R.id.btnPlayMode, R.id.btnPlayState, R.id.iv_next, R.id.iv_last})
    private void onPlayControlClick(View view) {
        switch (view.getId()) {
            case R.id.btnPlayMode:

                RepeatMode playmodel = StarrySky.with().getRepeatMode();
                switch (playmodel.getRepeatMode()) {
                    case 100:
                        StarrySky.with().setRepeatMode(200, true);
                        playModeButton.setImageResource(R.mipmap.img_music_single);
                        break;
                    case 200:
                        StarrySky.with().setRepeatMode(300, false);
                        playModeButton.setImageResource(R.mipmap.img_music_random);
                        break;
                    case 300:
                        StarrySky.with().setRepeatMode(100, true);
                        playModeButton.setImageResource(R.mipmap.img_music_loop);
                        break;
                }
                break;
            // Toggles playback. From idle it starts a song; from pause it resumes. When there is
            // neither a last played song nor any recommended song, nothing happens and the flags
            // stay unchanged.
            case R.id.btnPlayState:
                if (StarrySky.with().isPlaying()) {
                    StarrySky.with().pauseMusic();
                } else {
                    if (StarrySky.with().isIdle()) {
                        // Starting from idle plays the last played music, or else the first recommended song.
                        if (sleepSetting != null && sleepSetting.getLastPlayedMusic() != null) {
                            StarrySky.with().playMusicById(String.valueOf(sleepSetting.getLastPlayedMusic().getMusic_id()));
                        } else if (!recommendSongInfos.isEmpty()) {
                            StarrySky.with().playMusic(recommendSongInfos, 0);
                        } else {
                            break;
                        }
                        // Starting from idle always flags recommend as the playing list, even when
                        // the last played song is a favorite.
                        SharedPrefs.put(this, "musicplaylocation", 1);
                        isPlayingRecommend = true;
                        isPlayingFavorite = false;
                    } else {
                        StarrySky.with().restoreMusic();
                    }
                }
                break;
            case R.id.iv_next:
                StarrySky.with().skipToNext();

                break;
            case R.id.iv_last:
                StarrySky.with().skipToPrevious();

                break;
        }
    }

    /**
     * Chooses the snore setup route. If the rest schedule is off or both its times are 00:00:00,
     * it uses mode 1. If both snore setup flags are set, it defers to startWithAntiSnoreMode. If
     * only the rest flag is set, it uses mode 2, and otherwise mode 1.
     */
    public void startWithRestSchedule(boolean start) {
        final boolean isStartSnoreRestSet = (boolean) SharedPrefs.get(this, "snore_set_rest", false);
        final boolean isStartSnoreAntiSet = (boolean) SharedPrefs.get(this, "snore_set_anti", false);
        try {
            // Missing user_info keys throw JSONException, which the catch absorbs. In that case no
            // mode is applied and nothing starts.
            JSONObject userJson = new JSONObject((String) SharedPrefs.get(this, "user_info", "{}"));
            final boolean isRestOn = userJson.getInt("rest_switch") == 1;
            final String bedTime = userJson.getString("sleep_time");
            final String wakeTime = userJson.getString("wake_time");

            if (!isRestOn || (AppUtils.equalsSafe(bedTime, "00:00:00") && AppUtils.equalsSafe(wakeTime, "00:00:00"))) {
                applyStartMode(1, start);
            } else {
                if (isStartSnoreAntiSet && isStartSnoreRestSet) {
                    startWithAntiSnoreMode(start);
                } else if (isStartSnoreRestSet) {
                    applyStartMode(2, start);
                } else {
                    applyStartMode(1, start);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 3 applies only when a bed is selected, its type id is 5, the snore level is non-zero
     * and the bed side is 0. Every other outcome, including any parse error, falls through to mode
     * 0, which starts the service directly.
     */
    public void startWithAntiSnoreMode(boolean start) {
        try {
            if ((boolean) SharedPrefs.get(this, "select_flag", false)) {
                String antiJson = (String) SharedPrefs.get(this, "anti_info", "{}");
                String infoJson = (String) SharedPrefs.get(this, "select_bed_info", "{}");
                String typeJson = (String) SharedPrefs.get(this, "select_bed_type", "{}");
                JSONObject infoObj = new JSONObject(infoJson);
                JSONObject typeObj = new JSONObject(typeJson);
                JSONObject antiObj = new JSONObject(antiJson);
                boolean isTypeFive = typeObj.has("id") && 5 == typeObj.getInt("id");
                boolean hasSnoreLevel = antiObj.getInt("snore_level") != 0;
                int side = infoObj.getInt("bed_side");
                if (isTypeFive && hasSnoreLevel && side == 0) {
                    applyStartMode(3, start);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        applyStartMode(0, start);
    }


    /**
     * The toolbar back icon finishes directly, without the checks in handleBackPress.
     */
    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();

    }

    /**
     * System back is refused while a session is running with automatic snore intervention on, and
     * while a firmware update is in progress. Otherwise the activity is finished through
     * ActivityNavigator.
     */
    private void handleBackPress() {
        try {
            if (isRunning && sleepSetting.getAutoAntiSnoreAfterMusic() == 1) {
                AppUtils.showToast(this, "请关闭自动打鼾干预后再退出当前页面哦");
            } else if ((boolean) SharedPrefs.get(this, "device_update", false)) {
                AppUtils.showToast(this, "固件版本升级中");
            } else {
                ActivityNavigator.finishActivity(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 11001 returns from the snore setup flow. Success starts the service and a
     * session. Any other result stops the service, records 0 on the server and shows a toast.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.logDebug("++++goSnoreV3" + true + requestCode + "," + resultCode);
        // Clearing isRequestingPermission first lets a later stopSleepAssist hand off to the snore
        // page again.
        if (11001 == requestCode) {
            isRequestingPermission = false;
            if (resultCode == Activity.RESULT_OK) {
                setSnoreServiceRunning(true);
                startSleepAssist();
            } else {
                setSnoreServiceRunning(false);
                SleepRequests.setMusicSettings(context, (int) SharedPrefs.get(context, "userid", -1), sleepSetting.getAutoplayMusic(), sleepSetting.getMusicDuration(), 0, 2);
                showName("初始化打鼾干预设置未完成");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown and the update timer. helpsleeptime stays, so a new instance resumes the remaining
        // time.
        super.onDestroy();
        LogUtils.logDebug("____不知道为什么会ondestroy");
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (updateTimer != null) {
                updateTimer.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects the bed on every pause, and onResume re-sends the mode. If the lock is not held,
     * release throws, and the catch absorbs it.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;

        bedDeviceManager.disconnectAll();
        try {
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1006 is the record-audio request. Granting continues with
     * startWithRestSchedule. Denial stores request_permission_audio as false, so later checks skip
     * the prompt and go straight to the denied path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1006:
                try {
                    isRequestingPermission = false;
                    // 初始化并开启
                    if (PermissionUtils.isAllGranted(grantResults)) {
                        startWithRestSchedule(true);
                    } else {
                        SharedPrefs.put(context, "request_permission_audio", false);
                        onRecordPermissionDenied();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Coming back in front after a background session end, while the activity is started and the
     * snore service still runs, opens the snore page and returns early. That return skips the bed
     * mode, the wake lock and the settings refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logDebug("onresume进来了");
        isResumed = true;
        LogUtils.logDebug("+++ snore experience onresume" + wasInBackground + "," + isStarted + "," + AppUtils.isServiceRunning(this, "com.melderel.zalteno_dongle.util.snore.SnoreAndDurationService2"));
        if (wasInBackground) {
            if (isStarted) {
                if (AppUtils.isServiceRunning(this, "com.melderel.zalteno_dongle.util.snore.SnoreAndDurationService2")) {
                    ActivityNavigator.openSnoreSleepingWithTime(this, startTimeMs);
                    wasInBackground = false;
                    return;
                }
            }
        }
        // Re-sends the bed mode, since onPause disconnected the bed.
        bedDeviceManager.sendMode2();


        wasInBackground = false;
        // Acquires the screen wake lock released in onPause, then reloads cached settings and
        // refreshes them from the server.
        try {
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 1. Settings更新
        restoreSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    /**
     * Runs on the main thread for every posted ValueHolder. After its own dispatch it always hands
     * the message to bedDeviceManager, even when a handler threw or the code had no case.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        try {
            int code = valueHolder.getCode();
            LogUtils.logDebug("eventbus?2" + code);

            switch (code) {
                case 212:
                    handleTipResult(valueHolder);
                    break;
                case 240:
                    onPermissionEvent(valueHolder);
                    break;
                case 110:// 床选择状态
                    LogUtils.logDebug("eventbus selected bed");
                    onSelectedBedEvent(valueHolder);
                    break;
                case 287:
                    onSleepSettingEvent(valueHolder);
                    break;
                case 211:
                    onSnoreLevelSetEvent(valueHolder);
                    break;
                case 239:
                    onBedSideEvent(valueHolder);
                    break;
                case 288:
                    onNetworkStatusEvent(valueHolder);
                    break;
                case 218:
                    acknowledgeEvent(valueHolder);
                    break;
                case 71:
                case 72:
                    refreshConnectionStatus();
                    LogUtils.logDebug("+++++网络状态变更2" + valueHolder.getCode() + (String) valueHolder.getData());
                    break;
            }
        } catch (Exception e) {
            LogUtils.logDebug("mom boon");
            e.printStackTrace();

        }
        LogUtils.logDebug("bedctrl receive");
        bedDeviceManager.onMessage(valueHolder);
    }

    /**
     * Returns true when a session must not start, after showing the reason. A mismatched bed type
     * is checked before a missing selection.
     */
    private boolean validateBedSelection() {
        if (!(boolean) SharedPrefs.get(this, "type_is_best", true)) {
            AppUtils.showBottomToast(this, "您选择的床型与您的智能电动床不匹配，请重新选择");
            return true;
        }

        if (!(boolean) SharedPrefs.get(this, "select_flag", false)) {
            AppUtils.showBottomToast(this, "没有使用中的床");
            return true;
        }
        return false;
    }

    private void acknowledgeEvent(ValueHolder valueHolder) {
        valueHolder.getCount();
    }

    /**
     * Count 0 caches the anti_info JSON and loads both snore level fields. Missing keys throw and
     * are caught after the JSON has already been stored.
     */
    private void handleTipResult(ValueHolder valueHolder) {
        try {
            switch (valueHolder.getCount()) {
                case 0:
                    String dataJson = (String) valueHolder.getData();
                    JSONObject json = new JSONObject(dataJson);
                    SharedPrefs.put(this, "anti_info", json.toString());

                    firstSnoreLevel = json.getInt("snore_level_first");
                    snoreLevel = json.getInt("snore_level");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to setSnoreLevel. It dismisses the HUD and, on count 0, commits the
     * pending level and refetches the settings. On the first set it also writes snore_level_first
     * = 1 into anti_info.
     */
    private void onSnoreLevelSetEvent(ValueHolder valueHolder) {
        try {
            start3();

            if (valueHolder.getCount() == 0) {
                snoreLevel = pendingSnoreLevel;
                int userId = (int) SharedPrefs.get(this, "userid", -1);
                SleepRequests.getUserSettings(this, userId);
                if (firstSnoreLevel == 0) {
                    firstSnoreLevel = 1;
                    String jsonString = (String) SharedPrefs.get(this, "anti_info", "{}");
                    JSONObject json = new JSONObject(jsonString);
                    json.put("snore_level_first", firstSnoreLevel);
                    SharedPrefs.put(this, "anti_info", json);
                }
            } else {
                LogUtils.logDebug("fragment设置失败了");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether the reply succeeded or not. For example, with both saves pending and this
        // reply first, the bed-side flag is still set, so no restart happens; the later bed-side
        // reply performs the single restart.
        if (isSnoreLevelSavePending) {
            isSnoreLevelSavePending = false;
            if (!isBedSideSavePending) {
                restartSnoreService();
            }

        }
    }

    /**
     * Handles the reply to setBedSide. On count 0 it commits the pending side to bedSide and to
     * the cached select_bed_info, then restarts the service when no level save is still
     * outstanding.
     */
    private void onBedSideEvent(ValueHolder valueHolder) {
        try {
            start3();
            if (valueHolder.getCount() == 0) {
                bedSide = pendingBedSide;
                String infoJson = (String) SharedPrefs.get(this, "select_bed_info", "{}");
                JSONObject infoObj = new JSONObject(infoJson);
                infoObj.put("bed_side", bedSide);
                SharedPrefs.put(this, "select_bed_info", infoObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isBedSideSavePending) {
            isBedSideSavePending = false;
            if (!isSnoreLevelSavePending) {
                restartSnoreService();
            }

        }
    }

    /**
     * Below API 23 runtime permissions do not apply, so the service starts directly. From API 23,
     * a remembered denial goes to the denied path, a missing grant prompts with code 1006, and an
     * existing grant starts the service.
     */
    private void onPermissionEvent(ValueHolder valueHolder) {
        valueHolder.getCount();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((boolean) SharedPrefs.get(context, "request_permission_audio", true)) {
                if (PermissionUtils.getDeniedPermissions(this, permissions).size() > 0) {
                    PermissionUtils.requestPermissions(this, permissions, 1006);
                } else {
                    setSnoreServiceRunning(true);
                }
            } else {
                onRecordPermissionDenied();
            }
        } else {
            setSnoreServiceRunning(true);
        }
    }

    /**
     * Starts a session only when the bed controller state is 0. The values -1 to -4 show a message
     * or the unbound-bed dialog, 8 shows the firmware failure dialog, and any other value does
     * nothing.
     */
    private void startSleepAssist() {
        switch (bedDeviceManager.state) {
            case -3: // 没有绑定的床
                showUnboundBedDialog();
                break;
            case -4: // 无wifi 无网络 提示
                showName("手机网络连接异常");
                break;
            case -2: // 升级中
                showName("正在进行固件升级");
                break;
            case -1: // 初始化异常
                showName("初始化异常");
                break;
            case 0: // 正常状态
                // A new session always runs the full 931000 ms and writes helpsleeptime, so it can
                // be resumed later.
                startSleepTimer(sleepDurationMs, true);
                try {
                    SleepRequests.submitClassification(this, "操作使用", "一键助眠", "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "SleepAssist_OpenButton_Click");
                break;

            case 8:
                onEnd();
                break;
        }
    }

    /**
     * Cancelling closes the screen. Confirming opens the phone dialer with the number from
     * R.string.ex_telphone, which does not place the call by itself.
     */
    @Override
    public void onEnd() {
        // 固件升级失败弹窗
        new XPopup.Builder(context).hasShadowBg(false).dismissOnBackPressed(false)
                .asCustom(new ConfirmHasTitlePopup(
                        context, "固件升级失败", "您的智能电动床固件可能升级失败了，需要为您联系售后处理吗？", "立刻升级",
                        "暂不升级",
                        view -> {
                            switch (view.getId()) {
                                case R.id.tvCancel:
                                    finish();
                                    break;
                                case R.id.tvConfirm:
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.ex_telphone)));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;
                            }
                        })
                ).show();
    }

    /**
     * Cancelling closes the screen; confirming opens the list of beds.
     */
    private void showUnboundBedDialog() {
        try {
            // 未绑定智能床弹窗
            new XPopup.Builder(context)
                    .hasShadowBg(false).dismissOnBackPressed(false)
                    .asCustom(new ConfirmNoTitlePopup(
                            context, "没有绑定的智能电动床，不能进行体验哦！", "去绑定",
                            "取消",
                            new ConfirmNoTitlePopup.NoTitleConfirmListener() {
                                @Override
                                public void onButtonClick(View view) {
                                    switch (view.getId()) {
                                        case R.id.tvCancel:
                                            finish();
                                            break;
                                        case R.id.tvConfirm:
                                            ActivityNavigator.openAllBeds(Experience2Activity.this);
                                            break;
                                    }

                                }
                            }))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFirstUseDialog() {
        XPopup.Builder builder = new XPopup.Builder(context);
        builder.asCustom(
                new ConfirmSingleHasTitleAndTipPopup(context, "一键助眠（15分钟）",
                        "智能床伴随着规律性的舒展、拉伸及按摩运动，为您身体带来舒适的放松之旅，缓解紧绷一天的肌肉神经，帮助您拥有一个良好的睡眠。",
                        "说明：体验时若使用遥控器会打断体验流程哦。",
                        "好的",
                        new ConfirmSingleHasTitleAndTipPopup.SingleTitleAndTipConfirmListener() {
                            @Override
                            public void onButtonClick(View view) {
                                view.getId();
                            }
                        }))
                .show();

    }

    /**
     * Resumes a session saved by an earlier instance. For example, a start 300000 ms ago gives
     * lastTime = 931000 - 300000 = 631000. The dial is set to 300 s and counting resumes from
     * 631000 without rewriting the start time. Otherwise the UI is put in the stopped state.
     */
    private void restoreCountdown() {
        try {
            if (isFirstCheck) {
                isFirstCheck = false;
                long startTime = (long) SharedPrefs.get(this, "helpsleeptime", 0L);
                long lastTime = sleepDurationMs - (System.currentTimeMillis() - startTime);
                // startTime 0 means no saved session, and lastTime <= 0 means it already ran out.
                // The upper bound fails only when the saved time lies in the future.
                if (startTime != 0 && lastTime <= sleepDurationMs && lastTime > 0) {
                    LogUtils.logDebug("+++剩余时间s" + (lastTime / 1000));
                    dialProgress.setValueNoAnmator((System.currentTimeMillis() - startTime) / 1000);
                    startCountdown(lastTime, false);
                } else {
                    // Passing false means no page handoff. stopSleepAssist then stops the snore
                    // service.
                    stopSleepAssist(false);
                }
            }

            // jobStartTime is stamped only while updateTimer exists: from the start or the latest
            // setProgress until onUpdateFinished.
            if (!(updateTimer == null)) {
                // Runs on every call, not only the first, because it stands outside the
                // isFirstCheck block.
                bedDeviceManager.jobStartTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the bed selection first, then requires a live connection; otherwise only a toast is
     * shown.
     */
    private void startSleepTimer(long duration, boolean shouldWrite) {
        if (validateBedSelection()) return;
        if (bedDeviceManager.isConnected()) {
            startCountdown(duration, shouldWrite);
        } else {
            AppUtils.showBottomToast(this, "电动床连接中，请保持手机与床处于同一Wi-Fi");
        }
    }

    /**
     * Marks the session running, starts music, and shows the full 15:31 before the first tick
     * corrects it. Then it posts 1043, replaces any running countdown, and writes helpsleeptime
     * only for a new session.
     */
    private void startCountdown(long duration, boolean shouldWrite) {
        isRunning = true;

        try {
            startExperienceButton.setVisibility(View.GONE);
            stopExperienceButton.setVisibility(View.VISIBLE);

            // Inside the try, so a failure in music autoplay does not stop the countdown from
            // starting.
            autoPlayLastMusic();

            updateCountdownDisplay(15, 31, sleepDurationMs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(new ValueHolder(1043, 0, ""));

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.logDebug("++lasttime=" + millisUntilFinished);
                // Adding 100 ms pushes a tick that lands just under a whole second back to that
                // second. For example, 630950 becomes 631050, which shows 10 min 31 s and a dial
                // value of (931000 - 631050) / 1000 = 299. The cap keeps the value at most 931000.
                millisUntilFinished += 100;
                if (millisUntilFinished > sleepDurationMs) {
                    millisUntilFinished = sleepDurationMs;
                }
                updateCountdownDisplay(
                        (int) millisUntilFinished / 1000 / 60,
                        (int) (millisUntilFinished / 1000) % 60,
                        millisUntilFinished
                );
            }

            // On natural completion it clears the saved start time and hands off to the snore page
            // only when automatic snore intervention is 1. It then posts 1046 and resets the dial.
            // sleepSetting must still be non-null here.
            @Override
            public void onFinish() {

                SharedPrefs.remove(Experience2Activity.this, "helpsleeptime");
                stopSleepAssist(sleepSetting.getAutoAntiSnoreAfterMusic() == 1);
                isRunning = false;
                EventBus.getDefault().post(new ValueHolder(1046, 0, ""));
                dialProgress.reset();
            }
        };
        countDownTimer.start();

        // With automatic snore intervention on, the permission chain starts as soon as the session
        // starts, not when it ends.
        try {
            if (sleepSetting.getAutoAntiSnoreAfterMusic() == 1) {
                checkNotificationPermission();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Written after start, so a resumed session keeps its original start time and
        // restoreCountdown computes the same remaining time again.
        if (shouldWrite) {
            SharedPrefs.put(this, "helpsleeptime", System.currentTimeMillis());
        }
    }

    /**
     * JPush reports 1 when notifications are enabled. With notifications off, the dialog is shown
     * at most once per instance. Confirming only opens the notification settings and does not
     * continue the chain, while cancelling continues into the record-permission checks. Later
     * calls, or calls with notifications on, go directly to those checks.
     */
    private void checkNotificationPermission() {
        if (1 != JPushInterface.isNotificationEnabled(this) && isNotificationTipPending) {
            isNotificationTipPending = false;
            DialogHelper.showChoose(this, "自动开启打鼾干预功能需要通知权限，请前往设置开启相应通知权限", "前往", "取消", new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    JPushInterface.goToAppNotificationSettings(Experience2Activity.this);
                }
            }, new DialogHelper.CancelListener() {
                @Override
                public void onCancel() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if ((boolean) SharedPrefs.get(context, "request_permission_audio", true)) {
                            if (PermissionUtils.getDeniedPermissions(Experience2Activity.this, permissions).size() > 0) {
                                isRequestingPermission = true;
                                PermissionUtils.requestPermissions(Experience2Activity.this, permissions, 1006);
                            } else {
                                startWithRestSchedule(true);
                            }
                        } else {
                            onRecordPermissionDenied();
                        }
                    } else {
                        startWithRestSchedule(true);
                    }
                }
            });

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((boolean) SharedPrefs.get(context, "request_permission_audio", true)) {
                    if (PermissionUtils.getDeniedPermissions(this, permissions).size() > 0) {
                        // isRequestingPermission stays true until the permission result or the
                        // setup screen result clears it. While it is set, a session ending does
                        // not open the snore page.
                        isRequestingPermission = true;
                        PermissionUtils.requestPermissions(this, permissions, 1006);
                    } else {
                        startWithRestSchedule(true);
                        AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "SleepAssist_AntiSnore_Click");
                    }
                } else {
                    onRecordPermissionDenied();
                }
            } else {
                startWithRestSchedule(true);
            }
        }
    }

    /**
     * Mode 0 starts the snore service at once. Mode 1 opens setup step one for a result. Modes 2
     * and 3 open setup step two. The start argument is not used by any branch.
     */
    private void applyStartMode(int mode, boolean start) {
        switch (mode) {
            case 0:
                setSnoreServiceRunning(true);
                break;
            case 1:
                isRequestingPermission = true;
                ActivityNavigator.openSnoreStepOneForResult(this, true);
                break;
            case 2:
            case 3:
                isRequestingPermission = true;
                ActivityNavigator.openSnoreStepTwoWithFlags(this, false, true);
                break;
        }
    }

    /**
     * Starts the service again with the same intent as startSnoreService. If the service is
     * already running, the system delivers the new intent to it instead of creating a second
     * instance.
     */
    private void restartSnoreService() {
        Intent intent = new Intent(this, SnoreAndDurationService2.class).putExtra("startRecord", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Updates nothing while paused. The dial shows elapsed seconds, derived as (931000 -
     * millisLeft) / 1000, and the text is built from minutes and seconds with their unit strings.
     */
    public void updateCountdownDisplay(int minutes, int seconds, long millisLeft) {
        if (isResumed) {

            try {
                dialProgress.setValue((int) ((sleepDurationMs - millisLeft) / 1000));
                LegacyRecord record = new LegacyRecord(
                        minutes,
                        getResources().getString(R.string.minute),
                        seconds,
                        getResources().getString(R.string.second)
                );
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        record.getCode() + record.getLabel() + record.getCount() + record.getNote()
                );
                timeText.setText(builder);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the loading HUD if it is showing. It is called after music and snore replies and
     * from showName.
     */
    @Override
    public void start3() {
        try {
            if (progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page 0 fills the recommend data: the raw list, the first page slot of recommendMusicLists,
     * and the SongInfo list used for playback. Other pages replace StarrySky's playlist and
     * prepare the last played song without playing it.
     */
    @Override
    public void showResponse(MusicResponse response, int page) {
        if (page == 0) {
            recommendMusics = response.music_recommendation_list;
            recommendMusicLists.add(0, response.music_recommendation_list);
            // Appends to recommendSongInfos. Positions stay aligned with the raw list as long as
            // that list was empty before this response.
            for (int i = 0; i < response.music_recommendation_list.size(); i++) {
                SongInfo songInfo = new SongInfo();
                songInfo.setSongId(String.valueOf(response.music_recommendation_list.get(i).music_id));
                songInfo.setSongName(response.music_recommendation_list.get(i).music_name);
                songInfo.setDuration(response.music_recommendation_list.get(i).duration);
                songInfo.setSongUrl(response.music_recommendation_list.get(i).music_url);
                songInfo.setSongCover(response.music_recommendation_list.get(i).img_url);
                recommendSongInfos.add(songInfo);
            }
            // Marks the playing song only when StarrySky.with().getPlayList() is non-empty.
            if (StarrySky.with().getPlayList().size() > 0) {
                checkRecommendMusicById(StarrySky.with().getNowPlayingSongId());
            }
        } else {
            // Clearing first means the player gets exactly this response's songs.
            extraRecommendSongInfos.clear();
            for (int i = 0; i < response.music_recommendation_list.size(); i++) {
                SongInfo songInfo = new SongInfo();
                songInfo.setDuration(response.music_recommendation_list.get(i).duration);
                songInfo.setSongUrl(response.music_recommendation_list.get(i).music_url);
                songInfo.setSongId(String.valueOf(response.music_recommendation_list.get(i).music_id));
                songInfo.setSongName(response.music_recommendation_list.get(i).music_name);
                songInfo.setSongCover(response.music_recommendation_list.get(i).img_url);
                extraRecommendSongInfos.add(songInfo);
            }
            StarrySky.with().updatePlayList(extraRecommendSongInfos);
            StarrySky.with().prepareFromSongId(String.valueOf(sleepSetting.getLastPlayedMusic().getMusic_id()));

            startMusicText.setVisibility(View.VISIBLE);
            startMusicText.setText(sleepSetting.getLastPlayedMusic().getMusic_name());
        }
    }


    /**
     * Page 0 fills the favorites: it sets the raw list, adds it after the recommend page in
     * recommendMusicLists and builds the SongInfo list. A null list only clears the raw favorites.
     * Other pages replace the playlist and prepare the last played song. Every path ends by
     * dismissing the HUD.
     */
    @Override
    public void showRecommend(List<RecommendMusic> list, int page) {
        if (page == 0) {
            if (list != null) {
                favoriteRecommendMusics = list;
                // Appended rather than inserted, so favorites land on page 1 once the recommend
                // list occupies index 0.
                recommendMusicLists.add(list);
                for (int i = 0; i < list.size(); i++) {

                    SongInfo songInfo = new SongInfo();
                    songInfo.setDuration(list.get(i).duration);
                    songInfo.setSongUrl(list.get(i).music_url);
                    songInfo.setSongId(String.valueOf(list.get(i).music_id));
                    songInfo.setSongName(list.get(i).music_name);
                    songInfo.setSongCover(list.get(i).img_url);
                    favoriteSongInfos.add(songInfo);
                }
                if (StarrySky.with().getPlayList().size() > 0) {
                    checkFavoriteMusicById(StarrySky.with().getNowPlayingSongId());
                }
            } else {

                // Only the raw list is cleared; favoriteSongInfos and recommendMusicLists keep
                // their previous contents.
                favoriteRecommendMusics.clear();

            }
        } else {
            // A null list on this path throws NullPointerException, because list.size() is read
            // without a check.
            moreSongInfos.clear();
            for (int i = 0; i < list.size(); i++) {
                SongInfo songInfo = new SongInfo();
                songInfo.setDuration(list.get(i).duration);
                songInfo.setSongUrl(list.get(i).music_url);
                songInfo.setSongId(String.valueOf(list.get(i).music_id));
                songInfo.setSongName(list.get(i).music_name);
                songInfo.setSongCover(list.get(i).img_url);
                moreSongInfos.add(songInfo);
            }
            StarrySky.with().updatePlayList(moreSongInfos);
            StarrySky.with().prepareFromSongId(String.valueOf(sleepSetting.getLastPlayedMusic().getMusic_id()));

            startMusicText.setVisibility(View.VISIBLE);
            startMusicText.setText(sleepSetting.getLastPlayedMusic().getMusic_name());
        }
        start3();

    }

    /**
     * OFFLINE shows a reminder whose button closes the screen, and ONLINE offers the upgrade. Any
     * other status shows nothing.
     */
    @Override
    public void applyUpdate(DeviceUpdate deviceUpdate) {
        if (deviceUpdate.device_status.equals("OFFLINE")) {
            showFirmwareUpgradeReminder(context);
        } else if (deviceUpdate.device_status.equals("ONLINE")) {
            showFirmwareUpgradeDialog(context, deviceUpdate);
        }
    }

    @Override
    public void setNetworkAvailable(boolean available) {
    }

    @Override
    public void onUnlock() {
        new XPopup.Builder(context).hasShadowBg(false).dismissOnBackPressed(false).asCustom(
                new ConfirmSingleHasTitlePopup(context, "固件升级成功",
                        "您的智能电动床固件已经升级成功啦！",
                        "我知道啦", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View view) {
                        view.getId();
                    }
                })
        ).show();
    }

    /**
     * Stops the periodic update check and sets the timer to null, so the next setProgress builds a
     * new Timer and task. It also hides the status row and clears device_update, which lets
     * handleBackPress leave again.
     */
    @Override
    public void onUpdateFinished() {
        try {
            if (updateTimer != null) {
                updateTimer.cancel();
                updateTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateStatusLayout.setVisibility(View.INVISIBLE);
        SharedPrefs.put(this, "device_update", false);
    }

    @Override
    public void connectSocket(String command) {
        // The socket opens 100 ms later on the looper of the calling thread.
        new Handler().postDelayed(() -> bedDeviceManager.connectSocket(command), 100);
    }

    /**
     * Shows the update row and sets device_update. The check task first runs after 180000 ms and
     * then every 20000 ms. Scheduling a task that is already scheduled throws
     * IllegalStateException, which is caught, and the existing schedule continues.
     */
    @Override
    public void setProgress(String duration, long elapsed) {
        updateStatusLayout.setVisibility(View.VISIBLE);
        SharedPrefs.put(this, "device_update", true);
        if (this.updateTimer == null) {
            this.updateTimer = new Timer();
            this.updateTimerTask = newUpdateTimerTask();
        }
        try {
            this.updateTimer.schedule(this.updateTimerTask, 180000, 20000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void next() {
    }


    /**
     * Creates the HUD on first use and shows it only if it is not already showing, so repeated
     * calls leave a single HUD up.
     */
    @Override
    public void showCover(String str) {
        try {
            if (progressHud == null) {
                progressHud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("等待..");
            }
            if (!progressHud.isShowing()) {
                progressHud.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside or by back; its only button closes the
     * screen.
     */
    private void showFirmwareUpgradeReminder(Context context) {
        new XPopup.Builder(context).hasShadowBg(false).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(
                new ConfirmSingleHasTitlePopup(context, "固件升级提醒",
                        "您的智能电动床目前固件版本较低，且已离线，请确认设备或网络情况，保持在线后升级体验。",
                        "我知道啦", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View view) {

                        switch (view.getId()) {
                            case R.id.tvConfirm:
                                finish();
                                break;
                        }
                    }
                })
        ).show();
    }

    /**
     * Cancelling closes the screen. Confirming passes the update to bedDeviceManager, which then
     * drives the progress callbacks.
     */
    private void showFirmwareUpgradeDialog(Context context, DeviceUpdate deviceUpdate) {
        new XPopup.Builder(context).hasShadowBg(false).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(
                new ConfirmHasTitlePopup(context, "固件升级提醒",
                        "您的智能电动床硬固件版本较低，需升级后才能体验一键助眠功能哦！", "立刻升级",
                        "暂不升级",
                        new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                            @Override
                            public void onButtonClick(View view) {
                                switch (view.getId()) {
                                    case R.id.tvCancel:
                                        finish();
                                        break;
                                    case R.id.tvConfirm:
                                        bedDeviceManager.setDeviceUpdate(deviceUpdate);
                                        break;
                                }
                            }
                        })
        ).show();
    }

    /**
     * Asks for bed side and snore level. Confirming saves the choices. Cancelling stops the snore
     * service, records 0 on the server and tells the user that automatic start has been turned
     * off.
     */
    private void showSnoreOptionsDialog(boolean isFirstBonus, int bedSide, boolean isSnoreBonus, int mode) {
        DialogHelper.showSnoreFirstUse(Experience2Activity.this,
                isSnoreBonus, mode,
                isFirstBonus, bedSide,
                new DialogHelper.SnoreFirstUseListener() {
                    @Override
                    public void onSnoreFirstUseConfirmed(boolean isBedSideFirstUsed, int selectedBedSide, boolean isLevelFirstUsed, int level) {
                        saveSnoreOptions(isBedSideFirstUsed, selectedBedSide, isLevelFirstUsed, level);
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setSnoreServiceRunning(false);
                        SleepRequests.setMusicSettings(context, (int) SharedPrefs.get(context, "userid", -1), sleepSetting.getAutoplayMusic(), sleepSetting.getMusicDuration(), 0, 2);
                        showName("打鼾干预参数未设置，自动开启已关闭");
                    }
                }
        );
    }

    /**
     * Shows the HUD and sends up to two saves. Each save sets its pending value and flag before
     * the request goes out. The replies (codes 239 and 211) commit the values and restart the
     * service once both are done.
     */
    private void saveSnoreOptions(boolean isBedSideFirstUse, int point, boolean isLevelFirstUse, int level) {
        showCover("");
        isDialogShowing = false;

        // A bed side of 0 is not sent, even on first use.
        if (isBedSideFirstUse && point != 0) {
            pendingBedSide = point;
            isBedSideSavePending = true;
            SleepRequests.setBedSide(this,
                    (String) SharedPrefs.get(this, "loginname", ""),
                    (String) SharedPrefs.get(this, "deviceid", ""),
                    pendingBedSide);
        }
        if (isLevelFirstUse) {
            pendingSnoreLevel = level;
            isSnoreLevelSavePending = true;
            SleepRequests.setSnoreLevel(this, (int) SharedPrefs.get(this, "userid", -1), pendingSnoreLevel);
        }
    }

}
