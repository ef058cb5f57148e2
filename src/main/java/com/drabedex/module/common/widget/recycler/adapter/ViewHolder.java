/*
 * Caches child views in a SparseArray keyed by id, so each id is looked up with findViewById once
 * per holder. The setters use that cache and return the holder so calls can be chained.
 */
package com.drabedex.module.common.widget.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.image.ImageLoader2;

/**
 * Holds one item view and finds its children by id once.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        // A null entry also comes here, so an id missing from the item view is searched again on
        // each call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /**
     * The id must name a TextView, or the cast throws ClassCastException.
     */
    public ViewHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public ViewHolder loadImage(int id, String url, int placeholder) {
        // Image loading goes through ImageLoader2 with the item view's context.
        ImageLoader2.load(itemView.getContext(), url, (ImageView) getView(id), placeholder);
        return this;
    }

    public ViewHolder loadImage(int id, String url, int placeholder, int radius) {
        ImageLoader2.load(itemView.getContext(), url, (ImageView) getView(id), radius, placeholder);
        return this;
    }

    public ViewHolder setVisible(int id, boolean visible) {
        // GONE, not INVISIBLE, so a hidden view takes no space.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
        return this;
    }
}
