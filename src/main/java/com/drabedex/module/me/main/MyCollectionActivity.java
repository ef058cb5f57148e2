/*
 * Shows one of three lists, chosen by the "title" extra: favourites, cached played songs, or a
 * tabbed downloads page. The song lists are read from UserManager once in initView and shown by
 * title only. A tap hands the whole list and the tapped song's conid to the /video/play route. The
 * downloads page instead hides the list and swaps the song or picture-book fragment into
 * fl_download as the tabs change.
 */
package com.drabedex.module.me.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;
import com.drabedex.module.me.download.picturebook.MeDownloadBooksFragment;
import com.drabedex.module.me.download.songs.MeDownloadSongsFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏 / 我的最爱 / 下载管理 (route /me/myfavorite, extra "title"): the favourites, the played
 * songs (also the main screen's history button, which passes no title) or the downloads. A tap
 * plays the song in the video player with the listed songs as its playlist.
 */
public class MyCollectionActivity extends BaseBackActivity {

    ListView songList;
    TextView emptyText;
    /**
     * This list keeps the same order as the adapter's titles, so a tapped position indexes the
     * song directly.
     */
    List<SongEntity> songs = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_collection;
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty title falls back to "我的最爱", which then takes the cached-songs branch
        // below.
        if (title == null || title.isEmpty()) {
            title = "我的最爱";
        }
        setToolbarTitle(title);
        songList = (ListView) findViewById(R.id.lv_me_list);
        emptyText = (TextView) findViewById(R.id.tv_me_list_head);
        // This path returns before the song list is filled, so songs stays empty and no click
        // listener is set.
        if ("下载管理".equals(title)) {
            showDownloads();
            return;
        }
        // Only the exact text "我的收藏" reads favourites; every other title, the fallback included,
        // reads cached songs.
        songs.addAll("我的收藏".equals(title) ? UserManager.getFavorites() : UserManager.getCachedSongs());
        List<String> titles = new ArrayList<>();
        for (SongEntity s : songs) {
            titles.add(s.getTitle());
        }
        songList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        emptyText.setText("暂无歌曲");
        // The head view doubles as the empty notice and is shown only when no song was found.
        emptyText.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The songs are copied into an ArrayList, which is Serializable, so the Bundle can
                // carry the whole list as the player's playlist.
                bundle.putSerializable("songList", (Serializable) new ArrayList<>(songs));
                // The player is told by conid which song to start.
                ARouter.getInstance().build("/video/play").withInt("type", 3).withInt("isCategoryData", 2)
                        .withInt("conid", songs.get(position).getConid()).withBundle("videoBundle", bundle).navigation();
            }
        });
    }

    /** Downloaded songs and picture books, one tab each. */
    void showDownloads() {
        songList.setVisibility(View.GONE);
        findViewById(R.id.fl_download).setVisibility(View.VISIBLE);
        TabLayout tabs = (TabLayout) findViewById(R.id.tab_download);
        tabs.setVisibility(View.VISIBLE);
        // The tab order fixes the positions that showDownloadPage reads: 0 for songs, 1 for
        // picture books.
        tabs.addTab(tabs.newTab().setText("儿歌"));
        tabs.addTab(tabs.newTab().setText("绘本"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showDownloadPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener is added after the tabs, so selecting the first tab while adding it fires
        // nothing; this call shows the first page explicitly.
        showDownloadPage(0);
    }

    void showDownloadPage(int position) {
        // replace drops whatever fragment is in fl_download. A new fragment is built on each tab
        // change, so no page state survives switching.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_download,
                position == 0 ? new MeDownloadSongsFragment() : new MeDownloadBooksFragment()).commit();
    }
}
