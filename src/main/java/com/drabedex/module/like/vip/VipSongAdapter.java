/*
 * Binds each SongEntity in the list to one row through BaseRecyclerAdapter's convert hook, setting
 * a cover image and two text fields.
 */
package com.drabedex.module.like.vip;

import android.content.Context;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.like.R;

import java.util.List;

/**
 * Rows of the VIP hot list: cover, title and intro.
 */
public class VipSongAdapter extends BaseRecyclerAdapter<SongEntity> {

    public VipSongAdapter(Context context, List<SongEntity> datas, int... layoutIds) {
        super(context, datas, layoutIds);
    }

    @Override
    protected void convert(ViewHolder holder, int position, SongEntity item) {
        // Loads the pic_s image URL into iv_vip_song. The red_background_image drawable and the
        // value 8 are passed to ViewHolder.loadImage unchanged.
        holder.loadImage(R.id.iv_vip_song, item.getPic_s(), R.drawable.red_background_image, 8);
        holder.setText(R.id.tv_vip_title, item.getTitle());
        holder.setText(R.id.tv_vip_intro, item.getIntro());
    }
}
