/*
 * Recycler adapter for an episode grid: each cell shows its item's icon resource, and only the
 * cell at playingPosition shows the playing marker.
 */
package com.drabedex.module.video.main;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.video.R;
import com.drabedex.module.video.data.model.VipIconItem;

import java.util.List;

/** A series' episode grid: one icon per episode, the playing one marked. */
public class VipAdapter extends BaseRecyclerAdapter<VipIconItem> {
    private int playingPosition = -1;

    public VipAdapter(Context context, List<VipIconItem> items, int layout) {
        super(context, items, layout);
    }

    /**
     * Stores the position only; -1 marks no cell, and the marker moves when the caller makes the
     * cells rebind.
     */
    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    @Override
    protected void convert(ViewHolder holder, int position, VipIconItem item) {
        super.convert(holder, position, item);
        ((ImageView) holder.getView(R.id.iv_icon)).setImageResource(item.getIconRes());
        // Set on every bind in both directions, so a recycled cell cannot keep the marker of its
        // previous position.
        holder.getView(R.id.iv_playing).setVisibility(position == playingPosition ? View.VISIBLE : View.GONE);
    }
}
