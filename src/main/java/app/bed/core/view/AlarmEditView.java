/*
 * Callbacks through which a presenter shows an alarm's time, weekdays, repeat and effect, reads
 * back the chosen hour and minute, and reports save results.
 */
package app.bed.core.view;

/**
 * An alarm edit screen as app.alarm.presenter.AlarmEditPresenter drives it (no screen creates that
 * presenter yet).
 */
public interface AlarmEditView {
    void setEditMode(boolean edit);

    void setAlarmTime(int hour, int minute);

    void showTime(int hour, int minute);

    /**
     * Pulls the picked hour from the screen, unlike the setters that push values in.
     */
    int getHour();

    int getMinute();

    void selectWeekDay(int day);

    void showWeekDayPicker(boolean[] weekDays);

    void showRepeatPicker(int repeatMode);

    void showRepeatText(String text);

    void selectEffect(int effect);

    void showEffectText(String text);

    void onSaveFailed(boolean busy);

    void onLoginExpired();

    void showToast(String message);

    void showError(String message);

    void hideLoading();

    void closePage();
}
