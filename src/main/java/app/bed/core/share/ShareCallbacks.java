package app.bed.core.share;

/**
 * The screen that holds the bed's socket link (BedSocketClient).
 */
public interface ShareCallbacks {
    /** Opens the socket to this bed address. */
    void requestConnect(String address);

    void showMessage(String message);

    void setConnected(boolean connected);
}
