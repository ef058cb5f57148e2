/*
 * Binds gallery works into recycler rows that show a title, a like count and a cover image loaded
 * through ImageLoader2. Tapping a row's image plays an animation on its card. When the animation
 * ends, GalleryAuthorPageActivity opens with the tapped position and the whole list, so that
 * screen can page through the same works.
 */
package com.drabedex.module.shop.gallery.browse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.support.AnimationHelper;
import com.drabedex.module.common.widget.recycler.adapter.BaseRecyclerAdapter;
import com.drabedex.module.common.widget.recycler.adapter.ViewHolder;
import com.drabedex.module.shop.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GalleryListAdapter extends BaseRecyclerAdapter<GalleryWorkEntity> {

    public Context context;
    /**
     * After the constructor runs, this refers to the caller's dataSource list itself, not a copy,
     * so the click intent carries whatever that list holds at tap time.
     */
    private List<GalleryWorkEntity> galleryWorks = new ArrayList<>();


    public GalleryListAdapter(Context context, List<GalleryWorkEntity> dataSource, int itemRes,
                              int... itemLayoutIds) {
        super(context, dataSource, itemLayoutIds);
        this.context = context;
        galleryWorks.clear();
        this.galleryWorks = dataSource;
    }

    @Override
    protected void convert(ViewHolder holder, final int position, GalleryWorkEntity item) {
        super.convert(holder, position, item);
        // A null item leaves the recycled row's views as they were bound before.
        if (item != null){
            final RelativeLayout cardView = (RelativeLayout) holder.getView(R.id.gallery_item_cardView);
            ImageView imageView = (ImageView) holder.getView(R.id.gallery_item_img);
            TextView title = (TextView) holder.getView(R.id.gallery_item_title);
            TextView likeNum = (TextView) holder.getView(R.id.gallery_item_collection_tv);
            title.setText(item.getTitle());
            likeNum.setText(item.getLike_num());
            if (context != null){
                // The image request is skipped while context is null; the placeholder drawable is
                // shown until the image arrives.
                ImageLoader2.load(context, item.getPics(), imageView, 10, R.drawable.red_background_image);
            }

            //开启跳转动画
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity starts in onAnimationEnd rather than in the click itself, so
                    // the card animation plays out before navigation.
                    AnimationHelper.runWithAnimation(cardView, context, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent =
                                    new Intent(context, GalleryAuthorPageActivity.class);
                            // position is the adapter position captured when this row was bound.
                            intent.putExtra("position",position);
                            // The cast needs the caller to pass a Serializable List such as
                            // ArrayList; any other implementation throws ClassCastException on the
                            // tap.
                            intent.putExtra("galleryWorkList", (Serializable) galleryWorks);
                            context.startActivity(intent);
                        }
                    });
                }
            });

        }
    }
}
