// Stand-in for JPush's JPushInterface (cn.jpush.android.api): the push service is not rebuilt; calls are logged and answered as a working service would.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    private static final String TAG = "JPush";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void resumePush(Context context) {
        Log.i(TAG, "resumePush");
    }

    /** Registration ids are handed out by the push server, which is not rebuilt: there is none. */
    public static String getRegistrationID(Context context) {
        Log.i(TAG, "getRegistrationID");
        return "";
    }

    /** Accepts the alias and reports success to the app's JPushMessageReceiver, as the service does. */
    public static void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "setAlias " + sequence + " " + alias);
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(JPushMessageReceiver.EXTRA_OPERATION, JPushMessageReceiver.OPERATION_ALIAS);
        intent.putExtra(JPushMessageReceiver.EXTRA_SEQUENCE, sequence);
        intent.putExtra(JPushMessageReceiver.EXTRA_ALIAS, alias);
        context.sendBroadcast(intent);
    }

    public static void setBadgeNumber(Context context, int num) {
        Log.i(TAG, "setBadgeNumber " + num);
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        Log.i(TAG, "reportNotificationOpened " + msgId + " " + whichPushSDK);
    }

    /** 1 when the app may show notifications, 0 when the user turned them off. */
    public static int isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager == null || manager.areNotificationsEnabled() ? 1 : 0;
    }

    public static void goToAppNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .setData(Uri.fromParts("package", context.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
