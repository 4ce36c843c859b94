/*
 * Mutable holder for a list page's paging values: ints start at 0 and strings at null until the
 * parser sets them.
 */
package com.torvizo.squaredance.model;

/**
 * A list page's pageInfo: start and end are the indexes of its first and last item, and nextPage
 * is the next page's URL or "nothing" on the last page.
 */
public class Paging {
    public int total;
    public int pageTotal;
    public int start;
    public int end;
    public int pageRange;
    public int page;
    public String apiUrl;
    public String prevPage;
    public String nextPage;
}
