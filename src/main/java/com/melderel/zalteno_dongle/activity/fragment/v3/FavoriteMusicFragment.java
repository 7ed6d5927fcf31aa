/*
 * Shows the signed-in user's favorite tracks in a list and plays them through the StarrySky
 * player, with play-bar controls, repeat mode, sleep timer, sharing and multi-delete. updateLayout
 * builds the presenter and adapter once the view exists; the presenter calls showRecommend, which
 * rebuilds songInfos in the same order as recommendMusics so one adapter position indexes both
 * lists. observePlayer runs on each resume and mirrors the player's state, repeat mode and
 * progress onto the buttons and the playing row. Edit mode, select-all and list reloads are driven
 * by EventBus ValueHolder codes handled in requestData, while updateDeleteButton and resetState
 * keep the delete button and the select-all event in step with the isCheckedDelete flags.
 */
package com.melderel.zalteno_dongle.activity.fragment.v3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.bed.control.MusicListPresenter;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.SharedPrefs;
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

import com.alibaba.fastjson.JSONObject;
import com.lzx.starrysky.SongInfo;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v3.AbsoluteMusicPlayAdapter;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;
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
import com.umeng.socialize.media.UMusic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_favorite_music)
public class FavoriteMusicFragment extends Base3Fragment implements AlbumListListener {
    @ViewInject(R.id.btnPlayState)
    public ImageView playStateButton;
    @ViewInject(R.id.btnPlayMode)
    public ImageView playModeButton;
    /**
     * Set by newInstance, or filled in by onCreate from getContext when the fragment was built
     * with the no-argument constructor, as on system recreation; popups, toasts and SharedPrefs
     * calls all use it.
     */
    public Context context;
    @ViewInject(R.id.recyclerView)
    public RecyclerView recyclerView;
    @ViewInject(R.id.tv_time)
    public TextView timeText;
    /**
     * Created in updateLayout, so it is null until onViewCreated; onActivityResult and requestData
     * dereference it without a check.
     */
    public MusicListPresenter presenter;
    /**
     * Rows of the adapter, index-aligned with songInfos; isChecked marks the row treated as
     * playing and isCheckedDelete marks rows selected for deletion. showRecommend replaces this
     * reference with the presenter's list.
     */
    public List<RecommendMusic> recommendMusics = new ArrayList<>();
    public AbsoluteMusicPlayAdapter adapter;
    /**
     * Runs on every view creation, so each new view gets a fresh presenter and adapter; it fires
     * the favorites request with the stored user id, defaulting to -1 when none is saved.
     */
    public void updateLayout() {
        presenter = new MusicListPresenter(this, getActivity());
        presenter.requestFavoriteMusic((Integer) SharedPrefs.get(getActivity(), "userid", -1));
        View emptyView = View.inflate(getActivity(), R.layout.view_empty_favorite, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Starts with no data so the empty view shows until showRecommend hands over a list
        // through setList.
        adapter = new AbsoluteMusicPlayAdapter(R.layout.item_absolute_music_play, null, true);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(emptyView);
        View foot = getLayoutInflater().inflate(R.layout.view_foot, recyclerView, false);
        adapter.addFooterView(foot);
        // Every callback receives an adapter position and uses it to index both recommendMusics
        // and songInfos.
        adapter.setListener(new AbsoluteMusicPlayAdapter.OnMusicActionListener() {
            @Override
            public void onFavorite(int position) {

            }

            @Override
            public void onShare(int position) {
                // Share sheet is capped at the screen height and cannot be dragged; the chosen
                // platform callback builds the share text from the row at position.
                new XPopup.Builder(context)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true)
                        .hasShadowBg(true)
                        .maxHeight(DialogHelper.getScreenHeight(context))
                        .enableDrag(false)
                        .asCustom(new SharePop(getActivity(), 0, new SharePop.ShareListener() {
                            @Override
                            public void onWeiboClick(View v) throws ExecutionException, InterruptedException {
                                // Weibo gets an empty title and carries the whole message,
                                // including the track name, in the description.
                                doShare(SHARE_MEDIA.SINA, "",
                                        "听话的床"
                                        + "助眠音乐"
                                        + "单曲分享:"
                                        + recommendMusics.get(position).music_name
                                        +"。点击聆听：",
                                        recommendMusics.get(position).img_url,
                                        recommendMusics.get(position).music_url,
                                        recommendMusics.get(position).music_id,
                                        position
                                );
                            }

                            @Override
                            public void onQqMomentClick(View v) {
                                doShare(SHARE_MEDIA.QZONE, "听话的床助眠音乐单曲分享",
                                        recommendMusics.get(position).music_name,
                                        recommendMusics.get(position).img_url,
                                        recommendMusics.get(position).music_url,
                                        recommendMusics.get(position).music_id,
                                        position);
                            }

                            @Override
                            public void onWechatClick(View v) {
                                doShare(SHARE_MEDIA.WEIXIN, "听话的床助眠音乐单曲分享",
                                        recommendMusics.get(position).music_name,
                                        recommendMusics.get(position).img_url,
                                        recommendMusics.get(position).music_url,
                                        recommendMusics.get(position).music_id,
                                        position);
                            }

                            @Override
                            public void onWechatModeClick(View v) {

                            }

                            @Override
                            public void onWechatMomentModeClick(View v) {

                            }

                            @Override
                            public void onWechatMomentClick(View v) {
                                // WeChat Moments puts the track name into the title and the app
                                // name into the description, unlike the QQ and WeChat chat
                                // variants.
                                doShare(SHARE_MEDIA.WEIXIN_CIRCLE, "听话的床助眠音乐单曲分享"+recommendMusics.get(position).music_name,
                                        "听话的床",
                                        recommendMusics.get(position).img_url,
                                        recommendMusics.get(position).music_url,
                                        recommendMusics.get(position).music_id,
                                        position);
                            }

                            @Override
                            public void onQqClick(View v) {
                                doShare(SHARE_MEDIA.QQ, "听话的床助眠音乐单曲分享",
                                        recommendMusics.get(position).music_name,
                                        recommendMusics.get(position).img_url,
                                        recommendMusics.get(position).music_url,
                                        recommendMusics.get(position).music_id,
                                        position);
                            }

                            @Override
                            public void onCancel(View v) {

                            }
                        }))
                        .show();
            }

            @Override
            public void onCheckToggle(int position, boolean isCheck) {
                // Stores the inverse of the flag the adapter passes, then refreshes the delete
                // button and re-posts the select-all state.
                recommendMusics.get(position).isCheckedDelete = !isCheck;
                adapter.notifyItemChanged(position);
                updateDeleteButton();
                resetState();
            }

            @Override
            public void onPlay(int position) {
                // songInfos was built in the same order as recommendMusics, so the adapter
                // position picks the matching song in the player's queue.
                StarrySky.with().playMusic(songInfos,position);
                SleepRequests.submitClassification(getActivity(), "操作使用", "助眠音乐", songInfos.get(position).getSongName(), songInfos.get(position).getSongId());
                AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "SleepMusic_OpenButton_Click");
                // Only one row may be marked playing: all flags are cleared before the tapped row
                // is set.
                for (int i = 0; i < recommendMusics.size(); i++) {
                    recommendMusics.get(i).isChecked = false;
                }
                recommendMusics.get(position).isChecked = true;
                // Duration is stored in seconds and scaled to milliseconds for formatting, so a
                // 245 s track starts the label at 00:00 followed by 245000 ms formatted.
                adapter.setPlayingText("00:00/" + AppUtils.formatDuration(recommendMusics.get(position).duration * 1000));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds a UMusic share item and sends it to the chosen platform; the thumbnail always comes
     * from the bundled music logo resource.
     */
    private void doShare(SHARE_MEDIA shareMedia, String title, String description, String imgUrl, String musicUrl, int musicId, int position) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_music_logo);
        UMusic music = new UMusic(musicUrl);
        music.setTitle(title);
        music.setThumb(new UMImage(getActivity(), bitmap));
        music.setDescription(description);
        // The landing page query carries the track id, the row's music_type read from
        // recommendMusics at position, and the raw music URL.
        music.setmTargetUrl("https://download.example/e_bed/goodBedAPP/MusicSharing/musicPlayer.html?" +
                "music_id=" + musicId
                + "&music_type=" + recommendMusics.get(position).music_type
                + "&music_url=" + musicUrl);

        // Success, failure and cancel from the share SDK all arrive at shareListener.
        new ShareAction(getActivity()).setPlatform(shareMedia).withMedia(music).setCallback(shareListener).share();
    }

    /**
     * Turns share outcomes into toasts for the user.
     */
    public UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param share_media 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        /**
         * @descrption 分享成功的回调
         * @param share_media 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // WeChat and WeChat Moments results show no success toast; every other platform does.
            if (share_media==SHARE_MEDIA.WEIXIN||share_media==SHARE_MEDIA.WEIXIN_CIRCLE){

            }else {
                AppUtils.showToast(context, "分享成功");
            }
        }

        /**
         * @descrption 分享失败的回调
         * @param share_media 平台类型
         * @param throwable   错误原因
         */
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            AppUtils.showToast(context, "分享失败");
        }

