package com.drabedex.android.songs.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.android.songs.R;
import com.drabedex.module.main.updateApp.FileModel;

import java.util.List;

/** The players' side playlist: one row per file, the playing one marked. */
public class FileListAdapter extends BaseAdapter {
    private final Context context;
    public List<FileModel> list;
    private int playingIndex = -1;

    public FileListAdapter(Context context, List<FileModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setPlayingIndex(int index) {
        playingIndex = index;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file_list, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.file_name);
        name.setText(list.get(position).getName());
        name.setSelected(position == playingIndex);
        return convertView;
    }
}
