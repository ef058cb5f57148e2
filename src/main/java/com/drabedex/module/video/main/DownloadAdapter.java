package com.drabedex.module.video.main;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.widget.list.SimpleListAdapter;
import com.drabedex.module.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the download panel. The caller keeps the checks: checkedMap by playurl and the checked
 * songs in checkedSongs; each row shows its check from checkedMap.
 */
public class DownloadAdapter extends SimpleListAdapter<SongEntity> {

    public Map<String, Boolean> checkedMap = new HashMap<>();
    public List<SongEntity> checkedSongs = new ArrayList<>();

    public DownloadAdapter(Context context, List<SongEntity> songs, int layout) {
        super(context, songs, layout);
    }

    @Override
    protected void bind(View row, int position, SongEntity song) {
        ((TextView) row.findViewById(R.id.tv_title)).setText(song.getTitle());
        boolean checked = song.getPlayurl() != null && checkedMap.containsKey(song.getPlayurl());
        ((ImageView) row.findViewById(R.id.iv_check))
                .setImageResource(checked ? R.drawable.song_select_true : R.drawable.circle_select_all);
    }
}
