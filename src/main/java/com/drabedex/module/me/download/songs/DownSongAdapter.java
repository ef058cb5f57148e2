package com.drabedex.module.me.download.songs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.widget.list.SimpleListAdapter;
import com.drabedex.module.me.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of downloaded songs (title, and the progress while downloading). checkedStates holds an
 * entry per playurl and checkedSongs the rows marked in selection mode (row view down_img_video).
 */
public class DownSongAdapter extends SimpleListAdapter<DownSongEntity> {

    public Map<String, Boolean> checkedStates = new HashMap<>();
    public List<DownSongEntity> checkedSongs = new ArrayList<>();

    public DownSongAdapter(Context context, List<DownSongEntity> songs, int layoutRes) {
        super(context, songs, layoutRes);
    }

    @Override
    protected void bind(View row, int position, DownSongEntity song) {
        if (!checkedStates.containsKey(song.getPlayurl())) {
            checkedStates.put(song.getPlayurl(), false);
        }
        ((TextView) row.findViewById(R.id.tv_down_title)).setText(song.getTitle());
        ((TextView) row.findViewById(R.id.tv_down_progress)).setText(song.getProgress() < 100 ? song.getProgress() + "%" : "");
        row.findViewById(R.id.down_img_video).setSelected(checkedStates.get(song.getPlayurl()));
    }
}
