/*
 * Displays white-noise tracks in five categories, one per tab, each as a three-column grid in a
 * ViewPager, and controls their playback through StarrySky. resetState sends five recommendation
 * requests, and each showResponse reply fills one category slot with two lists built from the same
 * data: RecommendMusic rows for the grid and SongInfo entries for the player. Tapping a grid item
 * or the play button starts that category's SongInfo list and saves the category under
 * "music_position". A playback-state observer then marks the matching row as checked across every
 * page adapter. A sleep timer, set through a popup and stored in SharedPrefs, stops playback when
 * it finishes.
 */
package com.melderel.zalteno_dongle.activity.fragment.v3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bed.control.MusicPresenter;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.badge.SleepTimerManager;
import app.api.SleepRequests;
import app.presenter.music.MusicResponseListener;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lxj.xpopup.XPopup;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.control.RepeatMode;
import com.lzx.starrysky.manager.PlaybackStage;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v3.WhiteNoiseAdapter;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;
import com.melderel.zalteno_dongle.model.MusicResponse;
import com.melderel.zalteno_dongle.model.RecommendMusic;
import com.melderel.zalteno_dongle.util.xpopup.TimedShutdownPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_white_noise)
public class WhiteNoiseFragment extends Base3Fragment implements MusicResponseListener {

    /**
     * Set by newInstance, or filled from getContext in onCreate when the no-argument constructor
     * was used; used for prefs, toasts and the loading HUD.
     */
    public Context context;

    @ViewInject(R.id.vp_data_viewpager)
    public ViewPager viewPager;

    @ViewInject(R.id.tl_1)
    public SegmentTabLayout tabLayout;

    public NoisePagerAdapter pagerAdapter;

    /**
     * Outer index is the category (0 to 4, matching titles); each inner list is the same object
     * the page adapter for that category displays, and its isChecked flags drive the on/off state
     * of the rows.
     */
    public List<List<RecommendMusic>> listNoise = new ArrayList<>();
    public List<RecommendMusic> lists0 = new ArrayList<>();
    public List<RecommendMusic> lists1 = new ArrayList<>();
    public List<RecommendMusic> lists2 = new ArrayList<>();
    public List<RecommendMusic> lists3 = new ArrayList<>();
    public List<RecommendMusic> lists4 = new ArrayList<>();

    /**
     * SongInfo lists handed to StarrySky, parallel to listNoise: both are built from one response
     * in the same order, so row i of a grid is track i of the play list.
     */
    public List<List<SongInfo>> lists = new ArrayList<>();
    public List<SongInfo> songInfos0 = new ArrayList<>();
    public List<SongInfo> songInfos1 = new ArrayList<>();
    public List<SongInfo> songInfos2 = new ArrayList<>();
    public List<SongInfo> songInfos3 = new ArrayList<>();
    public List<SongInfo> songInfos4 = new ArrayList<>();

    /**
     * The pager's page count comes from this array's length, so its five entries must stay in step
     * with the five request slots in resetState and showResponse.
     */
    public final String[] titles = {"全部", "雨声", "自然", "生活", "动物"};
    // category index read back from "music_position"
    public int position = 0;

    // currently selected category page
    public int page = 0;
    /**
     * Recreated on every resetState call, including each retry from the unconnected text.
     */
    public MusicPresenter recommendRequest;


    public KProgressHUD hud;

    /**
     * Fires one request per category, with the "where" argument choosing the slot showResponse
     * fills; slot 0 asks for all four category codes at once, so the first tab shows every
     * category together. The user id defaults to -1 when none is stored.
     */
    public void resetState() {

        int uid = (int) SharedPrefs.get(context, "userid", -1);
        recommendRequest = new MusicPresenter(WhiteNoiseFragment.this, getActivity());

        recommendRequest.requestRecommendationDetail(uid, "101,102,103,104", 0);
        recommendRequest.requestRecommendationDetail(uid, "101", 1);
        recommendRequest.requestRecommendationDetail(uid, "102", 2);
        recommendRequest.requestRecommendationDetail(uid, "103", 3);
        recommendRequest.requestRecommendationDetail(uid, "104", 4);


        // Only the slot-0 reply or next() dismisses this HUD; replies for slots 1 to 4 leave it
        // showing.
        showLoading();
    }

