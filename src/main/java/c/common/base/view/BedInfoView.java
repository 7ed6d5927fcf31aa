/*
 * Callbacks that fill the share-code screen with the bed's details, QR bitmap, code and timeout,
 * plus refresh-state, toast and session-expiry calls.
 */
package c.common.base.view;

import android.graphics.Bitmap;

/**
 * The bed share-code screen as BedInfoQrPresenter drives it.
 */
public interface BedInfoView {
    void onRefreshStart();

    void showDeviceInfo(String bedId, String deviceId, String type, String name, String addr);

    void showQrCode(Bitmap bitmap);

    void showCode(String code);

    void showTimeout(String timeOut);

    void onRefreshEnd();

    void setRefreshing(boolean refreshing);

    void showToast(String msg);

    void onSessionExpired();
}
