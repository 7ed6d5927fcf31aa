/*
 * Plays one video from the "url" extra in a DKVideoPlayer VideoView under a standard controller,
 * with the "title" extra shown in the player's title bar. launch packs these extras, and initViews
 * reads them, builds the controller from its components, attaches it, sets the URL, registers
 * videoListener and starts playback. onButtonClick jumps the same player to fixed offsets, and the
 * toolbar arrow finishes the activity.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.badge.ActivityNavigator;
import app.zalteno.core.util.widget.ExtraControlView;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v1.BaseVideoActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;

import xyz.doikki.videoplayer.util.L;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.LiveControlView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videoplayer.player.VideoView;

@ContentView(R.layout.activity_yoga)
public class YogaActivity extends BaseVideoActivity<VideoView> {

    @ViewInject(R.id.toolbar)
    public Toolbar toolbar;
    /**
     * When the play state code equals 3 it logs the video's width and height, read from indexes 0
     * and 1 of getVideoSize; player-state changes are ignored.
     */
    public VideoView.OnStateChangeListener videoListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayStateChanged(int mode) {
            if (mode == 3) {
                int[] size = videoView.getVideoSize();
                L.d("视频宽：" + size[0]);
                L.d("视频高：" + size[1]);
            }

        }

        @Override
        public void onPlayerStateChanged(int mode) {

        }
    };
    public int positionIndex = 0;

    /**
     * The "url" and "title" keys here are the ones initViews reads back.
     */
    public static void launch(Context context, String url, String title, boolean isLive) {
        Intent intent = new Intent(context, YogaActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isLive", isLive);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Assigned here, before the listener or onButtonClick can touch it; both use this field.
        videoView = findViewById(R.id.player);
        Intent intent = getIntent();
        // Without an intent no controller is built and the player is never started.
        if (intent != null) {
            StandardVideoController controller = new StandardVideoController(this);
            //根据屏幕方向自动进入/退出全屏
            controller.setEnableOrientation(true);

            PrepareView prepareView = new PrepareView(this);//创建loading
            ImageView thumb = prepareView.findViewById(R.id.thumb);//获取预览图
            // Components are attached to the controller one by one, and the controller is later
            // handed to the VideoView as a whole.
            controller.addControlComponent(prepareView);
            controller.addControlComponent(new CompleteView(this));
            controller.addControlComponent(new ErrorView(this));

            TitleView titleView = new TitleView(this);

            controller.addControlComponent(titleView);
            controller.addControlComponent(new LiveControlView(this));
            controller.addControlComponent(new GestureView(this));

            controller.setCanChangePosition(false);
            titleView.setTitle(intent.getStringExtra("title"));
            controller.addControlComponent(new ExtraControlView());

            // The controller and URL are set before start so playback begins with them in place.
            videoView.setVideoController(controller);
            videoView.setUrl(getIntent().getStringExtra("url"));
            // The listener is registered just before start, so it is in place for the first state
            // changes.
            videoView.addOnStateChangeListener(videoListener);
            videoView.start();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_yoga;
    }


    /**
     * Each button seeks to a fixed offset in milliseconds, for example gesture_3 gives 90 * 1000 =
     * 90000 ms (90 s), up to 120000 ms for gesture_4. A paused player is restarted, and any other
     * id does nothing.
     */
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.gesture_1:
                // The null check skips the seek when initViews has not yet found the player.
                if (videoView != null) {
                    videoView.seekTo(30 * 1000);
                    if (!videoView.isPlaying()) {
                        videoView.start();
                    }
                }
                break;
            case R.id.gesture_2:
                if (videoView != null) {
                    videoView.seekTo(60 * 1000);
                    if (!videoView.isPlaying()) {
                        videoView.start();
                    }
                }
                break;
            case R.id.gesture_3:
                if (videoView != null) {
                    videoView.seekTo(90 * 1000);
                    if (!videoView.isPlaying()) {
                        videoView.start();
                    }
                }
                break;
            case R.id.gesture_4:
                if (videoView != null) {
                    videoView.seekTo(120 * 1000);
                    if (!videoView.isPlaying()) {
                        videoView.start();
                    }
                }
                break;
        }
    }

    /**
     * Unlike the WebView screen, the back arrow here finishes the activity at once, with no
     * history to walk.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.finishActivity(YogaActivity.this);
            }
        });
    }
}
