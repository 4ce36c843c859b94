package com.torvizo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List state shared by the adapters. items may become null through setItems or the list
 * constructor, so each accessor checks for it.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * context must not be null because the inflater is looked up from it at once.
     */
    public BaseListAdapter(List<T> items, Context context) {

        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BaseListAdapter(Context context) {
        this.items = new ArrayList<T>();
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    /**
     * The id is the position, so ids change whenever items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * When no list is held, the given list is adopted by reference rather than copied.
     */
    public void appendItems(List<T> items) {
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    // Replaces the entries from start to end with the given items, in order
    public void replaceRange(int start, int end, List<T> items) {
        int ite = 0;
        if (items == null) return;
        // end is inclusive. For example, start 2, end 3 and [x, y] on [a, b, c, d, e] give [a, b,
        // x, y, e]. remove(Object) drops the first equal element, so entries should be distinct.
        // Once the given items run out, each removal shifts the rest down, so i and end step back.
        for (int i = start; i < this.items.size(); i++) {
            if (i <= end) {
                this.items.remove(this.items.get(i));
                if (items.size() > ite) {
                    this.items.add(i, items.get(ite));
                    ite++;
                } else {
                    i--;
                    end--;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * clear, addItem and removeItem do nothing and send no refresh when the list is null.
     */
    public void clear() {
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    public void addItem(T item) {
        if (this.items != null) {
            this.items.add(item);
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    public void removeItem(T item) {
        if (this.items != null) {
            this.items.remove(item);
            notifyDataSetChanged();
        }
    }
}
