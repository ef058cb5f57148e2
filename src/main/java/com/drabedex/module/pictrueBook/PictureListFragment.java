/*
 * Shows one list of SongEntity items in a three-column grid, or an empty message when the list is
 * empty. newInstance stores the list type under "page" and the list under "list" in the arguments.
 * onCreate reads them back and uses an empty list when none arrives. onViewCreated then chooses
 * between the grid adapter and the empty text.
 */
package com.drabedex.module.pictrueBook;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.pictrueBook.mvp.adapter.PictureListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘本列表
 */

public class PictureListFragment extends BaseFragment {
    /**
     * Display mode passed on to PictureListAdapter, restored from the "page" argument.
     */
    int listType;
    TextView emptyText;
    RecyclerView recyclerView;
    PictureListAdapter adapter;
    List<SongEntity> songs;

    public static PictureListFragment newInstance(int listType, List<SongEntity> songs) {
        PictureListFragment f = new PictureListFragment();
        Bundle b = new Bundle();
        b.putInt("page", listType);
        // The cast needs a Serializable list such as ArrayList, or it throws ClassCastException. A
        // null list passes through and is replaced in onCreate.
        b.putSerializable("list", (Serializable) songs);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listType = getArguments().getInt("page");
            songs = (List<SongEntity>) getArguments().getSerializable("list");
        }

        // Makes sure songs is non-null for onViewCreated, which calls size on it.
        if (songs==null)
            songs=new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picture_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView)view.findViewById(R.id.lv_video);
        emptyText = (TextView) view.findViewById(R.id.tv_message);
        // The layout manager and adapter are set only for a non-empty list. Otherwise the empty
        // text is made visible and the grid gets no adapter.
        if (songs.size() > 0) {
            adapter = new PictureListAdapter(getActivity(),
                    songs,listType);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            recyclerView.setAdapter(adapter);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
     }
}
