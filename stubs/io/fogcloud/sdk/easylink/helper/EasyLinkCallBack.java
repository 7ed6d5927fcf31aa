// Stand-in for MXCHIP EasyLink's EasyLinkCallBack (io.fogcloud.sdk.easylink.helper): the outcome of starting or stopping EasyLink.
package io.fogcloud.sdk.easylink.helper;

public interface EasyLinkCallBack {
    void onSuccess(int code, String message);

    void onFailure(int code, String message);
}
