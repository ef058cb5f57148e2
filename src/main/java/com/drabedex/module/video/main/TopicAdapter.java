/*
 * List adapter for a series' related entries: each row gets the entry's title and its small
 * picture, loaded through ImageLoader2 into the row's image view.
 */
package com.drabedex.module.video.main;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.widget.list.SimpleListAdapter;
import com.drabedex.module.video.R;

import java.util.List;

/** Rows of a series' related list: picture and title. */
public class TopicAdapter extends SimpleListAdapter<SongEntity> {

    public TopicAdapter(Context context, List<SongEntity> songs, int layout) {
        super(context, songs, layout);
    }

    @Override
    protected void bind(View row, int position, SongEntity song) {
        ((TextView) row.findViewById(R.id.tv_title)).setText(song.getTitle());
        // The load runs on every bind, so a recycled row is given its new entry's picture.
        ImageLoader2.load(context, song.getPic_s(), (ImageView) row.findViewById(R.id.iv_pic));
    }
}
