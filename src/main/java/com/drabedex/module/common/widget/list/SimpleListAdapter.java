/*
 * Inflates the row layout only when ListView has no recycled row to hand back, then lets the
 * subclass fill it through bind.
 */
package com.drabedex.module.common.widget.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter over a list: one layout per row, filled by bind.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {
    protected final Context context;
    /**
     * Held by reference, not copied; changes to the list show after notifyDataSetChanged.
     */
    protected final List<T> items;
    private final int layout;

    protected SimpleListAdapter(Context context, List<T> items, int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout;
    }

    protected abstract void bind(View row, int position, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift with the rows when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        // bind runs for recycled rows too, so it must set every view it uses or old values remain.
        bind(convertView, position, items.get(position));
        return convertView;
    }
}
