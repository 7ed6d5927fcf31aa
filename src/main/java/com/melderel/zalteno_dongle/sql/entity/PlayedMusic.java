/*
 * Describes one music track as the JSON sends it: id, type, name, link, favorite status, image
 * link and play length. Gson fills it through @SerializedName keys. It also serves as the nested
 * last-played track inside the sleep settings.
 */
package com.melderel.zalteno_dongle.sql.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 实现每一首音乐的对象类
 */
public class PlayedMusic {
    /**
     * The JSON key and the field share the name "music_id"; the annotation pins that key even if
     * the field is renamed.
     */
    @SerializedName("music_id")
    public int music_id;
    /**
     * 音乐类型
     */
    @SerializedName("music_type")
    public String music_type;
    /**
     * 音乐的名称
     */
    @SerializedName("music_name")
    public String music_name;
    /**
     * 音乐的链接
     */
    @SerializedName("music_url")
    public String music_url;
    /**
     * 音乐的收藏状态
     */
    @SerializedName("is_favorite")
    public int isFavorite;

    /**
     * 音乐的图片连接
     */
    @SerializedName("img_url")
    public String img_url;
    /**
     * 音乐的播放长度
     */
    @SerializedName("duration")
    public int duration;

    /**
     * Returns the track length read from "duration" as an int; this class fixes no unit for it.
     */
    public int getDuration() {
        return duration;
    }

    public String getImg_url() {
        return img_url;
    }

    /**
     * Favorite status is an int from "is_favorite", not a boolean, so callers compare it to
     * whatever values the JSON uses.
     */
    public int getIsFavorite() {
        return isFavorite;
    }

    public int getMusic_id() {
        return music_id;
    }

    public String getMusic_name() {
        return music_name;
    }

    public String getMusic_type() {
        return music_type;
    }

    public String getMusic_url() {
        return music_url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public void setMusic_type(String music_type) {
        this.music_type = music_type;
    }

    public void setMusic_url(String music_url) {
        this.music_url = music_url;
    }
}
