/*
 * Plain container grouping a screen's banner, tile and poster lists, each starting empty.
 */
package com.torvizo.squaredance.model;

import java.util.ArrayList;

public class Catalog {
    public ArrayList<Banner> banners = new ArrayList<Banner>();
    public ArrayList<Tile> tiles = new ArrayList<Tile>();
    public ArrayList<Poster> posters = new ArrayList<Poster>();
}
