/*
 * Shows a sleep-music screen with a white-noise page and a pure-music page, and prepares the
 * player with the user's last played list. On start it requests the current user's sleep settings
 * and creates a MusicListPresenter that uses this activity as its listener. A main-thread message
 * with code 287 reaches handleSplashTips, which caches the settings JSON, parses it into
 * sleepSetting and, while the player is idle, asks the presenter for recommendations or favourites
 * depending on the last played item's isFavorite flag. showResponse and showRecommend turn the
 * returned items into SongInfo lists; the one that matches that flag is loaded into StarrySky and
 * prepared at the last played song. Both callbacks read sleepSetting, and this class issues
 * presenter requests only after assigning it.
 */
package com.melderel.zalteno_dongle.activity.v3.music;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.bed.control.MusicListPresenter;
import app.badge.JsonUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.presenter.music.AlbumListListener;
import com.lzx.starrysky.StarrySky;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;
import com.lzx.starrysky.SongInfo;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v3.AbsoluteMusicFragment;
import com.melderel.zalteno_dongle.activity.fragment.v3.WhiteNoiseFragment;
import com.melderel.zalteno_dongle.activity.v1.BaseActivity;
import com.melderel.zalteno_dongle.model.AlbumBean;
import com.melderel.zalteno_dongle.model.MusicResponse;
import com.melderel.zalteno_dongle.model.RecommendMusic;
import com.melderel.zalteno_dongle.sql.entity.SleepSetting;
import com.melderel.zalteno_dongle.util.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_music)
@SuppressLint("NonConstantResourceId")
public class MusicActivity extends BaseActivity implements AlbumListListener {
    @ViewInject(R.id.tvTitle)
    public TextView titleText;

