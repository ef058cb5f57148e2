package com.drabedex.module.video.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the download panel. The caller keeps the checks: checkedMap by playurl and the checked
 * songs in checkedSongs; each row shows its check from checkedMap.
 */
public class DownloadAdapter extends BaseAdapter {
    public Map<String, Boolean> checkedMap = new HashMap<>();
    public List<SongEntity> checkedSongs = new ArrayList<>();
    private final Context context;
    private final List<SongEntity> songs;
    private final int layout;

    public DownloadAdapter(Context context, List<SongEntity> songs, int layout) {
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
        boolean checked = song.getPlayurl() != null && checkedMap.containsKey(song.getPlayurl());
        ((ImageView) convertView.findViewById(R.id.iv_check))
                .setImageResource(checked ? R.drawable.song_select_true : R.drawable.circle_select_all);
        return convertView;
    }
}
