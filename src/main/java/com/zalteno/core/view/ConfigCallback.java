package com.zalteno.core.view;

/**
 * The bed name screen as DeviceNameSetter drives it.
 */
public interface ConfigCallback {
    void setTitle(String title);

    /** Closes the page. */
    void onBackAction();

    /** The name is saved: goes on to the main page. */
    void openHelp();

    void showToast(String message);

    void hideLoadingDialog();

    /** The preset name at this position was chosen. */
    void onPositionResult(int position);

    void showKickOutDialog();

    void showContent(String content);
}
