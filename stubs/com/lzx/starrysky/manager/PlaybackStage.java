// Stand-in for StarrySky's PlaybackStage (com.lzx.starrysky.manager): a player state change as the observers see it.
package com.lzx.starrysky.manager;

public class PlaybackStage {
    public static final String IDLE = "IDLE";
    public static final String SWITCH = "SWITCH";
    public static final String PLAYING = "PLAYING";
    public static final String PAUSE = "PAUSE";
    public static final String ERROR = "ERROR";

    private final String stage;
    private final String errorMessage;

    public PlaybackStage(String stage, String errorMessage) {
        this.stage = stage;
        this.errorMessage = errorMessage;
    }

    public String getStage() {
        return stage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
