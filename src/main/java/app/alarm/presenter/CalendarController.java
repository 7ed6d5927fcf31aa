/*
 * Sends a current-user query through SleepRequests and turns the reply with code 284 into calendar
 * marks for the AlarmListener. A zero count means the data is a JSON object whose "day" values go
 * to setAlarms and whose "month" values go to removeAlarms; any other count shows the data as
 * text.
 */
package app.alarm.presenter;

import android.content.Context;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.presenter.device.AlarmListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarController {
    public AlarmListener view;
    public Context context;

    public CalendarController(Context context, AlarmListener view) {
        this.context = context;
        this.view=view;
    }

    /**
     * Both upload methods send their argument through the same queryForCurrentUser call, so a
     * device id and a login name reach the server the same way.
     */
    public void uploadDeviceId(String devieId) {
        SleepRequests.queryForCurrentUser(context, devieId);
    }

    public void uploadLoginName(String loginName) {
        SleepRequests.queryForCurrentUser(context, loginName);
    }

    public void dispatch(ValueHolder message) {
        switch (message.getCode()) {

            case 284:
                onDaysLoaded(message);
                break;

            default:
                break;
        }
    }

    /**
     * "day" and "month" are read as strings and parsed as JSON arrays of ints; an error in "day"
     * also skips "month", since both share one try block, and a missing key skips only its own
     * view call.
     */
    private void onDaysLoaded(ValueHolder message) {
        try {
            if (message.getCount() == 0) {
                List<Integer> days=new ArrayList<>();
                List<Integer> dayss=new ArrayList<>();
                JSONObject info=new JSONObject((String)message.getData());
                if(info.has("day")){
                     String day=info.getString("day");
                     JSONArray aday=new JSONArray(day);
                     for(int i=0;i<aday.length();i++){
                          days.add(aday.getInt(i));
                     }
                     view.setAlarms(days);
                }
                if(info.has("month")){
                    String month=info.getString("month");
                    JSONArray amonth=new JSONArray(month);
                    for(int i=0;i<amonth.length();i++){
                        dayss.add(amonth.getInt(i));
                    }
                    view.removeAlarms(dayss);
                }

            } else {
                view.showText(message.getData().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
