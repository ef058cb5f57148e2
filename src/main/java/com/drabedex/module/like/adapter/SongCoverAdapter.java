/*
 * Binds cover cards for a two-column grid: each cover's height is computed once from the screen
 * width in the constructor and applied on every bind before the image loads, followed by the
 * title.
 */
package com.drabedex.module.like.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.like.R;

import java.util.List;

public class SongCoverAdapter extends BaseRecyclerAdapter<SongEntity> {
    /**
     * Worked example: a 1080 px wide screen where dpToPx(21) gives 63 yields (540 - 63) * 288 /
     * 498 + 1 ≈ 276.86, which the bind step truncates to 276 px.
     */
    float coverHeight=0;
    public SongCoverAdapter(Context context, List<SongEntity> songs, int... resLayouts) {
        super(context, songs, resLayouts);
        setHasStableIds(true);
        coverHeight=((context.getResources().getDisplayMetrics().widthPixels*0.5f)-(int)PrefKeys.dpToPx(context.getResources(),21))*288f/498f+1;
    }

    @Override
    protected void onBindItem(ViewHolder holder, int position, SongEntity song) {
        super.onBindItem(holder, position, song);
        if (song == null) {
            return;
        }
        ImageView iv_good_iv = (ImageView) holder.getView(R.id.good_iv);
        // Applied on every bind, so recycled cells all get the same computed height.
        iv_good_iv.getLayoutParams().height=(int)coverHeight;
        holder.loadImage(R.id.good_iv,song.getPic_s(), R.drawable.bg_qinbaoerge_placeholder);
        holder.setText(R.id.title_tv, song.getTitle());
    }
}
