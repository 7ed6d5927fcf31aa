/*
 * Callbacks through which the bed list screen receives the device array, detail and selection
 * taps, the chosen bed's type, loading state, messages and session expiry.
 */
package app.zalteno.listener;

import org.json.JSONArray;

/**
 * The bed list screen as DeviceController drives it.
 */
public interface BedActionListener {
    void showDevices(JSONArray devices);

    void openDeviceDetail(String deviceId);

    void onUnselectedDeviceClick(String deviceId);

    void onSelectedDeviceClick(String deviceId);

    void onBedSelected(String bedInfo, int realTypeId, int typeId);

    void onLoginExpired();

    void showMessage(String message);

    void showLoading();

    void hideLoading();
}
