/*
 * Callbacks through which the change-phone flow reports the bound number, each verification step,
 * codes sent and checked, and the new phone.
 */
package core.common.app.view;

/**
 * The change-phone screen's callbacks.
 */
public interface PhoneView {
    void setBoundPhone(String phoneNumber);

    void onVerifyStarted();

    void onVerifyFinished();

    void onStepChanged(int step);

    void onCodeSent();

    void onCodeVerified();

    void onPhoneUpdated(String newPhone);

    void showErrorMessage(String message);

    void onReset();
}
