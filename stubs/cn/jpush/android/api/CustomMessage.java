// Stand-in for JPush's CustomMessage (cn.jpush.android.api): a pass-through message from the service.
package cn.jpush.android.api;

/**
 * Only id, title, message and extra are kept; JPush's CustomMessage also carries fields such as
 * contentType.
 */
public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    public String extra;

    public CustomMessage(String messageId, String title, String message, String extra) {
        this.messageId = messageId;
        this.title = title;
        this.message = message;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "CustomMessage{messageId=" + messageId + ", title=" + title + ", message=" + message + ", extra=" + extra + "}";
    }
}
