// Stand-in for StarrySky's entry point (com.lzx.starrysky.StarrySky): one player for the whole app.
package com.lzx.starrysky;

import com.lzx.starrysky.control.PlayerControl;

public class StarrySky {
    private static PlayerControl control;

    public static synchronized PlayerControl with() {
        if (control == null) {
            control = new PlayerControl();
        }
        return control;
    }

    /** Stops playback and frees the player; the next with() starts a fresh one. */
    public static synchronized void release() {
        if (control != null) {
            control.release();
            control = null;
        }
    }
}
