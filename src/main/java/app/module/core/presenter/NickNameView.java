package app.module.core.presenter;

/**
 * The nickname screen as NickNameEditor drives it.
 */
public interface NickNameView {
    void onSaveSuccess();

    void setNickText(String content);

    void showToastMessage(String msg);
}
