/*
 * Launches YogaActivity through its launch helper from a plain activity, with Robolectric's
 * ShadowMediaPlayer in place of a real stream. It then checks that the video plays and that a pose
 * button seeks within it.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melderel.zalteno_dongle.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The yoga video: plays the given video, and each pose button jumps to its place. */
@RunWith(RobolectricTestRunner.class)
public class YogaActivityTest {

    @Test
    public void poseButtonsJumpInTheVideo() throws Exception {
        String url = "http://127.0.0.1:1/yoga.mp4";
        // Registers a video of 300,000 ms (five minutes) for this URL with no preparation delay,
        // so the player prepares at once without fetching anything.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(300000, 0));
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        YogaActivity.launch(opener, url, "Yoga", false);

        ActivityController<YogaActivity> controller =
                Robolectric.buildActivity(YogaActivity.class, shadowOf(opener).getNextStartedActivity()).setup();
        YogaActivity page = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, page.videoView.isPlaying());

        page.findViewById(R.id.gesture_3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The position is cut to whole seconds, so that, for example, 90,040 ms becomes 90,000;
        // pose button 3 is expected to jump to 90 s.
        assertEquals(90000, page.videoView.getCurrentPosition() / 1000 * 1000);
        controller.pause().stop().destroy();
    }
}
