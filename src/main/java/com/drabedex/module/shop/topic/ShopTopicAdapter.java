/*
 * Fills each grid card with the item's image (or a fallback drawable), its title, the original
 * price struck through, the price after the coupon and the end time. Sizes are scaled from a
 * 750-pixel-wide reference width.
 */
package com.drabedex.module.shop.topic;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.shop.R;

import java.util.List;

public class ShopTopicAdapter extends BaseRecyclerAdapter<SongEntity> {
    int picHeight;
    int cardHeight;

    /**
     * Heights scale with screen width against a 750 px reference: on a 1080 px wide screen
     * widthMulti is 1.44, giving picHeight 504 and cardHeight 432.
     */
    public ShopTopicAdapter(Context context, List<SongEntity> datas, int... layoutId) {
        super(context, datas, layoutId);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int horizontalMargin = 20;
        int deviceWidth = dm.widthPixels;
        int itemWidth = (deviceWidth - (horizontalMargin * 2)) / 2;

        float widthMulti = deviceWidth / 750f;

        picHeight = (int) (widthMulti * 350);
        cardHeight = (int) (widthMulti * 300);
    }

    @Override
    protected void convert(final ViewHolder holder, final int position, final SongEntity song) {
        super.convert(holder, position, song);
        if (song != null) {
            //判断url是否为空
            ImageView imageView = (ImageView) holder.getView(R.id.iv_pic);
            // A null or empty image URL falls back to the placeholder drawable instead of
            // attempting a load.
            if (song.getPic_s() != null && !song.getPic_s().equals("")) {
                holder.loadImage(R.id.iv_pic, song.getPic_s(), R.drawable.red_background_top_round_image, 10);
            } else {
                holder.setImageResource(R.id.iv_pic, R.drawable.red_background_top_round_image);
            }

            //产品描述
            holder.setText(R.id.tv_good_title, song.getTitle());
            //原价
            holder.setText(R.id.tv_old_price, "原价 ¥" + song.getPic_b());
            TextView oldPriceView = (TextView) holder.getView(R.id.tv_old_price);
            // setFlags replaces every paint flag with just these two, so the struck-through text
            // stays anti-aliased.
            oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            //优惠券后价格
            double originalPrice = StringUtils.toDouble(song.getPic_b());
            // nullToEmpty keeps a missing coupon value from reaching the int parse as null. For
            // example, a price of "99.9" with a coupon of "20" gives 79.9, which formatPrice then
            // formats.
            int reducePrice = StringUtils.toInt(StringUtils.nullToEmpty(song.getPic_bh()));
            double couponPrice = originalPrice - reducePrice;
            holder.setText(R.id.tv_new_price, "券后 ¥" + StringUtils.formatPrice(couponPrice));
            //结束时间
            holder.setText(R.id.tv_end_time, "结束时间：" + song.getPic_sh());
        }
    }
}
