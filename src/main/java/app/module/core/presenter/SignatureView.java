package app.module.core.presenter;

/**
 * The signature screen as SignaturePresenter drives it.
 */
public interface SignatureView {
    void setSignalText(String content);

    void onSaveSuccess();

    void showToastMessage(String msg);
}
