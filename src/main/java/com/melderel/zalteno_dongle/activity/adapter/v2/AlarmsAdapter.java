/*
 * Turns a JSONArray of alarm objects into RecyclerView rows. For each row, onBindViewHolder reads
 * "is_use" for the switch. It splits the "cron" string on spaces and uses the minute and hour
 * fields for the time text. It passes "type" and the weekday field to formatWeekRepeat, and
 * "effect" to getEffectText, for the two lower texts. Rows whose cron has a wildcard minute or
 * hour, fails the Utils checks or cannot be parsed are shrunk to zero size by setItemVisible
 * instead of being removed, so adapter positions still equal array indices. Row and switch clicks
 * hand the row's JSONObject to the AlarmActionListener.
 */
package com.melderel.zalteno_dongle.activity.adapter.v2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.badge.AppUtils;
import app.badge.LogUtils;
import core.smartbed.app.util.Utils;
import app.bed.core.view.AlarmActionListener;

import com.kyleduo.switchbutton.SwitchButton;
import com.melderel.zalteno_dongle.R;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmsAdapter extends BaseAdapter<AlarmsAdapter.AlarmViewHolder> {

    /**
     * Stays null until setData is first called; getItemCount reports 0 in that case, so no bind
     * runs against a null array.
     */
    public JSONArray alarms;

    public AlarmActionListener listener;
    public Context context;

    public AlarmsAdapter(Context context ,AlarmActionListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return alarms == null ? 0 : alarms.length();
    }

    @Override
    public void setData(JSONArray data) {
        this.alarms = data;
        // A full refresh, since the new array may differ from the old one in both length and
        // content.
        super.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the inflater BaseAdapter built from the constructor's context; attachToRoot is
        // false because the RecyclerView adds the row itself.
        return new AlarmViewHolder(getInflater().inflate(R.layout.item_alarm2, parent, false));
    }



    @Override
    public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position) {
        try {
            // A missing item or "is_use" key lands in the outer catch, which only logs, so the
            // holder keeps whatever it showed at its last bind.
            JSONObject item = alarms.getJSONObject(position);

            int isUse = item.getInt("is_use");

            try {
                holder.switchOpen.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Installed before setChecked, so the programmatic check below fires no callback
                // from an earlier bind; user toggles are reported by the click listener set
                // further down.
                holder.switchOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // An is_use of 0 shows the switch as on; any other value, for example 1, shows it
                // off.
                holder.switchOpen.setChecked(isUse == 0 ? true : false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //parse cron
                String cron = item.getString("cron");
                // Field 1 is read as minutes, 2 as hours, 3 as day, 4 as month and 5 as weekdays;
                // for "0 30 7 1 1 2", min is "30" and hrs is "7". A string with fewer than six
                // fields throws ArrayIndexOutOfBoundsException, which the catch below turns into a
                // hidden row.
                String[] corns = cron.split(" ");

                String min = corns[1];

                // A wildcard minute or hour gives no single time to show, so the row is hidden and
                // the return skips installing both click listeners.
                if (AppUtils.equalsSafe("*", corns[1]) || AppUtils.equalsSafe("?", corns[1])) {
                    holder.alarmLayout.setVisibility(View.GONE);
                    holder.setItemVisible(false);
                    return;
                } else if (AppUtils.equalsSafe("*", corns[2]) || AppUtils.equalsSafe("?", corns[2])) {
                    holder.alarmLayout.setVisibility(View.GONE);
                    holder.setItemVisible(false);
                    return;
                } else {
                    String hrs = corns[2];
                    String day = corns[3];
                    String month = corns[4];
                    String week = corns[5];
                    String year = corns.length > 6 ? corns[6] : null;

                    // Only minute, hour, day and month go through the Utils checks; the weekday
                    // field is passed on unchecked.
                    if (Utils.isInvalidTime(min) || Utils.isInvalidTime(hrs) || Utils.isInvalidDate(day) || Utils.isInvalidDate(month)) {
                        holder.alarmLayout.setVisibility(View.GONE);
                        holder.setItemVisible(false);
                    } else {
                        holder.alarmLayout.setVisibility(View.VISIBLE);
                        holder.setItemVisible(true);
                        // formatTime and the getInt calls can throw here, and any such failure
                        // also ends in the hiding catch below.
                        holder.timeText.setText(formatTime(hrs, min));
                        holder.weekText.setText(formatWeekRepeat(item.getInt("type"), week));
                        holder.statusText.setText(getEffectText(item.getInt("effect")));
                    }
                }

                //任务点击,item内容
                holder.alarmLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.buildCron(item);
                    }
                });
                //按钮
                holder.switchOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.logDebug("++ alarm open" + holder.switchOpen.isChecked());
                        // By the time onClick runs the switch has already toggled, so isChecked is
                        // the state the user just chose.
                        listener.setAlarmEnabled(holder.switchOpen.isChecked(), item);
                    }
                });
            } catch (Exception e) {
                // Any failure while parsing or formatting collapses the row rather than leaving
                // text from an earlier bind. Examples are a missing "cron", "type" or "effect"
                // key, or a non-numeric hour.
                holder.alarmLayout.setVisibility(View.GONE);
                holder.setItemVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Effects 0, 1 and 2 map to fixed labels; any other value gives an empty status text.
     */
    private String getEffectText(int effect) {

        switch (effect) {
            case 0:
                return "零重力";
            case 1:
                return "电视模式";
            case 2:
                return "电视模式后震动";
            default:
                return "";
        }
    }

    /**
     * type 0 means a one-off alarm whatever the week field says. A 13-character week such as
     * "1,2,3,4,5,6,7" (seven digits and six separators) counts as every day. Otherwise each digit
     * 1 to 7 maps to a weekday label with 1 as Sunday, other characters add nothing, and a space
     * follows every character but the last. So "2,4" gives the Monday label, two spaces, then the
     * Wednesday label.
     */
    private String formatWeekRepeat(int type, String week) {
        LogUtils.logDebug("++++week = " + week);

        if (type == 0) {
            //单次
            return "单次";
        } else if (13 == week.length()) {
            //每天
            return "每天";
        } else {
            String formatWeek = "";

            for (int i = 0; i < week.length(); i++) {

                switch (week.charAt(i)) {
                    case '1':
                        formatWeek += "周日";
                        break;
                    case '2':
                        formatWeek += "周一";
                        break;
                    case '3':
                        formatWeek += "周二";
                        break;
                    case '4':
                        formatWeek += "周三";
                        break;
                    case '5':
                        formatWeek += "周四";
                        break;
                    case '6':
                        formatWeek += "周五";
                        break;
                    case '7':
                        formatWeek += "周六";
                        break;
                }

                if (i + 1 < week.length()) {
                    formatWeek += " ";
                }

            }


            return formatWeek;
        }
    }

    /**
     * True only when d1.isAfter(today) holds and d1 is within one day of now in either direction; 36
     * hours apart gives c = 1.5 and false. Out-of-range fields such as month 13 make DateTime
     * throw, which also returns false.
     */
    private boolean isRecentDate(int m, int d, int hrs, int min) {
        try {
            DateTime today = new DateTime();
            DateTime d1 = new DateTime(today.getYear(), m, d, hrs, min);

            // c is today minus d1 in days, so it is negative when d1 lies ahead; together with
            // isAfter the test passes only for -1 <= c < 0. d1 always uses the current year.
            float c = (today.getMillis() - d1.getMillis()) / (60 * 60 * 24 * 1000f);

            if (d1.isAfter(today) && c <= 1 && c >= -1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private String formatTime(String hour, String min) {
        // The hour is taken modulo 24 and zero-padded below 10, while the minute is padded only by
        // its length: ("7","5") gives "07:05" and ("25","30") gives "01:30". A non-numeric hour
        // throws NumberFormatException to the caller.
        int hours = Integer.parseInt(hour) % 24;
        return (10 > hours ? "0" + hours : hours) + ":" + (min.length() == 1 ? "0" + min : min);
    }

    public static class AlarmViewHolder extends RecyclerView.ViewHolder {

        public SwitchButton switchOpen;
        public TextView timeText;
        public TextView weekText;
        public TextView statusText;
        public ConstraintLayout alarmLayout;

        public AlarmViewHolder(@NonNull View itemView) {
            super(itemView);

            switchOpen = itemView.findViewById(R.id.sb_open);
            timeText = itemView.findViewById(R.id.tv_time);
            weekText = itemView.findViewById(R.id.tv_week_time);
            statusText = itemView.findViewById(R.id.tv_status);
            alarmLayout = itemView.findViewById(R.id.cl_alarm);
        }

        /**
         * Setting GONE is paired with zero width and height so the hidden row takes no space in
         * the list; showing restores full width and wrapped height.
         */
        public void setItemVisible(boolean isVisible) {

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);

                params.height = 0;
                params.width = 0;
            }
            itemView.setLayoutParams(params);
        }

    }


}
