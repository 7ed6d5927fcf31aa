package app.common.lib.callback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bed search screen as EasyLinkConfigurator and the found-bed rows (SearchAdapter) drive it.
 */
public interface SetupCallback {
    /** The search was stopped: ends the search timer. */
    void restartSearch();

    void showToast(String tip);

    /** The search started; true when beds found before are already listed. */
    void updateViewState(boolean showBeds);

    void showLoading();

    void hideLoading();

    void showSearchTimeoutPopup();

    void showLoginExpiredPopup();

    /** The chosen bed is bound: opens its bed type page. */
    void showTip(String bed, int type, int position);

    /** A found bed was tapped. */
    void handleResponse(JSONObject device);

    void showBeds(JSONArray beds);
}
