/*
 * Shows one picture full screen in a zoomable PhotoView and lets the user save it to the gallery.
 * The URL comes from the "browse_work" intent extra, and tapping the picture closes the screen.
 * The download button starts a worker thread that fetches and decodes the image into the shared
 * bitmap field. The worker reports through message codes to a Handler created on the main thread:
 * 2 start, 3 downloaded, 0 saved, 1 failed. On code 3 the handler calls saveBitmap, which writes a
 * JPEG, registers it with the media store and posts 0 or 1. The button stays unclickable from the
 * tap until code 0 or 1 arrives, or a null bitmap is seen.
 */
package com.drabedex.module.shop.gallery.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.support.StatusBarUtils;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.shop.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GalleryAuthorBrowseActivity extends Activity implements View.OnTouchListener {

    RelativeLayout imageLayout;
    PhotoView photoView;
    String imageUrl;
    ImageView downloadButton;
    /**
     * Written by the download thread and read by the handler after message 3 arrives.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_work_browse);
        super.onCreate(savedInstanceState);
        imageLayout = findViewById(R.id.girl_image_ly);
        downloadButton = findViewById(R.id.iv_download);
        photoView = findViewById(R.id.girl_image);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before anything else so a second tap cannot start a parallel download.
                // It is re-enabled by the handler, or never if the URL is empty.
                downloadButton.setClickable(false);
                if (!StringUtils.isEmpty(imageUrl)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted before the network work so the start toast appears while the
                            // download runs.
                            handler.obtainMessage(2).sendToTarget();
                            // Frees the previous download's pixels before the field is replaced.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            try {
                                URL url = new URL(imageUrl);
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                try {
                                    conn.setDoInput(true);
                                    conn.connect();
                                    InputStream is = conn.getInputStream();
                                    try {
                                        // decodeStream yields null for data it cannot decode. That
                                        // null reaches the handler's case 3, which reports
                                        // failure.
                                        bitmap = BitmapFactory.decodeStream(is);
                                    } finally {
                                        is.close();
                                    }
                                } finally {
                                    // The nested finally blocks close the stream and the
                                    // connection even when reading fails.
                                    conn.disconnect();
                                }
                                // Sent only after a successful read, so message 3 always follows
                                // message 2 for the same download.
                                handler.obtainMessage(3).sendToTarget();
                            } catch (MalformedURLException e) {
                                handler.obtainMessage(1).sendToTarget();
                                e.printStackTrace();
                            } catch (IOException e) {
                                handler.obtainMessage(1).sendToTarget();
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    ToastUtils.show("确认网络正常后返回重新进入");
                }
            }
        });
        if (getIntent() != null) {
            if (getIntent().getStringExtra("browse_work") != null) {
                imageUrl = getIntent().getStringExtra("browse_work");
            }
        }
        // Loads the picture for display independently of the download, which fetches the same URL
        // again to get a Bitmap.
        ImageLoader2.load(this, imageUrl, photoView);
    }

    /**
     * Runs on the main thread via the handler. It writes the bitmap as JPEG at quality 100 into a
     * "Qinbao" folder on external storage. Every failure posts message 1 and returns before the
     * media store steps.
     */
    private void saveBitmap(Context context, Bitmap bitmap) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "Qinbao");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Names the file from the millisecond clock, so repeated saves create separate files
        // instead of overwriting.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.obtainMessage(1).sendToTarget();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(1).sendToTarget();
            return;
        }
        try {
            // Adds the written file to the system image collection under the same file name.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.obtainMessage(1).sendToTarget();
            return;
        }
        // Asks the media scanner to index the new file so gallery apps can see it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        handler.obtainMessage(0).sendToTarget();
    }


    /**
     * Created during construction on the main thread, so the worker's messages run there and can
     * safely touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.show("图片已保存到相册");
                    downloadButton.setClickable(true);
                    break;
                case 1:
                    ToastUtils.show("图片保存失败");
                    downloadButton.setClickable(true);
                    break;
                case 2:
                    ToastUtils.show("开始保存图片...");
                    downloadButton.setClickable(false);
                    break;
                case 3:
                    // A null bitmap here means decoding failed, so the button is released without
                    // attempting a save.
                    if (bitmap != null) {
                        saveBitmap(GalleryAuthorBrowseActivity.this, bitmap);
                    } else {
                        ToastUtils.show("图片保存失败");
                        downloadButton.setClickable(true);
                    }
                    break;
            }
        }
    };

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }


    /**
     * Never consumes the touch, leaving it to the view's own handling.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
