// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize): the share service is not rebuilt; every target counts as installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        Log.i(ShareAction.TAG, "isInstall " + platform);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(ShareAction.TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void release() {
        Log.i(ShareAction.TAG, "release");
    }
}
