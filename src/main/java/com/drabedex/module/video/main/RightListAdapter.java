/*
 * List adapter for the side playlist that colours the title of the row at selectedPosition as
 * playing; -1, the start value, matches no row.
 */
package com.drabedex.module.video.main;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.widget.list.SimpleListAdapter;
import com.drabedex.module.video.R;

import java.util.List;

/** The player's side playlist; the playing row is highlighted. */
public class RightListAdapter extends SimpleListAdapter<SongEntity> {

    private int selectedPosition = -1;

    public RightListAdapter(Context context, List<SongEntity> songs, int layout) {
        super(context, songs, layout);
    }

    /**
     * Only stores the position; the colours change when the list rebinds its rows, so the caller
     * refreshes the list after this.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    protected void bind(View row, int position, SongEntity song) {
        TextView title = (TextView) row.findViewById(R.id.tv_title);
        title.setText(song.getTitle());
        title.setTextColor(context.getResources().getColor(
                position == selectedPosition ? R.color.video_playing : R.color.video_item));
    }
}
