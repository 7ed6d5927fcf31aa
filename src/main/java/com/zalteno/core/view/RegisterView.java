package com.zalteno.core.view;

/**
 * The phone-code screen (register or reset password) as RegisterCodeController drives it.
 */
public interface RegisterView {
    void showSendCodeText();

    void showReSendCodeText();

    void showCountdown(int second);

    /** The phone is verified: goes on to set the password. */
    void onBackToLogin();

    /** Shows the loading indicator. */
    void showLoading();

    void hideLoading();

    void showKickOutDialog();

    void showError(String error);

    void showToast(String content);

    void showApiError(int errorCode);
}
