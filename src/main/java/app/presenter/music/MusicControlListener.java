/*
 * Callback contract for a playing flag, an int mode, text, title and error display, and a settings
 * group with the same four parameters as BedCommandListener.applySettings.
 */
package app.presenter.music;

public interface MusicControlListener {
    void start();

    void showText(String text);

    void setMode(int mode);

    void setPlaying(boolean isPlaying);

    void applySettings(boolean status, int requester, boolean dndEnabled, int segment);

    void stop();

    void clear();

    void showTitle(String title);

    void showError(String message);

    void mute();
}
