/*
 * Pages song cards for a ViewPager. Each page is inflated from item_viewpager, filled with the
 * song's image, title and intro, and tagged with its SongEntity so that one click handler can
 * report which song was tapped. The inflated view itself is the page key and is compared by
 * identity. Every position reports POSITION_NONE, so notifyDataSetChanged rebuilds all pages from
 * the shared songs list.
 */
package com.drabedex.module.like.vip;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.like.R;

import java.util.List;

public class SongPagerAdapter extends PagerAdapter {


    Context context;

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener<SongEntity> onClickListener) {
        this.itemClickListener = onClickListener;
    }

    /**
     * Here SongEntity is the interface's own type variable, not the bean class, and the field
     * above holds the listener as a raw type.
     */
    public interface ItemClickListener<SongEntity> {
        void onItemClick(View view, SongEntity o);
    }

    /**
     * The list is held by reference, so a caller that changes it must call notifyDataSetChanged.
     */
    List<SongEntity> songs;

    public SongPagerAdapter(Context context, List<SongEntity> recommends) {
        this.context = context;
        this.songs = recommends;
    }


    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {

        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager, null);
        ImageView itemImage = (ImageView) view.findViewById(R.id.item_image);
        SongEntity song = songs.get(position);
        ImageLoader2.loadRoundImage(context, song.getPic_s(), itemImage, R.drawable.red_background_image);
        view.setTag(song);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the song back from the tag set above rather than capturing it, and does
                // nothing when no listener is set.
                SongEntity entity = (SongEntity) v.getTag();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, entity);
                }
            }
        });

        TextView textTitle = (TextView) view.findViewById(R.id.tv_title);
        textTitle.setText(song.getTitle());

        TextView textMsg = (TextView) view.findViewById(R.id.tv_msg);
        textMsg.setText(song.getIntro());

        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
