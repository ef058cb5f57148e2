/*
 * Full-screen view of one picture: the URL passed in the pic_sh intent extra is loaded into the
 * layout's image view as soon as the activity is created.
 */
package com.drabedex.module.video.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.video.R;

/** A series' intro picture, the "pic_sh" extra. */
public class VideoVipMarkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_vip_mark);
        ImageLoader2.load(this, getIntent().getStringExtra("pic_sh"), (ImageView) findViewById(R.id.iv_pic));
    }
}
