package core.common.app.view;

/**
 * The password and account screens as PasswordChanger drives them.
 */
public interface PasswordView {
    void showToast(String msg);

    void showError(String msg);

    void showLoading();

    void onLoggedOut();

    void onPasswordChanged();

    void onSessionExpired();
}
