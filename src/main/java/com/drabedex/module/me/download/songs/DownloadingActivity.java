/*
 * Lists the unfinished downloads of one kind, oldest first, read from the LitePal table, and
 * reloads them whenever the download manager broadcasts. initView reads the kind, binds the
 * adapter to the songs list, registers the receiver and does the first load; onDestroy unregisters
 * the receiver.
 */
package com.drabedex.module.me.download.songs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.me.R;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载: the download queue of one kind (extra "songType": 0 songs, 1 picture books) with each
 * row's progress, refreshed on every broadcast of the download manager.
 */
public class DownloadingActivity extends BaseBackActivity {

    int songType;
    final List<DownSongEntity> songs = new ArrayList<>();
    DownSongAdapter adapter;

    /**
     * Every broadcast, whatever it carries, causes a full reload instead of an update of a single
     * row.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_list;
    }

    @Override
    protected int getTitleResId() {
        return R.string.me_downloading_title;
    }

    @Override
    protected void initView() {
        songType = getIntent().getIntExtra("songType", 0);
        adapter = new DownSongAdapter(this, songs, R.layout.item_download_finish);
        ((ListView) findViewById(R.id.lv_me_list)).setAdapter(adapter);
        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // through LocalBroadcastManager in this process reach it, and the action text must match
        // the sender's exactly.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.aspsine.multithreaddownload.demo:action_download_broad_cast"));
        load();
    }

    void load() {
        // The list is cleared and refilled in place, then notifyDataSetChanged redraws it; a song
        // whose progress has reached 100 drops out on the next reload.
        songs.clear();
        songs.addAll(DataSupport.where("progress < ? and songType = ?", "100", "" + songType)
                .order("down_time asc").find(DownSongEntity.class));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in initView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
