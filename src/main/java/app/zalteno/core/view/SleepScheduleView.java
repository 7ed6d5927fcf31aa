package app.zalteno.core.view;

import android.view.View;

/**
 * The sleep schedule screen as SleepSchedulePresenter drives it.
 */
public interface SleepScheduleView {
    void showLoginPrompt();

    void finishPage();

    /** Shows the sleep and wake times on the dial. */
    void updateTimer(String sleepTime, String wakeTime);

    void setSleepTimeText(String time);

    void setWakeTimeText(String time);

    void setDuringTime(int hour, int minutes);

    void setViewSelected(View view, boolean isSelected);

    void setWeekdaySelected(int weekday);

    void setRestChecked(boolean isChecked);

    void setEnabledState(boolean enabled);

    void showRestSwitchTip();

    void showSaveConfirm(String sleepTimeText, String wakeTimeText, boolean isChecked);

    void showMessage(String message);

    void showNotice(boolean visible, String imageUrl, String title, String link);
}
