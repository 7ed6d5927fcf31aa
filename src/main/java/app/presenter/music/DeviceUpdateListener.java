/*
 * Callback contract delivering DeviceUpdate lists, a retry count and a retry-enabled flag, text,
 * and signals around an update.
 */
package app.presenter.music;

import com.melderel.zalteno_dongle.biz.DeviceUpdate;

import java.util.List;

public interface DeviceUpdateListener {
    void onEnd();

    void onStartUpdate();

    void start();

    void showText(String text);

    void showUpdates(List<DeviceUpdate> updates);

    void setRetry(int count);

    void setRetryEnabled(boolean enabled);

    void onView();
}
