/*
 * Confirm handler for the update dialog that checks Wi-Fi before going on. With Wi-Fi, it shows
 * the url as a message and removes the preference under prefKey. Without Wi-Fi, it asks again
 * through a choose dialog whose ConfirmCallback does the same and whose CancelCallback does
 * nothing.
 */
package com.melderel.zalteno_dongle.activity;

import app.badge.AppUtils;
import app.badge.DialogHelper;

import com.melderel.zalteno_dongle.R;

public class WifiCheckCallback implements DialogHelper.ConfirmListener {

    public final MainActivity activity;
    public final String message;
    public final String prefKey;

    public WifiCheckCallback(MainActivity activity, String url, String prefKey) {
        this.activity = activity;
        // The url is kept in the message field, which ConfirmCallback reads through owner.message.
        message = url;
        this.prefKey = prefKey;
    }

    @Override
    public void onConfirm() {

        if (!AppUtils.isWifiConnected(this.activity)) {
            DialogHelper.showChoose(activity,
                    activity.getResources().getString(R.string.download_no_wifi), "确定", "取消",
                    new ConfirmCallback(this), new CancelCallback(this));
        } else {
            activity.showMessage(message);

            AppUtils.removePreference(activity, prefKey);
        }
    }
}
