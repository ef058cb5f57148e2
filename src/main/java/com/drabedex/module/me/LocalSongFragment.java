/*
 * Shows the songs from UserManager.getDownloadedSongs(0) in a list and opens the player route when
 * one is tapped. Lifecycle order matters here. onCreateView returns a cached root view;
 * onViewCreated binds the widgets and creates the songs list; onActivityCreated builds the adapter
 * from that list; onResume refills the list and refreshes the adapter. Each step relies on the
 * field set by the step before it.
 */
package com.drabedex.module.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;

import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.util.MediaTypeUtils;
import com.drabedex.module.me.download.songs.DownSongAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists songs returned by UserManager.getDownloadedSongs(0) and shows a message layout when there are
 * none.
 */
public class LocalSongFragment extends BaseFragment{
    ListView listView;
    LinearLayout msgLayout;
    TextView messageText;
    Button seeButton;
    /**
     * onResume changes this list in place with clear and addAll rather than replacing it, then
     * notifies the adapter that was built from it.
     */
    public List<DownSongEntity> songs;//全部歌曲
    public DownSongAdapter adapter;
    /**
     * Kept across onCreateView calls so the layout is inflated only once.
     */
    View rootView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // songs is non-null here because onViewCreated runs before onActivityCreated.
        adapter = new DownSongAdapter(getContext(),songs,R.layout.item_local_song);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes songs directly. DownSongEntity can be assigned to
                // SongEntity, so it is a subtype.
                SongEntity entity = songs.get(position);
                int palyCode = MediaTypeUtils.getPlayCode(entity.getPlayurl());
                int conid = entity.getConid();
                // Items whose play code is 5 do nothing when tapped. Every other code reports a
                // play count for conid and opens the player.
                if (palyCode != 5) {
                    ServerSync.reportPlayCount(conid);
                    Bundle bundle = new Bundle();
                    // The whole list is passed, not just the tapped song. songs is an ArrayList,
                    // which is Serializable, so the cast holds.
                    bundle.putSerializable("songList", (Serializable) songs);
                    // The player gets type 3, isCategoryData 2 and the tapped song's conid, so it
                    // can find that song in songList.
                    ARouter.getInstance().build("/videoview/play")
                            .withInt("type",3)
                            .withInt("isCategoryData",2)
                            .withInt("conid",conid)
                            .withBundle("videoBundle", bundle)
                            .navigation();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached view may still be attached to an earlier container. Adding a view that already
        // has a parent throws IllegalStateException, so it is detached first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_local_song, container, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded each time the fragment resumes, so the list reflects the current downloads.
        List<DownSongEntity> downSongEntities = UserManager.getDownloadedSongs(0);
        // A null result and an empty result are treated the same: the list is cleared and the
        // message layout is shown. In both branches songs is cleared first, so no stale entries
        // remain.
        if (downSongEntities != null && downSongEntities.size() > 0){
            songs.clear();
            songs.addAll(downSongEntities);
            msgLayout.setVisibility(View.GONE);
        }else {
            songs.clear();
            msgLayout.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.listView);
        msgLayout = view.findViewById(R.id.lin_msg);
        messageText = view.findViewById(R.id.tv_message);
        seeButton = view.findViewById(R.id.btn_see);
        // A new list each time the view is created. The adapter built in onActivityCreated takes
        // the list from here.
        songs = new ArrayList<>();
        // The see button opens the player with type 0 only, with no song list or conid.
        seeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/videoview/play")
                        .withInt("type",0)
                        .navigation();
            }
        });
    }
}
