/*
 * Shows finished song downloads (songType 0) from LitePal DownSongEntity rows, with a banner that
 * counts downloads still pending. The views and the backing list are set up in onViewCreated.
 * onActivityCreated starts the count and finished-list queries and then creates the adapter their
 * callbacks notify. A row tap either toggles selection or reports a play and opens the video
 * player with the whole list. Every onResume reruns both queries.
 */
package com.drabedex.module.me.download.songs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.util.MediaTypeUtils;
import com.drabedex.module.me.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.CountCallback;
import org.litepal.crud.callback.FindMultiCallback;

/**
 * 已下载的歌曲列表
 */
public class MeDownloadSongsFragment extends BaseFragment {

    RelativeLayout topLayout;
    TextView downingText;
    ListView listView;

    LinearLayout msgLayout;
    TextView messageText;
    TextView btnView;

    /**
     * Largest pending count since the count last hit zero; it is the denominator shown in the
     * banner.
     */
    int downingTotal = 0;

    /**
     * Filled in place by loadFinished so the adapter, which holds this same list, sees new rows.
     */
    public List<DownSongEntity> downSongs;

    public DownSongAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topLayout = view.findViewById(R.id.rel_top);
        downingText = view.findViewById(R.id.tv_downing_msg);
        listView = view.findViewById(R.id.listView);
        msgLayout = view.findViewById(R.id.lin_msg);
        messageText = view.findViewById(R.id.tv_message);
        btnView = view.findViewById(R.id.tv_btn);

        // Must exist before onActivityCreated passes it to the adapter.
        downSongs=new ArrayList<>();

        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DownloadingActivity.class);
                // Passes songType 0, the type this fragment queries, to the pending-downloads
                // screen.
                intent.putExtra("songType", 0);
                startActivity(intent);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_download_songs, container, false);
    }

    //加载已下载完成的列表
    public void loadFinished(int songType) {
        // Finished song rows (progress 100, status 7), newest download first, with star descending
        // breaking ties. The callback uses adapter, which must be assigned before a result
        // arrives.
        DataSupport.where("progress = ? and status = ? and songType = ?",String.valueOf(100), String.valueOf(7),
                String.valueOf(songType)).order("down_time desc, star desc").findAsync(DownSongEntity.class).listen(new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                // On a null or empty result only the empty-state layout is shown; the adapter is
                // notified either way.
                if (t != null && t.size() > 0) {
                    downSongs.clear();
                    downSongs.addAll((List<DownSongEntity>) t);
                    msgLayout.setVisibility(View.GONE);
                } else {
                    msgLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    //获取正在下载个数
    public void countDownloading(int songType) {
        // Counts this type's rows with progress below 100; ordering does not change the count.
        DataSupport.where("progress < ? and songType = ?", String.valueOf(100),
                String.valueOf(songType)).order("down_time asc, star desc").countAsync(DownSongEntity.class).listen(new CountCallback() {
            @Override
            public void onFinish(int count) {
                // The total holds its high-water mark until the count drops to zero. With 4
                // pending the banner reads 1/4; at count 3 it reads 2/4; if a new download raises
                // the count to 5, the total becomes 5 and the banner reads 1/5.
                if (count > downingTotal || count == 0) downingTotal = count;
                if (downingTotal> 0) {
                    topLayout.setVisibility(View.VISIBLE);
                    downingText.setText("正在下载中："+(downingTotal - count + 1)+"/"+downingTotal);
                } else {
                    topLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Queries are started before the adapter exists; the find callback depends on the
        // assignment below.
        countDownloading(0);

        loadFinished(0);

        adapter=new DownSongAdapter(getContext(),downSongs, R.layout.item_download_finish);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A visible down_img_video marks selection mode for the tapped row.
                View imgView = view.findViewById(R.id.down_img_video);
                if(View.VISIBLE==imgView.getVisibility()){
                    // checkedStates.get is unboxed, so each play URL needs an entry in the
                    // adapter's map; checkedSongs is updated to match the flag.
                    DownSongEntity entity = downSongs.get(position);
                    // 改变选中状态
                    if (!adapter.checkedStates.get(entity.getPlayurl())) {
                        // 将选中状况记录下来
                        adapter.checkedStates.put(entity.getPlayurl(), Boolean.valueOf(true));
                        // 并且在checkedSongs中添加对应的实体类，以便在后面拿到这些选中实体类.
                        if (!adapter.checkedSongs.contains(entity))
                            adapter.checkedSongs.add(entity);
                    } else {
                        // Clearing the flag also removes the entity from checkedSongs if present.
                        adapter.checkedStates.put(entity.getPlayurl(), Boolean.valueOf(false));
                        if (adapter.checkedSongs.contains(entity)) {
                            adapter.checkedSongs.remove(entity);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else {
                // Outside selection mode, rows whose play URL gives play code 5 do nothing. Other
                // rows report a play for their conid, then open the player with the whole finished
                // list and that conid.
                DownSongEntity entity = downSongs.get(position);
                if(MediaTypeUtils.getPlayCode(entity.getPlayurl())!=5){
                    int conid = entity.getConid();
                    ServerSync.reportPlayCount(conid);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("songList", (Serializable) downSongs);
                    ARouter.getInstance().build("/videoview/play").withInt("type", 3).withInt("isCategoryData", 2)
                            .withInt("conid", conid).withBundle("videoBundle", bundle).navigation();
                }}
            }
        });
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state button opens the player route with type 0 and no list.
                ARouter.getInstance().build("/videoview/play").withInt("type", 0).navigation();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both queries rerun on every resume, so on first display loadFinished runs twice: once
        // from onActivityCreated and once here.
        countDownloading(0);
        loadFinished(0);
    }
}
