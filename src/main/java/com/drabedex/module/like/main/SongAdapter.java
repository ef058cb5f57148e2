/*
 * Binds each SongEntity to a row showing its small picture and a numbered title.
 */
package com.drabedex.module.like.main;

import android.content.Context;
import android.widget.ImageView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.like.R;

import java.util.List;

public class SongAdapter extends BaseRecyclerAdapter<SongEntity> {

    public SongAdapter(Context mContext, List<SongEntity> datas, int... layoutIds) {
        super(mContext, datas, layoutIds);
    }

    @Override
    protected void convert(ViewHolder holder, int position, SongEntity item) {
        super.convert(holder, position, item);
        if (null != item) {
            ImageView user_iv = (ImageView) holder.getView(R.id.good_iv);
            // A null or empty pic_s shows the placeholder directly; otherwise the image loads with
            // the same placeholder in place while it is fetched.
            if (null == item.getPic_s() || item.getPic_s().equals(""))
                user_iv.setImageResource(R.drawable.red_background_image);
            else
                holder.loadImage(R.id.good_iv, item.getPic_s(), R.drawable.red_background_image, 8);
            // Numbering is 1-based, so position 0 shows as "1. " before the title.
            holder.setText(R.id.title_tv, (position + 1) + ". " + item.getTitle());
        }
    }

}
