package app.common.core.view;

/**
 * The old-mode remote screen as LoginHandler drives it.
 */
public interface LoginView {
    /** The bed is not bound any more: offers to leave old mode. */
    void showExitOldTip(String msg);

    void showReloginDialog();

    /** Shows the remote panel for this bed type. */
    void switchRemoteFragment(int remoteType);

    void showMessage(String message);
}
