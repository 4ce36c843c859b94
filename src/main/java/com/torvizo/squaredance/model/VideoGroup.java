/*
 * Plain data holder for one album group: name, picture, total as text, API URL and its videos.
 */
package com.torvizo.squaredance.model;

import com.torvizo.squaredance.db.Video;

import java.util.ArrayList;

public class VideoGroup {

    public String albumName;
    public String pic;
    public String total;
    public String apiUrl;
    public ArrayList<Video> videos = new ArrayList<Video>();

}
