package com.drabedex.module.video.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.video.R;

import java.util.List;

/** The player's side playlist; the playing row is highlighted. */
public class RightListAdapter extends BaseAdapter {
    private final Context context;
    private final List<SongEntity> songs;
    private final int layout;
    private int selectedPosition = -1;

    public RightListAdapter(Context context, List<SongEntity> songs, int layout) {
        this.context = context;
        this.songs = songs;
        this.layout = layout;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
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
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        title.setText(songs.get(position).getTitle());
        title.setTextColor(context.getResources().getColor(
                position == selectedPosition ? R.color.video_playing : R.color.video_item));
        return convertView;
    }
}
