/*
 * Callback contract taking a start signal, an int mode, text commands, a power flag, one settings
 * group and status or error text.
 */
package app.presenter.device;

public interface BedCommandListener {
    void start();

    void setMode(int mode);

    void sendText(String command);

    void setPowered(boolean on);

    void applySettings(boolean status, int requester, boolean dndEnabled, int segment);

    void showStatus(String message);

    void showError(String message);
}
