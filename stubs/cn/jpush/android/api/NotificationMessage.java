// Stand-in for JPush's NotificationMessage (cn.jpush.android.api): a notification the service showed.
package cn.jpush.android.api;

import android.content.Intent;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Only four fields are filled from the broadcast; JPush's NotificationMessage carries more, such
 * as notificationId.
 */
public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    /** Read from the service's RECEIVE_MESSAGE broadcast. */
    public NotificationMessage(Intent intent) {
        msgId = intent.getStringExtra(JPushMessageReceiver.EXTRA_MSG_ID);
        notificationTitle = intent.getStringExtra(JPushMessageReceiver.EXTRA_TITLE);
        notificationContent = intent.getStringExtra(JPushMessageReceiver.EXTRA_CONTENT);
        notificationExtras = intent.getStringExtra(JPushMessageReceiver.EXTRA_EXTRAS);
    }

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", title=" + notificationTitle + ", content=" + notificationContent
                + ", extras=" + notificationExtras + "}";
    }
}
