/*
 * Callbacks the snore controller makes on the sleeping screen: clock and timer text, the circle
 * picker range, permission and audio prompts, timers, service volumes, closing the page, and a
 * test readout of snore figures.
 */
package com.app.core.view;

/**
 * The snore-sleeping screen as SnoreController drives it.
 */
public interface SnoreView {
    void showSleepClock(int h, int m, int s);

    void showLoading();

    void hideLoading();

    void updateCirclePicker(float startValue, float endValue);

    void showPermissionDenied(String msg);

    void showToastOnUi(String msg);

    void openReport();

    void showSide(boolean visible);

    void showToast(String msg);

    void updatePunchState(int whichView, String timeStr, boolean isDetecting);

    void updateSleepTime(String timeStr);

    void setTimerText(String timeStr);

    void requestStartMonitor();

    void finishAfterDelay();

    void stopSnoreService();

    void closeAfterDelay();

    void showTipLayout(boolean isEnd);

    void startDurationTimer();

    void setSleepTimeText(CharSequence sleepDuration);

    void startScheduleCheck();

    void stopDurationTimer();

    void updateSleepButtons(boolean isBack);

    void showSidePicker(boolean isNext);

    void syncServiceVolumes();

    void showAudioRequest(boolean hasPermission, boolean isTau);

    /**
     * Debug readout in a single call: packet index, snore counts, intervention flag, threshold,
     * quiet flag, volumes, snore verdict and the raw snore data.
     */
    void showTestInfo(int packetIndex, int snoreCount, int sleepSnoreCount, boolean hasIntervenes, float threshold,
                      boolean isQuiet, double[] volumes, boolean isSnore, float[][] snoreData);
}
