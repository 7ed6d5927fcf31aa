package app.zalteno.core.view;

/**
 * The initial-password screen as PasswordPresenter drives it.
 */
public interface PasswordView2 {
    void showLoading();

    void hideLoading();

    void showMessage(String message);

    void showError(String message);

    void showReLoginDialog();

    /** The password was changed: closes the page after a short delay. */
    void delayFinish();

    /** The password was set: goes on after a short delay. */
    void delayNavigate();
}
