// Stand-in for MXCHIP mDNS's MDNSErrCode (io.fogcloud.sdk.mdns.helper): the codes and messages a device search reports.
package io.fogcloud.sdk.mdns.helper;

public class MDNSErrCode {
    public static final int SUCCESS_CODE = 0;
    public static final int MDNS_CODE = 1;
    public static final int EMPTY_CODE = 2;
    public static final int CONTEXT_CODE = 3;
    public static final int BUSY_CODE = 4;
    public static final int CLOSED_CODE = 5;
    public static final int EXCEPTION_CODE = 6;

    public static final String SUCCESS = "{\"message\":\"success\"}";
    public static final String EMPTY = "{\"message\":\"invalid service type\"}";
    public static final String CONTEXT = "{\"message\":\"no context\"}";
    public static final String BUSY = "{\"message\":\"search already running\"}";
    public static final String CLOSED = "{\"message\":\"search not running\"}";
}
