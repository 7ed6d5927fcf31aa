/*
 * Callbacks a bed-authorization controller uses to update its screen: showing or clearing the
 * bed's id, name and type, loading and error states, share status, and navigation to other pages,
 * device settings, home or the login-expired dialog. showDeviceData hands over a JSONObject with
 * an action type for the screen to render.
 */
package core.common.app.view;

import org.json.JSONObject;

/**
 * The bed detail screen as BedAuthorizer drives it.
 */
public interface BedAuthView {
    void showDeviceInfo(String bedName, String deviceId, String bedType);

    void onVisibilityChanged(boolean isVisible);

    void showLoading();

    void dismissLoading();

    void showErrorMessage(String message);

    void navigateWithParams(String bed, int actionType, int requestType);

    void setIdText(String deviceId);

    void setNameText(String bedName);

    void setTypeText(String bedType);

    void setShareStatus(int status);

    void clearDeviceInfo();

    void startPage(Class<?> pageClass);

    void startPageWithExtra(Class<?> targetClass, String bed);

    void showDeviceData(JSONObject data, int actionType);

    void showWarningDialog(String message);

    void openDeviceSettings();

    void navigateHome();

    void showLoginExpiredDialog();

    /** Opens the authorization detail of the given bed. */
    void showToast(String bedId);
}