        /**
         * @descrption 分享取消的回调
         * @param share_media 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            AppUtils.showToast(context, "分享取消");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so a share that went through another activity can
        // finish and fire shareListener, then reloads the favorites.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        presenter.requestFavoriteMusic((Integer) SharedPrefs.get(getActivity(), "userid", -1));
    }

    /**
     * Presenter callback with the favorites list; null means no favorites, so the rows are cleared
     * and the play bar is hidden.
     */
    @Override
    public void showRecommend(List<RecommendMusic> recommendMusics) {
        if (recommendMusics != null) {
            this.recommendMusics = recommendMusics;
            adapter.setList(recommendMusics);
            songInfos.clear();
            // Rebuilds the player queue one SongInfo per row in the same order, with the id stored
            // as the decimal string of music_id.
            for (int i = 0; i < recommendMusics.size(); i++) {
                SongInfo songInfo = new SongInfo();
                songInfo.setDuration(recommendMusics.get(i).duration);
                songInfo.setSongUrl(recommendMusics.get(i).music_url);
                songInfo.setSongId(String.valueOf(recommendMusics.get(i).music_id));
                songInfo.setSongName(recommendMusics.get(i).music_name);
                songInfo.setSongCover(recommendMusics.get(i).img_url);
                songInfos.add(songInfo);
            }
            // The playing row is restored only when the player already holds a queue, so an idle
            // player leaves every row unmarked.
            if (StarrySky.with().getPlayList().size()>0){
                highlightMusic(StarrySky.with().getNowPlayingSongId());
            }
            playLayout.setVisibility(View.VISIBLE);
        } else {
            this.recommendMusics.clear();
            adapter.setList(this.recommendMusics);
            playLayout.setVisibility(View.GONE);
        }
        // Runs on both paths so the delete button never shows selected after the list changes.
        updateDeleteButton();
    }

