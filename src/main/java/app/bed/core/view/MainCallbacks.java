package app.bed.core.view;

/**
 * The main screen as MainPresenter drives it.
 */
public interface MainCallbacks {
    /** Dismisses the share sheet. */
    void clearCache();

    /** Re-checks the network shortly, after it changed. */
    void scheduleRefresh();

    void switchPage(int index);

    void showLoginExpiredDialog();

    /** A bed is in use: the bed pages reload. */
    void onSessionCleared();

    void onLoginStateChanged(String account);

    /** The bed info changed: the remote reloads. */
    void onRemoteStart();

    /** Starts the daily share. */
    void stopMonitoring();

    /** The bed was removed: opens the bed list. */
    void openSettings();

    /** No bed: opens bed connection. */
    void openSystemSettings();

    void openPermissionSettings();

    void showMessage(String message);

    void showShareDialog(boolean hasSleepData, String title, String summary);

    void showProgress();

    void dismissProgress();

    void showUpdateDialog(String version, String changeLog, String prefKey, String url);

    void showRetryDialog(boolean hasSleepData, String title, String summary);

    void showVersionUpdateDialog(String version, String changeLog);

    void showWifiAction(String action);

    void onSleepReport(String reportId, String message);

    @Deprecated
    void onNetworkToggle(boolean status);
}
