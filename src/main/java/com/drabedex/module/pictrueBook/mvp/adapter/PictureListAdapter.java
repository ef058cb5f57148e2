/*
 * Shows a grid or list of song cover images and turns a tap on a cover into a play-count report
 * followed by navigation. The screen opened depends on the type fixed at construction: type 1 goes
 * through the router to the video player, type 2 starts PicturePlayActivity with the whole list,
 * and type 3 goes through the router to the sign-book page. Each holder wraps a single ImageView,
 * and the bound position is captured in the click listener so the right entry is reported and
 * opened.
 */
package com.drabedex.module.pictrueBook.mvp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.pictrueBook.R;
import com.drabedex.module.pictrueBook.multisongs.PicturePlayActivity;

import java.io.Serializable;
import java.util.List;

public class PictureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be non-null, since getItemCount calls size() on it; it is also passed whole to the next
     * screen on click.
     */
    private List<SongEntity> songs;
    private Context context;
    private int type;//1视频 2绘本 3签读

    public PictureListAdapter( Context context, List<SongEntity> songs, int type) {
        this.context = context;
        this.type = type;
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        // The list is read live, so the caller must call a notify method after changing it.
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Every row uses the same layout, so the view type argument is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_picture_list_item, parent, false);
        return new PictureViewHolder(view);
    }

    /**
     * The position parameter is final because the anonymous click listener captures it; a holder
     * rebound for another row gets a new listener with that row's position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        //加载图片
        ImageLoader2.load(context, songs.get(position).getPic_s(),((PictureViewHolder)viewHolder).image,R.drawable.red_background_image);

        ((PictureViewHolder)viewHolder).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built on every tap, and only the type 2 branch launches it.
                Intent mIntent = new Intent();
                if (type == 1) {
                    final int conid = songs.get(position).getConid();
                    final int catid = songs.get(position).getCatid();
                    //数据上传服务器，统计播放数
                    ServerSync.reportPlayCount(conid);
                    // The video player is told type 3 and gets the song's conid and catid, which
                    // were read once before the report.
                    ARouter.getInstance().build("/video/play")
                            .withInt("type", 3)
                            .withInt("conid", conid)
                            .withInt("catid", catid)
                            .navigation();
                } else if (type == 2) {
                    //数据上传服务器，统计播放数
                    ServerSync.reportPlayCount(songs.get(position).getConid());
                    // The full list goes to the player along with the tapped index, so the player
                    // can page through neighbours; for example, a tap on the third cover sends
                    // bookPos 2.
                    mIntent.setClass(context, PicturePlayActivity.class);
                    Bundle mBundle = new Bundle();
                    // This cast needs the list's runtime class to be Serializable, as ArrayList
                    // is; another List implementation would fail here with ClassCastException.
                    mBundle.putSerializable("bookPicList", (Serializable) songs);
                    mIntent.putExtra("picsList", mBundle);
                    mIntent.putExtra("bookPos", position);
                    // FLAG_ACTIVITY_SINGLE_TOP reuses the player if it is already at the top of
                    // the task instead of stacking a second copy.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(mIntent);
                } else if (type == 3) {
                    //数据上传服务器，统计播放数
                    ServerSync.reportPlayCount(songs.get(position).getConid());
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("pictureList", (Serializable) songs);
                    mIntent.putExtra("songsList", mBundle);
                    // The position is sent as a String under "currentSong", so the receiving page
                    // must parse it back to an int.
                    ARouter.getInstance().build("/pictrue/signbook")
                            .withBundle("signbook", mBundle)
                            .withString("currentSong", position + "")
                            .navigation();
                }
            }
        });
    }

    //使用ViewHolder 实现复用
    public class PictureViewHolder extends RecyclerView.ViewHolder{

        public ImageView image;
        public PictureViewHolder (View view){
            super(view);
            // The holder caches the ImageView lookup so binding does not repeat findViewById.
            image = (ImageView)view.findViewById(R.id.picture_list_item_img);
        }
    }

}
