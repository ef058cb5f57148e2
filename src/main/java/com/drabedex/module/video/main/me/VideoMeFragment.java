/*
 * Shows a SongEntity list that comes either from a presenter load or from the user's favorites,
 * and publishes it on the EventBus under the name "Me". For type 1 and 2, onActivityCreated starts
 * a SongPresenterImpl load, and the presenter calls showSongs or showLoadFailed. For any other
 * type, it copies UserManager.getFavorites() into the list directly. Both paths add ad
 * placeholders to the shared songs list and post it through publishSongs. onCreate must run first,
 * since it creates that list and registers the fragment for result callbacks until onDestroy.
 */
package com.drabedex.module.video.main.me;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.annotation.Nullable;

import com.drabedex.module.common.banner.BannerAdConfig;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.FavoriteEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.video.R;
import com.drabedex.module.video.event.api.VideoListView;
import com.drabedex.module.video.event.core.EventBus;
import com.drabedex.module.video.data.bean.VideoEntity;
import com.drabedex.module.video.main.VideoEventListener;
import com.drabedex.module.video.main.VideoListAdapter;
import com.drabedex.module.video.main.SongContract;
import com.drabedex.module.video.main.SongPresenterImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoMeFragment extends BaseFragment implements VideoListView, VideoEventListener {

    private int type;
    ListView listView;
    List<SongEntity> songs;
    VideoListAdapter adapter;
    ProgressBar progressBar;
    TextView emptyText;
    /**
     * Starts true, so for type 1 or 2 the first tap on the message starts a load even before any
     * failure has been reported.
     */
    boolean loadFailed = true;
    private SongContract.SongPresenter presenter;

    @Override
    public void setPresenter(SongContract.SongPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        emptyText.setText("加载中...");
    }

    @Override
    public void showLoadFailed() {
        loadFailed = true;
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("加载失败，点击刷新...");
    }

    @Override
    public void showSongs(List<SongEntity> songs) {
        // Null or empty results keep the previous entries; the list is updated in place because
        // the adapter wraps this instance.
        if (songs != null && songs.size() > 0) {
            this.songs.clear();
            this.songs.addAll(songs);
        }
        // insert empty placeholder entries for ads at position 1 and every 6th position
        if (BannerAdConfig.getInstance().shouldShowAds()) {
            // count tracks the growing list and i skips the inserted entry. With 7 songs: insert
            // at 1 (count 8), the scan resumes at 3, insert at 6 (count 9), ending with 9 entries.
            int count = this.songs.size();
            for (int i = 0; i < count; i++) {
                if (i == 1) {
                    this.songs.add(i, new SongEntity());
                    i++;
                    count++;
                } else if (i > 0 && i % 6 == 0) {
                    this.songs.add(i, new SongEntity());
                    i++;
                    count++;
                }
            }
        }
        adapter.notifyDataSetChanged();
        publishSongs();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Types 1 and 2 load a fixed category id; any other value falls through to the favorites
        // list.
        if (type == 1) {
            presenter = new SongPresenterImpl(this);
            presenter.loadSongs(2365);
        } else if (type == 2) {
            presenter = new SongPresenterImpl(this);
            presenter.loadSongs(2370);
        } else {
            List<FavoriteEntity> favorites = UserManager.getFavorites();
            if (favorites != null && favorites.size() > 0) {
                progressBar.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                songs.clear();
                // Only favorites that are SongEntity instances are kept; the others are dropped
                // silently.
                for (FavoriteEntity entity : favorites) {
                    if (entity instanceof SongEntity) {
                        songs.add((SongEntity) entity);
                    }
                }

                // insert empty placeholder entries for ads at position 1 and every 6th position
                if (BannerAdConfig.getInstance().shouldShowAds()) {
                    int count = songs.size();
                    for (int i = 0; i < count; i++) {
                        if (i == 1) {
                            songs.add(i, new SongEntity());
                            i++;
                            count++;
                        } else if (i > 0 && i % 6 == 0) {
                            songs.add(i, new SongEntity());
                            i++;
                            count++;
                        }
                    }
                }
                // Replaces the adapter made in onViewCreated with one over the same songs list, so
                // item positions still index that list.
                adapter = new VideoListAdapter(getContext(), songs);
                listView.setAdapter(adapter);
                publishSongs();
            } else {
                // With no favorites only the message text changes; type 0 gets no tap listener, so
                // no retry is offered.
                emptyText.setText("没有相关信息...");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        songs = new ArrayList<>();
        EventBus.getInstance().register("FUNCTION_WITH_PARAM_AND_RESULT_FRAGMENT2", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_me, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lv_video);
        progressBar = view.findViewById(R.id.progress);
        emptyText = view.findViewById(R.id.tv_message);
        // The retry listener is attached only when type is non-zero, and the tap reloads only for
        // types 1 and 2.
        if (type != 0) {
            emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadFailed) {
                        loadFailed = false;
                        progressBar.setVisibility(View.VISIBLE);
                        emptyText.setText("加载中...");
                        if (type == 1) {
                            presenter.loadSongs(2365);
                        } else if (type == 2) {
                            presenter.loadSongs(2370);
                        }
                    }
                }
            });
        }

        adapter = new VideoListAdapter(getContext(), songs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SongEntity song = songs.get(position);
                if (song != null && song.getConid() > 0 && song.getCatid() > 0) {
                    // Positions include placeholders; only entries with positive conid and catid
                    // post their index.
                    EventBus.getInstance().post("FUNCTION_WITH_PARAM_AND_RESULT_ACTIVITY", position);
                }
            }
        });
    }

    @Override
    public Object handleResult(Object[] args) {
        Log.e("==22=====", "" + Arrays.asList(args));
        return "我是MeFragment的返回结果";
    }

    /**
     * Posts the live songs list, wrapped in a VideoEntity named "Me", to the activity key; called
     * after both the presenter path and the favorites path fill the list.
     */
    private void publishSongs() {
        VideoEntity data = new VideoEntity();
        data.setName("Me");
        data.setData(this.songs);
        EventBus.getInstance().post("FUNCTION_WITH_PARAM_AND_RESULT_ACTIVITY", data);
    }

}
