/*
 * Handles JPush broadcast callbacks, logging most of them through LogUtils. A "point_number" count
 * in SharedPrefs is shared between notification callbacks: each arrival raises it by one and sets
 * the launcher badge to the new value, and each opened notification lowers it by one before
 * MainActivity is started with the notification's title and content as JSON. Tag, alias and
 * mobile-number results are passed to the PushManager singleton before the JPush base handler
 * runs. A notification-settings check posts the switch state on the default EventBus as a
 * ValueHolder.
 */
package com.melderel.zalteno_dongle.util.jpush.message;

import android.content.Context;
import android.content.Intent;

import app.badge.BadgeUtil;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.bed.core.util.push.alias.PushManager;
import app.api.ValueHolder;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends JPushMessageReceiver {
    public static final String TAG = "PushMessageReceiver";

    /**
     * 自定义消息的处理
     */
    private void processCustomMessage(Context context, CustomMessage customMessage) {

    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        LogUtils.logDebug(TAG + "[onMessage] " + customMessage);
        processCustomMessage(context, customMessage);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        LogUtils.logDebug(TAG + "[onMultiActionClicked] " + "用户点击了通知栏按钮");
        // The pressed button is identified only by this extra, whose key string must match the one
        // JPush puts in the intent.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            LogUtils.logDebug(TAG + "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Each of the three known values only logs which button was pressed, and any other value
        // logs that the button is undefined; no other action follows.
        if (nActionExtra.equals("my_extra1")) {
            LogUtils.logDebug(TAG + "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            LogUtils.logDebug(TAG + "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            LogUtils.logDebug(TAG + "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            LogUtils.logDebug(TAG + "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    /**
     * 处理被打开的通知消息
     *
     * @param context 应用上下文环境
     * @param notificationMessage 被打开的通知消息
     */
    private void disposeSecond(NotificationMessage notificationMessage, Context context) {

        // If the title or content is null, put drops that key, so the JSON can lack either field.
        JSONObject obj = new JSONObject();
        try {
            String title = notificationMessage.notificationTitle; //通知标题
            String content = notificationMessage.notificationContent; //通知内容
            obj.put("title", title);
            obj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The notification extras are only logged and are not copied into the JSON passed on.
        LogUtils.logDebug("+++=" + notificationMessage.notificationExtras);
        // 跳转页面
        goMain(context, obj);
    }
    /**
     * 跳转页面
     *
     * @param context 应用的上下文环境
     * @param obj 用于传递数据
     */
    private void goMain(Context context, JSONObject obj) {
        Intent it = new Intent(context, MainActivity.class);
        // The data travels as a JSON string, for example {"title":"Hi","content":"Body"} for a
        // notification titled Hi with body Body.
        it.putExtra("aim",obj.toString());
        // NEW_TASK is required because a receiver's context is not an Activity; CLEAR_TOP removes
        // activities above an existing MainActivity so it comes to the front.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);//组合标记符
        context.startActivity(it);
    }

    /**
     * 当通知被打开时
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        LogUtils.logDebug("PushMessageReceiver" + "[onNotifyMessageOpened] " + notificationMessage);
        // A stored count of 3 becomes 2 here; the launcher badge is left as it is, unlike on
        // arrival.
        int i1 = (int) (SharedPrefs.get(context,"point_number",0))-1;//红点广播个数
        SharedPrefs.put(context,"point_number",i1);//存储记录的消息的条数
        disposeSecond(notificationMessage,context);

    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        LogUtils.logDebug(TAG + "[onNotifyMessageDismiss] " + notificationMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        LogUtils.logDebug(TAG + "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        LogUtils.logDebug(TAG + "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogUtils.logDebug(TAG + "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The same order holds in the three handlers below: PushManager sees each result first,
        // then the base class runs.
        PushManager.getInstance().onTagOperatorResult(context,jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushManager.getInstance().onCheckTagOperatorResult(context,jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        PushManager.getInstance().onAliasOperatorResult(context,jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        PushManager.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        LogUtils.logDebug(TAG + "[onNotifyMessageArrived] " + notificationMessage);
        // A stored count of 2 becomes 3, and the badge is then set to 3 with the app's launcher
        // icon.
        int i = (int) (SharedPrefs.get(context,"point_number",0))+1;//红点广播个数
        SharedPrefs.put(context, "point_number", i);//存储记录的消息的条数
        /**
         * 角标管理－角标个数的改变
         */
        BadgeUtil.updateBadge(context, i, R.mipmap.ic_launcher);

    }
    @Override
    public void onNotificationSettingsCheck(Context context, boolean b, int i) {
        super.onNotificationSettingsCheck(context, b, i);
        LogUtils.logDebug("PushMessageReceiver" +"[onNotificationSettingsCheck] " + "isOn:" + b + ",source:" + i);
        //发送一个Event，将通知开关状态返回
        String s = "";
        // The event carries code 240, value 0 when notifications are on and 1 when off, plus an
        // empty string.
        EventBus.getDefault().post(new ValueHolder(240, b ? 0 : 1, s));
    }

}
