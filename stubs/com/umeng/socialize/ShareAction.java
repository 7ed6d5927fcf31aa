// Stand-in for Umeng share's ShareAction (com.umeng.socialize): the share service is not rebuilt; a share is logged and reported as done.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    static final String TAG = "UMShare";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMShareListener callback;
    private String text;
    private Object media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withMedia(UMusic music) {
        this.media = music;
        return this;
    }

    /** Reports the share to the callback as started and done. */
    public void share() {
        // Nothing is sent to any platform, and onError and onCancel are never called here; Umeng's
        // share hands the content to the target app and reports that share's outcome.
        Log.i(TAG, "share to " + platform + " text=" + text + " media=" + media);
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }

    /** The board's first target counts as picked; then the board closes. */
    public void open(ShareBoardConfig config) {
        Log.i(TAG, "share board " + java.util.Arrays.toString(displayList));
        // No board is shown here; Umeng's open shows the board and waits for the user to pick a
        // target.
        if (boardListener != null && displayList.length > 0) {
            boardListener.onclick(new SnsPlatform(displayList[0]), displayList[0]);
        }
        if (config != null && config.getOnDismissListener() != null) {
            config.getOnDismissListener().onDismiss();
        }
    }

    public void open() {
        open(null);
    }
}
