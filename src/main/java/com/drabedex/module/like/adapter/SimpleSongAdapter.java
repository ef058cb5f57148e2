/*
 * Binds a compact song row: an icon loaded from the song's cover URL with a local placeholder, and
 * the plain title without numbering.
 */
package com.drabedex.module.like.adapter;

import android.content.Context;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.like.R;

import java.util.List;

public class SimpleSongAdapter extends BaseRecyclerAdapter<SongEntity> {
    /**
     * Kept so binding can stop early when the adapter was built without a context.
     */
    Context context;
    public SimpleSongAdapter(Context context, List<SongEntity> songs, int... resLayouts) {
        super(context, songs, resLayouts);
        this.context=context;
    }

    @Override
    protected void onBindItem(ViewHolder holder, final int position, SongEntity song) {
        super.onBindItem(holder, position, song);
        if (song == null||context==null) {
            return;
        }
        // No empty-URL check is made here; any cover URL, including null or empty, goes straight
        // to the holder's loader with the placeholder.
        holder.loadImage(R.id.iv_icon,song.getPic_s(), R.drawable.red_background_image);
        holder.setText(R.id.tv_text,song.getTitle());
    }

}
