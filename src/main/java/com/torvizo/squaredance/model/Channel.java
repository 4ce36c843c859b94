/*
 * Plain container for a channel page: its videos, subscription record and paging info, none of
 * them null at creation.
 */
package com.torvizo.squaredance.model;

import com.torvizo.squaredance.db.Subscription;
import com.torvizo.squaredance.db.Video;

import java.util.ArrayList;

public class Channel {
    public ArrayList<Video> videos = new ArrayList<Video>();
    public Subscription subscription = new Subscription();
    public Paging paging = new Paging();
}