    @ViewInject(R.id.tv_unconnect)
    public TextView tv_unconnect;

    @ViewInject(R.id.btnPlayState)
    public ImageView iv_play_state;  //播放暂停

    @ViewInject(R.id.btnPlayMode)
    public ImageView iv_play_mode;  //播放顺序

    @ViewInject(R.id.tv_time)
    public TextView tv_time;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; context is then
     * null until onCreate fills it.
     */
    public WhiteNoiseFragment() {
    }

    public static WhiteNoiseFragment newInstance(Context mContext) {
        WhiteNoiseFragment fragment = new WhiteNoiseFragment();
        fragment.context = mContext;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Covers the framework-recreated case, where newInstance never ran.
            if (context == null) {
                context = getContext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Playback may have changed while the fragment was hidden, so both icons are re-read from
        // the player before live updates resume.
        super.onResume();
        //刷新图标显示，同时展示是否播放
        refreshPlayIcons();
        observePlaybackState();
    }

    /**
     * Page index to its grid adapter, filled in instantiateItem; every checked-state change
     * notifies all entries so each visible page redraws.
     */
    public Map<Integer, WhiteNoiseAdapter> adapterMaps = new HashMap<>();

    private void observePlaybackState() {
        // Dropping earlier observers first keeps repeated onResume calls from stacking duplicate
        // handlers on the same LiveData.
        StarrySky.with().playbackState().removeObservers(this);
        StarrySky.with().playbackState().observe(this, new Observer<PlaybackStage>() {
            @Override
            public void onChanged(PlaybackStage playState) {
                String status = playState.getStage();
                // PLAYING and SWITCH both re-mark the current track in the grid, but only PLAYING
                // changes the button icon. IDLE resets the icon only after the user switched a
                // track off from the grid.
                switch (status) {
                    case "PLAYING":
                        iv_play_state.setImageResource(R.mipmap.img_music_suspend);
                        markCheckedMusic(StarrySky.with().getNowPlayingSongId());
                        break;
                    case "PAUSE":
                        iv_play_state.setImageResource(R.mipmap.img_music_play);
                        break;
                    case "SWITCH":
                        markCheckedMusic(StarrySky.with().getNowPlayingSongId());
                        break;
                    case "ERROR":
                        iv_play_state.setImageResource(R.mipmap.img_music_play);
                        showTitle("播放失败：" + playState.getErrorMessage());
                        break;
                    case "IDLE":
                        if (flag_playback_stopped)
                            iv_play_state.setImageResource(R.mipmap.img_music_play);
                        break;
                }
            }
        });
        // The listener is replaced on each resume, so ticks always update this fragment's tv_time.
        SleepTimerManager.setListener(new SleepTimerManager.SleepTimerListener() {
            @Override
            public void onTick(long secondsUntilFinished) {
                // Seconds are converted to milliseconds for formatDuration; for example, 90
                // seconds left becomes formatDuration(90000).
                tv_time.setText(AppUtils.formatDuration(secondsUntilFinished * 1000) + "后停止播放");
            }

            @Override
            public void onFinish() {
                tv_time.setText("");
                // 停止音频播放
                StarrySky.with().stopMusic();
                // Resetting both keys makes the next timer popup open with the timer off.
                SharedPrefs.put(context, "musicplaytimesleep", 0);
                SharedPrefs.put(context, "musicplaytimestatus", 0);
            }
        });
    }

    /**
     * Mode codes are 100 list loop, 200 single repeat and 300 random; the 100 case shows the loop
     * icon whether or not isLoop is set, and any other code leaves the mode icon unchanged.
     */
    private void refreshPlayIcons() {
        RepeatMode currentMode = StarrySky.with().getRepeatMode();
        switch (currentMode.getRepeatMode()) {
            case 100:
                if (currentMode.isLoop()) {
                    iv_play_mode.setImageResource(R.mipmap.img_music_loop);
                } else {
                    iv_play_mode.setImageResource(R.mipmap.img_music_loop);
                }
                break;
            case 200:
                iv_play_mode.setImageResource(R.mipmap.img_music_single);
                break;
            case 300:
                iv_play_mode.setImageResource(R.mipmap.img_music_random);
                break;
        }

        if (StarrySky.with().isPlaying()) {
            iv_play_state.setImageResource(R.mipmap.img_music_suspend);
        } else {
            iv_play_state.setImageResource(R.mipmap.img_music_play);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only once the view exists, because updateLayout touches the injected tab layout and
        // pager.
        updateLayout();
    }

    /**
     * Sends the requests first, then fills the outer lists with the five per-category inner lists.
     * showResponse replaces entries by index with set, which needs those five entries present. The
     * tab layout and pager are linked both ways, and page tracks the visible category.
     */
    public void updateLayout() {
        resetState();
        listNoise.add(lists0);
        listNoise.add(lists1);
        listNoise.add(lists2);
        listNoise.add(lists3);
        listNoise.add(lists4);

        lists.add(songInfos0);
        lists.add(songInfos1);
        lists.add(songInfos2);
        lists.add(songInfos3);
        lists.add(songInfos4);

        tabLayout.setTabData(titles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                // page decides which category the play button starts and which page the pager
                // returns to after it is rebuilt.
                page = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Row index of the now-playing track within the saved category, kept by markCheckedMusic and
     * used as the start index by the play button.
     */
    public int posi = 0;

    @Override
    public void next() {
        tv_unconnect.setVisibility(View.VISIBLE);
        hideLoading();
    }

    /**
     * Set when the user switches a track off from the grid, so the IDLE stage that follows resets
     * the play icon; cleared when a track is switched on.
     */
    public boolean flag_playback_stopped = false;

    @Override
    public void showResponse(MusicResponse response, int where) {
        tv_unconnect.setVisibility(View.GONE);
        if (response == null) {
            return;
        }
        // Each slot clears and refills its own pair of lists. A null music_recommendation_list
        // leaves both empty, so the play button skips that category. The set calls store the same
        // objects that were already at that index.
        switch (where) {
            case 0:
                lists0.clear();
                if (response.music_recommendation_list != null) {
                    lists0.addAll(response.music_recommendation_list);
                }
                songInfos0.clear();
                // The music id is stored as a string because SongInfo ids are strings;
                // markCheckedMusic parses it back to compare with music_id.
                for (int i = 0; response.music_recommendation_list != null && i < response.music_recommendation_list.size(); i++) {
                    SongInfo songInfo = new SongInfo();
                    songInfo.setSongId(String.valueOf(response.music_recommendation_list.get(i).music_id));
                    songInfo.setSongName(response.music_recommendation_list.get(i).music_name);
                    songInfo.setDuration(response.music_recommendation_list.get(i).duration);
                    songInfo.setSongUrl(response.music_recommendation_list.get(i).music_url);
                    songInfo.setSongCover(response.music_recommendation_list.get(i).img_url);
                    songInfos0.add(songInfo);
                }
                lists.set(0, songInfos0);
                listNoise.set(0, lists0);
                // Only the combined slot-0 reply hides the HUD here.
                hideLoading();
                break;
            case 1:
                lists1.clear();
                if (response.music_recommendation_list != null) {
                    lists1.addAll(response.music_recommendation_list);
                }
                songInfos1.clear();
                for (int i = 0; response.music_recommendation_list != null && i < response.music_recommendation_list.size(); i++) {
                    SongInfo songInfo = new SongInfo();
                    songInfo.setSongId(String.valueOf(response.music_recommendation_list.get(i).music_id));
                    songInfo.setSongName(response.music_recommendation_list.get(i).music_name);
                    songInfo.setDuration(response.music_recommendation_list.get(i).duration);
                    songInfo.setSongUrl(response.music_recommendation_list.get(i).music_url);
                    songInfo.setSongCover(response.music_recommendation_list.get(i).img_url);
                    songInfos1.add(songInfo);
                }
                lists.set(1, songInfos1);
                listNoise.set(1, lists1);
                break;
            case 2:
                lists2.clear();
                if (response.music_recommendation_list != null) {
                    lists2.addAll(response.music_recommendation_list);
                }
                songInfos2.clear();
                for (int i = 0; response.music_recommendation_list != null && i < response.music_recommendation_list.size(); i++) {
                    SongInfo songInfo = new SongInfo();
                    songInfo.setSongId(String.valueOf(response.music_recommendation_list.get(i).music_id));
                    songInfo.setSongName(response.music_recommendation_list.get(i).music_name);
                    songInfo.setDuration(response.music_recommendation_list.get(i).duration);
                    songInfo.setSongUrl(response.music_recommendation_list.get(i).music_url);
                    songInfo.setSongCover(response.music_recommendation_list.get(i).img_url);
                    songInfos2.add(songInfo);
                }
                lists.set(2, songInfos2);
                listNoise.set(2, lists2);
                break;
            case 3:
                lists3.clear();
                if (response.music_recommendation_list != null) {
                    lists3.addAll(response.music_recommendation_list);
                }
                songInfos3.clear();
                for (int i = 0; response.music_recommendation_list != null && i < response.music_recommendation_list.size(); i++) {
                    SongInfo songInfo = new SongInfo();
                    songInfo.setSongId(String.valueOf(response.music_recommendation_list.get(i).music_id));
                    songInfo.setSongName(response.music_recommendation_list.get(i).music_name);
                    songInfo.setDuration(response.music_recommendation_list.get(i).duration);
                    songInfo.setSongUrl(response.music_recommendation_list.get(i).music_url);
                    songInfo.setSongCover(response.music_recommendation_list.get(i).img_url);
                    songInfos3.add(songInfo);
                }
                lists.set(3, songInfos3);
                listNoise.set(3, lists3);
                break;
            case 4:
                lists4.clear();
                if (response.music_recommendation_list != null) {
                    lists4.addAll(response.music_recommendation_list);
                }
                songInfos4.clear();
                for (int i = 0; response.music_recommendation_list != null && i < response.music_recommendation_list.size(); i++) {
                    SongInfo songInfo = new SongInfo();
                    songInfo.setSongId(String.valueOf(response.music_recommendation_list.get(i).music_id));
                    songInfo.setSongName(response.music_recommendation_list.get(i).music_name);
                    songInfo.setDuration(response.music_recommendation_list.get(i).duration);
                    songInfo.setSongUrl(response.music_recommendation_list.get(i).music_url);
                    songInfo.setSongCover(response.music_recommendation_list.get(i).img_url);
                    songInfos4.add(songInfo);
                }
                lists.set(4, songInfos4);
                listNoise.set(4, lists4);
                break;
            default:
                break;
        }

        // Replacing the adapter makes every page rebuild from the refilled lists; instantiateItem
        // then overwrites the adapterMaps entries with the new grid adapters.
        pagerAdapter = new NoisePagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        // A new adapter puts the pager back on page 0, so it returns to the tab in view.
        viewPager.setCurrentItem(page, false);

        // When something is already queued, the new rows are marked again, so the playing track
        // stays checked after a reload.
        if (StarrySky.with().getPlayList().size() > 0) {
            markCheckedMusic(StarrySky.with().getNowPlayingSongId());
        }
    }

    /**
     * This listener overload and setIndex below are not used by this screen.
     */
    @Override
    public void showResponse(MusicResponse response) {

    }

    @Override
    public void setIndex(int index, boolean play) {

    }

    @Override
    public void showTitle(String title) {

        // Errors from the playback observer reach the user as a bottom toast.
        AppUtils.showBottomToast(context, title);
    }

    @Event({R.id.tv_unconnect})
    private void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.tv_unconnect:
                resetState();
                break;
        }
    }

    @Event({R.id.btnPlayState, R.id.iv_time, R.id.iv_last, R.id.iv_next, R.id.btnPlayMode})
    private void otherControlClick(View view) {
        switch (view.getId()) {
            case R.id.btnPlayMode: {
                // 100 列表循环 -> 200 单曲循环 -> 300 随机 -> 100
                int playMode = StarrySky.with().getRepeatMode().getRepeatMode();
                if (playMode == 100) {
                    StarrySky.with().setRepeatMode(200, true);
                    iv_play_mode.setImageResource(R.mipmap.img_music_single);
                } else if (playMode == 200) {
                    StarrySky.with().setRepeatMode(300, false);
                    iv_play_mode.setImageResource(R.mipmap.img_music_random);
                } else if (playMode == 300) {
                    StarrySky.with().setRepeatMode(100, true);
                    iv_play_mode.setImageResource(R.mipmap.img_music_loop);
                }
                break;
            }
            case R.id.btnPlayState:
                // Three cases: a paused track resumes; nothing playing starts the visible
                // category; a playing track is paused.
                if (StarrySky.with().isPaused()) {
                    StarrySky.with().restoreMusic();
                } else if (!StarrySky.with().isPlaying()) {
                    // A category that has not loaded (or failed to) has nothing to play.
                    if (lists.get(page).isEmpty()) {
                        break;
                    }
                    //播放列表
                    // The marked row belongs to the saved category; another one starts at its top.
                    StarrySky.with().playMusic(lists.get(page), page == position ? posi : 0);

                    //统计时上报当前列表的第一首歌曲
                    SleepRequests.submitClassification(getActivity(), "操作使用", "助眠音乐", lists.get(page).get(0).getSongName(), lists.get(page).get(0).getSongId());

                    // Saving the category makes markCheckedMusic search this page's rows when the
                    // PLAYING stage arrives; the play location is reset to 0.
                    SharedPrefs.put(getActivity(), "music_position", page);
                    SharedPrefs.put(getActivity(), "musicplaylocation", 0);
                } else {
                    StarrySky.with().pauseMusic();
                }
                break;
            case R.id.iv_last:
                StarrySky.with().skipToPrevious();
                break;
            case R.id.iv_next:
                StarrySky.with().skipToNext();
                break;
            case R.id.iv_time:
                // The popup opens with the stored status (default 0, off) and minutes (default
                // 10). A choice is saved and either starts the timer, for example 30 minutes as
                // 1,800,000 ms, or cancels it and clears the countdown text.
                XPopup.Builder builder = new XPopup.Builder(getActivity());
                builder.asCustom(new TimedShutdownPopup(getActivity(),
                        (int) SharedPrefs.get(getActivity(), "musicplaytimestatus", 0), (int) SharedPrefs.get(getActivity(), "musicplaytimesleep", 10), new TimedShutdownPopup.TimerSelectListener() {
                    @Override
                    public void onTimeSelected(int status, int min) {
                        SharedPrefs.put(getActivity(), "musicplaytimesleep", min);
                        SharedPrefs.put(getActivity(), "musicplaytimestatus", status);

                        if (status != 0) {
                            SleepTimerManager.start(min * 60 * 1000L);
                        } else {
                            //停止倒计时
                            SleepTimerManager.cancel();
                            tv_time.setText("");
                        }
                    }
                })).show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds each page on demand from the fragment's lists, so page content depends on listNoise
     * being filled before the adapter is set.
     */
    public class NoisePagerAdapter extends PagerAdapter {

        public Context context;

        public NoisePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view; the adapterMaps entry for the page stays until the page is
            // built again.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Three columns per row, scrolling vertically.
            LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView recyclerView = new RecyclerView(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // The adapter receives the category's list object itself, so refilling or re-flagging
            // listNoise shows up here after notifyDataSetChanged.
            WhiteNoiseAdapter adapter = new WhiteNoiseAdapter(getActivity(), R.layout.item_white_noise, listNoise.get(position));
            // The category tells the adapter which page it belongs to.
            adapter.setCategory(position);
            adapter.addFooterView(getLayoutInflater().inflate(R.layout.view_foot, recyclerView, false));
            recyclerView.setAdapter(adapter);
            adapterMaps.put(position, adapter);
            adapter.setListener(new WhiteNoiseAdapter.OnNoiseItemClickListener() {


                @Override
                public void onItemIdClick(long id, int positon) {
                }


                @Override
                public void onItemCheckChanged(int position, boolean checked) {
                }

                // position is the page (category) captured from instantiateItem, and positon is
                // the tapped row. Tapping the checked row stops playback and empties the queue.
                // Tapping any other row clears every flag in all categories, checks this one and
                // plays this category from that row.
                @Override
                public void onItemClick(int positon) {
                    if (listNoise.get(position).get(positon).isChecked) {
                        //关了
                        listNoise.get(position).get(positon).isChecked = false;
                        // Set before stopping so the IDLE stage that stopMusic triggers can reset
                        // the play icon.
                        flag_playback_stopped = true;
                        StarrySky.with().stopMusic();
                        StarrySky.with().clearPlayList();
                        for (Map.Entry<Integer, WhiteNoiseAdapter> entry : adapterMaps.entrySet()) {
                            entry.getValue().notifyDataSetChanged();
                        }
                    } else {
                        //处理开关按钮
                        for (int i = 0; i < listNoise.size(); i++) {
                            for (int j = 0; j < listNoise.get(i).size(); j++) {
                                listNoise.get(i).get(j).isChecked = false;
                            }
                        }
                        listNoise.get(position).get(positon).isChecked = true;
                        // Stored so later PLAYING or SWITCH stages mark rows in this category.
                        SharedPrefs.put(getActivity(), "music_position", position);


                        // Works because SongInfo track positon is the same item as the tapped row,
                        // both lists coming from one response.
                        StarrySky.with().playMusic(lists.get(position), positon);

                        SleepRequests.submitClassification(getActivity(), "操作使用", "助眠音乐", lists.get(position).get(positon).getSongName(), lists.get(position).get(positon).getSongId());
                        SharedPrefs.put(getActivity(), "musicplaylocation", 0);
                        AppUtils.reportClickEventWithTitle(context, AppUtils.getCurrentTime(), "SleepMusic_OpenButton_Click");
                        for (Map.Entry<Integer, WhiteNoiseAdapter> entry : adapterMaps.entrySet()) {
                            entry.getValue().notifyDataSetChanged();
                        }
                        flag_playback_stopped = false;
                    }
                }
            });
            container.addView(recyclerView);
            return recyclerView;
        }
    }

    /**
     * Looks only at the saved category: every row there is set checked or unchecked by comparing
     * music_id with the parsed id, and posi keeps the matching index (unchanged if none matches).
     * Rows in other categories keep their flags. Integer.parseInt throws NumberFormatException on
     * a null or non-numeric id.
     */
    private void markCheckedMusic(String id) {

        position = (int) SharedPrefs.get(context, "music_position", 0);

        for (int i = 0; i < listNoise.get(position).size(); i++) {
            if (listNoise.get(position).get(i).music_id == Integer.parseInt(id)) {
                listNoise.get(position).get(i).isChecked = true; // 标记匹配的音乐为checked状态
                // Remembered so the play button, when nothing is loaded, restarts this category's
                // list at this track instead of at the top.
                posi = i;

            } else {
                listNoise.get(position).get(i).isChecked = false; // 取消其他音乐的checked状态

            }
        }
        // Every cached page is notified, not just the saved category, so all visible grids redraw.
        for (Map.Entry<Integer, WhiteNoiseAdapter> entry : adapterMaps.entrySet()) {
            entry.getValue().notifyDataSetChanged();
        }
    }


    /**
     * Any exception while creating or showing the HUD is printed instead of thrown, so the
     * requests already sent carry on without it.
     */
    public void showLoading() {
        try {
            hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("等待..");
            hud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if no HUD was created or it is already closed, so each reply can call this
     * without checking first.
     */
    public void hideLoading() {
        try {
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
