/*
 * Binds a list of songs to page views that each show one song's picture, loaded through Universal
 * Image Loader. getView reuses recycled rows through a holder, starts the image load with one
 * placeholder for empty, loading and failed images, and forwards load completion, failure,
 * cancellation and picture clicks to an optional ItemListener. The callbacks read the listener
 * field when they fire, so events before setListener are dropped.
 */
package com.drabedex.module.pictrueBook.multisongs.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.widget.TransparentPhotoView;
import com.drabedex.module.pictrueBook.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SongEntity> songs = new ArrayList<>();
    private Context context;
    private ItemListener listener;

    public SongAdapter(Context context, List<SongEntity> mSongs) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Copies the caller's songs into the adapter's own list, so later changes to that list are
        // not seen here; a null argument makes addAll throw.
        songs.clear();
        songs.addAll(mSongs);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not a SongEntity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each song's conid, which is what lets hasStableIds report true.
        return songs.get(position).getConid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the page layout is inflated and
        // its image view kept in a tag; otherwise the tagged holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.page, parent, false);
            holder.imageView = (TransparentPhotoView) convertView.findViewById(R.id.multi_song_imgs);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Options are built anew on every bind: images are cached on disk but not in memory,
        // decoded as RGB_565 and downsampled by an integer factor.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageForEmptyUri(R.drawable.red_background_image_no_round)
                .showImageOnFail(R.drawable.red_background_image_no_round)
                .showImageOnLoading(R.drawable.red_background_image_no_round)
                .build();
        ImageLoader.getInstance().displayImage(songs.get(position).getPic_s(), holder.imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onLoadingComplete2();
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (listener != null) {
                    listener.onLoadingCancelled2();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onLoadingFailed2();
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }
        });


        // A new click listener is set on each bind, replacing the one left from the row's previous
        // song.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick();
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    static class ViewHolder {
        TransparentPhotoView imageView;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks carry no position or image, so a receiver cannot tell which song fired them.
     */
    public interface ItemListener {
        void onItemClick();

        void onLoadingComplete2();

        void onLoadingFailed2();

        void onLoadingCancelled2();
    }
}
