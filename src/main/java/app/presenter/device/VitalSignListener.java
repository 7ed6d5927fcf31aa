/*
 * Shares many signatures with SleepReportListener, such as the time, timestamp, duration, frame
 * and hint calls, and adds onYieldWith carrying a String payload.
 */
package app.presenter.device;

public interface VitalSignListener {
    void onBegin();

    void start();

    void showText(String text);

    void setTime(int hours, int minutes, int seconds);

    void setTimestamp(long timestamp);

    void setDuration(long duration);

    void showTitle(String title);

    void stop();

    void setFrame(int frame);

    void hide();

    void showHint(String message);

    void onJump();

    void onYield();

    void onYieldWith(String payload);
}
