/*
 * Plain data holder for one banner entry: its view type, picture and API URL.
 */
package com.torvizo.squaredance.model;

public class Banner {

    public String viewType;
    public String pic;
    public String apiUrl;
}
