package app.bed.core.view;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The alarm list screen as AlarmListPresenter and the alarm rows (AlarmsAdapter) drive it.
 */
public interface AlarmActionListener {
    void openAlarmDetail(String alarm);

    void showLoading();

    void hideLoading();

    /** Asks before deleting; on confirm the presenter deletes the alarm at this position. */
    void confirmDelete(int groupPosition, int itemPosition);

    void showLoginExpired();

    void showToast(String text);

    void showAlarms(JSONArray alarms);

    /** A row's switch was toggled. */
    void setAlarmEnabled(boolean enabled, JSONObject alarm);

    /** A row was tapped: open that alarm for editing. */
    void buildCron(JSONObject alarm);
}
