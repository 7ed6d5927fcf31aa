/*
 * Manages the daily wake or sleep clock-in and the sharing of a clock card image. refreshClockType
 * chooses wake or sleep from the current time shifted by an hour offset and requests that day's
 * clock-in. Responses arrive as EventBus ValueHolder events; handleEvent routes them to handlers
 * that show the clock time and share text and repost the HH:mm text as a code 195 event. Share and
 * tip texts are fetched at most once per successful day and cached in SharedPrefs, with string
 * resources as fallback. shareClockImage renders a view to a PNG and sends it through a UMeng
 * ShareAction.
 */
package app.alarm.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.ImageUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.PermissionUtils;
import app.badge.SharedPrefs;
import app.core.common.view.ClockShareView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melderel.zalteno_dongle.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import org.joda.time.DateTime;
import com.alibaba.fastjson.JSON;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ClockSharePresenter {

    /**
     * wakeType 0 and sleepType 1 are compared with clockType and sent to the server as the clock
     * type.
     */
    public int wakeType = 0;
    public int sleepType = 1;
    public Context context;
    public ClockShareView view;
    /**
     * Set by refreshClockType; read by reportClockTime, postClockType and the share-text choice
     * after a clock-in.
     */
    public int clockType = 0;
    /**
     * Time sent by reportClockTime, shifted back by the offset; handleClockSaved parses it and
     * shifts it forward again for display.
     */
    public String clockTime = "";
    /**
     * HH:mm text received with a code 195 event and shown on the share card.
     */
    public String clockTimeText = "";

    public ClockSharePresenter(Context context, ClockShareView view) {
        this.context = context;
        this.view = view;
    }

    public void setContext(Context context) {
        try {
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First may refetch the daily texts, then subtracts the offset hours both to classify the time
     * and to pick the day string. Example: at 07:15:00 with offset 0 the type is wake and the day
     * is today; with offset 3 at 01:00, plusHours(-3) gives 22:00 on the previous date.
     */
    public void refreshClockType() {
        this.resetShareDateIfNeeded();
        DateTime dateTime = new DateTime();
        int hour = dateTime.getHourOfDay();
        int minute = dateTime.getMinuteOfHour();
        int second = dateTime.getSecondOfMinute();
        int offset = AppUtils.getDefaultZero();
        // Shift the hour by the offset and wrap it into range
        hour = AppUtils.normalizeHour(hour - offset);
        clockType = resolveClockType(hour, minute, second);
        this.showClockSharing(dateTime.plusHours(-offset).toString("yyyy-MM-dd"), clockType);
    }

    /**
     * Wake covers hours 3 through 11 plus exactly 12:00:00; every other time is sleep. Example:
     * 12:00:01 and 02:59 both give sleep.
     */
    private int resolveClockType(int h, int m, int s) {
        return h >= 3 && h < 12 || (h == 12 && m == 0 && s == 0) ? wakeType : sleepType;
    }

    /**
     * Broadcasts code 173 with the clock type as count; this presenter's own handler answers 173
     * by showing the share panel.
     */
    public void postClockType() {
        EventBus.getDefault().post(new ValueHolder(173, this.clockType, ""));
    }

    /**
     * Stores the time shifted back by the offset, so handleClockSaved can restore the display
     * time, and sends the login name and clock type.
     */
    public void reportClockTime() {
        clockTime = new DateTime().plusHours(-AppUtils.getDefaultZero()).toString("yyyy-MM-dd HH:mm:ss");
        SleepRequests.clockIn(this.context, (String) SharedPrefs.get(this.context, "loginname", ""), clockType, clockTime);
    }

    /**
     * Chooses wake or sleep with AppUtils.isMorning on the unshifted current time rather than
     * clockType, then shows the cached text or the resource default.
     */
    public void updateShareState() {
        DateTime dateTime = new DateTime();
        int hour = dateTime.getHourOfDay();
        int minute = dateTime.getMinuteOfHour();
        int second = dateTime.getSecondOfMinute();
        boolean isWakeTime = AppUtils.isMorning(hour, minute, second);
        String fallbackContent = this.context.getResources().getString(isWakeTime ? R.string.default_wake_share : R.string.default_sleep_share);
        String shareContent = (String) SharedPrefs.get(this.context, isWakeTime ? "wake_share_msg" : "sleep_share_msg", fallbackContent);
        view.showShareCard(isWakeTime, clockTimeText, shareContent);
    }

    /**
     * Logs a usage classification, where failures are only printed, then captures the view's
     * drawing cache and saves it as a PNG. It stops without sharing when the uri, the platform or
     * its JSON name is null. Context is cast to Activity for the share calls, so it must be one.
     */
    public void shareClockImage(SHARE_MEDIA platform, View targetView) {
        try {
            SleepRequests.submitClassification(context, "操作使用", "分享", "打卡", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        targetView.setDrawingCacheEnabled(true);//开启
        targetView.buildDrawingCache();
        Bitmap bitmap = targetView.getDrawingCache();
        Uri uri = ImageUtils.saveBitmap(context, bitmap, Bitmap.CompressFormat.PNG, 90, true);
        LogUtils.logDebug("++share+" + platform.toString());
        LogUtils.logDebug("++share_PATH+" + "适配android10," + ImageUtils.getPath(context, uri));
        if (uri == null) {
            LogUtils.logDebug("+++图片路径异常");
            return;
        }
        if (platform == null) {
            return;
        }

        String snsName = JsonUtils.toJson(platform);
        if (snsName == null) {
            return;
        }

        // The names are compared with surrounding quotes, matching the JSON string form of the
        // enum.
        if (snsName.equals("\"WEIXIN\"") || snsName.equals("\"WEIXIN_CIRCLE\"")) {
            // Both WeChat targets check that the WEIXIN app is installed; if it is not, only a
            // toast is shown.
            if (UMShareAPI.get(this.context).isInstall((Activity) this.context, SHARE_MEDIA.WEIXIN)) {
                new ShareAction((Activity) context).setPlatform(platform)
                        .setCallback(new UMShareListener() {
                            // Starting a share shows the share panel; the result, error and cancel
                            // callbacks do nothing.
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                getView(ClockSharePresenter.this).showSharePanel();
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {

                            }
                        }).withText("我正在使用智能电动床")
                        .withMedia(new UMImage(context, new File(Objects.requireNonNull(ImageUtils.getPath(context, (uri))))))
                        .share();
            } else {
                view.showToast("您当前未安装微信");
            }
        } else {
            // Every other platform is shared directly, with the same text, image and callbacks.
            new ShareAction((Activity) context).setPlatform(platform)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            getView(ClockSharePresenter.this).showSharePanel();
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    }).withText("我正在使用智能电动床")
                    .withMedia(new UMImage(context, new File(Objects.requireNonNull(ImageUtils.getPath(context, uri)))))
                    .share();
        }
    }

    /**
     * Compares the stored date with today's unshifted local date and issues four list requests
     * when they differ. The date is written only by saveShareMessage on a successful response, so
     * until one arrives each refresh requests again.
     */
    private void resetShareDateIfNeeded() {
        String share_date = (String) SharedPrefs.get(this.context, "clock_share_date", "");
        String today = DateTime.now().toString("yyyy-MM-dd");
        // Refetch the share and tip texts once per day
        if (!AppUtils.equalsSafe(share_date, today)) {
            SleepRequests.getTopicList(this.context, 3, -1);
            SleepRequests.getRecommendList(this.context, 4, -1);
            SleepRequests.getLatestList(this.context, 1, -1);
            SleepRequests.getHotList(this.context, 2, -1);
        }
    }

    /**
     * Static accessor used by the anonymous share listeners to reach the view.
     */
    public static ClockShareView getView(ClockSharePresenter presenter) {
        return presenter.view;
    }

    /**
     * Acts only on count 0 and takes the "content" of the last array element: type 1 wake tip, 2
     * sleep tip, 3 wake share, 4 sleep share. An empty array makes the index -1, which throws and
     * is printed, so no date is stored.
     */
    private void saveShareMessage(ValueHolder event, int type) {
        try {
            if (event.getCount() == 0) {
                JSONArray array = JSON.parseArray((String) event.getData());
                JSONObject json = array.getJSONObject(array.size() - 1);
                switch (type) {
                    case 1:
                        SharedPrefs.put(this.context, "wake_tip_msg", json.getString("content"));
                        break;
                    case 2:
                        SharedPrefs.put(this.context, "sleep_tip_msg", json.getString("content"));
                        break;
                    case 3:
                        SharedPrefs.put(this.context, "wake_share_msg", json.getString("content"));
                        break;
                    case 4:
                        SharedPrefs.put(this.context, "sleep_share_msg", json.getString("content"));
                        break;
                    default:
                        break;
                }
                // Any one successful response stamps the date, which stops all four refetches for
                // the rest of that day.
                SharedPrefs.put(this.context, "clock_share_date", DateTime.now().toString("yyyy-MM-dd"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 173 shows the share panel, 176 to 179 cache texts, 171 hides loading and handles the
     * clock-in lookup, 195 handles the clock time text, and 172 handles the clock-in save result.
     * Exceptions from any handler are printed.
     */
    public void handleEvent(ValueHolder event) {
        try {
            switch (event.getCode()) {
                case 173:
                    this.handleRefresh(event);
                    break;
                case 176:
                    this.saveShareMessage(event, 3);
                    break;
                case 177:
                    this.saveShareMessage(event, 4);
                    break;
                case 178:
                    this.saveShareMessage(event, 1);
                    break;
                case 179:
                    this.saveShareMessage(event, 2);
                    break;
                case 171:
                    this.view.hideLoading();
                    this.handleClockTime(event);
                    break;
                case 195:
                    this.handleClockTimeText(event);
                    break;
                case 172:
                    this.handleClockSaved(event);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, parses clockTime, adds the offset back, shows HH:mm and the share text broken
     * with "\n" by insertSeparator(10, ...), then posts code 195 with count 1. Example: a stored
     * 07:05:00 with offset 0 shows "07:05". On failure it shows the error and calls
     * refreshClockType to reload the state.
     */
    private void handleClockSaved(ValueHolder event) {
        if (event.getCount() == 0) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
            DateTime clockTime = DateTime.parse(this.clockTime, formatter).plusHours(AppUtils.getDefaultZero());
            this.view.showClockTime(true, clockTime.toString("HH:mm"));
            String fallbackContent = this.context.getResources().getString(clockType == wakeType ? R.string.default_wake_share : R.string.default_sleep_share);
            String shareContent = (String) SharedPrefs.get(this.context, clockType == wakeType ? "wake_share_msg" : "sleep_share_msg", fallbackContent);
            try {
                this.view.showShareText(AppUtils.insertSeparator(10, "\n", shareContent));
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new ValueHolder(195, 1, clockTime.toString("HH:mm")));
        } else {
            this.view.showError((String) event.getData());
            this.refreshClockType();
        }
    }

    /**
     * Count 0, posted by handleClockTime, only stores the text. Any other count, such as 1 from
     * handleClockSaved, also rebuilds the share card. Example: "07:05" parses to hour 7, minute 5
     * for isMorning. Text without ":" throws, and the exception is printed.
     */
    private void handleClockTimeText(ValueHolder event) {
        try {
            if (event.getCount() == 0) {
                clockTimeText = (String) event.getData();
            } else {
                clockTimeText = (String) event.getData();
                String[] timeArr = clockTimeText.split(":");
                int hour = Integer.parseInt(timeArr[0]);
                int minute = Integer.parseInt(timeArr[1]);
                boolean isWakeTime = AppUtils.isMorning(hour, minute, 0);
                String fallbackContent = this.context.getResources().getString(isWakeTime ? R.string.default_wake_share : R.string.default_sleep_share);
                String shareContent = (String) SharedPrefs.get(this.context, isWakeTime ? "wake_share_msg" : "sleep_share_msg", fallbackContent);
                this.view.showShareCard(isWakeTime, clockTimeText, shareContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Count 0 carries JSON whose clock_time is shifted by the offset, shown, and reposted as code
     * 195 with count 0. Count -1 shows that there is no clock-in yet; any other count shows the
     * data as an error.
     */
    private void handleClockTime(ValueHolder event) {
        if (event.getCount() == 0) {
            JSONObject result = JSON.parseObject((String) event.getData());
            LogUtils.logDebug("+" + result.toString());
            String clock_time = result.getString("clock_time");
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
            DateTime clockTime = DateTime.parse(clock_time, formatter);
            clockTime = clockTime.plusHours(AppUtils.getDefaultZero());
            this.view.showClockTime(true, clockTime.toString("HH:mm"));
            String fallbackContent = this.context.getResources().getString(clockType == wakeType ? R.string.default_wake_share : R.string.default_sleep_share);
            String shareContent = (String) SharedPrefs.get(this.context, clockType == wakeType ? "wake_share_msg" : "sleep_share_msg", fallbackContent);
            try {
                this.view.showShareText(AppUtils.insertSeparator(10, "\n", shareContent));
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new ValueHolder(195, 0, clockTime.toString("HH:mm")));
        } else {
            if (-1 == event.getCount()) {
                this.view.showClockTime(false, "");
            } else {
                this.view.showError((String) event.getData());
            }
        }
    }

    private void handleRefresh(ValueHolder event) {
        try {
            this.view.showSharePanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets wake mode and shows loading before requesting the day's clock-in; the loading is hidden
     * when a code 171 event arrives.
     */
    private void showClockSharing(String day, int type) {
        this.view.setWakeMode(type == wakeType);
        this.view.showLoading();
        SleepRequests.getClockInDay(this.context, (String) SharedPrefs.get(this.context, "loginname", ""), type, day);
    }

    /**
     * Only request code 97 is handled: full grant opens the share panel, otherwise
     * "request_permission_storage" is stored as false. Other codes are only logged.
     */
    public void onPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 97) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                this.view.showSharePanel();
            } else {
                SharedPrefs.put(this.context, "request_permission_storage", false);
            }
        } else {
            LogUtils.logDebug("++++++++no++++++++" + requestCode);
        }
    }
}
