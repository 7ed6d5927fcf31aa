/*
 * Callbacks the alarm edit presenter uses to update and query the alarm detail screen;
 * getHourValue and getMinute are the only ones returning values, so the presenter reads the picked
 * time back from the view.
 */
package app.zalteno.core.view;

import android.view.View;

/**
 * The alarm detail screen as its edit presenter (app.bed.control.AlarmEditPresenter) drives it.
 */
public interface AlarmView {
    void finishPage();

    void showToastText(String message);

    void showToast(String message);

    void showNotice(String message);

    void onLiftAngleChanged(int currentAngle);

    void setEditState(boolean edit);

    void setTime(int hour, int minute);

    void setTimeSafe(int hour, int minute);

    void setViewSelected(View view, boolean selected);

    void applyCycle(String cycle, boolean repeat);

    void setLiftAngle(int angle);

    void setBusy(boolean busy);

    void resetBusy();

    int getHourValue();

    int getMinute();

    void onTitleChanged(String newTitle);

    void onSessionExpired();
}
