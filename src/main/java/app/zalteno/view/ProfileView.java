/*
 * Callbacks that fill the profile screen: avatar as a bitmap or as a URL with its change time,
 * name, signature, gender, birthday and date picker, plus loading, messages and token expiry.
 */
package app.zalteno.view;

import android.graphics.Bitmap;

/**
 * The personal profile screen as ProfileController drives it.
 */
public interface ProfileView {
    void startCamera();

    void showAvatar(Bitmap bitmap);

    void showAvatarUrl(String url, long changedTime);

    void showUserName(String name);

    void showSignature(String signature);

    void showGender(int gender);

    void selectGender(int gender);

    void showBirthday(String birthday);

    void showDatePicker(int year, int month, int day);

    void onTokenExpired();

    void showMessage(String message);

    void showLoading();

    void hideLoading();
}
