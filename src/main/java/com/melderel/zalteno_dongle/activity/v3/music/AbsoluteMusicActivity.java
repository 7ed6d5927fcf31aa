/*
 * Shows one music category as a playable track list, with a header image, per-song and
 * per-category favorites, sharing to social platforms, a repeat-mode switch and a sleep timer.
 * initView reads the category from the intent, picks the header images, starts the data requests
 * and builds the list adapter. Results come back through the AlbumListListener methods:
 * showResponse fills recommendMusics and the index-aligned songInfos that the player is given,
 * showAlbums sets the category favorite flag, and next shows the offline message. On every resume
 * observePlayer binds playback state, progress and the sleep timer to the views, and requestData
 * reloads data when event-bus codes report favorite changes.
 */
package com.melderel.zalteno_dongle.activity.v3.music;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.bed.control.MusicListPresenter;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import common.app.core.util.ShareIconHelper;
import app.badge.SleepTimerManager;
import app.api.BedApi;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.presenter.music.AlbumListListener;
import com.lzx.starrysky.OnPlayProgressListener;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.control.RepeatMode;
import com.lzx.starrysky.manager.PlaybackStage;
import com.lxj.xpopup.XPopup;
import com.gyf.immersionbar.ImmersionBar;

import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzx.starrysky.SongInfo;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v3.AbsoluteMusicPlayAdapter;
import com.melderel.zalteno_dongle.activity.v1.BaseActivity;
import com.melderel.zalteno_dongle.model.AlbumBean;
import com.melderel.zalteno_dongle.model.MusicResponse;
import com.melderel.zalteno_dongle.model.RecommendMusic;
import com.melderel.zalteno_dongle.util.xpopup.SharePop;
import com.melderel.zalteno_dongle.util.xpopup.TimedShutdownPopup;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_absolute_music)
@SuppressLint("NonConstantResourceId")
public class AbsoluteMusicActivity extends BaseActivity implements AlbumListListener {