    @Override
    public void showAlbums(List<AlbumBean> albumBeans) {

    }

    @Override
    public void showResponse(MusicResponse entity) {

    }

    @Override
    public void showTitle(String msg) {
        AppUtils.showToast(context, msg);
    }
    /**
     * Covers creation without newInstance; any failure from getContext is printed and context
     * stays as it was.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (context == null) {
                context = getContext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are injected by the base class before this point, so updateLayout can use
        // recyclerView.
        updateLayout();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the controls on each resume because the player may have changed state while the
        // fragment was hidden.
        observePlayer();
    }
    /**
     * Bound through the xUtils Event annotation to the play, mode, timer, previous and next
     * buttons.
     */
    @Event({R.id.btnPlayState, R.id.btnPlayMode, R.id.iv_time,R.id.iv_last,R.id.iv_next})
    private void onPlayerClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlayState:
                // Toggles by asking the player, not from the button icon, so a stale icon cannot
                // send the wrong command.
                if (StarrySky.with().isPlaying()) {
                    StarrySky.with().pauseMusic();
                } else {
                    StarrySky.with().restoreMusic();
                }
                break;
            case R.id.btnPlayMode: {
                // Modes cycle 100 to 200 to 300 and back to 100, showing the single, random and
                // loop icons in turn; any other value leaves mode and icon unchanged.
                int mode = StarrySky.with().getRepeatMode().getRepeatMode();
                switch (mode) {
                    case 100:
                        StarrySky.with().setRepeatMode(200,true);
                        playModeButton.setImageResource(R.mipmap.img_music_single);
                        break;
                    case 200:
                        StarrySky.with().setRepeatMode(300,false);
                        playModeButton.setImageResource(R.mipmap.img_music_random);
                        break;
                    case 300:
                        StarrySky.with().setRepeatMode(100,true);
                        playModeButton.setImageResource(R.mipmap.img_music_loop);
                        break;
                }
            }
            break;
            case R.id.iv_last:
                StarrySky.with().skipToPrevious();
                break;
            case R.id.iv_next:
                StarrySky.with().skipToNext();
                break;
            // The timer popup opens with the saved choice: key from musicplaytimestatus, default
            // 0, and minutes from musicplaytimesleep, default 10.
            case R.id.iv_time:
                new XPopup.Builder(context)
                        .asCustom(new TimedShutdownPopup(context, (Integer) SharedPrefs.get(context, "musicplaytimestatus", 0), (Integer) SharedPrefs.get(context, "musicplaytimesleep", 10), new TimedShutdownPopup.TimerSelectListener() {
                            @Override
                            public void onTimeSelected(int key, int minute) {
                                // The choice is saved before the timer starts so the next popup
                                // opens on it.
                                SharedPrefs.put(context, "musicplaytimesleep", minute);
                                SharedPrefs.put(context, "musicplaytimestatus", key);
                                if (key != 0) {
                                    // Minutes go to milliseconds as a long, so 30 becomes 1800000;
                                    // key 0 instead cancels the timer and clears the countdown
                                    // text.
                                    SleepTimerManager.start(minute * 60 * 1000L);
                                } else {
                                    SleepTimerManager.cancel();
                                    timeText.setText("");
                                }
                            }
                        }))
                        .show();
                break;
        }
    }
    /**
     * Attaches the player observers and paints the current player state onto the controls.
     */
    private void observePlayer() {
        // onResume calls this repeatedly, so old observers are removed first to keep one state
        // callback per fragment.
        StarrySky.with().playbackState().removeObservers(this);
        StarrySky.with().playbackState().observe(this, new Observer<PlaybackStage>() {
            @Override
            public void onChanged(PlaybackStage status) {
                // PLAYING and SWITCH both re-mark the now-playing row; PAUSE and ERROR only
                // restore the play icon; other stages are ignored.
                switch (status.getStage()) {
                    case "PLAYING":
                        playStateButton.setImageResource(R.mipmap.img_music_suspend);
                        highlightMusic(StarrySky.with().getNowPlayingSongId());
                        break;
                    case "PAUSE":
                        playStateButton.setImageResource(R.mipmap.img_music_play);
                        break;
                    case "SWITCH":
                        highlightMusic(StarrySky.with().getNowPlayingSongId());
                        break;
                    case "ERROR":
                        playStateButton.setImageResource(R.mipmap.img_music_play);
                        break;
                }
            }
        });
        // The mode icon is set from the player's current mode, since the mode may have been
        // changed elsewhere.
        final RepeatMode config = StarrySky.with().getRepeatMode();
        switch (config.getRepeatMode()) {
            case 100: {
                if (config.isLoop()) {
                    playModeButton.setImageResource(R.mipmap.img_music_loop);
                } else {
                    playModeButton.setImageResource(R.mipmap.img_music_loop);
                }
            }
            break;
            case 200:
                playModeButton.setImageResource(R.mipmap.img_music_single);
                break;
            case 300:
                playModeButton.setImageResource(R.mipmap.img_music_random);
                break;
        }
        // On each tick the progress text is rebuilt from the player's position and duration and
        // refreshed only on rows marked playing.
        StarrySky.with().setOnPlayProgressListener(new OnPlayProgressListener() {
            @Override
            public void onPlayProgress(long position, long duration) {
                for (int i = 0; i < recommendMusics.size(); i++) {
                    if (recommendMusics.get(i).isChecked) {
                        String playingText = AppUtils.formatDuration(position) + "/" + AppUtils.formatDuration(duration);
                        adapter.setPlayingText(playingText);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
        // The sleep timer reports time left in seconds, so a tick of 90 is formatted from 90000 ms
        // and shown before the stop-playing text.
        SleepTimerManager.setListener(new SleepTimerManager.SleepTimerListener() {
            @Override
            public void onTick(long time) {
                timeText.setText(AppUtils.formatDuration(time * 1000) + "后停止播放");
            }

            @Override
            public void onFinish() {
                // When the timer ends, music stops and both prefs go back to 0 so the popup next
                // opens with no timer chosen.
                timeText.setText("");
                StarrySky.with().stopMusic();
                SharedPrefs.put(context, "musicplaytimesleep", 0);
                SharedPrefs.put(context, "musicplaytimestatus", 0);
            }
        });
        // The play button icon starts from the player's current state instead of waiting for the
        // next state change.
        if (StarrySky.with().isPlaying()) {
            playStateButton.setImageResource(R.mipmap.img_music_suspend);
        } else {
            playStateButton.setImageResource(R.mipmap.img_music_play);
        }
    }
    @Override
    public void next() {

    }
    /**
     * Keeps the caller's Context, since the fragment is built with its no-argument constructor.
     */
    public static FavoriteMusicFragment newInstance(Context context) {
        FavoriteMusicFragment fragment = new FavoriteMusicFragment();
        fragment.context = context;
        return fragment;
    }
    /**
     * Receives ValueHolder events on the main thread and acts on the code; codes not listed here
     * are ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder holder) {
        switch (holder.getCode()) {
            case 270: {
                // A count of 0 shows the success toast, anything else the failure toast; either
                // way the list reloads and event 282 is posted with 0.
                if (holder.getCount() == 0) {
                    showTitle("操作成功");
                } else {
                    showTitle("操作失败");
                }
                presenter.requestFavoriteMusic((Integer) SharedPrefs.get(getActivity(), "userid", -1));
                AppUtils.postEventMessage(282, 0, "");
            }
            break;
            case 277: {
                presenter.requestFavoriteMusic((Integer) SharedPrefs.get(getActivity(), "userid", -1));
            }
            break;
            case 272: {
                // Reloads albums, not tracks, so only the presenter's album callback is reached,
                // and it does nothing here.
                presenter.requestFavoriteAlbums((Integer) SharedPrefs.get(getActivity(), "userid", -1));
            }
            break;
            case 278: {
                // A count of 0 marks every row for deletion and any other count clears them all;
                // the button and select-all state follow.
                if (holder.getCount() == 0) {
                    for (int i = 0; i < recommendMusics.size(); i++) {
                        recommendMusics.get(i).isCheckedDelete = true;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0; i < recommendMusics.size(); i++) {
                        recommendMusics.get(i).isCheckedDelete = false;
                        adapter.notifyDataSetChanged();
                    }
                }
                updateDeleteButton();
                resetState();
            }
            break;
            case 273: {
                // A count of 0 enters edit mode: the delete button shows, the play bar hides and
                // the adapter switches to edit rows.
                if (holder.getCount() == 0) {
                    deleteText.setVisibility(View.VISIBLE);
                    playLayout.setVisibility(View.GONE);
                    if (adapter != null) {
                        adapter.setEditMode(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    deleteText.setVisibility(View.INVISIBLE);
                    // On leaving edit mode the play bar comes back only when there are rows to
                    // play.
                    if (recommendMusics.size() > 0) {
                        playLayout.setVisibility(View.VISIBLE);
                    } else {
                        playLayout.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                        adapter.setEditMode(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                resetState();
            }
            break;
        }
    }

    /**
     * Delete button shown in edit mode; its icon and color show whether any row is marked.
     */
    @ViewInject(R.id.tv_delete)
    public TextView deleteText;
    /**
     * Play controls bar; hidden when the list is empty or while editing.
     */
    @ViewInject(R.id.ll_play)
    public LinearLayout playLayout;
    /**
     * Player queue built by showRecommend from recommendMusics in the same order; onPlay hands it
     * to the player with a position.
     */
    public List<SongInfo> songInfos = new ArrayList<>();
    /**
     * Sends a delete request for every marked row, using the flag cached by updateDeleteButton.
     */
    @Event({R.id.tv_delete})
    private void onDeleteClick(View view) {
        if (!hasCheckedDelete) {
            return;
        }
        List<Integer> musicIdList = new ArrayList<>();
        for (int i = 0; i < recommendMusics.size(); i++) {
            if (recommendMusics.get(i).isCheckedDelete) {
                musicIdList.add(recommendMusics.get(i).music_id);
            }
        }
        // Request body holds user_id from prefs, -1 when none is saved, and music_id_list; a
        // failed put is printed and the body is sent as it stands.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", (Integer) SharedPrefs.get(context, "userid", -1));
            jsonObject.put("music_id_list", musicIdList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BedApi.deleteFavoriteMusic(getActivity(), jsonObject.toJSONString());
    }
    /**
     * Cached result of the last updateDeleteButton scan; onDeleteClick returns early while it is
     * false.
     */
    public boolean hasCheckedDelete;
    /**
     * Scans for the first marked row and switches the delete button between the selected icon with
     * red text and the unselected icon with grey text.
     */
    private void updateDeleteButton() {
        hasCheckedDelete = false;
        for (int i = 0; i < recommendMusics.size(); i++) {
            if (recommendMusics.get(i).isCheckedDelete) {
                hasCheckedDelete = true;
                break;
            }
        }
        if (hasCheckedDelete) {
            Drawable drawable = getResources().getDrawable(R.mipmap.img_music_delete_selected);
            // setCompoundDrawables draws the drawable with whatever bounds it has, so bounds are
            // set to the drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            deleteText.setCompoundDrawables(null, drawable, null, null);
            deleteText.setTextColor(getResources().getColor(R.color.red_delete));
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.img_music_delete_unselected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            deleteText.setCompoundDrawables(null, drawable, null, null);
            deleteText.setTextColor(getResources().getColor(R.color.grey_82));
        }
    }
    // Posts event 280 with 1 when every item is marked for deletion, else 0
    private void resetState() {
        // An empty list posts nothing, so the last select-all state posted stays in place.
        if (recommendMusics.size() > 0) {
            boolean isAll = true;
            for (int i = 0; i < recommendMusics.size(); i++) {
                if (!recommendMusics.get(i).isCheckedDelete) {
                    isAll = false;
                    break;
                }
            }
            if (isAll) {
                AppUtils.postEventMessage(280, 1, "");
            } else {
                AppUtils.postEventMessage(280, 0, "");
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Marks the row whose music_id equals the player's song id, parsed as an int, and clears the
     * mark on all other rows.
     */
    private void highlightMusic(String songId){
        for (int i = 0; i < recommendMusics.size(); i++) {

            if (recommendMusics.get(i).music_id==Integer.parseInt(songId)){
                recommendMusics.get(i).isChecked = true;
                // The label resets to 00:00 with the track's full length, so after a pause it
                // reads zero until the next progress tick.
                adapter.setPlayingText( "00:00" + "/" + AppUtils.formatDuration(recommendMusics.get(i).duration * 1000));
            }else {
                recommendMusics.get(i).isChecked = false;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
