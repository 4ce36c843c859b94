package com.torvizo.squaredance.model;

/**
 * Plain data holder; every field starts as null until assigned.
 */
public class Poster {
    public String id;
    public String title;
    public String imageUrl;
    public String link;

}
