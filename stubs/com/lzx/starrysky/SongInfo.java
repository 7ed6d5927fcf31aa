// Stand-in for StarrySky's SongInfo (com.lzx.starrysky): one playable track.
package com.lzx.starrysky;

import android.os.Parcel;
import android.os.Parcelable;

public class SongInfo implements Parcelable {
    private String songId = "";
    private String songUrl = "";
    private String songName = "";
    private String songCover = "";
    private long duration = -1;

    public SongInfo() {
    }

    protected SongInfo(Parcel in) {
        songId = in.readString();
        songUrl = in.readString();
        songName = in.readString();
        songCover = in.readString();
        duration = in.readLong();
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongCover() {
        return songCover;
    }

    public void setSongCover(String songCover) {
        this.songCover = songCover;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these five fields travel through a parcel here; the library's SongInfo has more, such
     * as the artist, and parcels those too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songId);
        dest.writeString(songUrl);
        dest.writeString(songName);
        dest.writeString(songCover);
        dest.writeLong(duration);
    }

    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel in) {
            return new SongInfo(in);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };
}
