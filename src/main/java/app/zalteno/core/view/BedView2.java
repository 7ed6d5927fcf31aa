package app.zalteno.core.view;

import org.json.JSONArray;

/**
 * The bed (cupboard) list screen as DeviceListHandler and its rows (CupboardAdapter) drive it.
 */
public interface BedView2 {
    void showReLoginPopup();

    void showMessage(String message);

    void showLoading();

    void dismissLoading();

    /** Opens the detail of this bed. */
    void showToast(String deviceId);

    /** The chosen bed is bound: its type is to be set. */
    void showEditTypeHint(String bedInfo, int realTypeId, int typeId);

    void refreshCups(JSONArray cups);

    /** A row's bind button was tapped. */
    void onCupSelected(int position);

    /** A row's delete button was tapped. */
    void onCupDeleted(int position);

    void confirmDeleteCup(String deviceId);

    void confirmBind(String deviceId);

    void confirmUnbind(String deviceId);
}
