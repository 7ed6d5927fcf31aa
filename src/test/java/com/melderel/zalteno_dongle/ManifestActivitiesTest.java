package com.melderel.zalteno_dongle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import server.BedServer;
import server.TestUser;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Every activity the manifest lists can be created, started and resumed, with the extras its openers give;
 * every service it lists can be created and bound.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    private static final String BED = "{\"device_id\":\"A1B2C3D4E5F6\",\"custom_name\":\"Bed\",\"bed_type\":\"bed type 1\","
            + "\"bed_type_id\":1,\"bed_side\":0}";

    /** Screens every opener starts with extras: the extras they give. */
    private static Intent extrasFor(String activity) {
        Map<String, Intent> extras = new HashMap<>();
        // BedAuthorizer (bed details, authorization state 0): the bed as JSON
        extras.put("com.melderel.zalteno_dongle.activity.v2.AuthorizationOutActivity", new Intent().putExtra("bed", BED));
        // ActivityNavigator.openSetBedName and AuthorizationInputActivity: the bed as JSON and the action
        extras.put("com.melderel.zalteno_dongle.activity.v2.SetBedNameActivity", new Intent().putExtra("bed", BED).putExtra("flag", 0));
        // AbsoluteMusicFragment: the picked album's id and name
        extras.put("com.melderel.zalteno_dongle.activity.v3.music.AbsoluteMusicActivity",
                new Intent().putExtra("type", "201").putExtra("type_name", "Album"));
        return extras.getOrDefault(activity, new Intent());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void everyManifestActivityStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        List<String> failed = new ArrayList<>();
        // The screens behind the login are opened by a signed-in user, with the server stand-in answering.
        BedServer server = BedServer.start(0);
        TestUser.signIn(app, server);
        // What a device does for the screens: it has the media they play (setup and yoga videos; each plays
        // for a minute), and binding one of the app's services creates it and hands over its binder.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (ServiceInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
                Intent intent = new Intent(app, type);
                Service service = Robolectric.buildService(type, intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                        service.onBind(intent));
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        ActivityInfo[] activities = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
                Robolectric.buildActivity(type, extrasFor(info.name).setClass(app, type)).setup();
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        server.stop();
        assertTrue(activities.length > 50);
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    /** Every layout of the app inflates in the app's theme: no view class, resource or theme attribute is missing. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> failed = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.length() - ".xml".length());
            try {
                LayoutInflater.from(activity).inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false);
            } catch (Throwable e) {
                failed.add(name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
