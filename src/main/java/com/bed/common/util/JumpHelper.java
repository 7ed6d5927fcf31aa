package com.bed.common.util;

import android.content.Context;

import com.melderel.zalteno_dongle.R;

import app.badge.AppUtils;
import app.badge.LogUtils;

/**
 * Opens a WeChat mini program page: value is the program's id, name its page path, type 0 the
 * release build. WeChat's SDK can't be had here, so the request is logged and the user is told.
 */
public class JumpHelper {

    public static void jump(Context context, String value, String name, int type) {
        LogUtils.logDebug("mini program " + value + " page " + name + " type " + type);
        AppUtils.showCenterToast(context, context.getString(R.string.wechat_not_available));
    }
}
