/*
 * Abstract contract for creating, binding and releasing child views by position. The parent
 * ViewGroup is handed in through setParent and kept in a package-visible field.
 */
package com.torvizo.squaredance;

import android.view.View;
import android.view.ViewGroup;

public abstract class ItemViewAdapter {
    ViewGroup parent;

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

   public abstract int getCount();

    public abstract View createItem(int pos, ViewGroup parent, View convertView);

    public abstract void destroyItem(int position, View item);

    public abstract void bindItem(int pos, View item);
}
