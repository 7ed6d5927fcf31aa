/*
 * Callback contract carrying a text message and Integer lists to set or remove.
 */
package app.presenter.device;

import java.util.List;

public interface AlarmListener {
    void showText(String text);

    void setAlarms(List<Integer> alarms);

    void removeAlarms(List<Integer> alarms);
}
