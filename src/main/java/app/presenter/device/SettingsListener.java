/*
 * Callback contract with outcome calls (cancel, done, fail, keep), text, detail and result
 * display, and state calls such as lock, mute, restore and wake.
 */
package app.presenter.device;

public interface SettingsListener {
    void onCancel();

    void onDone();

    void onFail();

    void onKeep();

    void start();

    void showText(String text);

    void showDetails(String sensitivity, String method, String ip, String subnet);

    void showResult(boolean success, String message, String version);

    void reset();

    void hideLoading();

    void showTitle(String title);

    /**
     * Deprecated, so each caller compiles with a warning.
     */
    @Deprecated
    void setEnabledFlag(boolean enabled);

    void refresh();

    void setCount(int count);

    void lock();

    void mute();

    void showOption(String option);

    void restore();

    void wake();
}
