package app.bed.core.view;

import android.view.View;

/**
 * The remote panel as BedTouchController drives it.
 */
public interface RemoteView {
    /** Memory-save progress: 0 resets, 1 shows the progress ring, -1 ends it. */
    void setState(int state);

    /** One more step of memory-save progress. */
    void onProgressTick(int value);

    void onConnected();

    void onDisconnected();

    /** A remote button is pressed (true) or released (false). */
    void onViewToggled(View view, boolean uncover);

    void onRefresh();

    void showToast(String action);

    /** Whether a bed is bound, so the remote is shown. */
    void setBoundMode(boolean isBound);

    void setMemoryLabels(String m1Name, String m2Name);
}
