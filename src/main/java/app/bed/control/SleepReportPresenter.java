/*
 * Drives a sleep clock-in and report screen. refreshSleepState shifts the current hour back by
 * AppUtils.getDefaultZero, picks the wake or sleep slot into mode, then requests that date's
 * clock-in record and main info. onEvent routes each reply code to a handler. The handlers parse
 * the fastjson payload into banners, rest details, snoring range and clock-in time for the view,
 * and post the clock time on EventBus with code 195. saveSleepDate must run before its reply,
 * because disposeNext displays lastClockTime. saveTip caches tip and share texts, and
 * refreshSleepMode picks a count for the view from stored preferences.
 */
package app.bed.control;

import android.content.Context;
import android.content.res.Resources;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.model.music.item.LoopBean;
import app.presenter.music.MusicSearchListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melderel.zalteno_dongle.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import org.joda.time.DateTime;
import org.greenrobot.eventbus.EventBus;
import com.alibaba.fastjson.JSON;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * 睡眠报告
 */
public class SleepReportPresenter {
    public Context context;
    public MusicSearchListener view;
    /**
     * Clock-in time shifted back by getDefaultZero hours, as "yyyy-MM-dd HH:mm:ss"; empty until
     * saveSleepDate runs.
     */
    public String lastClockTime ="";
    /**
     * mode starts in the wake slot until refreshSleepState recalculates it.
     */
    public int modeWake =0,modeSleep =1;
    public int mode = modeWake;
    public SleepReportPresenter(Context context, MusicSearchListener view) {
        this.context = context;
        this.view = view;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Posts code 173 with the current mode as count and empty data.
     */
    public void requestMainInfo() {
        ValueHolder onEvent = new ValueHolder(173, mode, "");
        EventBus.getDefault().post( onEvent);
    }
    //保存打卡记录
    public void saveSleepDate() {
        // Uses the same backward shift as refreshSleepState, so the sent time matches the slot. If
        // getDefaultZero returned 8, a 07:30 clock-in is sent as 23:30 of the previous day, and
        // disposeNext adds the 8 hours back to show 07:30.
        DateTime create = new DateTime();
        int defaultZero = AppUtils.getDefaultZero();
        lastClockTime= create.plusHours(-defaultZero).toString("yyyy-MM-dd HH:mm:ss");
        SleepRequests.clockIn(context, (String) SharedPrefs.get(context, "loginname", ""), mode, lastClockTime);
    }

    public void onEvent(ValueHolder event) {
        switch (event.getCode()) {
            case 241:
                refreshSleepState();
                break;
            case 145:
                // Code 145 refreshes only on success; codes 176 to 179 select the saveTip type.
                if (event.getCount() == 0) {
                    refreshSleepState();
                }
                break;
            case 242:
                disposeEarly(event);
                break;
            case 172:
                disposeNext(event);
                break;
            case 179:
                saveTip(event, 2);
                break;
            case 178:
                saveTip(event, 1);
                break;
            case 177:
                saveTip(event, 4);
                break;
            case 176:
                saveTip(event, 3);
                break;
            case 171:
                disposeLast(event);
                break;
        }
    }

    private void disposeEarly(ValueHolder holder) {
        try {
            // The four sections below each have their own try, so a malformed section falls back
            // to its empty view state without blocking the others.
            if (holder.getCount() == 0) {
                JSONObject map = JSON.parseObject((String) holder.getData());

                LogUtils.logDebug("+disposeGetMainInfo" + map.toString());
                JSONArray array = null;
                try {

                    // The length > 2 test skips an empty array or object, whose string form "[]"
                    // or "{}" is two characters. With no banners, showSongs is not called on this
                    // path.
                    if (map.containsKey("loop") && map.getString("loop").length() > 2) {
                        array = map.getJSONArray("loop");
                        List<LoopBean> beans = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject ob = array.getJSONObject(i);
                            beans.add(JSON.toJavaObject(ob, LoopBean.class));
                        }
                        this.view.showSongs(true, beans);
                    }

                } catch (Exception e) {
                    this.view.showSongs(false, new ArrayList<>());
                    e.printStackTrace();
                }


                //睡眠报告
                try {
                    LogUtils.logDebug("++rest start");
                    String info = "";
                    // rest must be an object that holds rest_date; otherwise the details are
                    // hidden.
                    if (map.containsKey("rest") && map.getString("rest").length() > 2 && map.getJSONObject("rest").containsKey("rest_date")) {
                        JSONObject rest = map.getJSONObject("rest");
                        LogUtils.logDebug("++rest" + rest.toString());
                        String date = rest.getString("rest_date");
                        String time_in = "未打卡";
                        if (rest.containsKey("real_sleep_time") && !StringUtils.isEmpty(rest.getString("real_sleep_time"))) {
                            time_in = rest.getString("real_sleep_time");
                        }

                        String time_wake = "未打卡";
                        if (rest.containsKey("real_wake_time") && !StringUtils.isEmpty(rest.getString("real_wake_time"))) {
                            time_wake = rest.getString("real_wake_time");
                        }

                        //定义默认值
                        int sleepTime = 0;
                        boolean hasSleepTime = false;

                        //休息时间
                        try {
                            // A missing or zero sleep_time leaves hasSleepTime false and both
                            // parts "0".
                            if (rest.containsKey("sleep_time") && rest.getInteger("sleep_time") != 0) {
                                hasSleepTime = true;
                                sleepTime = rest.getInteger("sleep_time");    //睡眠时间分钟
                            }
                        } catch (Exception s) {
                            s.printStackTrace();
                        }
                        // The date's dashes become slashes, and minutes split into hours and
                        // remainder: 450 gives "7" and "30".
                        info = date.replace("-", "/") + "\n" + time_in + " - " + time_wake;
                        this.view.showDetails(true, info, hasSleepTime, String.valueOf(sleepTime / 60), String.valueOf(sleepTime % 60));
                    } else {
                        this.view.showDetails(false, "", false, "", "");
                    }
                } catch (Exception e) {
                    this.view.showDetails(false, "", false, "", "");
                    e.printStackTrace();
                }
//        打鼾范围
                try {
                    if (map.containsKey("snoring") && map.getString("snoring").length() > 2) {
                        JSONObject snoring = map.getJSONObject("snoring");

                        float peak_min_snoring_nhb = snoring.getFloatValue("maximum_snore_decibel");
                        //最大打鼾音量
                        float peak_average_snoring_sd_duration = snoring.getFloatValue("maximum_snore_duration");    //最高打鼾时间

                        // Float values are truncated to int, so 62.8 becomes 62.
                        this.view.setRange(true, (int) peak_min_snoring_nhb, (int) peak_average_snoring_sd_duration);
                    } else {
                        this.view.setRange(false, 0, 0);
                    }
                } catch (Exception e) {
                    this.view.setRange(false, 0, 0);
                    e.printStackTrace();
                }
                //打卡记录
                try {
                    if (map.containsKey("clock_in") && map.getString("clock_in").length() > 2) {
                        JSONObject snoring = map.getJSONObject("clock_in");
                        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                        // clock_time is stored with the backward shift, so the hours are added
                        // back before HH:mm is shown; a parse failure falls to the catch and shows
                        // no result.
                        DateTime time = DateTime.parse(snoring.getString("clock_time"), fmt).plusHours(AppUtils.getDefaultZero());

                        this.view.showResult(mode == modeWake, true, time.toString("HH:mm"));
                        String report = (String) SharedPrefs.get(context, mode == modeWake ? "wake_share_msg" : "sleep_share_msg", context.getResources().getString(mode == modeWake ? R.string.default_wake_share : R.string.default_sleep_share));

                        // Posts the displayed time with count 0; disposeNext posts count 1 after a
                        // fresh clock-in.
                        EventBus.getDefault().post(new ValueHolder(195, 0, time.toString("HH:mm")));
                    } else {
                        this.view.showResult(mode == modeWake, false, "");
                    }
                } catch (Exception e) {
                    this.view.showResult(mode == modeWake, false, "");
                    e.printStackTrace();
                }

            } else if (-1 == holder.getCount()) {
                this.view.showResult(mode == modeWake, false, "");
                this.view.showSongs(false, new ArrayList<>());
                this.view.showDetails(false, "", false, "", "");
            } else {
                this.view.showSongs(false, new ArrayList<>());
                this.view.showText((String) holder.getData());
                this.view.showDetails(false, "", false, "", "");
                this.view.showResult(mode == modeWake, false, "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * After a successful reply the shifted lastClockTime is shown with the hours added back, then
     * everything is refreshed. When lastClockTime is empty nothing is shown and no refresh runs;
     * an error reply shows its text and refreshes.
     */
    private void disposeNext(ValueHolder holder) {
        LogUtils.logDebug("++ clock in " + (holder.getCount() == 0));
        try {
            if (holder.getCount() == 0) {
                DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                if (!StringUtils.isEmpty(lastClockTime)) {
                    DateTime time = DateTime.parse(lastClockTime, fmt).plusHours(AppUtils.getDefaultZero());
                    this.view.showResult(mode == modeWake, true, time.toString("HH:mm"));
                    String report = (String) SharedPrefs.get(context, mode == modeWake ? "wake_share_msg" : "sleep_share_msg", context.getResources().getString(mode == modeWake ? R.string.default_wake_share : R.string.default_sleep_share));
                    EventBus.getDefault().post(new ValueHolder(195, 1, time.toString("HH:mm")));
                    refreshSleepState();
                }
            } else {
                this.view.showText((String) holder.getData());
                refreshSleepState();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is the clock record itself, without the clock_in wrapper used in disposeEarly.
     * It is not wrapped in a try, so malformed JSON or a missing clock_time throws to the caller.
     */
    private void disposeLast(ValueHolder holder) {
        if (holder.getCount() == 0) {
            JSONObject d = JSON.parseObject((String) holder.getData());

            LogUtils.logDebug("+" + d.toString());

            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
            DateTime time = DateTime.parse(d.getString("clock_time"), fmt).plusHours(AppUtils.getDefaultZero());

            this.view.showResult(mode == modeWake, true, time.toString("HH:mm"));
            String report = (String) SharedPrefs.get(context, mode == modeWake ? "wake_share_msg" : "sleep_share_msg", context.getResources().getString(mode == modeWake ? R.string.default_wake_share : R.string.default_sleep_share));
            EventBus.getDefault().post(new ValueHolder(195, 0, time.toString("HH:mm")));
        } else if (-1 == holder.getCount()) {
            this.view.showResult(mode == modeWake, false, "");
        } else {
            this.view.showText((String) holder.getData());
        }
    }

    /**
     * The last array element holds the content. An empty array makes getJSONObject(-1) throw, so
     * nothing is saved. Any parsed reply, even with a type outside 1 to 4, stamps today's date,
     * which stops resetShareDateIfNeeded from requesting again today.
     */
    private void saveTip(ValueHolder holder, int type) {
        try {
            if (holder.getCount() == 0) {
                JSONArray array = JSON.parseArray((String) holder.getData());
                JSONObject contentItem = array.getJSONObject(array.size() - 1);
                switch (type) {
                    case 1:


                        SharedPrefs.put(context, "wake_tip_msg", contentItem.getString("content"));

                        break;
                    case 2:


                        SharedPrefs.put(context, "sleep_tip_msg", contentItem.getString("content"));
                        break;
                    case 3:

                        SharedPrefs.put(context, "wake_share_msg", contentItem.getString("content"));

                        break;
                    case 4:

                        SharedPrefs.put(context, "sleep_share_msg", contentItem.getString("content"));

                        break;
                }

                SharedPrefs.put(context, "clock_share_date", DateTime.now().toString("yyyy-MM-dd"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mode is set before the requests go out, so their replies are rendered with the new slot. The
     * date string carries the same backward shift as the hour.
     */
    private void refreshSleepState() {
        resetShareDateIfNeeded();
        DateTime now = new DateTime();
        int defaultZero = AppUtils.getDefaultZero();
        int hour0 = now.getHourOfDay() - defaultZero;
        int hour = AppUtils.normalizeHour(hour0);
        int minute = now.getMinuteOfHour();
        int second = now.getSecondOfMinute();
        int _mode = getTimeSlot(hour, minute, second);
        this.mode = _mode;
        String time = now.plusHours(-defaultZero).toString("yyyy-MM-dd");
        submitClock(time, _mode);
        SleepRequests.getMainInfo(context, (String) SharedPrefs.get(context, "loginname", ""), time, _mode);
    }

    /**
     * Compares today's unshifted local date with the stamp written by saveTip; on a mismatch it
     * requests four lists.
     */
    private void resetShareDateIfNeeded() {
        String currentDate = DateTime.now().toString("yyyy-MM-dd");
        String savedDate = (String)SharedPrefs.get(this.context, "clock_share_date", "");
        if (!AppUtils.equalsSafe(savedDate, currentDate)) {
            SleepRequests.getTopicList(this.context, 3, -1);
            SleepRequests.getRecommendList(this.context, 4, -1);
            SleepRequests.getLatestList(this.context, 1, -1);
            SleepRequests.getHotList(this.context, 2, -1);
        }
    }

    public void onDestroy() {
    }

    /**
     * The wake slot runs from 03:00:00 to exactly 12:00:00: 12:00:00 is wake, 12:00:01 and
     * 02:59:59 are sleep.
     */
    private int getTimeSlot(int hour, int min, int sec) {
        if ((hour >= 3 && hour < 12) || (hour == 12 && min == 0 && sec == 0))  //上午
            return modeWake;
        return modeSleep;
    }

    private void submitClock(String time, int flag) {
        // The view flag is enabled only in the wake slot.
        this.view.setEnabledFlag(flag == modeWake);
        SleepRequests.getClockInRecord(context, (String) SharedPrefs.get(context, "loginname", ""), time, flag);
    }

    public void onBannerClicked(Object item, int itemPosition) {
        // Repeated quick taps are dropped before any request.
        if (FastClickGuard.isFastClick()) {
            return;
        }
        try {
            SleepRequests.submitClassification(context, "操作使用", "轮播图跳转",
                    ((LoopBean) item).name, "");

        } catch (Exception s) {
            s.printStackTrace();
        }

        try {
            // jumpType 0 passes the address to showPair, and 1 splits it on '+': "a+b" gives
            // jumpTo("a","b"), "a" or "a+" gives jumpTo("a",""), and "a+b+c" shows empty text.
            // Other jumpType values do nothing.
            if (((LoopBean) item).jumpType == 0) {
                this.view.showPair(((LoopBean) item).jumpAddress, "");

            } else if (1 == ((LoopBean) item).jumpType) {

                String jumpAddress = ((LoopBean) item).jumpAddress;
                String[] data = jumpAddress.split("\\+");
                if (data.length == 2) {
                    this.view.jumpTo(data[0], data[1]);
                } else if (1 == data.length) {
                    this.view.jumpTo(data[0], "");
                } else {
                    this.view.showText("");
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Count 3 requires select_flag, a selected bed type with id 5, a nonzero snore_level and
     * bed_side 0. Anything else, including an exception from a missing key such as snore_level in
     * "{}", ends in count 0.
     */
    public void resolveDeviceMode() {
        try {
            boolean select_flag = (boolean) SharedPrefs.get(context, "select_flag", false);
            if (select_flag) {
                String anti_data = (String) SharedPrefs.get(context, "anti_info", "{}");
                String select_bed_data = (String) SharedPrefs.get(context, "select_bed_info", "{}");
                String select_bed_type_data = (String) SharedPrefs.get(context, "select_bed_type", "{}");
                JSONObject beanData = JSON.parseObject(select_bed_data);
                JSONObject beanType = JSON.parseObject(select_bed_type_data);
                JSONObject antiData = JSON.parseObject(anti_data);


                boolean is_smartPillow_checked = false;
                if (beanType != null && beanType.containsKey("id") && 5 == beanType.getInteger("id"))
                    is_smartPillow_checked = true;

                boolean switch_anti = false;
                if (antiData.getInteger("snore_level")!=0)
                    switch_anti = true;
                int bed_side = beanData.getInteger("bed_side");


                if (is_smartPillow_checked&&switch_anti&&0==bed_side) {
                    //选中有防鼾，包含智能枕
                    this.view.setCount(3);
                    return;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //都不满足，或者异常情况
        this.view.setCount(0);
        return;
    }

    /**
     * Count 1 when rest_switch is not 1 or both times are "00:00:00". Otherwise both preferences
     * on defer to resolveDeviceMode, only snore_set_rest gives 2, and anything else gives 1. If
     * parsing throws, setCount is not called.
     */
    public void refreshSleepMode() {

        //是否打开睡眠模式
        boolean snore_set_rest = (boolean) SharedPrefs.get(context, "snore_set_rest", false);

        //是否打开防打鼾
        boolean snore_set_anti = (boolean) SharedPrefs.get(context, "snore_set_anti", false);


        try {

            JSONObject user = JSON.parseObject((String) SharedPrefs.get(context, "user_info", "{}"));
            boolean real_check = user.getIntValue("rest_switch") == 1;
            String sleepInfo = user.getString("sleep_time");
            String wakeInfo = user.getString("wake_time");

            LogUtils.logDebug("++user= " + user.toJSONString());

            LogUtils.logDebug("++user boolean=" + snore_set_rest + "," + snore_set_anti);

            if (!real_check ||//未开启
                    ((AppUtils.equalsSafe(sleepInfo, "00:00:00") && AppUtils.equalsSafe(wakeInfo, "00:00:00"))) //开启 且 未设置
            ) {

                this.view.setCount(1);
                return;

            } else {
                //睡眠模式与防打鼾都开启时按设备情况决定
                if (snore_set_anti&&snore_set_rest) {
                    resolveDeviceMode();
                    return;
                }

                if (snore_set_rest) {
                    this.view.setCount(2);
                    return;
                }

                this.view.setCount(1);

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
