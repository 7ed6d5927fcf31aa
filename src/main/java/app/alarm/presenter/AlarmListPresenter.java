/*
 * Keeps the user's alarm list in a JSONArray, loads it from the server, and drops entries whose
 * cron time fields are malformed. It also drives enabling, deleting and opening alarms from the
 * list view. Requests go out through SleepRequests and replies come back through onResponse, which
 * routes them by request code and hides loading for the login-expired status and each handled
 * code. Deleting a row records its position in selectedIndex, so the delete reply can remove that
 * entry locally before reloading. buildCron flattens a server alarm into JSON with the keys
 * AlarmEditPresenter reads from its alarm extra.
 */
package app.alarm.presenter;

import android.content.Context;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.bed.core.view.AlarmActionListener;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmListPresenter {
    public Context context;
    public AlarmActionListener view;

    public JSONArray alarms;
    /**
     * Position of the row whose delete is pending; -1 means none, in which case a delete reply
     * only reloads.
     */
    public int selectedIndex = -1;

    public AlarmListPresenter(Context context, AlarmActionListener view) {
        this.context = context;
        this.view = view;
        alarms = new JSONArray();
    }

    /**
     * Success needs nothing. On failure the list is redrawn from alarms, which setAlarmEnabled
     * never changes, so the row shows its stored state again, and the server message is shown.
     */
    private void onSwitchResult(ValueHolder holder) {
        switch (holder.getCount()) {
            case 0:
                break;
            default:
                view.showAlarms(alarms);
                view.showToast((String) holder.getData());
        }
    }

    /**
     * Status 0 removes the pending row locally and then reloads from the server; 1 shows the
     * server message, 2 a network message, and other statuses are ignored.
     */
    private void onDeleteResult(ValueHolder holder) {
        try {
            switch (holder.getCount()) {
                case 0:
                    view.showToast("删除闹钟成功");
                    if (selectedIndex != -1) {
                        alarms.remove(selectedIndex);
                        selectedIndex = -1;
                    }
                    refreshAlarms();
                    break;
                case 1:
                    view.showToast((String) holder.getData());
                    break;
                case 2:
                    view.showToast("网络开小差了");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the cached list first, then shows loading and requests a fresh list; the reply arrives
     * as code 132 in onLoadResult.
     */
    public void refreshAlarms() {
        view.showAlarms(alarms);
        view.showLoading();
        SleepRequests.getAlarmList(context, (String) SharedPrefs.get(context, "loginname", ""));
    }

    /**
     * Data of null or an empty string keeps the previous list, and so does a JSON parse failure.
     * The finally block hides loading and redraws alarms on every path.
     */
    private void onLoadResult(ValueHolder holder) {
        try {
            switch (holder.getCount()) {
                case 0:
                    if (((String) holder.getData()).equals("null") || ((String) holder.getData()).equals(""))
                        break;
                    String alarmStr = (String) holder.getData();
                    try {
                        alarms = new JSONArray(alarmStr);
                        filterValidAlarms();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                case 2:
                    view.showToast((String) holder.getData());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            view.hideLoading();
            view.showAlarms(alarms);
        }
    }

    /**
     * Keeps only entries whose cron, split on single spaces, has at least three fields, a first
     * field of 0, a minute of 0 to 59 and an hour of 0 to 23; entries without a cron key are
     * dropped. E.g. 0 30 7 ? * 2,6 is kept, but 0 75 7 ? * 2 is not.
     */
    private void filterValidAlarms() {
        JSONArray temp = new JSONArray();
        for (int i = 0; i < alarms.length(); i++) {
            try {
                JSONObject alarmJson = alarms.getJSONObject(i);
                String cron = alarmJson.getString("cron");
                String[] cronArr = cron.split(" ");
                if (cronArr.length > 2 && AppUtils.equalsSafe("0", cronArr[0]) && isValidHour(cronArr[2]) && isValidMinute(cronArr[1]))
                    temp.put(alarmJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        alarms = temp;
    }

    /**
     * Non-numeric text returns false instead of throwing.
     */
    private boolean isValidHour(String hour) {
        try {
            if (Integer.parseInt(hour) >= 0 && Integer.parseInt(hour) < 24) {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isValidMinute(String minute) {
        try {
            if (Integer.parseInt(minute) >= 0 && Integer.parseInt(minute) < 60) {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Status 20002 is checked before the request code, so an expired login ends handling whatever
     * the request.
     */
    public void onResponse(ValueHolder holder) {
        try {
            switch (holder.getCount()) {
                case 20002: //登录超时
                    view.hideLoading();
                    view.showLoginExpired();
                    return;
            }
            switch (holder.getCode()) {
                case 194: {
                    view.hideLoading();
                    onSwitchResult(holder);
                    break;
                }
                case 132: {
                    view.hideLoading();
                    onLoadResult(holder);
                    break;
                }
                case 133: {
                    view.hideLoading();
                    onDeleteResult(holder);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends 0 when checked and 1 when unchecked; alarms itself is left unchanged.
     */
    public void setAlarmEnabled(boolean checked, JSONObject alarm) {
        view.showLoading();
        try {
            SleepRequests.setAlarmEnabled(context, alarm.getInt("id"), checked ? 0 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Action 0 deletes the row at position. The position is stored in selectedIndex for every
     * action, so onDeleteResult can remove that row.
     */
    public void onItemAction(int position, int action) {
        this.selectedIndex = position;
        switch (action) {
            case 0: {//delete item
                try {
                    JSONObject alarmJson = alarms.getJSONObject(position);
                    view.showLoading();
                    SleepRequests.deleteAlarm(context, alarmJson.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    public void requestDelete(int hour, int minute) {
        view.confirmDelete(hour, minute);
    }

    /**
     * Builds the target in the current year; since the target must be after now, diffDays is
     * negative and the check keeps targets at most a day ahead. E.g. now 22:00 and a target of
     * 06:00 the next day gives -8 hours, about -0.33 days, so true. A date that does not exist,
     * such as month 2 day 30, throws and gives false.
     */
    private boolean isWithinOneDay(int month, int day, int hour, int minute) {
        try {
            DateTime now = new DateTime();
            DateTime target = new DateTime(now.getYear(), month, day, hour, minute);
            long diffT = now.getMillis() - target.getMillis();
            float diffDays = (diffT / (24.00f * 60 * 60 * 1000));
            if (target.isAfter(now) && diffDays <= 1 && diffDays >= -1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fields are read by position: 1 minute, 2 hour, 3 day and 5 week; e.g. 0 30 7 ? * 2,6 gives
     * hour 7 and minute 30. day_of_week gets the week field only when
     * AppUtils.containsWildcardChars accepts the day field, and is empty otherwise. The JSON is
     * passed to openAlarmDetail as a string.
     */
    public void buildCron(JSONObject alarm) {
        try {
            JSONObject alarmJson = new JSONObject();
            String cron = alarm.getString("cron");
            alarmJson.put("id", alarm.getInt("id"));
            alarmJson.put("type", alarm.getInt("type"));
            alarmJson.put("effect", alarm.getInt("effect"));

            String[] cronArr = cron.split("\\s+");
            String minute = cronArr[1];
            String hour = cronArr[2];
            String day = cronArr[3];
            String week = cronArr[5];
            alarmJson.put("hour", Integer.parseInt(hour));
            alarmJson.put("minute", Integer.parseInt(minute));

            if (AppUtils.containsWildcardChars(day)) {
                alarmJson.put("day_of_week", week);
            } else {
                alarmJson.put("day_of_week", "");
            }
            view.openAlarmDetail(alarmJson.toString());
            LogUtils.logDebug("json:" + alarmJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
