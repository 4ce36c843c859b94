/*
 * Plain data holder for one poster: title, API URL, view type and picture.
 */
package com.torvizo.squaredance.model;

public class Poster {
    public String title;
    public String apiUrl;
    public String viewType;
    public String pic;

}
