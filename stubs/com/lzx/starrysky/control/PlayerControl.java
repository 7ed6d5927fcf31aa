// Stand-in for StarrySky's PlayerControl (com.lzx.starrysky.control): plays SongInfo lists through android.media.MediaPlayer.
package com.lzx.starrysky.control;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.lzx.starrysky.OnPlayProgressListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.manager.PlaybackStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keeps the play list and the current index, drives one MediaPlayer, moves on at the end of a
 * track as the repeat mode says, and reports state (playbackState) and progress (once a second)
 * on the main thread.
 */
public class PlayerControl {
    private static final String TAG = "StarrySky";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<PlaybackStage> stage = new MutableLiveData<>();
    private final List<SongInfo> playList = new ArrayList<>();
    private final Random random = new Random();
    private MediaPlayer player;
    private int index = -1;
    private String state = PlaybackStage.IDLE;
    private RepeatMode repeatMode = new RepeatMode(RepeatMode.REPEAT_MODE_NONE, false);
    private OnPlayProgressListener progressListener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player != null && PlaybackStage.PLAYING.equals(state)) {
                if (progressListener != null) {
                    progressListener.onPlayProgress(player.getCurrentPosition(), player.getDuration());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void playMusic(List<SongInfo> songInfos, int index) {
        updatePlayList(songInfos);
        playMusicByIndex(index);
    }

    public void playMusicById(String songId) {
        int i = indexOf(songId);
        if (i >= 0) {
            playMusicByIndex(i);
        }
    }

    public void playMusicByIndex(int index) {
        if (index < 0 || index >= playList.size()) {
            return;
        }
        this.index = index;
        start(playList.get(index));
    }

    /** Makes the track with this id the current one without starting it. */
    public void prepareFromSongId(String songId) {
        int i = indexOf(songId);
        if (i >= 0 && i != index) {
            stopPlayer();
            index = i;
            setState(PlaybackStage.SWITCH, null);
        }
    }

    public void pauseMusic() {
        if (player != null && PlaybackStage.PLAYING.equals(state)) {
            player.pause();
            setState(PlaybackStage.PAUSE, null);
        }
    }

    /** Resumes a paused track, or starts the current one when nothing is loaded. */
    public void restoreMusic() {
        if (player != null && PlaybackStage.PAUSE.equals(state)) {
            player.start();
            setState(PlaybackStage.PLAYING, null);
        } else if (player == null && index >= 0 && index < playList.size()) {
            start(playList.get(index));
        }
    }

    public void stopMusic() {
        stopPlayer();
        setState(PlaybackStage.IDLE, null);
    }

    public void skipToNext() {
        if (playList.isEmpty()) {
            return;
        }
        if (repeatMode.getRepeatMode() == RepeatMode.REPEAT_MODE_SHUFFLE) {
            playMusicByIndex(random.nextInt(playList.size()));
        } else {
            playMusicByIndex((index + 1) % playList.size());
        }
    }

    public void skipToPrevious() {
        if (playList.isEmpty()) {
            return;
        }
        playMusicByIndex((index - 1 + playList.size()) % playList.size());
    }

    public void setRepeatMode(int repeatMode, boolean isLoop) {
        this.repeatMode = new RepeatMode(repeatMode, isLoop);
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public List<SongInfo> getPlayList() {
        return playList;
    }

    public void updatePlayList(List<SongInfo> songInfos) {
        SongInfo now = getNowPlayingSongInfo();
        playList.clear();
        playList.addAll(songInfos);
        index = now == null ? -1 : indexOf(now.getSongId());
    }

    public void clearPlayList() {
        playList.clear();
        index = -1;
    }

    public SongInfo getNowPlayingSongInfo() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    public String getNowPlayingSongId() {
        SongInfo now = getNowPlayingSongInfo();
        return now == null ? "" : now.getSongId();
    }

    public boolean isPlaying() {
        return PlaybackStage.PLAYING.equals(state);
    }

    public boolean isPaused() {
        return PlaybackStage.PAUSE.equals(state);
    }

    /** No track loaded: nothing started yet, or stopped, finished or failed. */
    public boolean isIdle() {
        return player == null;
    }

    public MutableLiveData<PlaybackStage> playbackState() {
        return stage;
    }

    public void setOnPlayProgressListener(OnPlayProgressListener listener) {
        this.progressListener = listener;
    }

    public void release() {
        stopMusic();
        playList.clear();
        index = -1;
    }

    private int indexOf(String songId) {
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).getSongId().equals(songId)) {
                return i;
            }
        }
        return -1;
    }

    private void start(SongInfo info) {
        stopPlayer();
        setState(PlaybackStage.SWITCH, null);
        // Plays in-process through a plain MediaPlayer, with no service, no notification and no
        // audio focus request, unlike StarrySky, which plays through its own service and manages
        // audio focus by default.
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            if (player != p) {
                return;
            }
            p.start();
            setState(PlaybackStage.PLAYING, null);
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
        });
        mp.setOnCompletionListener(p -> {
            if (player == p) {
                onCompletion();
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (player == p) {
                stopPlayer();
                setState(PlaybackStage.ERROR, "MediaPlayer error " + what + "/" + extra);
            }
            return true;
        });
        try {
            mp.setDataSource(info.getSongUrl());
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + info.getSongUrl(), e);
            stopPlayer();
            setState(PlaybackStage.ERROR, String.valueOf(e.getMessage()));
        }
    }

    private void onCompletion() {
        int size = playList.size();
        switch (repeatMode.getRepeatMode()) {
            case RepeatMode.REPEAT_MODE_ONE:
                if (repeatMode.isLoop()) {
                    playMusicByIndex(index);
                    return;
                }
                break;
            case RepeatMode.REPEAT_MODE_SHUFFLE:
                if (size > 0) {
                    playMusicByIndex(random.nextInt(size));
                    return;
                }
                break;
            default:
                if (index + 1 < size) {
                    playMusicByIndex(index + 1);
                    return;
                }
                if (repeatMode.isLoop() && size > 0) {
                    playMusicByIndex(0);
                    return;
                }
                break;
        }
        stopMusic();
    }

    private void stopPlayer() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
                // never prepared
            }
            mp.release();
        }
    }

    private void setState(String newState, String errorMessage) {
        state = newState;
        PlaybackStage event = new PlaybackStage(newState, errorMessage);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stage.setValue(event);
        } else {
            stage.postValue(event);
        }
    }
}
