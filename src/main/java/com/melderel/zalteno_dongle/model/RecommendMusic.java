/*
 * Describes one recommended track for Gson; when Gson is set to honour @Expose, only annotated
 * fields are read or written.
 */
package com.melderel.zalteno_dongle.model;

import com.google.gson.annotations.Expose;

public class RecommendMusic {
    @Expose
    public String music_name;
    @Expose
    public int id;
    @Expose
    public int music_id;
    @Expose
    public String singer;
    @Expose
    public String img_url;
    @Expose
    public int duration;
    @Expose
    public int is_favorite;
    @Expose
    public String music_url;
    @Expose
    public int is_last_played;
    @Expose
    public String music_type;
    /**
     * These two UI flags are excluded in both directions, so under that setting they keep their
     * false default after parsing.
     */
    @Expose(serialize = false, deserialize = false)
    public boolean isChecked = false;
    @Expose(serialize = false, deserialize = false)
    public boolean isCheckedDelete = false;
}
