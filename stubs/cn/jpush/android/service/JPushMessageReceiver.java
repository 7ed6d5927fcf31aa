// Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service): receives what the push service reports (alias results from JPushInterface.setAlias, delivered messages and notifications, opened notifications).
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ALIAS = "alias";
    public static final String OPERATION_ALIAS = "alias";
    /** A pass-through message, a notification to show, or a shown notification the user tapped. */
    public static final String OPERATION_MESSAGE = "message";
    public static final String OPERATION_NOTIFICATION = "notification";
    public static final String OPERATION_OPENED = "opened";
    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRAS = "extras";
    /** The activity a notification opens when tapped (the push's uri_activity), instead of onNotifyMessageOpened. */
    public static final String EXTRA_URI_ACTIVITY = "uri_activity";

    @Override
    public void onReceive(Context context, Intent intent) {
        String operation = intent.getStringExtra(EXTRA_OPERATION);
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction()) || operation == null) {
            return;
        }
        switch (operation) {
            case OPERATION_ALIAS:
                // The error code is always 0 here, so every alias operation reads as a success;
                // JPush's service reports its own non-zero codes when an operation fails.
                onAliasOperatorResult(context, new JPushMessage(
                        intent.getIntExtra(EXTRA_SEQUENCE, 0), intent.getStringExtra(EXTRA_ALIAS), 0));
                break;
            case OPERATION_MESSAGE:
                onMessage(context, new CustomMessage(intent.getStringExtra(EXTRA_MSG_ID), intent.getStringExtra(EXTRA_TITLE),
                        intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_EXTRAS)));
                break;
            case OPERATION_NOTIFICATION:
                show(context, intent);
                onNotifyMessageArrived(context, new NotificationMessage(intent));
                break;
            case OPERATION_OPENED:
                onNotifyMessageOpened(context, new NotificationMessage(intent));
                break;
        }
    }

    /**
     * Shows the notification as the service does; a tap comes back here as OPERATION_OPENED, or
     * opens the uri_activity with the payload under "JMessageExtra" (msg_id, and rom_type 0 for
     * this service), which the opened screen reports.
     */
    private static void show(Context context, Intent intent) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("jpush", "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        int id = (int) System.currentTimeMillis();
        String activity = intent.getStringExtra(EXTRA_URI_ACTIVITY);
        PendingIntent tap;
        if (activity == null) {
            tap = PendingIntent.getBroadcast(context, id, new Intent(intent).putExtra(EXTRA_OPERATION, OPERATION_OPENED),
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            JSONObject payload = new JSONObject();
            try {
                payload.put("msg_id", intent.getStringExtra(EXTRA_MSG_ID)).put("rom_type", 0);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Intent open = new Intent().setClassName(context, activity).putExtra("JMessageExtra", payload.toString())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tap = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE);
        }
        manager.notify(id, new Notification.Builder(context, "jpush")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    /**
     * Never called by this stub, since no broadcast carries a multi-action click; JPush calls it
     * when a notification action button is tapped.
     */
    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    /**
     * Never called here, because the notification built in show has no delete intent; JPush calls
     * it when the user dismisses a notification.
     */
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    /**
     * Never called by this stub, which has no registration; JPush calls it with the registration
     * id once the device registers.
     */
    public void onRegister(Context context, String registrationId) {
    }

    /**
     * Never called here; JPush calls it when its connection state changes.
     */
    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    /**
     * Like the check-tag, mobile-number and command callbacks below, this is never called, because
     * onReceive handles only alias, message, notification and opened operations.
     */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
