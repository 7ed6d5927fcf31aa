/*
 * Holds a total music count and a list of recommended tracks.
 */
package com.melderel.zalteno_dongle.model;

import java.util.List;

public class MusicResponse {
    public int total_music_number;
    public List<RecommendMusic> music_recommendation_list;
}
