package com.torvizo.squaredance.model;

public class Tile {

    public String id;
    public String title;
    public String imageUrl;
}
