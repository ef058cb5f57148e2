/*
 * Previews an image, lets the user name it and uploads it. initView reads the cover and work Uris
 * from the intent, shows sharedBitmap or else workUri, and installs a length filter on the name
 * field. Tapping the right toolbar text checks the name and the login state (user is re-read in
 * onResume). publishWork then writes a rescaled copy into compressedFile and passes it to a
 * freshly created presenter. The presenter's callbacks re-enable the publish button; on success a
 * dialog shows briefly and the screen navigates to the work main route.
 */
package com.drabedex.module.shop.gallery.crop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UriUtils;
import com.drabedex.module.common.support.BitmapUtils;
import com.drabedex.module.common.support.ConfirmDialog;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.shop.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布图：预览、命名、发布
 */
public class GalleryPublishActivity extends BaseBackActivity implements View.OnClickListener, PublishContract.PublishView {

    public final static String cropDirectory = Environment.getExternalStorageDirectory() + File.separator
            + "pictures" + File.separator + "cropUtils";
    /**
     * Static, so it outlives any one instance; when non-null, initView shows it instead of
     * workUri.
     */
    static Bitmap sharedBitmap;
    RelativeLayout successLayout;

    ImageView previewImage;

    EditText nameEdit;
    /**
     * workUri is the image that is previewed, browsed and uploaded; coverUri is only read from the
     * intent here.
     */
    Uri coverUri, workUri;
    /**
     * Null means not logged in, which sends a publish tap to the login route instead.
     */
    UserEntity user;
    private Dialog loadingDialog;
    /**
     * Budget in filter units, where ASCII costs 1 and other characters 2: 24 Latin letters or 12
     * Chinese characters, matching the hint text.
     */
    private final int maxNameLength = 24;
    List<File> publishFiles;
    PublishContract.PublishPresenter presenter;
    /**
     * Passed through as the test argument of publish; this class never changes it from false.
     */
    boolean publishFlag = false;
    /**
     * Cache of the rescaled upload image, reused by a retry while the file exists and cleared by
     * onPublishReset.
     */
    File compressedFile = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery_publish_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initListener() {
        previewImage.setOnClickListener(this);
        // toolbarSearch acts as the publish button here; initView sets its text to the publish
        // label.
        toolbarSearch.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_preview;
    }

    @Override
    public void setRightText(String text) {
        super.setRightText(text);
        toolbarSearch.setVisibility(View.VISIBLE);
        toolbarSearch.setText(text);
    }

    @Override
    public void setToolbarTitle(String text) {
        super.setToolbarTitle(text);

    }

