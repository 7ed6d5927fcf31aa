/*
 * Callbacks a bed-type chooser uses: it receives the types as a JSONArray with the id of the
 * current one, shows loading and errors, and navigates once a choice is made.
 */
package core.common.app.view;

import org.json.JSONArray;

/**
 * The bed type screen as BedTypeSelector drives it.
 */
public interface BedTypeListener {
    void showBedTypes(JSONArray bedTypes, int currentBedTypeId);

    void setConfirmText(String confirmText);

    void showLoading();

    void dismissLoading();

    void showErrorMessage(String message);

    void navigateWithResult(int actionType, String bed);

    void navigateToBedList();

    void navigateHome();

    void showLoginExpiredDialog();

    void onStringEvent(String eventName);

    void onIntEvent(int eventCode);

    void onSecondIntEvent(int secondCode);
}