    /**
     * Player-side copy of the track list, rebuilt by showResponse in the same order as
     * recommendMusics. An adapter position therefore indexes both lists, and playMusic receives
     * this list with that position.
     */
    public List<SongInfo> songInfos = new ArrayList<>();

    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.toolbar)
    public Toolbar toolbar;

    @ViewInject(R.id.recyclerView)
    public RecyclerView recyclerView;

    @ViewInject(R.id.btnPlayState)
    public ImageView playStateButton;

    @ViewInject(R.id.btnPlayMode)
    public ImageView playModeButton;

    @ViewInject(R.id.tv_album_favorite)
    public TextView albumFavoriteText;

    @ViewInject(R.id.tv_title)
    public TextView titleText;

    @ViewInject(R.id.tv_play_all)
    public TextView playAllText;

    @ViewInject(R.id.iv_head)
    public ImageView headImage;

    @ViewInject(R.id.tv_time)
    public TextView timeText;

    /**
     * Created again on each initPresenter call, including a refresh, so the field always holds the
     * most recent presenter.
     */
    public MusicListPresenter presenter;
    /**
     * Set by showProgress, which builds a new HUD each time it is called; dismissProgress only
     * acts on the one stored here.
     */
    public KProgressHUD progressHud;

    /**
     * Replaced by the response list in showResponse and handed to the adapter as the same object.
     * The isChecked flag on its items marks the row of the song that is playing.
     */
    public List<RecommendMusic> recommendMusics = new ArrayList<>();
    /**
     * musicType comes from the "type" extra and drives the header switch, both requests, the
     * favorite-album payloads and the share addresses. initView switches on it, and a switch on a
     * null String throws NullPointerException, so the extra must be present.
     */
    public String musicType, typeName;
    /**
     * Whether this category is among the user's favorite albums. onFavoriteClick reads it to
     * choose between the add call and the delete call; showAlbums and events 271/272 set it.
     */
    public boolean isFavorite = false;
    /**
     * Decoded from a category-specific resource in initView and used as the thumbnail for both
     * album shares and song shares.
     */
    public Bitmap headBitmap;
    public AbsoluteMusicPlayAdapter playAdapter;

    @Override
    public void initView() {
        super.initView();
        // The name is read only together with the type, so without the "type" extra the title is
        // set to null.
        if (getIntent().hasExtra("type")) {
            musicType = getIntent().getStringExtra("type");
            typeName = getIntent().getStringExtra("type_name");
        }
        titleText.setText(typeName);

        // Category codes "201" to "208" each choose a list header image and a share thumbnail. Any
        // other code leaves headImage at its layout default and headBitmap null.
        switch (musicType) {
            case "201":
                headImage.setImageResource(R.mipmap.img_absolute_music_1);
                headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_absolute_music_head_1);
                break;
            case "202":
                headImage.setImageResource(R.mipmap.img_absolute_music_2);
                headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_absolute_music_head_2);
                break;
            case "203":
                headImage.setImageResource(R.mipmap.img_absolute_music_3);
                headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_absolute_music_head_3);
                break;
            case "204":
                headImage.setImageResource(R.mipmap.img_absolute_music_4);
                headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_absolute_music_head_4);
                break;
            case "205":
                headImage.setImageResource(R.mipmap.img_absolute_music_5);
                headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_absolute_music_head_5);
                break;
            case "206":
                headImage.setImageResource(R.mipmap.img_absolute_music_6);
                headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_absolute_music_head_6);
                break;
            case "207":
                headImage.setImageResource(R.mipmap.img_absolute_music_7);
                headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_absolute_music_head_8);
                break;
            case "208":
                headImage.setImageResource(R.mipmap.img_absolute_music_8);
                headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_absolute_music_head_7);
                break;
        }

        // Starts the recommendation and favorite requests and shows the waiting HUD while the rest
        // of the screen is built.
        initPresenter();

        // Inflated with no parent because the adapter hosts it. next() and showResponse later find
        // tv_unconnect inside it through getEmptyLayout to show or hide the offline message.
        View emptyView = View.inflate(this, R.layout.view_empty, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Starts with no data. showResponse supplies the list through setList once the response
        // arrives.
        playAdapter = new AbsoluteMusicPlayAdapter(R.layout.item_absolute_music_play
                , null, false);
        recyclerView.setAdapter(playAdapter);
        playAdapter.setEmptyView(emptyView);

        View foot = getLayoutInflater()
                .inflate(R.layout.view_foot, recyclerView, false);
        playAdapter.addFooterView(foot);

        // Every position passed to these callbacks indexes recommendMusics and songInfos alike.
        // This depends on showResponse building both lists in one order.
        playAdapter.setListener(new AbsoluteMusicPlayAdapter.OnMusicActionListener() {
            @Override
            public void onPlay(int position) {
                // The whole category list and the start index go to the player, so skipToPrevious
                // and skipToNext then move inside this category.
                StarrySky.with().playMusic(songInfos, position);

                // Records the play of this song, reporting its name and id.
                SleepRequests.
                        submitClassification(activity,"操作使用"
                        ,"助眠音乐"
                        ,songInfos.get(position).getSongName()
                        ,songInfos.get(position).getSongId());

                Map<String, String> params = new HashMap<>();
                params.put("type", "absolute");
                // Sends a click analytics event stamped with the current time.
                AppUtils.reportClickEventWithTitle(activity, AppUtils.getCurrentTime(), "SleepMusic_OpenButton_Click");

                // Only one row may be checked at a time. onPlayProgress and highlightMusic find the
                // playing row through this flag.
                for (int i = 0; i < recommendMusics.size(); i++) {
                    recommendMusics.get(i).isChecked = false;
                }

                // The duration is stored in seconds and multiplied by 1000 for formatDuration. For
                // example, tapping row 2 of a track of 185 s clears all flags, checks row 2, and
                // sets the text to "00:00/" plus the formatted 185000 ms.
                recommendMusics.get(position).isChecked = true;
                playAdapter
                        .setPlayingText("00:00/"
                                +AppUtils.formatDuration(recommendMusics.get(position).duration * 1000));
                // A full refresh is needed because two rows change at once: the one that was
                // checked before and the new one.
                playAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFavorite(int position) {
                // is_favorite == 1 marks a song already in favorites. The delete endpoint takes a
                // list, so the single id is wrapped in one, while the add endpoint takes one id.
                if (recommendMusics.get(position).is_favorite == 1) {
                    List<Integer> musicIds = new ArrayList<>();
                    musicIds.add(recommendMusics.get(position).music_id);
                    removeFavoriteMusics(musicIds);
                } else {
                    addFavoriteMusic(recommendMusics.get(position).music_id);
                }
            }

            // Checkbox toggles are not used on this screen.
            @Override
            public void onCheckToggle(int position, boolean isChecked) {

            }

            @Override
            public void onShare(int position) {
                // Opens the share sheet for one song. Each platform handler first checks that the
                // matching app is installed; QQ zone checks for QQ, and WeChat moments check for
                // WeChat. If the app is missing, a bottom toast is shown instead.
                new XPopup.Builder(activity)
                        .hasShadowBg(true)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true)
                        .navigationBarColor(ShareIconHelper.getIconRes(activity))
                        .enableDrag(false)
                        .asCustom(new SharePop(AbsoluteMusicActivity.this, 0, new SharePop.ShareListener() {
                            @Override
                            public void onQqClick(View view) {
                                if (UMShareAPI.get(activity).isInstall(AbsoluteMusicActivity.this, SHARE_MEDIA.QQ)) {
                                    shareSong(SHARE_MEDIA.QQ
                                            , "安睡家助眠音乐单曲分享"
                                            , recommendMusics.get(position).music_name
                                            , recommendMusics.get(position).img_url
                                            , recommendMusics.get(position).music_url
                                            , recommendMusics.get(position).music_id);
                                } else {
                                    showTitle("请先在您的手机上安装QQ");
                                }
                            }

                            @Override
                            public void onWechatMomentClick(View view) {
                                if (UMShareAPI.get(activity).isInstall(AbsoluteMusicActivity.this, SHARE_MEDIA.WEIXIN)) {
                                    // For moments, the song name is moved into the title and a
                                    // fixed text becomes the description, which is the reverse of
                                    // the other platforms.
                                    shareSong(SHARE_MEDIA.WEIXIN_CIRCLE
                                            , "安睡家助眠音乐单曲分享：" + recommendMusics.get(position).music_name
                                            , "安睡家"
                                            , recommendMusics.get(position).img_url
                                            , recommendMusics.get(position).music_url
                                            , recommendMusics.get(position).music_id);
                                } else {
                                    showTitle("请先在您的手机上安装微信");
                                }
                            }

                            @Override
                            public void onWeiboClick(View view) {
                                if (UMShareAPI.get(activity).isInstall(AbsoluteMusicActivity.this, SHARE_MEDIA.SINA)) {
                                    shareSong(SHARE_MEDIA.SINA
                                            , "安睡家助眠音乐单曲分享"
                                            , recommendMusics.get(position).music_name
                                            , recommendMusics.get(position).img_url
                                            , recommendMusics.get(position).music_url
                                            , recommendMusics.get(position).music_id);
                                } else {
                                    showTitle("请先在您的手机上安装微博");
                                }
                            }

                            @Override
                            public void onQqMomentClick(View view) {
                                if (UMShareAPI.get(activity).isInstall(AbsoluteMusicActivity.this, SHARE_MEDIA.QQ)) {
                                    shareSong(SHARE_MEDIA.QZONE
                                            , "安睡家助眠音乐单曲分享"
                                            , recommendMusics.get(position).music_name
                                            , recommendMusics.get(position).img_url
                                            , recommendMusics.get(position).music_url
                                            , recommendMusics.get(position).music_id);
                                } else {
                                    showTitle("请先在您的手机上安装QQ");
                                }
                            }

                            // No share action is bound to this option.
                            @Override
                            public void onWechatModeClick(View view) {

                            }

                            @Override
                            public void onWechatClick(View view) {
                                if (UMShareAPI.get(activity).isInstall(AbsoluteMusicActivity.this, SHARE_MEDIA.WEIXIN)) {
                                    shareSong(SHARE_MEDIA.WEIXIN
                                            , "安睡家助眠音乐单曲分享"
                                            , recommendMusics.get(position).music_name
                                            , recommendMusics.get(position).img_url
                                            , recommendMusics.get(position).music_url
                                            , recommendMusics.get(position).music_id);

                                } else {
                                    showTitle("请先在您的手机上安装微信");
                                }
                            }

                            @Override
                            public void onWechatMomentModeClick(View view) {

                            }

                            @Override
                            public void onCancel(View view) {

                            }
                        })).show();
            }
        });
    }

    @Override
    public void initLayout() {
        // The toolbar back arrow returns the same result code 2001 as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(2001);
                finish();
            }
        });

        // ImmersionBar sizes the placeholder view to the height of the status bar.
        ImmersionBar.setStatusBarView(this, fakeStatusBar);
    }

    @Override
    public void next() {
        // Failure counterpart of showResponse. It shows the offline message inside the empty view
        // and hides the HUD, and the refresh handler can then restart the requests.
        playAdapter.getEmptyLayout().findViewById(R.id.tv_unconnect).setVisibility(View.VISIBLE);
        dismissProgress();
    }

    private void initPresenter() {
        // The activity serves both as context and as the listener that receives results.
        presenter = new MusicListPresenter(this, this);
        // The user id is read from SharedPrefs with -1 as default and cast to Integer. Two
        // requests start but there is one HUD, which the first call to showResponse or next
        // dismisses.
        presenter.requestRecommendation((Integer) SharedPrefs.get(activity, "userid", -1), musicType);
        presenter.requestFavoriteMusic((Integer) SharedPrefs.get(this, "userid", -1));
        showProgress();
    }

    /**
     * One handler serves six controls and dispatches on the id of the clicked view.
     */
    @Event({R.id.tv_share, R.id.iv_last,
            R.id.iv_next, R.id.btnPlayState
            , R.id.btnPlayMode, R.id.iv_time})
    private void onControlClick(View v) {
        switch (v.getId()) {
            case R.id.iv_time:
                // The timer popup opens with the saved on/off status (default 0) and the saved
                // minutes (default 10).
                new XPopup.Builder(activity)
                        .asCustom(new TimedShutdownPopup(
                                activity,
                                (Integer) SharedPrefs.get(activity, "musicplaytimestatus", 0),
                                (Integer) SharedPrefs.get(activity, "musicplaytimesleep", 10),
                                new TimedShutdownPopup.TimerSelectListener() {
                                    @Override
                                    public void onTimeSelected(int status, int minutes) {
                                        // Both values are stored before acting, so the popup
                                        // reopens with the last choice.
                                        SharedPrefs.put(activity, "musicplaytimesleep", minutes);
                                        SharedPrefs.put(activity, "musicplaytimestatus", status);
                                        if (status != 0) {
                                            // Minutes become milliseconds in long arithmetic; for
                                            // example, 30 gives 30 * 60 * 1000L = 1,800,000 ms.
                                            SleepTimerManager.start(minutes * 60 * 1000L);
                                        } else {
                                            // Status 0 means off: the countdown is stopped and its
                                            // label cleared.
                                            SleepTimerManager.cancel();
                                            timeText.setText("");
                                        }
                                    }
                                }))
                        .show();
                break;
            case R.id.btnPlayMode:
                // Cycles through the repeat codes 100 → 200 → 300 → 100, showing the loop, single
                // and random icons in turn. These are the same code-to-icon pairs that
                // observePlayer uses. Any other code leaves both mode and icon unchanged.
                int mode = StarrySky.with().getRepeatMode().getRepeatMode();
                switch (mode) {
                    case 100:
                        // The second argument is true for 200 and 100 and false for 300.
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
            case R.id.btnPlayState:
                // Only the player state changes here. The button icon follows later through the
                // PAUSE and PLAYING stages in observePlayer.
                if (StarrySky.with().isPlaying()) {
                    StarrySky.with().pauseMusic();
                } else {
                    StarrySky.with().restoreMusic();
                }
                break;
            case R.id.iv_last:
                // Previous and next work on whatever list the player last received from playMusic.
                StarrySky.with().skipToPrevious();
                break;
            case R.id.iv_next:
                StarrySky.with().skipToNext();
                break;
            case R.id.tv_share:
                // Album share sheet, built like the song one. The description is the category
                // name, except for moments, where the name goes into the title.
                new XPopup.Builder(activity)
                        .hasShadowBg(true)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true)
                        .navigationBarColor(ShareIconHelper.getIconRes(activity))
                        .enableDrag(false)
                        .asCustom(new SharePop(this, 0, new SharePop.ShareListener() {
                            @Override
                            public void onQqClick(View view) {
                                if (UMShareAPI.get(activity).isInstall(AbsoluteMusicActivity.this, SHARE_MEDIA.QQ)) {
                                    shareAlbum(SHARE_MEDIA.QQ
                                            , "安睡家助眠音乐专辑分享"
                                            , typeName);
                                } else {
                                    showTitle("请先在您的手机上安装QQ");
                                }
                            }

                            @Override
                            public void onWechatMomentClick(View view) {
                                if (UMShareAPI.get(activity).isInstall(AbsoluteMusicActivity.this, SHARE_MEDIA.WEIXIN)) {
                                    shareAlbum(SHARE_MEDIA.WEIXIN_CIRCLE
                                            , "安睡家助眠音乐专辑分享：" + typeName
                                            , "安睡家");
                                } else {
                                    showTitle("请先在您的手机上安装微信");
                                }
                            }

                            @Override
                            public void onWeiboClick(View view) {
                                if (UMShareAPI.get(activity).isInstall(AbsoluteMusicActivity.this, SHARE_MEDIA.SINA)) {
                                    shareAlbum(SHARE_MEDIA.SINA
                                            , "安睡家助眠音乐专辑分享"
                                            , typeName);
                                } else {
                                    showTitle("请先在您的手机上安装微博");
                                }
                            }

                            @Override
                            public void onQqMomentClick(View view) {
                                if (UMShareAPI.get(activity).isInstall(AbsoluteMusicActivity.this, SHARE_MEDIA.QQ)) {
                                    shareAlbum(SHARE_MEDIA.QZONE
                                            , "安睡家助眠音乐专辑分享"
                                            , typeName);
                                } else {
                                    showTitle("请先在您的手机上安装QQ");
                                }
                            }

                            @Override
                            public void onWechatModeClick(View view) {

                            }

                            @Override
                            public void onWechatClick(View view) {
                                if (UMShareAPI.get(activity).isInstall(AbsoluteMusicActivity.this, SHARE_MEDIA.WEIXIN)) {
                                    shareAlbum(SHARE_MEDIA.WEIXIN
                                            , "安睡家助眠音乐专辑分享"
                                            , typeName);
                                } else {
                                    showTitle("请先在您的手机上安装微信");
                                }
                            }

                            @Override
                            public void onWechatMomentModeClick(View view) {

                            }

                            @Override
                            public void onCancel(View view) {

                            }
                        })).show();
                break;
        }
    }

    /**
     * Starts playback of the whole list in a way that depends on the current repeat code.
     */
    @Event(2131298105)
    private void onNextClick(View v) {
        int mode = StarrySky.with().getRepeatMode().getRepeatMode();
        switch (mode) {
            case 100:
                // Code 100 plays from the first song.
                StarrySky.with().playMusic(songInfos, 0);
                SleepRequests.
                        submitClassification(activity,"操作使用"
                        ,"助眠音乐"
                        ,songInfos.get(0).getSongName()
                        ,songInfos.get(0).getSongId());

                break;
            case 200:
                // Code 200 first switches to 100 and shows the loop icon, then plays from the
                // first song.
                StarrySky.with().setRepeatMode(100, true);
                playModeButton.setImageResource(R.mipmap.img_music_loop);
                StarrySky.with().playMusic(songInfos, 0);
                SleepRequests.
                        submitClassification(activity,"操作使用"
                        ,"助眠音乐"
                        ,songInfos.get(0).getSongName()
                        ,songInfos.get(0).getSongId());
                break;
            case 300:
                // Code 300 picks a random start index. For example, with 5 songs max is 4,
                // nextInt(4) yields 0 to 3, % 5 leaves it unchanged and + 0 keeps it, so s is
                // between 0 and 3.
                if (songInfos.size() > 1) {
                    int min = 0;
                    int max = songInfos.size() - 1;
                    Random random = new Random();
                    int s = random.nextInt(max) % (max - min + 1) + min;
                    StarrySky.with().playMusic(songInfos, s);
                    SleepRequests.
                            submitClassification(activity,"操作使用"
                            ,"助眠音乐"
                            ,songInfos.get(s).getSongName()
                            ,songInfos.get(s).getSongId());
                } else {
                    // With a single song, playback starts at index 0.
                    StarrySky.with().playMusic(songInfos, 0);
                    SleepRequests.
                            submitClassification(activity,"操作使用"
                            ,"助眠音乐"
                            ,songInfos.get(0).getSongName()
                            ,songInfos.get(0).getSongId());
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Returns result code 2001 to the caller before closing, as the toolbar arrow does.
        setResult(2001);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player bindings are rebuilt on every resume, not once at creation.
        observePlayer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so it can deliver the outcome of platform
        // screens it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void observePlayer() {

        // Observers from an earlier resume are removed first, so repeated onResume calls do not
        // stack duplicate observers.
        StarrySky.with().playbackState().removeObservers(this);
        StarrySky.with().playbackState().observe(this, new Observer<PlaybackStage>() {
            @Override
            public void onChanged(PlaybackStage playerStateChangeEvent) {
                // The stage name is mapped to a local code. Stages not listed keep -1, and IDLE
                // maps to 3, which no case below handles, so both leave the views unchanged.
                int state = -1;
                switch (playerStateChangeEvent.getStage()) {
                    case "PLAYING":
                        state = 0;
                        break;
                    case "SWITCH":
                        state = 1;
                        break;
                    case "IDLE":
                        state = 3;
                        break;
                    case "ERROR":
                        state = 4;
                        break;
                    case "PAUSE":
                        state = 2;
                        break;
                }
                switch (state) {
                    case 2:
                        playStateButton.setImageResource(R.mipmap.img_music_play);
                        break;
                    case 1:
                        // SWITCH only moves the highlight to the new song and leaves the play
                        // button as it is.
                        highlightMusic(StarrySky.with().getNowPlayingSongId());
                        break;
                    case 4:
                        playStateButton.setImageResource(R.mipmap.img_music_play);
                        break;
                    case 0:
                        // PLAYING shows the pause-style icon and highlights the current song.
                        playStateButton.setImageResource(R.mipmap.img_music_suspend);
                        highlightMusic(StarrySky.with().getNowPlayingSongId());
                        break;
                }
            }
        });

        // Syncs the mode icon with the player's current repeat code. Code 100 shows the loop icon
        // whatever isLoop returns.
        RepeatMode config = StarrySky.with().getRepeatMode();
        int mode = config.getRepeatMode();
        switch (mode) {
            case 100:
                if (config.isLoop()) {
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

        // Replaced on each resume. The adapter holds one shared progress text, and only rows
        // flagged isChecked are redrawn with it; the change animation is off at this point.
        StarrySky.with().setOnPlayProgressListener(new OnPlayProgressListener() {
            @Override
            public void onPlayProgress(long progress, long duration) {
                for (int i = 0; i < recommendMusics.size(); i++) {
                    if (recommendMusics.get(i).isChecked) {
                        String time
                                = AppUtils.formatDuration(progress)
                                + "/"
                                + AppUtils.formatDuration(duration);
                        playAdapter.setPlayingText(time);
                        playAdapter.notifyItemChanged(i);
                    }
                }
            }
        });

        // onTick receives seconds, and they are converted for formatDuration; for example, 90
        // becomes 90000 ms.
        SleepTimerManager.setListener(new SleepTimerManager.SleepTimerListener() {
            @Override
            public void onTick(long seconds) {
                timeText.setText(AppUtils.formatDuration(seconds * 1000L) + "后停止播放");
            }

            @Override
            public void onFinish() {
                // When the timer ends, playback stops and both saved values are reset to 0, so the
                // popup next opens as off.
                timeText.setText("");
                StarrySky.with().stopMusic();
                SharedPrefs.put(activity, "musicplaytimesleep", 0);
                SharedPrefs.put(activity, "musicplaytimestatus", 0);
            }
        });

        // Sets the button icon from the current player state, independent of the stage observer.
        if (StarrySky.with().isPlaying()) {
            playStateButton.setImageResource(R.mipmap.img_music_suspend);
        } else {
            playStateButton.setImageResource(R.mipmap.img_music_play);
        }
    }

    /**
     * Receives ValueHolder events from EventBus on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void requestData(ValueHolder valueHolder) {
        switch (valueHolder.getCode()) {
            // Only these four event codes are handled. 269 and 270 both re-request the favorite
            // albums and the songs (whose hearts show is_favorite), and only 269 also posts event
            // 277. 271 and 272 set the favorite icon and flag directly.
            case 269:
                presenter.requestFavoriteAlbums((Integer) SharedPrefs.get(activity, "userid"
                        , -1));
                presenter.requestRecommendation((Integer) SharedPrefs.get(activity, "userid", -1), musicType);
                AppUtils.postEventMessage(277, 1, "");
                break;
            case 270:
                presenter.requestFavoriteAlbums((Integer) SharedPrefs.get(activity, "userid"
                        , -1));
                presenter.requestRecommendation((Integer) SharedPrefs.get(activity, "userid", -1), musicType);
                break;
            case 272:
                // setCompoundDrawables uses the drawable's bounds, so bounds are set from its
                // intrinsic minimum size first.
                Drawable favorite = getResources().getDrawable(R.mipmap.icon_album_favority_unselected);
                favorite.setBounds(0, 0, favorite.getMinimumWidth(), favorite.getMinimumHeight());
                albumFavoriteText.setCompoundDrawables(favorite, null, null, null);
                isFavorite = false;
                break;
            case 271:
                Drawable favorite2 = getResources().getDrawable(R.mipmap.icon_favority_selected);
                favorite2.setBounds(0, 0, favorite2.getMinimumWidth(), favorite2.getMinimumHeight());
                albumFavoriteText.setCompoundDrawables(favorite2, null, null, null);
                isFavorite = true;
                break;
        }
    }

    /**
     * Each call creates and shows a new HUD and stores it in progressHud. Exceptions while showing
     * are caught and printed.
     */
    public void showProgress() {
        try {
            progressHud = KProgressHUD
                    .create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("等待..");
            progressHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for null and for a showing HUD, so it can be called when nothing is on screen, as
     * both showResponse and next do.
     */
    public void dismissProgress() {
        try {
            if (progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showTitle(String tip) {
        // Messages for the user, including those from the presenter, appear as bottom toasts.
        AppUtils.showBottomToast(activity, tip);
    }

    /**
     * Runs initPresenter again: a new presenter, both requests again and a new HUD.
     */
    @Event(2131298154)
    private void onRefreshClick(View view) {
        initPresenter();
    }

    /**
     * One callback shared by shareAlbum and shareSong. It reports success, failure or cancel as
     * bottom toasts.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                // no toast for WeChat platforms
            } else {
                AppUtils.showBottomToast(activity, "分享成功");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            AppUtils.showBottomToast(activity, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            AppUtils.showBottomToast(activity, "分享取消");
        }
    };

    @Event(R.id.tv_album_favorite)
    private void onFavoriteClick(View view) {
        // The add request is built with org.json and the id unboxed with intValue. The delete
        // request below is built with fastjson and carries a one-item list of category codes,
        // because that endpoint takes a list.
        if (!isFavorite) {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            try {
                jsonObject.put("user_id", ((Integer) SharedPrefs.get(activity, "userid", -1)).intValue());
                jsonObject.put("music_type", musicType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BedApi.addUserFavoriteAlbum(this, jsonObject.toString());
        } else {
            List<String> musicType2ss = new ArrayList<>();
            musicType2ss.add(musicType);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", (Integer) SharedPrefs.get(activity, "userid", -1));
                jsonObject.put("music_type_list", musicType2ss);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BedApi.deleteFavoriteAlbum(this, jsonObject.toJSONString());
        }
    }

    // 分享专辑
    private void shareAlbum(SHARE_MEDIA media, String title, String description) {

        // Shares the category as a web page whose address carries musicType as a query parameter.
        UMWeb music = new UMWeb("https://media.example/sharing/musicList.html?music_type=" + musicType);
        music.setTitle(title);
        // The thumbnail is the category header bitmap, not the cover of any song.
        music.setThumb(new UMImage(this, headBitmap));
        music.setDescription(description);
        new ShareAction(this)
                .setPlatform(media)
                .withMedia(music)
                .setCallback(shareListener)
                .share();
    }

    // 分享音乐
    private void shareSong(SHARE_MEDIA media, String title
            , String description, String cover, String url, int musicId) {
        // Shares the audio address as music. The landing page address carries the song id, the
        // category and the raw audio address as query parameters, appended without encoding.
        UMusic music = new UMusic(url);
        music.setTitle(title);
        music.setThumb(new UMImage(this, headBitmap));
        music.setDescription(description);
        music.setmTargetUrl("https://media.example/sharing/musicPlayer.html"
                + "?music_id=" + musicId
                + "&music_type=" + musicType
                + "&music_url=" + url);
        new ShareAction(this)
                .setPlatform(media)
                .withMedia(music)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Scans the user's favorite albums for this category. The first match sets the flag and the
     * selected icon. With no match, isFavorite and the icon stay as they were; a null list is
     * ignored.
     */
    @Override
    public void showAlbums(List<AlbumBean> albums) {
        if (albums == null) return;
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).music_type.equals(musicType)) {
                isFavorite = true;
                Drawable favorite2 = getResources().getDrawable(R.mipmap.icon_favority_selected);
                favorite2.setBounds(0, 0, favorite2.getMinimumWidth(), favorite2.getMinimumHeight());
                albumFavoriteText.setCompoundDrawables(favorite2, null, null, null);
                break;
            }
        }
    }

    @Override
    public void showResponse(MusicResponse response) {
        // Hides the offline message that next() may have shown before.
        playAdapter.getEmptyLayout().findViewById(R.id.tv_unconnect).setVisibility(View.GONE);
        dismissProgress();

        // The adapter receives the same list object, so later isChecked changes show up on a
        // notify call without another setList.
        recommendMusics = response.music_recommendation_list;
        playAdapter.setList(recommendMusics);

        // songInfos is rebuilt in the same order as recommendMusics, carrying the same duration
        // value, url, id, name and cover.
        songInfos.clear();
        for (int i = 0; i < response.music_recommendation_list.size(); i++) {
            SongInfo songInfo
                    = new SongInfo();
            songInfo.setDuration(response.music_recommendation_list.get(i).duration);
            songInfo.setSongUrl(response.music_recommendation_list.get(i).music_url);
            songInfo.setSongId(String.valueOf(response.music_recommendation_list.get(i).music_id));
            songInfo.setSongName(response.music_recommendation_list.get(i).music_name);
            songInfo.setSongCover(response.music_recommendation_list.get(i).img_url);
            songInfos.add(songInfo);
        }

        // The "play all" label shows the number of songs loaded.
        playAllText.setText("全部播放（" + recommendMusics.size() + "）");

        // Runs only when the player already has a list, for example when a song from earlier is
        // still playing as the screen opens. It then marks that song if it belongs to this
        // category.
        if (StarrySky.with().getPlayList().size() > 0) {
            highlightMusic(StarrySky.with().getNowPlayingSongId());
        }
    }

    /**
     * Song ids are stored as strings, made with String.valueOf(music_id), so each one is parsed
     * back to int for comparison; "57" matches music_id 57. An id not in this list unchecks every
     * row.
     */
    private void highlightMusic(String musicId) {
        for (int i = 0; i < recommendMusics.size(); i++) {
            if (recommendMusics.get(i).music_id == Integer.parseInt(musicId)) {
                recommendMusics.get(i).isChecked = true;
                playAdapter
                        .setPlayingText("00:00/"
                                +AppUtils.formatDuration(recommendMusics.get(i).duration * 1000));
            } else {
                recommendMusics.get(i).isChecked = false;
            }
        }
        playAdapter.notifyDataSetChanged();
    }

    /**
     * Payload: the user id plus music_id_list, serialized with fastjson and sent to the delete
     * endpoint.
     */
    private void removeFavoriteMusics(List<Integer> musicIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", (Integer) SharedPrefs.get(activity, "userid",
                    -1));
            jsonObject.put("music_id_list", musicIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BedApi.deleteFavoriteMusic(this, jsonObject.toJSONString());
    }

    /**
     * Payload: the user id plus a single music_id, built with org.json and sent to the add
     * endpoint.
     */
    private void addFavoriteMusic(int musicID) {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("user_id", ((Integer) SharedPrefs.get(activity, "userid", -1)).intValue());
            jsonObject.put("music_id", musicID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BedApi.addFavoriteMusic(this, jsonObject.toString());
    }

    /**
     * Recommendations reach this screen through showResponse, so this callback does nothing here.
     */
    @Override
    public void showRecommend(List<RecommendMusic> musicList) {

    }
}
