/*
 * Plain persisted record for one subscription: its id, author name and head, API URL, function
 * flag and total.
 */
package com.torvizo.squaredance.db;

import com.orm.SugarRecord;

public class Subscription extends SugarRecord {
    public String sub_id;
    public String author_name;
    public String author_head;
    public String api_url;
    public int function;
    public String total;
}
