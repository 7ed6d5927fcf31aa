/*
 * Holds a music type's code and name, plus a checked flag that starts false.
 */
package com.melderel.zalteno_dongle.model;

/**
 * 音乐类型bean
 */
public class AlbumBean {
    public String music_type;
    public boolean isChecked = false;
    public String music_type_name;
}
