/*
 * Confirm handler for the no-Wi-Fi prompt: going ahead anyway does what WifiCheckCallback does on
 * Wi-Fi, showing the stored url as a message and removing the preference under prefKey.
 */
package com.melderel.zalteno_dongle.activity;

import app.badge.AppUtils;
import app.badge.DialogHelper;

public class ConfirmCallback implements DialogHelper.ConfirmListener {

    public final WifiCheckCallback owner;


    public ConfirmCallback(WifiCheckCallback owner) {
        this.owner = owner;


    }

    @Override
    public void onConfirm() {
        owner.activity.showMessage(owner.message);
        AppUtils.removePreference(owner.activity, owner.prefKey);

    }
}
