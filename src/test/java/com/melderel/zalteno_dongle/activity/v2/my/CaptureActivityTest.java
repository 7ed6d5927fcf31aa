/*
 * Tests the QR scan page, reached from the My tab of MainActivity, against the local BedServer. A
 * scan is produced by encoding text into a QR bitmap and decoding it with the page as receiver, so
 * the page's own result handling runs. One test first has a scan that is no code refused and then
 * joins a shared bed with the owner's code; the other opens the typed-code page. setUp grants
 * camera and location permissions and enables GPS, so the pages are not stopped by those checks.
 */
package com.melderel.zalteno_dongle.activity.v2.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import app.badge.SharedPrefs;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.MainActivity;
import com.melderel.zalteno_dongle.activity.v2.SetBedNameActivity;
import com.mylhyl.zxing.scanner.decode.QRDecode;
import com.mylhyl.zxing.scanner.encode.QREncode;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.BedServer;
import server.TestUser;

/**
 * The scan page opened from the My tab: the owner's share QR joins the bed, which becomes the
 * selected bed before its naming page opens; a QR that is no share code is refused; the typed-code
 * page opens from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * The bed the owner binds and shares.
     */
    private static final String BED = "ZT0012345678AB";

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The scan page as the My tab's scan icon opens it. */
    private CaptureActivity openFromMyTab() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_person).performClick();
        // ll_person switches to the My tab, and the test waits for ivScan to appear before
        // clicking it.
        TestUser.await(() -> main.get().findViewById(R.id.ivScan) != null);
        main.get().findViewById(R.id.ivScan).performClick();
        Intent scan = started(main.get(), CaptureActivity.class);
        // MainActivity is paused and stopped before the scan page is built, as if the scan page
        // had come to the front.
        main.pause().stop();
        return Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
    }

    /** The next screen of that kind started (a user without a bed also gets the bed list). */
    private static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // await reruns the lambda until it is true, and each run takes one intent off the queue,
        // so starts of other screens are skipped until one names the wanted class; the one-slot
        // array lets the lambda hand back that intent, since a lambda cannot assign a local
        // variable.
        TestUser.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** The camera sees a QR image of the text: the scanner reports what it read to the page. */
    private static void scan(CaptureActivity page, String text) {
        // Encodes the text as a QR bitmap and decodes it with the page as the receiver of the
        // result.
        QRDecode.decodeQR(new QREncode.Builder(page).setContents(text).build().encodeAsBitmap(), page);
    }

    @Test
    public void scannedShareCodeJoinsTheBedAndOpensItsNamePage() throws Exception {
        String owner = TestUser.register(server, "13900139000");
        String api = "http://127.0.0.1:" + server.port() + "/api/v1/";
        TestUser.post(api + "device/bind", owner, "{\"device_id\":\"" + BED + "\"}");
        // The owner binds the bed and asks for a share code over HTTP; its number is the text the
        // scanner will read.
        String code = TestUser.post(api + "share/code", owner, "{\"device_id\":\"" + BED + "\"}").getJSONObject("data").getString("number");
        CaptureActivity page = openFromMyTab();

        // A URL is not a share code, so the page shows a toast and stays open.
        scan(page, "https://example.org/");
        assertEquals("请确认您的序列号", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        scan(page, code);
        Intent next = started(page, SetBedNameActivity.class);
        // On success the page finishes after starting the naming page with flag 0, and the prefs
        // and the server's list show the joined bed.
        assertTrue(page.isFinishing());
        assertEquals(0, next.getIntExtra("flag", -1));
        assertEquals(BED, SharedPrefs.get(context, "deviceid", ""));
        assertTrue((Boolean) SharedPrefs.get(context, "select_flag", false));
        JSONArray mine = (JSONArray) TestUser.call(context, server, "device/list", "{}");
        assertEquals(BED, mine.getJSONObject(0).getString("device_id"));
        assertFalse(mine.getJSONObject(0).getBoolean("is_owner"));
    }

    @Test
    public void codePageOpensFromTheScanPage() throws Exception {
        CaptureActivity page = openFromMyTab();
        // tv_input_code starts the typed-code page, and the scan page finishes.
        page.findViewById(R.id.tv_input_code).performClick();
        started(page, AuthorizationInputActivity.class);
        assertTrue(page.isFinishing());
    }
}
