package com.melderel.zalteno_dongle.util.video;

import android.content.Context;

import xyz.doikki.videocontroller.StandardVideoController;

/**
 * The standard DKPlayer controller with a title: setTitle adds the default components (prepare,
 * complete, error, title, and the vod or live control bar) under the given title.
 */
public class CustomVideoController extends StandardVideoController {

    public CustomVideoController(Context context) {
        super(context);
    }

    public void setTitle(String title, boolean isLive) {
        addDefaultControlComponent(title, isLive);
    }
}
