/*
 * Binds each song row with a cover image and a title prefixed by its 1-based position in the list.
 * Songs without a cover URL get a local red background drawable instead of an image load.
 */
package com.drabedex.module.like.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.like.R;

import java.util.List;

/**
 * 带序号的歌曲列表适配器
 */
public class NumberedSongAdapter extends BaseRecyclerAdapter<SongEntity> {
    public NumberedSongAdapter(Context context, List<SongEntity> songs, int... resLayouts) {
        super(context, songs, resLayouts);
    }
    @Override
    protected void onBindItem(ViewHolder holder, int position, SongEntity song) {
        super.onBindItem(holder, position, song);
        if (song == null) {
            return;
        }
        ImageView iv_good_iv = (ImageView) holder.getView(R.id.good_iv);
        // Null or empty URLs skip the image load and get the fallback drawable directly.
        if (song.getPic_s() == null || song.getPic_s().equals("")) {
            iv_good_iv.setImageResource(R.drawable.red_background_image);
        } else {
            holder.loadImage(R.id.good_iv,song.getPic_s(), R.drawable.red_background_image,8);
        }
        // The number is the adapter position plus one, so the item at position 0 reads "1. "
        // followed by its title.
        holder.setText(R.id.title_tv, (position + 1) + ". " + song.getTitle());
    }
}
