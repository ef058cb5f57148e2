/*
 * Shows a fixed song list, passed in through fragment arguments, as a numbered RecyclerView and
 * turns taps into playback or download actions. newInstance copies the list into the argument
 * Bundle. songs() reads it back on first use and caches it, so the adapter, getTitle, playAll,
 * play and downloadAll all work on the same ArrayList. Every playback path goes through play,
 * which reports the play count and routes to /video/play with the whole list as the playlist.
 * downloadAll stores missing download rows, queues every song and then asks the manager to start
 * the next task.
 */
package com.drabedex.module.like.sixreap.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.download.DownloadManager;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.like.R;
import com.drabedex.module.like.adapter.NumberedSongAdapter;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of LikePlayDownActivity: a numbered song list that plays from a tapped song, plays all
 * from the first, or queues all for download.
 */
public class SongListFragment extends BaseFragment {

    /**
     * Cache of the argument list. It stays null until songs() first reads the arguments, so other
     * code reads it through songs() rather than directly.
     */
    private ArrayList<SongEntity> songs;

    public static SongListFragment newInstance(String flag, int index, List<SongEntity> songs) {
        SongListFragment fragment = new SongListFragment();
        Bundle args = new Bundle();
        args.putString("flag", flag);
        args.putInt("index", index);
        // A null list becomes an empty ArrayList and a non-null one is copied into a new
        // ArrayList. songs() can then always cast it back, and later adds or removals on the
        // caller's list do not reach the fragment.
        args.putSerializable("songs", songs == null ? new ArrayList<SongEntity>() : new ArrayList<>(songs));
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<SongEntity> songs() {
        if (songs == null) {
            songs = (ArrayList<SongEntity>) getArguments().getSerializable("songs");
        }
        return songs;
    }

    /** The tab title: the category name of its songs. */
    public String getTitle() {
        // An empty list gives an empty title instead of failing on get(0).
        return songs().size() > 0 ? songs().get(0).getCatName() : "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_song_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        NumberedSongAdapter adapter = new NumberedSongAdapter(getContext(), songs(), R.layout.item_dz_tntn);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View v, int viewType, int position, SongEntity song) {
                // Playback starts at the tapped song, but the playlist sent along is still the
                // full list.
                play(song.getConid());
            }
        });
        list.setAdapter(adapter);
        return list;
    }

    public void playAll() {
        if (songs().size() > 0) {
            play(songs().get(0).getConid());
        }
    }

    private void play(int conid) {
        ServerSync.reportPlayCount(conid);
        Bundle bundle = new Bundle();
        // The whole cached list becomes the playlist, and conid picks the song where playback
        // starts.
        bundle.putSerializable("songList", songs());
        ARouter.getInstance().build("/video/play")
                .withInt("type", 3)
                .withInt("isCategoryData", 1)
                .withInt("isLandscape", 1)
                .withInt("conid", conid)
                .withBundle("videoBundle", bundle)
                .navigation();
    }

    /** Stores a download row (status 1) for each song not stored yet and queues them all. */
    public void downloadAll() {
        for (SongEntity song : songs()) {
            // A song counts as already stored when any DownSongEntity row has its md5.
            // Concatenating with an empty string means a null md5 is passed as the text "null"
            // rather than as null.
            if (DataSupport.where("md5 = ?", "" + song.getMd5()).count(DownSongEntity.class) == 0) {
                DownSongEntity row = UserManager.toDownSongEntity(song);
                row.setStatus(1);
                row.setDown_time(TimeUtils.now());
                row.save();
            }
            // Each song is queued whether or not its row was just created.
            DownloadManager.getInstance().addTask(song);
        }
        // Called once after the loop, so the manager picks a task only after every song is queued.
        DownloadManager.getInstance().selectNextTask();
    }
}
