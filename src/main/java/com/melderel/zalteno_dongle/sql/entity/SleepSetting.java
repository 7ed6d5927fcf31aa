/*
 * Holds the user's sleep settings: play mode, autoplay and anti-snore-after-music switches, music
 * length, and the last track played. Gson fills them from snake_case keys. The last track is a
 * nested PlayedMusic object read from its own JSON object.
 */
package com.melderel.zalteno_dongle.sql.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 实现用户的睡眠设定的对象类
 */
public class SleepSetting {

    /**
     * 播放模式
     */
    @SerializedName("mode")
    public String mode;
    /**
     * 自动播放音乐
     */
    @SerializedName("autoplay_music")
    public int autoplayMusic;
    /**
     * 播放完音乐自动防打鼾
     */
    @SerializedName("auto_anti_snore_after_music")
    public int autoAntiSnoreAfterMusic;
    /**
     * 音乐的播放长度
     */
    @SerializedName("music_duration")
    public int musicDuration;

    /**
     * Filled from the nested JSON object under "last_played_music"; it stays null when that key is
     * absent.
     */
    @SerializedName("last_played_music")
    public PlayedMusic lastPlayedMusic;

    public int getAutoAntiSnoreAfterMusic() {
        return autoAntiSnoreAfterMusic;
    }

    public int getAutoplayMusic() {
        return autoplayMusic;
    }

    public PlayedMusic getLastPlayedMusic() {
        return lastPlayedMusic;
    }

    public String getMode() {
        return mode;
    }

    public int getMusicDuration() {
        return musicDuration;
    }

    public void setAutoAntiSnoreAfterMusic(int autoAntiSnoreAfterMusic) {
        this.autoAntiSnoreAfterMusic = autoAntiSnoreAfterMusic;
    }

    public void setAutoplayMusic(int autoplayMusic) {
        this.autoplayMusic = autoplayMusic;
    }

    /**
     * Stores the reference it is given, so later changes to that PlayedMusic also show up here.
     */
    public void setLastPlayedMusic(PlayedMusic lastPlayedMusic) {
        this.lastPlayedMusic = lastPlayedMusic;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMusicDuration(int musicDuration) {
        this.musicDuration = musicDuration;
    }

}
