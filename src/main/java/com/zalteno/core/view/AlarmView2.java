/*
 * Callbacks the alarm edit logic calls on its screen: reading and writing the time, highlighting
 * days, switching edit and processing state, and showing errors, messages, toasts and an expired
 * session. getHour and getMinute let the caller read back the time the user picked.
 */
package com.zalteno.core.view;

import android.view.View;

/**
 * The older alarm detail screen as AlarmEditor drives it.
 */
public interface AlarmView2 {
    void setViewSelected(View view, boolean selected);

    void highlightDay(int day);

    int getHour();

    int getMinute();

    void setTimeValue(int hour, int minute);

    void onBack();

    void onRequestError(String message);

    void onRequestFailed(String message);

    void onMessage(String message);

    void showToast(String message);

    void resetProcessing();

    void setProcessing(boolean processing);

    void setTime(int hour, int minute);

    void setEditMode(boolean editMode);

    void showSessionExpired();
}
