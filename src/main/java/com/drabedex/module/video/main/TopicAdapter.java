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

/** Rows of a series' related list: picture and title. */
public class TopicAdapter extends BaseAdapter {
    private final Context context;
    private final List<SongEntity> songs;
    private final int layout;

    public TopicAdapter(Context context, List<SongEntity> songs, int layout) {
        this.context = context;
        this.songs = songs;
        this.layout = layout;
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
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        SongEntity song = songs.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(song.getTitle());
        ImageLoader2.load(context, song.getPic_s(), (ImageView) convertView.findViewById(R.id.iv_pic));
        return convertView;
    }
}
