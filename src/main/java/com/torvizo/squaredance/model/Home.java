/*
 * Plain container for a home page: groups of videos plus paging info, both created non-null.
 */
package com.torvizo.squaredance.model;

import java.util.ArrayList;

public class Home {

    public ArrayList<VideoGroup> groups = new ArrayList<VideoGroup>();
    public Paging paging = new Paging();
}
