package app.common.core.view;

/**
 * The rest-time screens (work-rest settings, snore step one) as SleepSettingPresenter drives them.
 */
public interface SleepSettingView {
    void showLoading();

    void hideLoading();

    void showMessage(String msg);

    void onLoginExpired();

    /** Sets the sleep pickers: hour option index and minute. */
    void showSleepTime(int sleepHour, int sleepMinute);

    /** Sets the wake pickers: hour option index and minute. */
    void showWakeTime(int wakeHour, int wakeMinute);

    void updateWakeMinuteRange(int minWakeMinute, int maxWakeMinute);

    void updateMinuteMax(int maxMinute);

    /** Shows whether anti-snore is on. */
    void showAntiSnore(boolean antiSnore);

    /** The rest time is saved; tells whether anti-snore is on. */
    void showRestSaved(boolean antiSnore);
}
