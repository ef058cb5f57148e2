/*
 * Binds each ClassificationTopicItem to a row showing the topic name above a nested two-column
 * grid, with a ClassificationContentAdapter over the topic's cat_contents.
 */
package com.drabedex.module.like.classification.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.drabedex.module.common.bean.ClassificationTopicItem;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.like.R;

import java.util.List;

public class ClassificationTopicAdapter extends BaseRecyclerAdapter<ClassificationTopicItem> {
    public ClassificationTopicAdapter(Context context, List<ClassificationTopicItem> mData, int... layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, int position, ClassificationTopicItem item) {
        super.convert(holder, position, item);
        if (null != item) {
            Log.e("====tag==", "===" + position);
            TextView classification_topic_item_tv = (TextView) holder.getView(R.id.classification_topic_item_tv);
            RecyclerView classification_topic_item_list = (RecyclerView) holder.getView(R.id.classification_topic_item_list);

            classification_topic_item_tv.setText(item.getCatname());
            // A new layout manager and inner adapter are built on every bind, so a recycled row's
            // grid is fully replaced with the current topic's contents.
            classification_topic_item_list.setLayoutManager(new GridLayoutManager(context, 2));
            // The contents list is passed on as given; for topics read from the database it was
            // attached by setCat_contents in ClassificationPresenter.
            ClassificationContentAdapter songlistAdapter = new ClassificationContentAdapter(context, item.getCat_contents(), R.layout.item_fragment_all_bottom_item);
            classification_topic_item_list.setAdapter(songlistAdapter);
        }
    }
}
