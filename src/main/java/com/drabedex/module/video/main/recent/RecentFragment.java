/*
 * Fetches one category of SongEntity items with SongPresenterImpl and lists them, following the
 * same presenter flow as the other list fragments but with its own ids and event key. onCreate
 * reads type and creates the songs list, onViewCreated wraps that list in the adapter, and
 * onActivityCreated maps type to a category id and starts the load. showSongs fills the list in
 * place, adds ad placeholders and posts it on the EventBus under the name "Recent". showLoadFailed
 * arms a tap-to-retry on the message text.
 */
package com.drabedex.module.video.main.recent;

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
import com.drabedex.module.common.bean.SongEntity;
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

public class RecentFragment extends BaseFragment implements VideoListView, VideoEventListener {

    /**
     * Selects the category: 1 gives 2364, 2 gives 2368, anything else 2192.
     */
    private int type;
    ListView listView;
    List<SongEntity> songs;
    VideoListAdapter adapter;
    ProgressBar progressBar;
    TextView emptyText;
    /**
     * Cleared on each retry tap, so repeated taps start no further loads until showLoadFailed sets
     * it again.
     */
    boolean loadFailed = false;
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
        // Keeps the old entries when the result is null or empty; the list must be mutated, not
        // replaced, because the adapter holds this reference.
        if (songs != null && songs.size() > 0) {
            this.songs.clear();
            this.songs.addAll(songs);
        }

        // insert empty placeholder entries for ads at position 1 and every 6th position
        if (BannerAdConfig.getInstance().shouldShowAds()) {
            // The bound grows with each insert and i jumps past the new placeholder. With 3 songs:
            // a placeholder goes in at 1 (count 4), the scan resumes at 3 and ends, leaving 4
            // entries.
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
        // Needed because the adapter reads the mutated list directly.
        adapter.notifyDataSetChanged();
        VideoEntity data = new VideoEntity();
        data.setName("Recent");
        data.setData(this.songs);
        // Receivers get the same list object, so later changes to songs are visible through it.
        EventBus.getInstance().post("FUNCTION_WITH_PARAM_AND_RESULT_ACTIVITY", data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int catId = 2192;
        if (type == 1) {
            catId = 2364;
        } else if (type == 2) {
            catId = 2368;
        }
        // Keep this id choice in step with the copy in the retry listener.
        presenter = new SongPresenterImpl(this);
        presenter.loadSongs(catId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        songs = new ArrayList<>();
        // Registered under a key distinct from the other list fragments; onDestroy unregisters it.
        EventBus.getInstance().register("FUNCTION_WITH_PARAM_AND_RESULT_FRAGMENT1", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_recent, container, false);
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
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadFailed) {
                    loadFailed = false;
                    progressBar.setVisibility(View.VISIBLE);
                    emptyText.setText("加载中...");
                    int catId = 2192;
                    if (type == 1) {
                        catId = 2364;
                    } else if (type == 2) {
                        catId = 2368;
                    }
                    presenter.loadSongs(catId);
                }
            }
        });

        adapter = new VideoListAdapter(getContext(), songs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index counts placeholders too; only entries with positive conid and catid
                // post it.
                SongEntity song = songs.get(position);
                if (song != null && song.getConid() > 0 && song.getCatid() > 0) {
                    EventBus.getInstance().post("FUNCTION_WITH_PARAM_AND_RESULT_ACTIVITY", position);
                }
            }
        });
    }

    @Override
    public Object handleResult(Object[] args) {
        // Logs the arguments and returns a fixed string whatever they are.
        Log.e("==22=====", "" + Arrays.asList(args));
        return "我是RecentFragment的返回结果";
    }
}
