/*
 * Cancel handler for the no-Wi-Fi warning; it keeps a reference to its owning confirm handler and
 * does nothing when cancelled.
 */
package com.melderel.zalteno_dongle.activity;

import app.badge.DialogHelper;

public class CancelDownloadCallback implements DialogHelper.CancelListener {
    public final DownloadConfirmCallback owner;

    public CancelDownloadCallback(DownloadConfirmCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {

    }
}
