/*
 * Shows classification topics as a vertical list. onViewCreated binds the views, creates a
 * ClassificationPresenter with this fragment as its view and asks it to load, and the presenter
 * answers through showTopics or showEmpty. showTopics hides the progress bar and refresh button,
 * puts the topics in order and builds a fresh adapter. showEmpty shows a failure message and a
 * refresh button that repeats the load.
 */
package com.drabedex.module.like.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.ClassificationTopicItem;
import com.drabedex.module.like.R;
import com.drabedex.module.like.classification.ClassificationPresenter;
import com.drabedex.module.like.classification.ClassificationView;
import com.drabedex.module.like.classification.adapter.ClassificationTopicAdapter;

import java.util.Collections;
import java.util.List;

public class BabyLookAllFragment extends BaseFragment implements ClassificationView {

    private ProgressBar progressBar;
    private TextView tvMessage;
    private RecyclerView recyclerView;
    private Button btnRefresh;
    private ClassificationTopicAdapter topicAdapter;
    private ClassificationPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //绑定布局
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progress);
        tvMessage = view.findViewById(R.id.tv_message);
        btnRefresh = view.findViewById(R.id.btn_refresh);

        presenter = new ClassificationPresenter(this);
        presenter.loadTopics();
    }

    @Override
    public void showTopics(List<ClassificationTopicItem> topics) {
        progressBar.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);
        // A null or empty list only shows the "暂无数据" message; the recycler keeps whatever it
        // showed before.
        if (topics != null && topics.size() > 0) {
            tvMessage.setVisibility(View.GONE);
            Context context = getContext();
            //首项不是热门推荐时倒序
            if (!topics.get(0).getCatname().equals("热门推荐")){
                // The reversal works in place on the presenter's list: in [A, B, 热门推荐] the first
                // item is A, so the list becomes [热门推荐, B, A].
                Collections.reverse(topics);
            }

            // getContext() is null once the fragment is detached; then no adapter is set, though
            // the list has already been reversed.
            if (context != null) {
                topicAdapter = new ClassificationTopicAdapter(context, topics, R.layout.item_fragment_all_layout);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(topicAdapter);
            }
        } else {
            tvMessage.setText("暂无数据");
            tvMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmpty() {
        tvMessage.setText("加载失败，点击刷新...");
        tvMessage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.VISIBLE);
        // The listener is replaced on each failure; a tap requests again but leaves the button
        // visible until showTopics hides it.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMessage.setText("加载中...");
                progressBar.setVisibility(View.VISIBLE);
                presenter.loadTopics();
            }
        });
    }
}
