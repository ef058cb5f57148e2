/*
 * Loads one category of SongEntity items through SongPresenterImpl, shows them in a ListView and
 * publishes the result on the EventBus. onCreate reads the "type" argument and creates the songs
 * list. onViewCreated binds the views and an adapter wrapping that same list, and
 * onActivityCreated picks a category id from type and starts the load. The presenter calls back
 * showSongs or showLoadFailed; showSongs refills the shared list, adds ad placeholders and posts
 * it under the name "Hot". Tapping the message after a failure reloads the same category, and
 * tapping a real item posts its position.
 */
package com.drabedex.module.video.main.hot;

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

public class HotFragment extends BaseFragment implements VideoListView, VideoEventListener {

    /**
     * Read from the "type" argument. 1 and 2 pick other category ids; any other value, including
     * an absent key (Bundle.getInt reads it as 0), uses the default.
     */
    private int type;
    ListView listView;
    List<SongEntity> songs;
    VideoListAdapter adapter;
    ProgressBar progressBar;
    TextView emptyText;
    /**
     * Set by showLoadFailed and cleared by the retry tap, so the message restarts a load only
     * after a reported failure.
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
        // A null or empty result leaves the current contents in place. Otherwise the list is
        // replaced in place, because the adapter and any posted VideoEntity hold this same
        // instance.
        if (songs != null && songs.size() > 0) {
            this.songs.clear();
            this.songs.addAll(songs);
        }

        // insert empty placeholder entries for ads at position 1 and every 6th position
        if (BannerAdConfig.getInstance().shouldShowAds()) {
            // count grows with each insertion so the scan covers the shifted tail, and moving i
            // past the new placeholder keeps it from being retested. For 10 songs: a placeholder
            // goes in at 1 (count 11), the scan resumes at 3, and another goes in at 6 (count 12),
            // giving 12 entries with placeholders at 1 and 6.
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
        VideoEntity data = new VideoEntity();
        data.setName("Hot");
        data.setData(this.songs);
        // The posted VideoEntity carries the live list, not a copy.
        EventBus.getInstance().post("FUNCTION_WITH_PARAM_AND_RESULT_ACTIVITY", data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same type-to-id mapping as the retry listener in onViewCreated; change both together.
        int catId = 2191;
        if (type == 1) {
            catId = 2363;
        } else if (type == 2) {
            catId = 2369;
        }
        presenter = new SongPresenterImpl(this);
        presenter.loadSongs(catId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        songs = new ArrayList<>();
        // handleResult answers posts to this key until onDestroy unregisters the fragment.
        EventBus.getInstance().register("FUNCTION_WITH_PARAM_AND_RESULT_FRAGMENT", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_hot, container, false);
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
                    int catId = 2191;
                    if (type == 1) {
                        catId = 2363;
                    } else if (type == 2) {
                        catId = 2369;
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
                SongEntity song = songs.get(position);
                // Only entries with positive conid and catid post their position, which is an
                // index into the list including placeholders.
                if (song != null && song.getConid() > 0 && song.getCatid() > 0) {
                    EventBus.getInstance().post("FUNCTION_WITH_PARAM_AND_RESULT_ACTIVITY", position);
                }
            }
        });
    }

    @Override
    public Object handleResult(Object[] args) {
        Log.e("==22=====", "" + Arrays.asList(args));
        return "我是HotFragment的返回结果";
    }


}
