/*
 * Shows one zoomable page for a ViewPager. instantiateItem builds a PhotoView, loads the stored
 * Uri into it through ImageLoader2 and adds it to the container at full size. destroyItem removes
 * it again. A tap on the page goes to the optional PhotoTapListener.
 */
package com.drabedex.module.shop.gallery.crop;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.drabedex.module.common.image.ImageLoader2;

public class BrowsePagerAdapter extends PagerAdapter {

    private final Uri imageUri;
    private Context context;

    /**
     * May stay null, in which case taps on the page do nothing.
     */
    private PhotoTapListener listener;

    public void setListener(PhotoTapListener listener) {
        this.listener = listener;
    }

    public BrowsePagerAdapter(Context context, Uri uri) {
        imageUri = uri;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        // Loads with the context given to the constructor, not the container's context.
        ImageLoader2.load(context, imageUri, photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onPhotoTap();
            }
        });
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Always exactly one page, so position is always 0 and the Uri is never switched.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself, so identity comparison is
        // enough.
        return view == object;
    }

    public interface PhotoTapListener {
        void onPhotoTap();
    }

}
