package com.torvizo.squaredance.model;

import com.torvizo.squaredance.db.Video;

import java.util.ArrayList;

/**
 * Data holder; videos starts as an empty list rather than null.
 */
public class VideoGroup {

    public String groupId;
    public String name;
    public String description;
    public String coverUrl;
    public ArrayList<Video> videos = new ArrayList<Video>();

}