    @ViewInject(R.id.ivBack)
    public ImageView backIcon;

    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.tl_1)
    public SlidingTabLayout tabLayout;

    @ViewInject(R.id.vp_data_viewpager)
    public NoScrollViewPager viewPager;

    /**
     * Assigned only in handleSplashTips and null until a 287 message with count 0 arrives.
     */
    public SleepSetting sleepSetting;
    /**
     * Built with this activity as both context and AlbumListListener, so results of its requests
     * can come back through the show methods below.
     */
    public MusicListPresenter presenter;
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public final String[] titles = {"白噪音", "纯音乐"};
    /**
     * showResponse fills normalSongs and showRecommend fills favoriteSongs; each call appends, and
     * nothing in this class clears them.
     */
    public List<SongInfo> normalSongs = new ArrayList<>();
    public List<SongInfo> favoriteSongs = new ArrayList<>();

    @Override
    public void initView() {
        super.initView();

        // Requests the current user's sleep settings with argument 1; the presenter created next
        // is not used until handleSplashTips runs.
        SleepRequests.requestForCurrentUser(activity, 1);
        presenter = new MusicListPresenter(this, this);

        // Page 0 is white noise and page 1 an AbsoluteMusicFragment built with argument 0,
        // matching the two titles.
        fragments.add(new WhiteNoiseFragment());
        fragments.add(AbsoluteMusicFragment.newInstance(this, 0));
        viewPager.setAdapter(new MusicPagerAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(viewPager, titles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    @Override
    public void initLayout() {
        backIcon.setImageResource(R.mipmap.icon_heat_back);
        titleText.setText("助眠音乐");

        ImmersionBar.setStatusBarView(this, fakeStatusBar);
        // Dark status-bar text and a white navigation bar suit the light header of this screen.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder message) {
        try {
            if (message.getCode() == 287) {
                handleSplashTips(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAlbums(List<AlbumBean> albums) {

    }

    @Override
    public void showResponse(MusicResponse dates) {

        // Each recommendation item is copied field by field into a new SongInfo, with the numeric
        // music_id turned into a string id.
        for (int i = 0; i < dates.music_recommendation_list.size(); i++) {
            SongInfo songInfo = new SongInfo();
            songInfo.setDuration(dates.music_recommendation_list.get(i).duration);
            songInfo.setSongUrl(dates.music_recommendation_list.get(i).music_url);
            songInfo.setSongId(String.valueOf(dates.music_recommendation_list.get(i).music_id));
            songInfo.setSongName(dates.music_recommendation_list.get(i).music_name);
            songInfo.setSongCover(dates.music_recommendation_list.get(i).img_url);
            normalSongs.add(songInfo);
        }

        // The normal list becomes the player's playlist only when the last played music was not a
        // favourite. The player is then prepared at that id; for example, music_id 15 is looked up
        // as "15".
        if (sleepSetting.getLastPlayedMusic().getIsFavorite() == 0) {
            StarrySky.with().updatePlayList(normalSongs);
            StarrySky.with().prepareFromSongId(String.valueOf(sleepSetting.getLastPlayedMusic().getMusic_id()));
        }
    }

    @Override
    public void showRecommend(List<RecommendMusic> dates) {

        for (int i = 0; i < dates.size(); i++) {
            SongInfo songInfo = new SongInfo();
            songInfo.setDuration(dates.get(i).duration);
            songInfo.setSongUrl(dates.get(i).music_url);
            songInfo.setSongId(String.valueOf(dates.get(i).music_id));
            songInfo.setSongName(dates.get(i).music_name);
            songInfo.setSongCover(dates.get(i).img_url);
            favoriteSongs.add(songInfo);
        }

        // This mirrors showResponse: the favourites list is used only when the last played music
        // was flagged as a favourite (1).
        if (sleepSetting.getLastPlayedMusic().getIsFavorite() == 1) {
            StarrySky.with().updatePlayList(favoriteSongs);
            StarrySky.with().prepareFromSongId(String.valueOf(sleepSetting.getLastPlayedMusic().getMusic_id()));
        }
    }

    @Override
    public void next() {

    }

    @Override
    public void showTitle(String title) {

    }

    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        finish();
    }

    /*
      Caches the received sleep settings and, while playing, reloads the list of the last played music
     */
    private void handleSplashTips(ValueHolder response) {
        try {
            // Only count 0 is processed; other counts leave the cache and sleepSetting untouched.
            if (response.getCount() == 0) {
                // The message data must be a JSON object string; a cast or parse failure goes to
                // the catch below and skips everything after it.
                JSONObject jsonObject = new JSONObject((String) response.getData());
                // The JSON is written to preferences and read back before parsing, so sleepSetting
                // always comes from the cached string, which falls back to "{}" if the key is
                // missing.
                SharedPrefs.put(activity, "sleep_setting_mode_2", jsonObject.toString());
                String cacheData = (String) SharedPrefs.get(activity, "sleep_setting_mode_2", "{}");
                sleepSetting = JsonUtils.fromJson(cacheData, SleepSetting.class);
                // Lists are reloaded only while the player is idle and a last played music exists.
                if (StarrySky.with().isIdle() && sleepSetting.getLastPlayedMusic() != null) {
                    if (sleepSetting.getLastPlayedMusic().getIsFavorite() == 0) {
                        // music_type must be numeric. Below 200, its third character is saved as
                        // the music position; for example, "103" gives 103, so "3" is stored as 3.
                        // A type shorter than three characters makes substring throw, so the
                        // request below is skipped.
                        if (Integer.parseInt(sleepSetting.getLastPlayedMusic().getMusic_type()) < 200) {
                            SharedPrefs.put(this, "music_position", Integer.parseInt(sleepSetting.getLastPlayedMusic().getMusic_type().substring(2, 3)));
                        }
                        // The user id comes from preferences, defaulting to -1, and is sent with
                        // the music type of the last played item.
                        presenter.requestRecommendation((int) SharedPrefs.get(activity, "userid", -1),
                                sleepSetting.getLastPlayedMusic().getMusic_type());
                    } else {
                        // Favourites are requested for the user alone, with no music type.
                        presenter.requestFavoriteMusic((Integer) SharedPrefs.get(this, "userid", -1));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in this path is only printed, which leaves sleepSetting as it was before
            // the failing step.
            e.printStackTrace();
        }
    }

    /**
     * Serves fragments and titles by position, with the page count taken from the fragments list.
     */
    public class MusicPagerAdapter extends FragmentPagerAdapter {

        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