    @Override
    public void initView() {
        successLayout = (RelativeLayout) findViewById(R.id.publish_success_ly);
        toolbarSearch = (TextView) findViewById(R.id.tv_toolbar_search);
        toolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        previewImage = (ImageView) findViewById(R.id.publish_preview_photoview);
        nameEdit = (EditText) findViewById(R.id.gallery_publish_preview_name);
        setRightText("发布");
        publishFiles = new ArrayList<>();
        coverUri = getIntent().getParcelableExtra("cover_uri");
        workUri = getIntent().getParcelableExtra("work_uri");
        if (sharedBitmap != null) {
            previewImage.setImageBitmap(sharedBitmap);
        } else if (getIntent() != null) {
            if (workUri != null) {
                previewImage.setImageURI(workUri);
            }
        }
        SpannableString ss = new SpannableString("请为您的作品取名\n中文12个字，英文24个字以内");
        ForegroundColorSpan firstLineColor = new ForegroundColorSpan(Color.parseColor("#66000000"));
        ForegroundColorSpan secondLineColor = new ForegroundColorSpan(Color.parseColor("#33000000"));

        // Offsets 0–8 cover the eight characters of the first line, and 8–24 cover the newline
        // plus the 15-character second line, which ends the 24-character string. The second line
        // gets a smaller pixel size and a lighter translucent black (0x33 alpha instead of 0x66).
        ss.setSpan(new AbsoluteSizeSpan(32), 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(28), 8, 24, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(firstLineColor, 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(secondLineColor, 8, 24, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        nameEdit.setHint(ss);
        //设置输入框的最大长度
        nameEdit.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override
    public void onClick(View v) {

        // Passes workUri under "image_uri", the key GalleryPublishBrowseActivity reads.
        if (v.getId() == R.id.publish_preview_photoview) {
            Intent intent = new Intent(this, GalleryPublishBrowseActivity.class);
            intent.putExtra("image_uri", workUri);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_toolbar_search) {
            // Only an exactly empty name is rejected; a name of spaces passes.
            if(nameEdit.getText().toString().equals("")){
                ToastUtils.show("作品名不能为空");
            }else {
                if (user != null) {
                        // The resolved path only feeds the existence log in publishWork; the
                        // upload itself sends compressedFile.
                        File f = new File(UriUtils.getPath(this, workUri));
                        publishWork(f, UriUtils.getPath(this, workUri));
                } else {
                    ToastUtils.show("请先登录...");
                    // After login returns, onResume reloads the user, so the next tap can publish.
                    ARouter.getInstance().build("/userCenter/login")
                            .withInt("loginType", 1).navigation(this);
                }
            }
        } else if (v.getId() == R.id.iv_toolbar_back) {
            onBackPressed();
        }
    }

    /**
     * Bottom-styled dialog stretched to the screen width, with its height taken from the inflated
     * layout. It is shown only while the activity is not finishing.
     */
    private void showPublishDialog() {
        try {
            loadingDialog = new Dialog(this, R.style.BottomDialog);
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.publish_work_dialog, null);
            loadingDialog.setContentView(layout);
            Window dialogWindow = loadingDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = getResources().getDisplayMetrics().widthPixels;
            // Zero specs are UNSPECIFIED, so the measured height is the layout's natural height.
            layout.measure(0, 0);
            lp.height = layout.getMeasuredHeight();
            lp.alpha = 0.9f; // window alpha runs 0..1
            dialogWindow.setAttributes(lp);
            if (!this.isFinishing()) {
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.show();
            }
        } catch (Exception e) {

        }

    }

    /**
     * 监控返回键
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * The system back key and the toolbar back icon both end up here. Confirming finishes with
     * RESULT_CANCELED, and declining only closes the dialog.
     */
    private void confirmExit() { // 确认退出对话框
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setCancelable(true);
        dialog.setMessage("您要取消发布吗？");
        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Decodes workUri, saves it, and then saves a copy scaled to fit 1440x1080 when width is at
     * least height, or 1080x1440 otherwise, keeping the aspect ratio. It then disables the button
     * and calls the presenter.
     */
    private void publishWork(File imageFile, String imgPath) {

        try {
            // A retry after a failed upload skips decoding and scaling as long as the cached file
            // is still on disk.
            if (compressedFile == null || !compressedFile.exists()) {
                Bitmap bitmapOrg = MediaStore.Images.Media.getBitmap(this.getContentResolver(), workUri);
                compressedFile = BitmapUtils.saveBitmap(bitmapOrg, 0);
                // Scaling only starts once the first save produced a file; otherwise
                // compressedFile stays as saveBitmap returned it.
                if (compressedFile.exists()) {
                    Drawable drawable = new BitmapDrawable(bitmapOrg);
                    int imageWidth = bitmapOrg.getWidth();
                    int imageHeight = bitmapOrg.getHeight();
                    Log.e("=compressFile=====w==", "=========" + imageWidth);
                    Log.e("=compressFile=====h==", "=========" + imageHeight);
                    // Integer division: a quotient above 0 means width is at least height
                    // (landscape or square, bound 1440x1080), and 0 means portrait (bound
                    // 1080x1440).
                    if (imageWidth / imageHeight > 0) {
                        if (imageWidth > 1440 || imageHeight > 1080) {
                            // Only the height is over its bound, so height becomes 1080 and width
                            // follows the ratio, e.g. 1400x1200 gives (1400*1080)/1200 = 1260 x
                            // 1080.
                            if (imageWidth <= 1440 && imageHeight > 1080) {
                                //imageHeight过高
                                drawable = BitmapUtils.zoomDrawable(drawable, (imageWidth * 1080) / imageHeight, 1080);
                            } else if (imageWidth > 1440 && imageHeight <= 1080) {
                                //imageWidth过宽
                                drawable = BitmapUtils.zoomDrawable(drawable, 1440, (imageHeight * 1440) / imageWidth);
                            } else {
                                //imageHeight,imageWidth都过大
                                if (imageWidth * 1080 >= imageHeight * 1440) {
                                    // The cross-multiplied comparison checks whether the image is
                                    // at least as wide as 4:3 without float division, and such
                                    // images are limited by width. E.g. 2000x1200: 2,160,000 >=
                                    // 1,728,000, so 1440 x (1200*1440)/2000 = 1440x864.
                                    drawable = BitmapUtils.zoomDrawable(drawable, 1440, (imageHeight * 1440) / imageWidth);
                                } else {
                                    drawable = BitmapUtils.zoomDrawable(drawable, (imageWidth * 1080) / imageHeight, 1080);
                                }
                            }
                        }
                    } else if (imageWidth / imageHeight == 0) {
                        // Portrait case with the bounds swapped, e.g. 900x1600 is only too tall
                        // and becomes (900*1440)/1600 = 810 x 1440.
                        if (imageHeight > 1440 || imageWidth > 1080) {
                            if (imageHeight <= 1440 && imageWidth > 1080) {
                                //imageWidth过宽
                                drawable = BitmapUtils.zoomDrawable(drawable, 1080, (imageHeight * 1080) / imageWidth);
                            } else if (imageHeight > 1440 && imageWidth <= 1080) {
                                //imageHeight过高
                                drawable = BitmapUtils.zoomDrawable(drawable, (imageWidth * 1440) / imageHeight, 1440);
                            } else {
                                //imageHeight,imageWidth都过大
                                if (imageWidth * 1440 >= imageHeight * 1080) {
                                    // The same test against 3:4. E.g. 1200x2000: 1,728,000 <
                                    // 2,160,000, so the height is limited to 1440 and the width
                                    // becomes (1200*1440)/2000 = 864.
                                    drawable = BitmapUtils.zoomDrawable(drawable, 1080, (imageHeight * 1080) / imageWidth);
                                } else {
                                    drawable = BitmapUtils.zoomDrawable(drawable, (imageWidth * 1440) / imageHeight, 1440);
                                }
                            }
                        }
                    }
                    // If no branch scaled, this is still the BitmapDrawable around the decoded
                    // bitmap, so it is saved again at its original size.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    compressedFile = BitmapUtils.saveBitmap(bitmap, 0);
                }
            }


        } catch (IOException e1) {
            // Decode or save failures end the attempt before the button is disabled, so the user
            // can tap again at once.
            e1.printStackTrace();
            ToastUtils.show("发布失败！");
            return;
        }
        try {
            Log.e("=exists=====w==", "=========" + imageFile.exists());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared first so each attempt uploads exactly one file.
        publishFiles.clear();
        publishFiles.add(compressedFile);
        // Blocks double submission. It is re-enabled by onPublishFailed or onPublishReset, or
        // after 30 seconds at the latest.
        toolbarSearch.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!GalleryPublishActivity.this.isFinishing()) {
                    toolbarSearch.setEnabled(true);
                }

            }
        }, 30000);
        // The constructor calls setPresenter on this activity, so the presenter used on the next
        // line is this new instance.
        new PublishPresenterImpl(context, this).setEnabled(true);
        // The typed name is sent as the description, along with the stored user's uid and
        // password.
        presenter.publish(user.getUid(), user.getPassword(), nameEdit.getText().toString(), publishFiles, publishFlag);
    }

    /**
     * Walks the existing text outside the replaced range first, then the new input, adding up the
     * cost per character. Each half of a surrogate pair counts as 2.
     */
    private InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int dindex = 0;
            int count = 0;
            // dindex is advanced before the range test, so the character at index i is skipped
            // exactly when dstart <= i < dend, the part being replaced.
            while (count <= maxNameLength && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                if (dindex > dstart && dindex <= dend) {
                    continue;
                }
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            // If the kept existing text alone is over budget, the replacement becomes the prefix
            // of dest ending before the character that crossed the limit.
            if (count > maxNameLength) {
                return dest.subSequence(0, dindex - 1);
            }
            int sindex = 0;
            // Continues from the existing total, so the new input only gets whatever budget is
            // left.
            while (count <= maxNameLength && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            // The character that pushed the count over budget is dropped, with the high half of its
            // surrogate pair. For example, with 10 Chinese characters already entered (cost 20),
            // typing "abcde" keeps "abcd" (cost 24).
            if (count > maxNameLength) {
                sindex--;
                if (sindex > 0 && Character.isHighSurrogate(source.charAt(sindex - 1))) {
                    sindex--;
                }
            }
            // When the budget was never exceeded, sindex equals source.length() and the whole
            // input is accepted.
            return source.subSequence(0, sindex);
        }
    };

    @Override
    public void setPresenter(PublishContract.PublishPresenter presenter) {
        // Called by the PublishPresenterImpl constructor.
        this.presenter = presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume, so a login finished on another screen is seen here.
        user = UserManager.getUser();
    }

    @Override
    public void onPublishSuccess() {

        // The dialog shows for 1.5 seconds. The screen then finishes with RESULT_CANCELED and
        // opens the work main route with reap_flag "1". The presenter calls onPublishReset right
        // after this.
        showPublishDialog();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                setResult(RESULT_CANCELED);
                finish();
                ARouter.getInstance().build("/work/main")
                        .withString("reap_flag", "1")
                        .navigation();

            }
        }, 1500);

    }

    @Override
    public void onPublishFailed() {
        // compressedFile is kept, so the next tap re-uploads the same scaled file.
        toolbarSearch.setEnabled(true);
        ToastUtils.show("发布失败！");
    }

    @Override
    public void onPublishReset() {
        toolbarSearch.setEnabled(true);
        // Forces the next publish to decode and scale the image again.
        compressedFile = null;

    }
}
