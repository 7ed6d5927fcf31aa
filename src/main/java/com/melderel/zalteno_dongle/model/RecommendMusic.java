package com.melderel.zalteno_dongle.model;

import c.l.c.u.a_2;

public class RecommendMusic {
    @a_2
    public String music_name;
    @a_2
    public int id;
    @a_2
    public int music_id;
    @a_2
    public String singer;
    @a_2
    public String img_url;
    @a_2
    public int duration;
    @a_2
    public int is_favorite;
    @a_2
    public String music_url;
    @a_2
    public int is_last_played;
    @a_2
    public String music_type;
    @a_2(serialize = false, deserialize = false)
    public boolean isChecked = false;
    @a_2(serialize = false, deserialize = false)
    public boolean isCheckedDelete = false;
}
