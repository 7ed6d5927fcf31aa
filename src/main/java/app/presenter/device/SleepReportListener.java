/*
 * Callback contract for a timed display: hours, minutes and seconds as separate ints, a long
 * timestamp and duration, frame and page numbers, and a value paired with an int progress.
 */
package app.presenter.device;

public interface SleepReportListener {
    void onBegin();

    void onOpen();

    void start();

    void showText(String text);

    void showValue(String value, int progress);

    void setActive(boolean active);

    void setMode(int mode);

    void setTime(int hours, int minutes, int seconds);

    void setTimestamp(long timestamp);

    void setDuration(long duration);

    void showTitle(String title);

    void stop();

    void resetData();

    void setFrame(int frame);

    void hide();

    void showHint(String message);

    void onJump();

    void setPage(int page);

    void onYield();

    void onZero();
}
