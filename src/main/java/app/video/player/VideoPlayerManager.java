package app.video.player;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer that plays a video outside a VideoView; a screen that leaves the video
 * pauses and releases it here.
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;

    private MediaPlayer mediaPlayer;

    public static synchronized VideoPlayerManager instance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
