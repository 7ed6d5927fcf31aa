/*
 * Confirm handler for an update prompt: on Wi-Fi it shows the message and removes the stored
 * preference key at once. Otherwise it asks again with a no-Wi-Fi warning, where confirming does
 * the same two steps and cancelling does nothing.
 */
package com.melderel.zalteno_dongle.activity;

import app.badge.AppUtils;
import app.badge.DialogHelper;

import com.melderel.zalteno_dongle.R;

public class DownloadConfirmCallback implements DialogHelper.ConfirmListener {
    public final String message;
    public final String prefKey;
    public final MainActivityOld host;

    public DownloadConfirmCallback(MainActivityOld host, String message, String prefKey) {
        this.host = host;
        this.message = message;
        this.prefKey = prefKey;
    }

    @Override
    public void onConfirm() {
        if (AppUtils.isWifiConnected(host)) {
            host.showText(message);
            AppUtils.removePreference(host, prefKey);
        } else {
            // Both follow-up listeners read host, message and prefKey back through this object, so
            // those fields must stay set while the dialog is open.
            DialogHelper.showChoose(host, host.getResources().getString(R.string.download_no_wifi), "确定", "取消", new ContinueDownloadCallback(this), new CancelDownloadCallback(this));
        }
    }
}
