/*
 * Shows finished picture-book downloads (songType 1), stored through LitePal as DownSongEntity
 * rows, with a banner that counts downloads still pending. onCreateView inflates the layout and
 * onViewCreated binds the views and creates the backing list. onActivityCreated starts both async
 * queries and then builds the adapter that their callbacks refresh. Tapping a row either toggles
 * its selection in the adapter or opens the book reader with the whole list. onResume only
 * recounts pending downloads.
 */
package com.drabedex.module.me.download.picturebook;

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
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;
import com.drabedex.module.me.download.songs.DownSongAdapter;
import com.drabedex.module.me.download.songs.DownloadingActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.CountCallback;
import org.litepal.crud.callback.FindMultiCallback;

/**
 * 已下载的绘本列表
 */
public class MeDownloadBooksFragment extends BaseFragment{

    RelativeLayout topLayout;
    TextView downingText;
    ListView listView;

    LinearLayout msgLayout;
    TextView messageText;
    TextView btnView;

    /**
     * Largest pending count seen since the count last reached zero; it is the banner's
     * denominator.
     */
    int downingTotal = 0;

    /**
     * Shared with the adapter; loadFinished replaces its contents in place, so the adapter keeps
     * reading the same instance.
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

        // Created here so the list exists before onActivityCreated hands it to the adapter and the
        // query callbacks fill it.
        downSongs=new ArrayList<>();

        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes songType 1, the same type this fragment queries, to the pending-downloads
                // screen.
                Intent intent = new Intent(getContext(), DownloadingActivity.class);
                intent.putExtra("songType", 1);
                startActivity(intent);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_download_books, container, false);
    }

    //加载已下载完成的列表
    public void loadFinished(int songType) {
        // Matches rows with progress 100, status 7 and the given type, sorted by conid ascending
        // and then star descending. The callback dereferences adapter, so the adapter must be
        // assigned before a result arrives.
        DataSupport.where("progress = ? and status = ? and songType = ?",String.valueOf(100), String.valueOf(7),
                String.valueOf(songType)).order("conid asc, star desc").findAsync(DownSongEntity.class).listen(new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                // A null or empty result shows the empty-state layout; the adapter is notified in
                // both cases.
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
        // Counts rows of this type whose progress is below 100; the order clause has no effect on
        // a count.
        DataSupport.where("progress < ? and songType = ?", String.valueOf(100),
                String.valueOf(songType)).order("down_time asc, star desc").countAsync(DownSongEntity.class).listen(new CountCallback() {
            @Override
            public void onFinish(int count) {
                // downingTotal only grows, or resets when nothing is pending, so the banner shows
                // progress through a batch. With 5 pending, count 5 gives 1/5; after two finish,
                // count 3 gives 3/5; count 0 resets the total and hides the banner.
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
        // Both queries are only started here, and the adapter that loadFinished's callback needs
        // is built right after.
        countDownloading( 1);

        loadFinished(1);

        adapter=new DownSongAdapter(getContext(),downSongs, R.layout.item_download_finish);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A visible down_img_video in the tapped row turns the tap into a selection toggle
                // instead of opening the book.
                View imgView = view.findViewById(R.id.down_img_video);
                if(View.VISIBLE==imgView.getVisibility()){
                    // The Boolean from checkedStates is unboxed, so the adapter must hold an entry
                    // for every item's play URL; checkedSongs is updated alongside the flag.
                    DownSongEntity entity = downSongs.get(position);
                    // 改变选中状态
                    if (!adapter.checkedStates.get(entity.getPlayurl())) {
                        // 将选中状况记录下来
                        adapter.checkedStates.put(entity.getPlayurl(), Boolean.valueOf(true));
                        // 并且在checkedSongs中添加对应的实体类，以便在后面拿到这些选中实体类.
                        if (!adapter.checkedSongs.contains(entity))
                            adapter.checkedSongs.add(entity);
                    } else {
                        // Unselecting clears the flag and removes the entity from checkedSongs if
                        // it is there.
                        adapter.checkedStates.put(entity.getPlayurl(), Boolean.valueOf(false));
                        if (adapter.checkedSongs.contains(entity)) {
                            adapter.checkedSongs.remove(entity);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    Bundle bundle = new Bundle();
                    // The ArrayList built in onViewCreated is passed to the reader as a
                    // Serializable, together with the tapped row's pic_s and its index as a
                    // string.
                    bundle.putSerializable("singleSongList", (Serializable) downSongs);
                    ARouter.getInstance().build("/pictrue/signbook").withString("catpic", downSongs.get(position).getPic_s())
                            .withBundle("singleSongBundle", bundle).withString("currentSong", position + "").navigation();
                }
            }
        });
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state button opens the /pictrue/book route with the picture value from
                // UserManager.
                String bookPic = UserManager.getBookPic();
                ARouter.getInstance().build("/pictrue/book").withString("pic_b", bookPic).navigation();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the banner count is refreshed on return; the finished list is loaded just once, in
        // onActivityCreated.
        countDownloading( 1);
    }
}
