/*
 * Cancel listener paired with WifiCheckCallback's no-Wi-Fi prompt; its onCancel takes no action.
 */
package com.melderel.zalteno_dongle.activity;

import app.badge.DialogHelper;

public class CancelCallback implements DialogHelper.CancelListener {

    public final WifiCheckCallback owner;


    public CancelCallback(WifiCheckCallback owner) {
        this.owner = owner;


    }

    @Override
    public void onCancel() {

    }
}
