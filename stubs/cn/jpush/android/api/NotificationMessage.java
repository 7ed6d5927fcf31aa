// Stand-in for JPush's NotificationMessage (cn.jpush.android.api): a notification the service showed.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
