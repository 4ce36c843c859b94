/*
 * Plain data holder for one tile: API URL, picture and title.
 */
package com.torvizo.squaredance.model;

public class Tile {

    public String apiUrl;
    public String pic;
    public String title;
}
