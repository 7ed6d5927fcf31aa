/*
 * Sets the launcher icon badge count on Android by routing one request to the mechanism the
 * current device is matched to. updateBadge clamps the count and picks a route from
 * Build.MANUFACTURER and Build.BRAND: a notification whose message count is set through
 * reflection, a launcher broadcast, a content-provider call, or the ShortcutBadger library as the
 * fallback. Several routes ask getLauncherActivityName or the launch intent for the app's entry
 * activity, and the route that uses a broadcast with a provider fallback relies on hasReceiver.
 * All members are static, and the only state kept between calls is the system notification posted
 * under id 0.
 */
package app.badge;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class BadgeUtil {

    public static int badgeCount = 0;

    /**
     * Throwing here makes every attempt to create an instance fail, even through reflection, so
     * callers can only use the static members.
     */
    public BadgeUtil() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }

    public static void updateBadge(Context context, int count, int notificationIcon) {
        // Clamps the count to 0..99 before routing, so every route sees the same range: 150
        // becomes 99, while 0 or -3 becomes 0.
        if (count > 0) {
            count = Math.max(0, Math.min(count, 99));
        } else {
            count = 0;
        }

        // The manufacturer and brand checks run in this order and only the first match is used. A
        // device that matches none of them falls through to updateShortcutBadge.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            showNotificationBadge(context, count, notificationIcon);
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("sony")) {
            updateSonyBadge(context, count);
        } else if (Build.MANUFACTURER.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("lg")) { //三星或者lg的角标起作用
            updateAospBadge(context, count);

        } else if (Build.MANUFACTURER.toLowerCase().contains("htc")) {
            updateHtcBadge(context, count);
        } else if (Build.MANUFACTURER.toLowerCase().contains("nova")) {
            updateNovaBadge(context, count);
        } else if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
            updateVivoBadge(context, count);
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei")
                || Build.BRAND.toLowerCase().contains("huawei") || Build.BRAND.equals("HONOR")) {
            updateHuaweiBadge(context, count);
        } else if (Build.MANUFACTURER.toLowerCase().contains("OPPO") || Build.MANUFACTURER.toLowerCase().contains("oppo")) {
            updateOppoBadge(context, count);
        } else{
            updateShortcutBadge(context, count);//其他手机用桌面图标角标
        }
    }



    /**
     * 调用通知的显示，显示角标
     *
     * @param context
     * @param count
     */
    public static void showNotificationBadge(Context context, int count, int notificationIcon) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title and text are fixed, so the notification exists only to carry the count. The
        // caller's icon is required because a notification cannot be posted without a small icon.
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setContentTitle("title").setContentText("text").setSmallIcon(notificationIcon);

        Notification no = mBuilder.build();
        try {
            // Looks up a platform-specific extraNotification field and calls its setMessageCount.
            // Any reflection failure, such as the field being absent, is caught and logged, and
            // the notification is still posted without a count.
            Field field = no.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(no);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every call posts under id 0, so each new count replaces the previous notification
        // instead of stacking. cancelNotification(context, 0) removes it.
        mNotificationManager.notify(0, no);
    }


    /**
     * 华为手机设置角标
     * @param context
     * @param count
     */
    public static void updateHuaweiBadge(Context context, int count) {
        try {
            if(count<0){
                count=0;
            }
            Bundle localBundle = new Bundle();
            localBundle.putString("package", "com.melderel.zalteno_dongle");
            // If the app has no launch intent, getLaunchIntentForPackage returns null and the
            // NullPointerException is caught below, so no badge is set.
            localBundle.putString("class", context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName())
                    .getComponent().getClassName());
            localBundle.putInt("badgenumber", count);
            context.getContentResolver()
                    .call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, localBundle);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * oppo手机设置角标
     * @param context
     * @param count
     */
    public static void updateOppoBadge(Context context, int count) {
        try {

            // A count of 0 is sent as -1. The same value goes into both the broadcast extras and
            // the provider fallback.
            if (count == 0) {
                count = -1;
            }
            Intent intentNumber = new Intent("com.oppo.unsettledevent");
            intentNumber.putExtra("packageName", context.getPackageName());
            intentNumber.putExtra("number", count);
            intentNumber.putExtra("upgradeNumber", count);
            // Sends the broadcast only if some receiver is registered for it. Otherwise the count
            // goes through the badge content provider, and a failure there is logged by the inner
            // catch.
            if (hasReceiver(context, intentNumber)) {
                context.sendBroadcast(intentNumber);
            } else {
                try {
                    Bundle extra = new Bundle();
                    extra.putInt("app_badge_count", count);
                    context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
                            "setAppBadgeCount", null, extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * vivo手机设置角标
     * @param context
     * @param count
     */
    public static void updateVivoBadge(Context context, int count) {
        try {
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", context.getPackageName());
            // Relies on the launch intent's component like the route above; a missing launch
            // intent throws and is caught, so nothing is sent.
            intent.putExtra("className", context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
            intent.putExtra("notificationNum", count);
            context.sendBroadcast(intent);

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * htc手机设置角标
     * @param context
     * @param count
     */
    public static void updateHtcBadge(Context context, int count) {
        // Sends two broadcasts with the same count: one keyed by the flattened component name, one
        // by package name. There is no try block, so exceptions from getLauncherActivityName or
        // sendBroadcast reach the caller.
        Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        intent.putExtra("com.htc.launcher.extra.COMPONENT", new ComponentName(context.getPackageName(),
                getLauncherActivityName(context)).flattenToShortString());
        intent.putExtra("com.htc.launcher.extra.COUNT", count);
        context.sendBroadcast(intent);

        intent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        intent.putExtra("packagename", context.getPackageName());
        intent.putExtra("count", count);
        context.sendBroadcast(intent);
    }

    /**
     * Nova手机设置角标
     * @param context
     * @param count
     */
    public static void updateNovaBadge(Context context, int count) {
        ContentValues values = new ContentValues();
        // The tag has the form "package/launcher-activity". The insert is not wrapped in a try
        // block, so resolver exceptions reach the caller.
        values.put("tag", context.getPackageName() + "/" + getLauncherActivityName(context));
        values.put("count", count);
        context.getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), values);

    }


    /**
     * sony手机设置角标
     * @param context
     * @param count
     */
    public static void updateSonyBadge(Context context, int count) {
        String launcherClassName = getLauncherActivityName(context);
        if (launcherClassName == null) {
            return;
        }
        // A count of 0 sends SHOW_MESSAGE=false, which hides the badge. A count of 5 sends true
        // with MESSAGE "5".
        boolean isShowBadge = count == 0 ? false : true;
        Intent localIntent = new Intent();
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShowBadge);//是否显示
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);//启动页
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));//数字
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());//包名
        context.sendBroadcast(localIntent);
    }

    /**
     * aosp 原生花手机设置角标
     * @param context
     * @param count
     */
    public static void updateAospBadge(Context context, int count) {
        String launcherClassName = getLauncherActivityName(context);
        if (launcherClassName == null) {
            return;
        }
        // Sends the same extras as broadcastBadgeCount, but fills in this app's package and
        // resolved launcher activity.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * 使用桌面图标作为badge
     * @param context
     * @param count
     */
    public static void updateShortcutBadge(Context context, int count) {
        // Returns without action for this manufacturer; every other device goes through
        // ShortcutBadger with errors logged.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return;
        } else {
            try {
                // Hands the count to the ShortcutBadger library. Any exception it throws is logged
                // so the caller continues.
                ShortcutBadger.applyCount(context, count);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }



    /**
     * 隐藏，设置角标为0
     * @param context
     */
    public static void hideBadge(Context context, int notificationIcon) {
        // Sends 0 through the normal routing, so each route applies its own zero handling: -1 on
        // the broadcast-with-provider route, SHOW_MESSAGE=false on the SHOW_MESSAGE route, and a
        // replaced notification on the notification route.
        updateBadge(context,0,notificationIcon);
    }


    /**
     * Unlike updateAospBadge, the caller supplies the package and activity names and no launcher
     * lookup is made. Null names are put into the intent as they are.
     */
    public static void broadcastBadgeCount(Context context, int count, String packageName, String launcherClassName) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }


    /**
     * 查询是否注册了这个广播。
     *
     * @param context
     * @param paramIntent
     * @return
     */
    public static boolean hasReceiver(Context context, Intent paramIntent) {
        PackageManager pm = context.getPackageManager();
        // Queries with flags 0. A null or empty result list means no receiver would get the
        // intent, so the method returns false.
        List localList = pm.queryBroadcastReceivers(paramIntent, 0);
        if ((localList == null) || (localList.size() <= 0))
            return false;
        return true;
    }

    /**
     * 使用ContentProvider方法
     *
     * @param badgeCount  角标数量
     * @param context     上下文
     */
    public static boolean setAppBadgeCountViaProvider(int badgeCount, Context context) {
        boolean set_fail = false;
        try {
            Bundle bundle = new Bundle();
            // The provider call carries an empty custom-id list alongside the count.
            bundle.putStringArrayList("app_shortcut_custom_id", new ArrayList<String>());
            bundle.putInt("app_badge_count", badgeCount);
            Uri CONTENT_URI = Uri.parse("content://com.android.badge/" + "badge");
            Bundle res = context.getContentResolver().call(CONTENT_URI, "setAppBadgeCount", null, bundle);
            // Success means the provider call returned a non-null Bundle. A null result, or an
            // exception (which is logged), returns false.
            return res != null;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return set_fail;
    }





    /**
     * 获取应用启动页的activity name
     *
     * @param context
     * @return
     */
    public static String getLauncherActivityName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent selectorIntent = new Intent(Intent.ACTION_MAIN);
        selectorIntent.setPackage(context.getPackageName());
        selectorIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tries MATCH_DEFAULT_ONLY first, then retries with no flags to include launcher
        // activities without the default category. If both lookups return null, reading
        // activityInfo throws NullPointerException.
        ResolveInfo resolveInfo = packageManager.resolveActivity(selectorIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            resolveInfo = packageManager.resolveActivity(selectorIntent, 0);
        }
        return resolveInfo.activityInfo.name;
    }

    /**
     * 取消其中的通知
     *
     * @param context
     * @param id      通知id
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pass 0 to remove the badge notification posted by showNotificationBadge.
        notificationManager.cancel(id);
    }
}
