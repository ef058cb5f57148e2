/*
 * Binds each CatContentsBean to a grid cell. Each cell shows a title, a count read from pic_b
 * followed by "首", the intro text, and a background image. The image width is half the screen
 * width minus 15dp, and its height keeps a 480:270 ratio. Tapping the image animates the cell
 * layout. When the animation ends, the adapter reports a play for the item's conid, then uses
 * ARouter to open a screen chosen by the numeric type stored in playurl, with playurl_h carrying
 * that screen's target. One conid bypasses the type and opens its own route.
 */
package com.drabedex.module.like.classification.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.bean.CatContentsBean;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.support.AnimationHelper;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.like.R;

import java.util.List;

public class ClassificationContentAdapter extends BaseRecyclerAdapter<CatContentsBean> {

    /**
     * Computed once in the constructor and shared by every cell. Example: a screen width of 1080
     * and 15dp equal to 45 px give a width of 540 - 45 = 495 and a height of (int)(495 * 270 /
     * 480.0) = 278.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    public ClassificationContentAdapter(Context context, List<CatContentsBean> mData, int... layoutId) {
        super(context, mData, layoutId);
        itemWidth = (int) (PrefKeys.getScreenWidth(this.context) / 2) - (int) PrefKeys.dpToPx(context.getResources(), 15);
        itemHeight = (int) (itemWidth * 270 / 480.0f);
    }

    @Override
    protected void convert(ViewHolder holder, int position, CatContentsBean item) {
        super.convert(holder, position, item);
        if (null != item) {
            // Declared final so the click listener below can capture it and animate this cell.
            final LinearLayout classification_topic_item_layout = (LinearLayout) holder.getView(R.id.classification_topic_item_layout);
            ImageView background_image = (ImageView) holder.getView(R.id.classification_topic_item_bg);
            TextView classification_topic_item_left_tv = (TextView) holder.getView(R.id.classification_topic_item_left_tv);
            TextView classification_topic_item_right_tv = (TextView) holder.getView(R.id.classification_topic_item_right_tv);
            TextView classification_topic_item_mark_tv = (TextView) holder.getView(R.id.classification_topic_item_mark_tv);
            classification_topic_item_left_tv.setText(item.getTitle());
            classification_topic_item_right_tv.setText(StringUtils.toInt(item.getPic_b()) + "首");
            classification_topic_item_mark_tv.setText(StringUtils.nullToEmpty(item.getIntro()));
            // The size is set again on every bind because holders are recycled, and the existing
            // params object is changed in place.
            background_image.getLayoutParams().width = itemWidth;
            background_image.getLayoutParams().height = itemHeight;
            String thumburl = item.getPic_s();
            // An empty thumbnail shows the red placeholder directly; otherwise ImageLoader2 loads
            // the URL and receives the same drawable as its fallback.
            if (StringUtils.isEmpty(thumburl)) {
                background_image.setImageResource(R.drawable.red_background_image);
            } else {
                ImageLoader2.load(this.context, thumburl, background_image, 7, R.drawable.red_background_image);
            }
            background_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation waits for the end of the animation so the press effect plays on
                    // the cell before the next screen opens.
                    AnimationHelper.runWithAnimation(classification_topic_item_layout, context, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // 播放地址形式
                            int playurltype = StringUtils.toInt(item.getPlayurl());
                            int conid = item.getConid();
                            // The play is reported on every tap, including taps whose type then
                            // opens nothing.
                            ServerSync.reportPlayCount(conid);
                            // This conid ignores the type code and passes the whole item,
                            // serialized in a Bundle under "tntnBundle".
                            if (conid == 102790) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("item", item);
                                ARouter.getInstance().build("/dz/tntn").withBundle("tntnBundle", bundle).navigation();
                            } else {
                                // Type 1, and any code outside 2 to 7, opens no screen.
                                if (playurltype != 1) {
                                    if (playurltype == 2) {
                                        ARouter.getInstance().build("/like/web").withString("loadURL", item.getPlayurl_h()).navigation();
                                    } else if (playurltype == 3) {
                                        // For type 3, playurl_h is parsed as a category id.
                                        int catid = StringUtils.toInt(item.getPlayurl_h());
                                        ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("catid", catid).navigation();
                                    } else if (playurltype == 4) {
                                        String plurl = item.getPlayurl_h();
                                        // For type 4, playurl_h holds "conid,catid". For example,
                                        // "12,34" opens conid 12 in catid 34; with fewer than two
                                        // parts nothing opens, and parts after the second are
                                        // ignored.
                                        String[] urls = plurl.split(",");
                                        if (urls.length > 1) {
                                            int conid2 = StringUtils.toInt(urls[0]);
                                            int catid = StringUtils.toInt(urls[1]);
                                            ARouter.getInstance().build("/video/play").withInt("type", 1).withInt("conid", conid2).withInt("catid", catid).navigation();
                                        }
                                    } else if (playurltype == 5) {
                                        // For type 5, the picture comes from UserManager rather
                                        // than from the item.
                                        String pic_b = UserManager.getBookPic();
                                        ARouter.getInstance().build("/pictrue/book").withString("pic_b", pic_b).navigation();
                                    } else if (playurltype == 6) {
                                        // For type 6, the item's own conid is used, with type 2 in
                                        // the extras instead of 1.
                                        ARouter.getInstance().build("/video/play").withInt("type", 2).withInt("conid", item.getConid()).navigation();
                                    } else if (playurltype == 7) {
                                        // For type 7, playurl_h is parsed as a category id, and
                                        // pic_s is passed along as the cover.
                                        int catid = StringUtils.toInt(item.getPlayurl_h());
                                        String catpic = item.getPic_s();
                                        // pic_b is read as the song count, the same way it is
                                        // shown above.
                                        ARouter.getInstance().build("/pictrue/signbook").withInt("catid", catid).withString("catpic", catpic).withInt("songnum", StringUtils.toInt(item.getPic_b())).navigation();
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
