/*
 * Full-screen viewer for the single image passed as "image_uri". It wraps that image in a
 * BrowsePagerAdapter and closes itself when the photo is tapped.
 */
package com.drabedex.module.shop.gallery.crop;

import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.widget.GoodPhotoViewPager;
import com.drabedex.module.shop.R;

public class GalleryPublishBrowseActivity extends BaseActivity implements BrowsePagerAdapter.PhotoTapListener {

    private Uri imageUri;

    private GoodPhotoViewPager viewPager;

    RelativeLayout detailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_browse);
        // Same extra key that GalleryPublishActivity writes.
        imageUri = getIntent().getParcelableExtra("image_uri");
        detailLayout = (RelativeLayout) findViewById(R.id.local_photo_detail_ly);
        viewPager = (GoodPhotoViewPager) findViewById(R.id.local_photo_detail_viewpager);
        if (getIntent() != null){
            // With no Uri the pager gets no adapter and stays empty.
            if (imageUri != null){
                BrowsePagerAdapter adapter = new BrowsePagerAdapter(this, imageUri);
                adapter.setListener(this);
                viewPager.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onPhotoTap() {
        // Tapping the photo is the way back to the preview screen.
        this.finish();
    }
}
