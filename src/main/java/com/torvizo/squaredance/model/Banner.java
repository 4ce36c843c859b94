package com.torvizo.squaredance.model;

/**
 * Plain data holder; every field starts as null until assigned.
 */
public class Banner {

    public String title;
    public String linkUrl;
    public String imageUrl;
}
