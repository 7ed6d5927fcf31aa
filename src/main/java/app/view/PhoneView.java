package app.view;

/**
 * The change-phone flow as PhoneChanger drives it (no screen creates PhoneChanger yet).
 */
public interface PhoneView {
    void setAccount(String account);

    void showLoading();

    void showToast(String msg);

    void showError(String msg);

    /** The old phone is verified: asks for the new one. */
    void showNewPhoneInput();

    void onPhoneChanged();

    void updateCountDown(int seconds);

    void onCountDownFinished();
}
