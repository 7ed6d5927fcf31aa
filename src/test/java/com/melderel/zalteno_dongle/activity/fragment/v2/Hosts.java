/*
 * Keeps every bare FragmentActivity host a test opens, each already set up, so one close() call
 * tears them all down.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The plain host screens a test shows fragments in, closed after it. */
public class Hosts extends ArrayList<ActivityController<FragmentActivity>> {

    public FragmentActivity open() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        add(host);
        return host.get();
    }

    public void close() {
        // Pauses, stops and destroys each host in opening order; entries stay in the list.
        forEach(c -> c.pause().stop().destroy());
    }
}
