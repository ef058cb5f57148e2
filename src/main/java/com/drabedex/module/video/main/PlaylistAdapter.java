/*
 * Recycler adapter for the playlist that colours the title of the row at selectedPosition as
 * playing and every other row as normal; setSelectedPosition moves the mark and asks for only the
 * two affected rows to be rebound.
 */
package com.drabedex.module.video.main;

import android.content.Context;
import android.widget.TextView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.video.R;

import java.util.List;

/** VideoViewActivity's playlist; the playing row is highlighted. */
public class PlaylistAdapter extends BaseRecyclerAdapter<SongEntity> {
    private int selectedPosition = -1;

    public PlaylistAdapter(Context context, List<SongEntity> songs, int layout) {
        super(context, songs, layout);
    }

    /**
     * Rebinding both the old and the new row is what repaints them; moving from 2 to 5 rebinds
     * rows 2 and 5 and leaves the rest untouched.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    protected void convert(ViewHolder holder, int position, SongEntity item) {
        super.convert(holder, position, item);
        TextView title = (TextView) holder.getView(R.id.tv_title);
        title.setText(item.getTitle());
        title.setTextColor(context.getResources().getColor(
                position == selectedPosition ? R.color.video_playing : R.color.video_item));
    }
}
