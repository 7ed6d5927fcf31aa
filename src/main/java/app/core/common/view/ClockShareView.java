package app.core.common.view;

/**
 * The clock-in share page (fragment or activity) as ClockSharePresenter drives it.
 */
public interface ClockShareView {
    void showToast(String msg);

    void showError(String msg);

    void showLoading();

    void hideLoading();

    /** Shows whether the user has clocked in, and at what time. */
    void showClockTime(boolean hasClock, String time);

    void showShareText(String text);

    /** True for the wake-up card, false for the sleep card. */
    void setWakeMode(boolean wake);

    void showShareCard(boolean wake, String time, String content);

    void showSharePanel();
}
