package app.zalteno.core.view;

import android.graphics.Bitmap;

/**
 * The "my" page (user and bed info) as BedInfoPresenter drives it.
 */
public interface BedView3 {
    void setSignal(String signal);

    void setBedId(String bedId);

    void setNick(String nick);

    void onBitmapReady(Bitmap full);

    void setBedName(String name);

    void setBedType(String type);

    /** The session expired. */
    void onReset();

    void showGpsPermissionDialog();

    /** Opens the camera (scan). */
    void openSystemSettings();

    void showToast(String msg);

    /** Shows the detail of this bed. */
    void showMessage(String bedId);

    void onGenderChanged(int gender);

    void onBedCountChanged(int bedCount);

    void loadAvatar(String url, long changedTime);

    void showLoading();

    void hideLoading();

    void updateBedVisibility(boolean isBind, boolean isConnect);

    @Deprecated
    void showResult(boolean isExist, String bedId);
}
