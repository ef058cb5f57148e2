/*
 * Binds a grid cell for each song entry, sizing the cover from a cell size computed from the
 * screen width and attaching a tap handler that routes by the entry's content. A tap first reports
 * a play count for the entry's conid. It then reads playurl as a numeric route code and uses
 * playurl_h as that route's argument: a web address, a category id or a "conid,catid" pair.
 * Navigation goes through ARouter paths with the route's extras.
 */
package com.drabedex.module.like.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.util.Util;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.like.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲网格适配器
 */
public class SongGridAdapter extends BaseRecyclerAdapter<SongEntity> {
    List<SongEntity> songs = new ArrayList<>();
    int type;
    Context context;
    /**
     * Worked example: on a 1080 px wide screen with dpToPx(14) giving 42, (1080 - 42) / 3 - 42 + 1
     * = 305, used as the cover height in pixels.
     */
    float cellSize = 0;


    public SongGridAdapter(int type, Context context, List<SongEntity> songs, int... resLayouts) {
        super(context, songs, resLayouts);
        this.songs = songs;
        this.type = type;
        this.context = context;
        this.cellSize = (context.getResources().getDisplayMetrics().widthPixels - PrefKeys.dpToPx(context.getResources(), 14)) / 3 - (int) PrefKeys.dpToPx(context.getResources(), 14) + 1;
    }

    @Override
    protected void onBindItem(ViewHolder holder, int position, final SongEntity data) {
        super.onBindItem(holder, position, data);
        if (data == null) {
            return;
        }
        ImageView iv_good_iv = (ImageView) holder.getView(R.id.good_iv);
        // Set on every bind so every recycled cell gets the same height whether or not an image is
        // loaded.
        iv_good_iv.getLayoutParams().height = (int) cellSize;
        if (data.getPic_s() == null || data.getPic_s().equals("")) {
            iv_good_iv.setImageResource(R.drawable.bg_qinbaoerge_placeholder);
        } else {
            // The remote load happens only on the main thread and with a context; otherwise
            // nothing is set and the view keeps its previous image.
            if (Util.isOnMainThread()) {
                if (context != null) {
                    holder.loadImage(R.id.good_iv, data.getPic_s(), R.drawable.bg_qinbaoerge_placeholder);
                }

            }
        }
        // setOnClickListener replaces the previous handler, so a recycled cell always acts on the
        // entry bound last.
        iv_good_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int conid = data.getConid();
                // The count is reported before the switch, so it is sent for every tap, including
                // code 1 and codes with no case.
                ServerSync.reportPlayCount(conid);
                String playurl = data.getPlayurl();
                // The route code comes from playurl, not from a type field; for example "6" opens
                // the video player for this entry's conid.
                int urlType = StringUtils.toInt(playurl);
                switch (urlType) {
                    case 1:
                        break;
                    case 2://跳转到H5页面
                        ARouter.getInstance().build("/like/web")
                                .withString("loadURL", data.getPlayurl_h())// 传递数据
                                .navigation();
                        break;
                    case 3:// 按分类播放
                        // Route 3 plays a whole category: type 1 plus the category id parsed from
                        // playurl_h.
                        int catId = StringUtils.toInt(data.getPlayurl_h());
                        ARouter.getInstance()
                                .build("/video/play")
                                .withInt("type", 1)
                                .withInt("catid", catId)
                                .navigation();
                        break;
                    case 4: // 播放专辑单首视频
                        // playurl_h holds "conid,catid": "123,45" gives conid 123 and catid 45; a
                        // value without a comma navigates nothing.
                        String[] playUrls = data.getPlayurl_h().split(",");
                        if (playUrls.length > 1) {
                            int conid2 = StringUtils.toInt(playUrls[0]);
                            int catid2 = StringUtils.toInt(playUrls[1]);
                            ARouter.getInstance()
                                    .build("/video/play")
                                    .withInt("type", 1)
                                    .withInt("conid", conid2)
                                    .withInt("catid", catid2)
                                    .navigation();
                        }
                        break;
                    case 5://察看绘本
                        // This route takes no data from the entry; it sends the book picture path
                        // held by UserManager.
                        String path = UserManager.getBookPic();
                        ARouter.getInstance().build("/pictrue/book")
                                .withString("pic_b", path)// 传递数据
                                .navigation();
                        break;
                    case 6:// 播放视频
                        // Unlike route 3, this uses type 2 with this entry's own conid and no
                        // category.
                        ARouter.getInstance()
                                .build("/video/play")
                                .withInt("type", 2)
                                .withInt("conid", conid)
                                .navigation();
                        break;
                    case 7:// 跳转到签绘本列表
                        // The category comes from playurl_h and the cover from pic_s. The song
                        // count comes from pic_b via StringUtils.toInt.
                        int catId3 = StringUtils.toInt(data.getPlayurl_h());
                        String imgPath = data.getPic_s();
                        ARouter.getInstance().build("/pictrue/signbook")
                                .withInt("catid", catId3)// 传递数据
                                .withString("catpic", imgPath)
                                .withInt("songnum", StringUtils.toInt(data.getPic_b()))
                                .navigation();
                        break;

                }
            }
        });
    }
}
