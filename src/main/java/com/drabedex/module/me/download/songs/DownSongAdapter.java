package com.drabedex.module.me.download.songs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.me.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of downloaded songs (title, and the progress while downloading). checkedStates holds an
 * entry per playurl and checkedSongs the rows marked in selection mode (row view down_img_video).
 */
public class DownSongAdapter extends BaseAdapter {

    public Map<String, Boolean> checkedStates = new HashMap<>();
    public List<DownSongEntity> checkedSongs = new ArrayList<>();

    private final Context context;
    private final List<DownSongEntity> songs;
    private final int layoutRes;

    public DownSongAdapter(Context context, List<DownSongEntity> songs, int layoutRes) {
        this.context = context;
        this.songs = songs;
        this.layoutRes = layoutRes;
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
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        DownSongEntity song = songs.get(position);
        if (!checkedStates.containsKey(song.getPlayurl())) {
            checkedStates.put(song.getPlayurl(), false);
        }
        ((TextView) convertView.findViewById(R.id.tv_down_title)).setText(song.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_down_progress)).setText(song.getProgress() < 100 ? song.getProgress() + "%" : "");
        convertView.findViewById(R.id.down_img_video).setSelected(checkedStates.get(song.getPlayurl()));
        return convertView;
    }
}
