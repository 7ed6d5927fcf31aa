// Stand-in for StarrySky's RepeatMode (com.lzx.starrysky.control): the repeat mode and whether it loops.
package com.lzx.starrysky.control;

public class RepeatMode {
    /** In list order; with loop, starts again after the last track. */
    public static final int REPEAT_MODE_NONE = 100;
    /** The current track only; with loop, plays it again. */
    public static final int REPEAT_MODE_ONE = 200;
    /** A random track each time. */
    public static final int REPEAT_MODE_SHUFFLE = 300;

    private final int repeatMode;
    private final boolean isLoop;

    public RepeatMode(int repeatMode, boolean isLoop) {
        this.repeatMode = repeatMode;
        this.isLoop = isLoop;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public boolean isLoop() {
        return isLoop;
    }
}
