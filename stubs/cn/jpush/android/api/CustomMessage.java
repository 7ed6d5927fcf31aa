// Stand-in for JPush's CustomMessage (cn.jpush.android.api): a pass-through message from the service.
package cn.jpush.android.api;

public class CustomMessage {
}
