/*
 * Binds song entries to grid cells in a recycler list. The constructor derives one fixed image
 * height from the screen width, and convert applies it to each cell along with a NEW/HOT badge, a
 * cover image or placeholder, and a title. The type passed in picks the title format and, for type
 * 3, sends an analytics event for each bound item.
 */
package com.drabedex.module.like.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.util.Util;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.like.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeSongAdapter extends BaseRecyclerAdapter<SongEntity> {
    /**
     * Holds the same list reference the base adapter receives; the empty list from the initializer
     * is replaced in the constructor.
     */
    List<SongEntity> songs = new ArrayList();
    /**
     * Set by the caller: 2 and 3 show bare titles, any other value numbers them, and 3 also logs
     * analytics on each bind.
     */
    int type;
    float itemHeight = 0;
    Context context;

    public HomeSongAdapter(int type, Context context, List<SongEntity> datas, int... layoutId) {
        super(context, datas, layoutId);
        this.songs = datas;
        this.type = type;
        this.context = context;
        int screenwidth = context.getResources().getDisplayMetrics().widthPixels;
        int sideMargin = (int) PrefKeys.dpToPx(context.getResources(), 21);
        float songWidth = screenwidth * 0.5f;
        float imageWidth = songWidth - sideMargin;
        // Cells take half the screen width less 21dp of margin, and the height keeps a 288:498
        // ratio plus one pixel. On a 1080px-wide screen where 21dp is 63px, 540 - 63 = 477 and 477
        // * 288 / 498 + 1 ≈ 276.86, which becomes 276 when cast for the layout.
        itemHeight = imageWidth * 288 / 498 + 1;
    }

    @Override
    protected void convert(ViewHolder holder, int position, SongEntity item) {
        super.convert(holder, position, item);
        if (item != null) {
            if (item.getCatid() == 3430) {
                holder.getView(R.id.clv_vip).setVisibility(View.VISIBLE);
            }

            // Badge visibility is settled here from pic_bh alone: an exact "NEW" or "HOT" shows it
            // with the matching background, while null or any other value hides it.
            TextView badgeView = (TextView) holder.getView(R.id.clv_vip);
            if (item.getPic_bh() != null) {
                if ("NEW".equals(item.getPic_bh())) {
                    badgeView.setBackgroundResource(R.drawable.bg_new);
                    badgeView.setVisibility(View.VISIBLE);
                } else if ("HOT".equals(item.getPic_bh())) {
                    badgeView.setBackgroundResource(R.drawable.bg_hot);
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }

            } else {
                badgeView.setVisibility(View.GONE);
            }

            final ImageView goodIv = (ImageView) holder.getView(R.id.good_iv);
            goodIv.getLayoutParams().height = (int) itemHeight;
            if (item.getPic_s() != null && !item.getPic_s().equals("")) {
                // Uses Glide's main-thread check. Off the main thread or with no context, nothing
                // is loaded and the view keeps whatever image it had.
                if (Util.isOnMainThread() && context != null)
                    holder.loadImage(R.id.good_iv, item.getPic_s(), R.drawable.bg_qinbaoerge_placeholder);
            } else {
                goodIv.setImageResource(R.drawable.bg_qinbaoerge_placeholder);
            }
            // Runs on every bind, so an item scrolled back into view is logged again; the same
            // conid goes to both analytics agents.
            if (type == 3) {
                Map<String, String> parm = new HashMap<>();
                parm.put("conid", item.getConid() + "");
                MobclickAgent.onEvent(context, "android_home_screen_1", parm);
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("conid", item.getConid() + "");
                TCAgent.onEvent(context, "android_home_screen_1", "conid", stringMap);
            }
            if (type == 2 || type == 3) {
                holder.setText(R.id.title_tv, item.getTitle());
            } else {
                // Position is zero-based, so the first item reads "1. " followed by its title.
                holder.setText(R.id.title_tv, position + 1 + ". " + item.getTitle());
            }
        }
    }


}
