/*
 * Opens a single image with a zoom-in transition. The caller passes the source view's position and
 * size as the "locationX", "locationY", "width" and "height" extras, each 0 when missing, and
 * SmoothImageView takes them as the start of transformIn. The view is then given a fixed centered
 * size with center crop, and Universal Image Loader fills it from a constant remote image address.
 */
package com.drabedex.module.shop.gallery.browse;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.widget.SmoothImageView;
import com.drabedex.module.shop.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GalleryShowActivity extends BaseActivity  {
    SmoothImageView smoothImage;
    FrameLayout imageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_show);
        getResources();
        int locationX = getIntent().getIntExtra("locationX", 0);
        int locationY = getIntent().getIntExtra("locationY", 0);
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        imageContainer = (FrameLayout) findViewById(R.id.gallery_show_image_ly);
        smoothImage = (SmoothImageView) findViewById(R.id.gallery_show_image);
        smoothImage.setOriginalInfo(width, height, locationX, locationY);
        smoothImage.transformIn();
        // New layout params are applied to the image with a fixed centered size. The
        // values are pixels, not dp.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(600, 450);
        params.gravity = Gravity.CENTER;
        params.width = 600;
        params.height = 450;
        // These params replace the layout's own sizing after transformIn has already been started.
        smoothImage.setLayoutParams(params);
        smoothImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=1676381918,4104479558&fm=27&gp=0.jpg",smoothImage);
    }
}
