/*
 * Covers adding a bed: the Wi-Fi steps that carry the typed password into the search screen, and
 * the search screen that lists a bed reported over mDNS and binds it through the local BedServer.
 * setUp signs in a user and gives the shadow Wi-Fi manager a connection whose SSID is wrapped in
 * quotes, the way Android reports it. The first test moves from ConnectOneActivity to
 * SelectWiFiActivity to SearchActivity by building each activity from the intent the previous one
 * started. The second feeds a found device straight to the searcher's callback, then checks the
 * intent, the prefs and the server's device list after binding.
 */
package com.melderel.zalteno_dongle.activity.v2.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.badge.SharedPrefs;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.BedTypeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import server.BedServer;
import server.TestUser;

/**
 * Adding a bed: the search lists the beds that mDNS found, binding one goes through the server,
 * the bed becomes the selected one and its bed type page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * The device id is used both in the mDNS record and in the server-side checks; its last eight
     * characters are what the row must show.
     */
    private static final String BED = "ZT0012345678AB";

    private BedServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BedServer.start(0);
        context = RuntimeEnvironment.getApplication();
        TestUser.signIn(context, server);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Android returns SSIDs wrapped in double quotes, and the select page must show the name
        // without them, as HomeNet.
        shadowOf(wifi).setSSID("\"HomeNet\"");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wifiStepsLeadToTheSearchWithThePassword() throws Exception {
        // The connect steps get every permission, the location provider and the network state they
        // might check, so none of those checks blocks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The instruction video: the player gets a playable source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        ConnectOneActivity connect = Robolectric.buildActivity(ConnectOneActivity.class).setup().get();
        // The click only records the started intent; the test then builds the next activity from
        // that intent itself.
        connect.findViewById(R.id.tvNext).performClick();
        Intent next = shadowOf(connect).getNextStartedActivity();
        assertEquals(SelectWiFiActivity.class.getName(), next.getComponent().getClassName());

        SelectWiFiActivity select = Robolectric.buildActivity(SelectWiFiActivity.class, next).setup().get();
        // Runs the tasks posted to the main looper before the network name is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HomeNet", select.tvName.getText().toString());
        select.etPassword.setText("wifi-pass");
        select.findViewById(R.id.civSure).performClick();
        next = shadowOf(select).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // The password travels as the "password" extra, which the second test supplies directly.
        assertEquals("wifi-pass", next.getStringExtra("password"));
    }

    @Test
    public void foundBedIsListedBoundAndSelected() throws Exception {
        // The page is built with the password extra the Wi-Fi steps would pass; the controller is
        // kept so the activity can be taken down at the end.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(context, SearchActivity.class).putExtra("password", "wifi-pass")).setup();
        SearchActivity search = controller.get();

        // What the dongle announces over mDNS once it has joined the Wi-Fi network.
        JSONObject found = new JSONObject().put("Name", "EMW3080#" + BED).put("Port", 8000)
                .put("Devicename", BED).put("Productkey", "YOUR_PRODUCT_KEY");
        // Hands the searcher's callback one found device directly, in place of real mDNS
        // discovery.
        search.presenter.deviceSearcher.callback.onDevicesFind(1, new JSONArray().put(found));
        TestUser.await(() -> search.searchAdapter.getItemCount() == 1);
        // Measuring with 0 specs (UNSPECIFIED) and then laying out gives the RecyclerView child
        // rows to query.
        search.rvBeds.measure(0, 0);
        search.rvBeds.layout(0, 0, 1080, 1920);
        assertTrue(((android.widget.TextView) search.rvBeds.getChildAt(0).findViewById(R.id.tv_bed_id)).getText().toString().contains("345678AB"));

        search.rvBeds.getChildAt(0).findViewById(R.id.bt_bind).performClick();
        // Binding goes through the server asynchronously, so the test waits until a start is
        // recorded; it peeks so the intent is still there for the next line.
        TestUser.await(() -> shadowOf(search).peekNextStartedActivity() != null);

        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(BedTypeActivity.class.getName(), next.getComponent().getClassName());
        // The bed handed to the type page is a JSON string whose device_id is the bound bed.
        assertEquals(BED, new JSONObject(next.getStringExtra("bed")).getString("device_id"));
        // After binding, the prefs hold the bed as the selected one, and the server's list marks
        // it selected too.
        assertEquals(BED, SharedPrefs.get(context, "deviceid", ""));
        assertTrue((Boolean) SharedPrefs.get(context, "select_flag", false));
        JSONObject bed = ((JSONArray) TestUser.call(context, server, "device/list", "{}")).getJSONObject(0);
        assertEquals(BED, bed.getString("device_id"));
        assertTrue(bed.getBoolean("select_status"));
        // Takes the activity through the rest of its lifecycle before the server stops.
        controller.pause().stop().destroy();
    }
}
