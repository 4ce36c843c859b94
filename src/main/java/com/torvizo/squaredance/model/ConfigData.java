/*
 * Plain holder with public mutable fields, grouped as listing, search and per-video endpoints;
 * with no methods, callers fill and read it directly.
 */
package com.torvizo.squaredance.model;

/**
 * The server's API addresses from the config request; every field starts as null until assigned.
 */
public class ConfigData {
    public String indexUrl;
    public String recommendListUrl;
    public String recommendVideoUrl;
    public String recommendNumUrl;

    public String hotSearchUrl;
    public String kwordSearchUrl;
    public String remindSearchUrl;
    public String searchUrl;

    public String subscribeUrl;
    public String playUrl;
    public String downUrl;
    public String shareUrl;
}
