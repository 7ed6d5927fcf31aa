/*
 * Takes a song and a bundle from the broadcast intent and requires that the bundle holds a
 * "targetClass" entry, so the receiver throws if that entry or the bundle itself is absent.
 */
package com.melderel.zalteno_dongle.activity.v3.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lzx.starrysky.SongInfo;

import java.util.Objects;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SongInfo songInfo = intent.getParcelableExtra("songInfo");
        Bundle bundle = intent.getBundleExtra("bundleInfo");
        Objects.requireNonNull(bundle.get("targetClass"));
    }
}
