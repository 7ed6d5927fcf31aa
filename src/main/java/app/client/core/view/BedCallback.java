package app.client.core.view;

/**
 * The snore step-two screen (anti-snore level and bed side) as SnoreController2 drives it.
 */
public interface BedCallback {
    void setSideVisible(boolean visible);

    void setLevelsVisible(boolean visible);

    void highlightLevel(int level);

    void setSideImages(int side);

    /** True when anti-snore is switched on, so a bed side may be chosen. */
    boolean isSwitchChecked();

    /** The anti-snore settings are saved: goes on. */
    void onNextStep();

    void showConfirmPopup();

    void showLoading();

    void hideLoading();

    void showToast(String msg);
}
