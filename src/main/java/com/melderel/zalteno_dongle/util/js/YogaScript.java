/*
 * Lets page JavaScript drive the VideoView2 given at construction. Each of the four
 * JavaScript-callable methods forwards to one listener call: three take no arguments, and
 * forwardDetail passes the yoga id as given.
 */
package com.melderel.zalteno_dongle.util.js;

import android.webkit.JavascriptInterface;

import app.zalteno.common.view.VideoView2;

public class YogaScript {
    public VideoView2 listener;

    public YogaScript(VideoView2 listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void flat() {
        listener.setFlat();
    }

    @JavascriptInterface
    public void forwardDetail(String yogaId) {
        listener.openDetail(yogaId);
    }

    @JavascriptInterface
    public void headHighestAndFootZero() {
        listener.setHeadHighestFootZero();
    }

    @JavascriptInterface
    public void zeroG() {
        listener.setZeroG();
    }
}
