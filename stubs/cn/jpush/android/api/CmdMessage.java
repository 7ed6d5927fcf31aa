// Stand-in for JPush's CmdMessage (cn.jpush.android.api): the result of a service command.
package cn.jpush.android.api;

public class CmdMessage {
}
