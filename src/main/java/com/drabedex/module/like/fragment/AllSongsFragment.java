/*
 * Shows classification topics in a vertical RecyclerView, with ClassificationPresenter as the data
 * source. onViewCreated looks up the views, creates the presenter and asks it for topics. A loaded
 * list arrives through showTopics, which renders it, and a failed load arrives through showEmpty,
 * which switches the screen to a retry state. The retry button asks the same presenter again.
 */
package com.drabedex.module.like.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.ClassificationTopicItem;
import com.drabedex.module.like.R;
import com.drabedex.module.like.classification.ClassificationPresenter;
import com.drabedex.module.like.classification.ClassificationView;
import com.drabedex.module.like.classification.adapter.ClassificationTopicAdapter;

import java.util.Collections;
import java.util.List;

public class AllSongsFragment extends BaseFragment implements ClassificationView {

    private ClassificationTopicAdapter topicAdapter;
    private ClassificationPresenter topicPresenter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView messageText;
    private Button refreshButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_all, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progress);
        messageText = view.findViewById(R.id.tv_message);
        refreshButton = view.findViewById(R.id.btn_refresh);

        // The views are looked up first because showTopics and showEmpty, through which loaded
        // topics arrive, write to these fields.
        topicPresenter = new ClassificationPresenter(this);
        topicPresenter.loadTopics();
    }

    @Override
    public void showTopics(List<ClassificationTopicItem> topicList) {
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        // A null or empty list takes the else branch and shows the no-data text. The retry button
        // stays hidden, so there is no reload from that state.
        if (topicList != null && topicList.size() > 0) {
            messageText.setVisibility(View.GONE);
            Context context = getContext();
            ClassificationTopicItem item = topicList.get(0);
            // The reversal happens in place on the list that was passed in, and only when the
            // first item is not the fixed category name. A list that already starts with it keeps
            // its order.
            if (!item.getCatname().equals("热门推荐")) {
                Collections.reverse(topicList);
            }

            // When the fragment is detached, getContext returns null and no adapter is set,
            // although the message text has already been hidden.
            if (context != null) {
                topicAdapter = new ClassificationTopicAdapter(context, topicList, R.layout.item_fragment_all_layout);
                LinearLayoutManager manager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(topicAdapter);
            }
        } else {
            messageText.setText("暂无数据");
            messageText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmpty() {
        messageText.setText("加载失败，点击刷新...");
        messageText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        // The listener is reassigned on every failure. A click shows progress and the loading text
        // and asks the presenter again, and a later showTopics hides the button.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageText.setText("加载中...");
                progressBar.setVisibility(View.VISIBLE);
                topicPresenter.loadTopics();
            }
        });
    }
}
