package server;

import app.api.BedApi;
import app.badge.FastClickGuard;
import app.badge.LoadingDialog;

import java.lang.reflect.Field;

import com.loopj.android.http.AsyncHttpClient;
import com.lzx.starrysky.StarrySky;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric runs every test class in one sandbox and keeps static fields from test to test, where
 * a device starts the app in a new process. Before each test this gives the app's process-wide
 * state a fresh start, so that nothing an earlier test left behind acts in this one: its screens
 * and services, still registered on EventBus.getDefault(), would answer this test's replies; its
 * requests, still retrying against its stopped server, would post their failures here; its player
 * would still play to its screens; its last tap would still hold FastClickGuard's interval and its
 * loading HUD would still be LoadingDialog's.
 * (Listed in META-INF/services for Robolectric to find.)
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field client = BedApi.class.getDeclaredField("client");
            client.setAccessible(true);
            ((AsyncHttpClient) client.get(null)).cancelAllRequests(true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FastClickGuard.lastClickTime = 0;
        FastClickGuard.lastClickId = -1;
        LoadingDialog.progressHud = null;
        StarrySky.release();
    }
}
