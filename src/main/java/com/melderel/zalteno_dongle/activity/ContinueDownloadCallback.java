/*
 * Confirm handler for the no-Wi-Fi warning: it repeats the owner's Wi-Fi path, showing the owner's
 * message on its host activity and removing the owner's preference key.
 */
package com.melderel.zalteno_dongle.activity;

import app.badge.AppUtils;
import app.badge.DialogHelper;

public class ContinueDownloadCallback implements DialogHelper.ConfirmListener {
    public final DownloadConfirmCallback owner;

    public ContinueDownloadCallback(DownloadConfirmCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        owner.host.showText(owner.message);
        AppUtils.removePreference(owner.host, owner.prefKey);
    }
}
