package com.melderel.zalteno_dongle.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.badge.SharedPrefs;
import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import com.melderel.zalteno_dongle.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BedServer;
import server.TestUser;

/**
 * The bed type page after binding (flag 0): the server's types are offered, the chosen one is set
 * on the bed and kept in the prefs, and the labelled button opens the naming page.
 */
@RunWith(RobolectricTestRunner.class)
public class BedTypeActivityTest {

    private static final String BED = "ZT0012345678AB";

    private BedServer server;
    private Context context;
    private JSONObject bound;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        // The bed just bound and selected, as the search page leaves it.
        bound = (JSONObject) TestUser.call(context, server, "device/bind", "{\"device_id\":\"" + BED + "\"}");
        SharedPrefs.put(context, "deviceid", BED);
        SharedPrefs.put(context, "select_flag", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BedTypeActivity open(int nowId) throws Exception {
        // The extras ActivityNavigator.openBedType hands over from the search page.
        Intent intent = new Intent(context, BedTypeActivity.class).putExtra("special", 1).putExtra("nowId", nowId)
                .putExtra("bed", bound.getJSONObject("bed_info").toString()).putExtra("flag", 0);
        return Robolectric.buildActivity(BedTypeActivity.class, intent).setup().get();
    }

    @Test
    public void chosenTypeIsSetOnTheBed() throws Exception {
        BedTypeActivity page = open(1);
        // The server's types, not the single built-in one.
        TestUser.await(() -> page.typePicker.getDisplayedValues() != null && page.typePicker.getDisplayedValues().length > 1);
        assertEquals("bed type 1", page.typePicker.getContentByCurrValue());

        tapBelowMiddle(page.typePicker);
        tapBelowMiddle(page.typePicker);
        assertEquals("bed type 3", page.typePicker.getContentByCurrValue());
        tapOnScreen(page, page.confirmButton);
        TestUser.await(() -> shadowOf(page).peekNextStartedActivity() != null);

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SetBedNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, SharedPrefs.get(context, "bedtypeid", -1));
        assertEquals("bed type 3", SharedPrefs.get(context, "bedtype", ""));
        JSONObject detail = (JSONObject) TestUser.call(context, server, "device/detail", "{\"device_id\":\"" + BED + "\"}");
        assertEquals(3, detail.getInt("bed_type_id"));
    }

    @Test
    public void nothingIsSentUntilATypeIsChosen() throws Exception {
        // The bed's current type is not among the offered ones, so nothing is preselected.
        BedTypeActivity page = open(99);
        TestUser.await(() -> page.typePicker.getDisplayedValues() != null);
        page.findViewById(R.id.tvDelete).performClick();
        assertEquals("请选择床型", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(-1, SharedPrefs.get(context, "bedtypeid", -1));
    }

    /** A finger's tap on the view's middle, as the window hands it on (the label sits in the button). */
    private static void tapOnScreen(BedTypeActivity page, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap on the lower third of the picker moves it one entry on. */
    private static void tapBelowMiddle(NumberPickerView picker) {
        float y = Math.max(picker.getHeight(), 3) - 0.5f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
