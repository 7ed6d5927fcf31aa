/*
 * Loads and saves the user's rest times (sleep and wake) and the anti-snore flag for a
 * SleepSettingView, using SharedPrefs as the store. init() reads the stored times once, maps each
 * hour to its position in the hour_sleep or hour_wake string arrays, and shows them.
 * saveRestTime() checks the span and sends the reminder through SleepRequests. onRestResponse()
 * routes a ValueHolder result to handleRestResponse, which writes the returned times and user_info
 * back into the same preference keys that loadRestSettings reads.
 */
package app.bed.control;

import android.content.Context;

import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.common.core.view.SleepSettingView;

import com.melderel.zalteno_dongle.R;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepSettingPresenter {

    public SleepSettingView view;

    public Context context;
    /**
     * The hour choices are loaded once from resources in the constructor; findOptionIndex compares
     * each entry, parsed as an int, with the hour to show, so the view receives positions in these
     * arrays rather than hours.
     */
    public String[] hourSleepOptions;
    public String[] hourWakeOptions;

    /**
     * Cleared on the first init(), so the stored settings are read and shown only once per
     * presenter.
     */
    public boolean firstLoad = true;

    public SleepSettingPresenter(SleepSettingView view, Context context) {
        this.view = view;
        this.context = context;
        hourSleepOptions = context.getResources().getStringArray(R.array.hour_sleep);
        hourWakeOptions = context.getResources().getStringArray(R.array.hour_wake);
        LogUtils.logDebug("++" + hourSleepOptions.length + "," + hourWakeOptions.length);
    }

    /**
     * Returns the array held by the presenter, so a caller that changes it also changes what
     * findOptionIndex searches.
     */
    public String[] getHourSleepOptions() {
        return hourSleepOptions;
    }

    public String[] getHourWakeOptions() {
        return hourWakeOptions;
    }


    public void loadAntiSnoreSetting() {
        // handleRestResponse reads this same key when it reports a saved rest time.
        boolean snore_set_anti = (Boolean) SharedPrefs.get(context, "snore_set_anti", false);
        view.showAntiSnore(snore_set_anti);
    }

    public void init() {
        if (firstLoad) {
            firstLoad = false;
            loadRestSettings();
        }
    }

    private void loadRestSettings() {

        try {
            // With nothing stored, the "{}" default has no rest_switch, which then reads as 0.
            JSONObject user_info = new JSONObject((String) SharedPrefs.get(context, "user_info", "{}"));
            int rest_switch = user_info.optInt("rest_switch");
            int hourSleep = 22;
            int minSleep = 0;
            int hourWake = 6;
            int minWake = 0;

            // With rest_switch 1 the stored times are used; each is kept as "H:M" text, so "23:15"
            // splits into 23 and 15.
            if (1 == rest_switch) {
                try {
                    String waketime = (String) SharedPrefs.get(context, "waketime", "");
                    String[] waketimes = waketime.split(":");
                    // An empty or colon-free value splits into one part and keeps the defaults. A
                    // non-numeric part throws and is caught. Each time has its own try, so a bad
                    // wake time does not stop the sleep time from being read.
                    if (waketimes.length >= 2) {
                        hourWake = Integer.parseInt(waketimes[0]);
                        minWake = Integer.parseInt(waketimes[1]);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String sleeptime = (String) SharedPrefs.get(context, "sleeptime", "");
                    String[] sleeptimes = sleeptime.split(":");
                    if (sleeptimes.length >= 2) {
                        hourSleep = Integer.parseInt(sleeptimes[0]);
                        minSleep = Integer.parseInt(sleeptimes[1]);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A missing key reads as empty, which keeps the default times.
                if (rest_switch == 0 && !StringUtils.isEmpty(user_info.optString("sleep_time")) && !StringUtils.isEmpty(user_info.optString("wake_time"))
                        ) {
                    try {
                        String waketime = (String) SharedPrefs.get(context, "waketime", "");
                        String[] waketimes = waketime.split(":");
                        if (waketimes.length >= 2) {
                            hourWake = Integer.parseInt(waketimes[0]);
                            minWake = Integer.parseInt(waketimes[1]);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String sleeptime = (String) SharedPrefs.get(context, "sleeptime", "");
                        String[] sleeptimes = sleeptime.split(":");
                        if (sleeptimes.length >= 2) {
                            hourSleep = Integer.parseInt(sleeptimes[0]);
                            minSleep = Integer.parseInt(sleeptimes[1]);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other switch value, or an empty sleep_time or wake_time in user_info,
                    // shows the defaults 22:00 and 6:00.
                    hourSleep = 22;
                    minSleep = 0;
                    hourWake = 6;
                    minWake = 0;
                }

            }

            // The sum is zero for stored times such as "0:0" and "0:0"; the sleep picker then gets
            // index 10, the same index findOptionIndex falls back to for an unmatched sleep hour.
            int restTime = hourSleep + minSleep + hourWake + minWake;
            try {
                if (restTime == 0) {
                    view.showSleepTime(10, minSleep);
                } else {
                    view.showSleepTime(findOptionIndex(hourSleep, true), minSleep);
                }

                 view.showWakeTime(findOptionIndex(hourWake, false), minWake);
                 normalizeRestHours(hourSleep, minSleep, hourWake, minWake);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches linearly for the first option equal to hour and skips entries that are not numbers;
     * with no match it returns 10 for sleep and 3 for wake.
     */
    private int findOptionIndex(int hour, boolean sleep) {
        try {
            String[] hourOption = sleep ? hourSleepOptions : hourWakeOptions;
            for (int i = 0; i < hourOption.length; i++) {
                try {
                    if (Integer.parseInt(hourOption[i]) == hour) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sleep ? 10 : 3;
    }

    public void onSleepTimeChanged(int hourSleep, int index) {
    }

    public void onWakeTimeChanged(int hourWake, int index) {
    }

    public void saveRestTime(String sleepHour, String sleepMin, String wakeHour, String wakeMin) {
        // The loading indicator is hidden here only on an invalid span or a parse error; on the
        // valid path, this class hides it in handleRestResponse.
        view.showLoading();
        try {
            // Any non-numeric field throws NumberFormatException, which the catch below handles.
            if (isRestDurationValid(Integer.parseInt(sleepHour), Integer.parseInt(sleepMin), Integer.parseInt(wakeHour), Integer.parseInt(wakeMin))) {
                String sleepTime = sleepHour + ":" + sleepMin;
                String wakeTime = wakeHour + ":" + wakeMin;
                String loginName = (String) SharedPrefs.get(context, "loginname", "");
                // All seven day numbers, so the reminder covers every day of the week.
                String weeks = "1,2,3,4,5,6,7";
                SleepRequests.setRestReminder(context, loginName, 1, sleepTime, wakeTime, weeks, 0);
            } else {
                view.hideLoading();
            }
        } catch (Exception e) {
            view.hideLoading();
            e.printStackTrace();
        }

    }

    public void setRestTime(String hourSleep, String minSleep, String hourWake, String minWake) {

        try {
            // Non-numeric input is caught and logged; nothing is returned or shown.
            int sleepHour = Integer.parseInt(hourSleep);
            int sleepMin = Integer.parseInt(minSleep);
            int wakeHour = Integer.parseInt(hourWake);
            int wakeMin = Integer.parseInt(minWake);
            normalizeRestHours(sleepHour, sleepMin, wakeHour, wakeMin);
        } catch (NumberFormatException e) {
           e.printStackTrace();
        }


    }

    // Shifts the hours past midnight; the shifted values are not used further.
    private void normalizeRestHours(int hourSleep, int min, int hourWake, int min1) {
        int hourSleep0 = 0;
        int hourWake0 = 0;

        if (hourSleep <= 7) {
            hourSleep0 = hourSleep + 24;
        } else {
            hourSleep0 = hourSleep;
        }

        if (hourWake < 23) {
            hourWake0 = hourWake + 24;
        } else {
            hourWake0 = hourWake;
        }

    }

    // Wake time is taken as the next day; the rest has to last at least three hours.
    private boolean isRestDurationValid(int hourSleep, int minSleep, int hourWake, int minWake) {

        try {
            LogUtils.logDebug("================" + hourSleep + ":" + minSleep + ", " + hourWake + "：" + minWake);
            int hourSleep0 = 0;
            int hourWake0 = 0;

            // Sleep hours before noon count as after midnight. For 22:30 to 6:00, sleep is 22 and
            // wake is 30; because 0 < 30 minutes, wake drops to 29, and 29 - 22 = 7 is accepted.
            // For 23:00 to 1:00, the values are 23 and 25, a span of 2, which is rejected.
            if (hourSleep < 12) {
                hourSleep0 = hourSleep + 24;
            } else {
                hourSleep0 = hourSleep;
            }

            hourWake0 = hourWake + 24;

            // An earlier wake hour, or the same hour with fewer minutes, is rejected at once with
            // the same message.
            if (hourWake0 < hourSleep0) {
                view.showMessage(context.getResources().getString(R.string.rest_more_three));
                return false;
            } else if (hourWake0 == hourSleep0) {
                if (minWake < minSleep) {
                    view.showMessage(context.getResources().getString(R.string.rest_more_three));
                    return false;
                }
            }

            // Borrowing an hour when the wake minutes are smaller turns the hour difference into
            // whole hours only, so 22:30 to 1:29 counts as 2 and is rejected.
            if (minWake < minSleep) {
                hourWake0--;
            }

            if (hourWake0 - hourSleep0 >= 3) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        view.showMessage(context.getResources().getString(R.string.rest_more_three));
        return false;


    }

    private void handleRestResponse(ValueHolder response) {
        try {
            view.hideLoading();
            // A count of 0 leads to the branch that stores the result; any other count shows data
            // as a message.
            if (response.getCount() == 0) {


                try {
                    // data is parsed as the user_info JSON text; if parsing fails, nothing is
                    // stored, but the saved flag and showRestSaved below still run.
                    JSONObject user_info = new JSONObject((String) response.getData());

                    String sleep_time = user_info.getString("sleep_time");
                    String wake_time = user_info.getString("wake_time");

                    SharedPrefs.put(context, "sleeptime", sleep_time);
                    SharedPrefs.put(context, "waketime", wake_time);
                    SharedPrefs.put(context, "userid", user_info.getInt("id"));
                    // The whole object is stored too, so loadRestSettings can later read
                    // rest_switch, sleep_time and wake_time from it.
                    SharedPrefs.put(context, "user_info", (String) response.getData());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SharedPrefs.put(context, "snore_set_rest", true);
                view.showRestSaved((Boolean) SharedPrefs.get(context, "snore_set_anti", false));

            } else {
                view.showMessage((String)response.getData());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRestResponse(ValueHolder response) {
        try {
            // Count 20002 is checked before the code, so it calls onLoginExpired whatever the code
            // is.
            if (20002 == response.getCount()){
                view.onLoginExpired();
                return;
            }
            switch (response.getCode()) {
                // Only code 168 is handled; every other code is ignored.
                case 168:
                    handleRestResponse(response);
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
