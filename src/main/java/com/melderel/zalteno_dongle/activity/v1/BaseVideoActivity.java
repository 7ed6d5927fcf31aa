package com.melderel.zalteno_dongle.activity.v1;

import android.os.Bundle;

import com.melderel.zalteno_dongle.activity.BaseToSmallScreen;

import org.xutils.x;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Base for video pages: sets the layout from getLayoutId, binds annotated views, lets the page
 * set up its player in initViews, and pauses, resumes and releases that player with the page.
 */
public abstract class BaseVideoActivity<T extends VideoView> extends BaseToSmallScreen {

    public T videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        x.view().inject(this, getWindow().getDecorView());
        initViews();
    }

    public abstract int getLayoutId();

    /**
     * Subclasses assign videoView here; those that override it call super.
     */
    public void initViews() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        // A full-screen player leaves full screen first.
        if (videoView == null || !videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
