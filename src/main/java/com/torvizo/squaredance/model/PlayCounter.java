/*
 * Plain holder for a total play count plus per-key counts in a map.
 */
package com.torvizo.squaredance.model;

import java.util.HashMap;

public class PlayCounter {

    public int total;
    public HashMap<String, Integer> counts = new HashMap<>();
}
