package app.common.core.view;

/**
 * The login screen as LoginPresenter drives it.
 */
public interface LoginViewContract {
    void showReloginDialog();

    void showLoading();

    void dismissLoading();

    /** Shows the login form, ready for input. */
    void requestInputFocus();

    void showToast(String msg);

    void openMainPage();
}
