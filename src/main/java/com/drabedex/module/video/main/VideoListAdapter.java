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

/**
 * Rows of a video tab page: picture and title. An empty entry (conid 0) is an ad slot; no ad
 * arrives, so it stays an empty row.
 */
public class VideoListAdapter extends SimpleListAdapter<SongEntity> {

    public VideoListAdapter(Context context, List<SongEntity> songs) {
        super(context, songs, R.layout.item_video_vip_topic);
    }

    @Override
    protected void bind(View row, int position, SongEntity song) {
        boolean adSlot = song.getConid() == 0;
        TextView title = (TextView) row.findViewById(R.id.tv_title);
        ImageView pic = (ImageView) row.findViewById(R.id.iv_pic);
        title.setText(adSlot ? "" : song.getTitle());
        pic.setVisibility(adSlot ? View.INVISIBLE : View.VISIBLE);
        if (!adSlot) {
            ImageLoader2.load(context, song.getPic_s(), pic);
        }
    }
}
