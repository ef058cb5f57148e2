/*
 * Binds each FileModel to the file_name text of item_file_list and marks the row at playingIndex
 * through the view's selected state. setPlayingIndex only stores the index, so rows change the
 * next time they are bound.
 */
package com.drabedex.android.songs.proguard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drabedex.android.songs.R;
import com.drabedex.module.common.widget.list.SimpleListAdapter;
import com.drabedex.module.main.updateApp.FileModel;

import java.util.List;

/** The players' side playlist: one row per file, the playing one marked. */
public class FileListAdapter extends SimpleListAdapter<FileModel> {
    public final List<FileModel> list;
    /**
     * -1 matches no position, so no row is marked until an index is set.
     */
    private int playingIndex = -1;

    public FileListAdapter(Context context, List<FileModel> list) {
        super(context, list, R.layout.item_file_list);
        this.list = list;
    }

    public void setPlayingIndex(int index) {
        playingIndex = index;
    }

    @Override
    protected void bind(View row, int position, FileModel item) {
        TextView name = (TextView) row.findViewById(R.id.file_name);
        name.setText(item.getName());
        name.setSelected(position == playingIndex);
    }
}
