package com.drabedex.module.video.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.video.R;

import java.util.List;

/**
 * Rows of a video tab page: picture and title. An empty entry (conid 0) is an ad slot; no ad
 * arrives, so it stays an empty row.
 */
public class VideoListAdapter extends BaseAdapter {
    private final Context context;
    private final List<SongEntity> songs;

    public VideoListAdapter(Context context, List<SongEntity> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_vip_topic, parent, false);
        }
        SongEntity song = songs.get(position);
        boolean adSlot = song.getConid() == 0;
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        ImageView pic = (ImageView) convertView.findViewById(R.id.iv_pic);
        title.setText(adSlot ? "" : song.getTitle());
        pic.setVisibility(adSlot ? View.INVISIBLE : View.VISIBLE);
        if (!adSlot) {
            ImageLoader2.load(context, song.getPic_s(), pic);
        }
        return convertView;
    }
}
