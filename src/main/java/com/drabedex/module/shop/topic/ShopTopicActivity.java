/*
 * Lists the products of one category in a two-column grid and opens a web page for the product
 * that is tapped. The category id comes from the serialized "song" extra, and a TopicPresenter is
 * created only when that id is positive. The presenter calls back into showSongs and then
 * showLoading on success, or into showError on failure. A failure makes the message view tappable
 * for a retry, and that retry reloads the same category through the same presenter.
 */
package com.drabedex.module.shop.topic;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.shop.R;
import com.drabedex.module.shop.ShopWebActivity;

import java.util.ArrayList;
import java.util.List;

public class ShopTopicActivity extends BaseBackActivity implements TopicContract.View2 {
    RecyclerView recyclerView;
    ShopTopicAdapter adapter;
    TopicContract.Presenter presenter;
    /**
     * Also the adapter's backing list; showSongs changes it in place, so notifyDataSetChanged sees
     * the new contents without handing over a new list.
     */
    List<SongEntity> songs;
    private SongEntity song;
    /**
     * Stays 0 when no "song" extra was passed, and only values above zero start a load.
     */
    private int categoryId;
    private ProgressBar progressBar;
    private TextView messageView;

    // 是否加载错误 将用于点击重新加载
    boolean needsRetry = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_shop_topic;
    }

    @Override
    protected int getTitleResId() {
        return R.string.shop_topic_title;
    }

    @Override
    public void initView() {
        songs = new ArrayList<>();
        song = (SongEntity) getIntent().getSerializableExtra("song");
        if (song != null)
            setTitle(song.getTitle());
        progressBar = (ProgressBar) findViewById(R.id.progress);
        messageView = (TextView) findViewById(R.id.tv_message);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless the last load failed; the flag is cleared before
                // reloading so that repeated taps while loading don't start more requests.
                if (needsRetry) {
                    needsRetry = false;
                    progressBar.setVisibility(View.VISIBLE);
                    messageView.setText("加载中...");
                    presenter.loadPage(categoryId);
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.girls_recycler_view);
        GridLayoutManager girdLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(girdLayoutManager);
        adapter = new ShopTopicAdapter(context, songs, R.layout.item_shop_topic);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SongEntity>() {
            @Override
            public void onItemClick(View itemView, int viewType, int position, SongEntity song) {

                //上报
                ServerSync.reportPlayCount(song.getConid());
                Intent intent = new Intent(context, ShopWebActivity.class);
                intent.putExtra("song", songs.get(position));
                startActivity(intent);
            }
        });

        // Taken from the launching item's getPlayurl_h value, parsed with StringUtils.toInt.
        categoryId = song != null ? StringUtils.toInt(song.getPlayurl_h()) : 0;

        if(categoryId>0){
            // The TopicPresenter constructor calls setPresenter on this activity, which stores the
            // same instance again; loading starts only after every view above is set up.
            presenter = new TopicPresenter(ShopTopicActivity.this);
            presenter.loadPage(categoryId);
        }
    }

    /**
     * Input that is null or empty leaves the current grid as it is and only shows a toast.
     * Otherwise the list is rebuilt with only the items whose getPic_sh time is later than now, so
     * an item whose end time has already passed is dropped.
     */
    @Override
    public void showSongs(List<SongEntity> songs) {
        if (songs != null && songs.size() > 0) {
            this.songs.clear();

            //做过期验证
            for (SongEntity song : songs) {
                long time = TimeUtils.parseTime(song.getPic_sh());
                long now = TimeUtils.now();
                if (now < time) {
                    this.songs.add(song);
                }
            }

            // If every item had expired, the list is now empty: the toast appears and the notify
            // below clears the grid.
            if(this.songs.size()==0){
                ToastUtils.show("没有相关产品...");
            }
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.show("没有相关产品...");
        }
    }

    @Override
    public void onDataEmpty() {

    }

    @Override
    public void showError() {
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText("加载失败，点击刷新...");
        needsRetry = true;
    }

    /**
     * The presenter calls this after results arrive, so it hides both the spinner and the message.
     * The text is reset so that the view reads "loading" if it is shown again.
     */
    @Override
    public void showLoading() {
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        messageView.setText("加载中...");
    }

    @Override
    public void setPresenter(TopicContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
