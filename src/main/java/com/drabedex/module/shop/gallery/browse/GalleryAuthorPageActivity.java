/*
 * Shows a horizontally paged set of gallery works passed in by intent and lets the user share the
 * work on the current page. onCreate copies the intent list, builds one GalleryAuthorFragment per
 * work into a GalleryPagerAdapter, and opens the pager at the requested position. A page listener
 * keeps currentPosition in step with the visible page. The share button reads currentPosition,
 * loads that work's picture as a bitmap through Glide and passes it to shareWork, which opens a
 * ShareDialog and reports the share outcome. A swipe hint overlay appears only while the
 * "first_flag" preference is not "1", and pressing back posts the current index on EventBus.
 */
package com.drabedex.module.shop.gallery.browse;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.GoodPhotoViewPager;
import com.drabedex.module.share.ShareDialog;
import com.drabedex.module.shop.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a list of gallery works and shares the current one.
 */
public class GalleryAuthorPageActivity extends BaseBackActivity implements View.OnClickListener {
    /**
     * Holds one GalleryAuthorFragment per work, added in the same order as works, so a pager index
     * is also an index into works.
     */
    GalleryPagerAdapter adapter;

    Fragment currentFragment;
    GoodPhotoViewPager photoPager;
    RelativeLayout tipLayout;
    ImageView tipImage;
    FrameLayout fragmentContainer;

    /**
     * Fixed from the "position" extra, while currentPosition follows onPageSelected and is the
     * index that sharing and back use.
     */
    int startPosition;
    int currentPosition;
    /**
     * Copy of the intent list. It stays null when the "galleryWorkList" extra is missing, which is
     * why the share click checks it before indexing.
     */
    List<GalleryWorkEntity> works;
    PreferenceStore prefs;
    Animation tipAnimation;
    List<Fragment> fragments;
    /**
     * Set in onCreate and again on each share click, and read later by shareWork when the bitmap
     * arrives.
     */
    GalleryWorkEntity currentWork;
    int sourceWidth;
    int sourceHeight;
    float startX = 0.0F;
    float startY = 0.0F;
    float endX = 0.0F;
    float endY = 0.0F;
    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery_author_page;
    }

    @Override
    public void showShareButton() {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.art_btn_fx);
    }

    @Override
    public void bindShareButton() {
        // The click only starts an asynchronous bitmap load; the share dialog is built later in
        // onResourceReady. If that load fails, nothing is shared.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against an absent or empty list. currentPosition is kept within range by
                // the pager's own page indexes.
                if(works != null && works.size() > 0){
                    currentWork = works.get(currentPosition);
                    final String imgUrl = currentWork.getPics();
                    Glide.with(context).asBitmap()
                            .load(imgUrl)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // A failed load only logs here, so the user gets no share
                                    // dialog and no message.
                                    super.onLoadFailed(errorDrawable);
                                    Log.e("=======","==width11=="+sourceWidth+"==height22=="+sourceHeight);
                                }
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    int width = bitmap.getWidth();         // 原始宽度
                                    int height = bitmap.getHeight();    // 原始高度
                                    Log.e("=======","==width=="+width+"==height=="+height);
                                    // The flag is 1 for landscape pictures and 0 otherwise. For
                                    // example, a 1200x800 bitmap gives 1, while 800x1200 or a
                                    // square 800x800 gives 0.
                                    int flag = 0;
                                    if(width > height){
                                        flag = 1;
                                    }else{
                                        flag = 0;
                                    }
                                    // The title passed here is the same currentWork title that
                                    // shareWork also reads directly.
                                    shareWork(flag,currentWork.getTitle(),bitmap);
                                }
                            });
                }

            }
        });
    }

    @Override
    protected int getTitleResId() {
        return R.string.gallery_text;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoPager = (GoodPhotoViewPager) findViewById(R.id.local_photo_detail_viewpager);
        fragmentContainer = (FrameLayout) findViewById(R.id.classification_fragment);
        tipImage = (ImageView) findViewById(R.id.tip_image);
        tipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
        // Tapping the overlay stops the looping hint animation and hides it; a drag on the pager
        // does the same below.
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipImage.clearAnimation();
                tipLayout.setBackgroundResource(0);
                tipLayout.setVisibility(View.GONE);
            }
        });
        prefs = PreferenceStore.getInstance();
        // The hint shows when "first_flag" is absent or holds anything other than "1".
        if (prefs.getStringOrNull("first_flag") == null || (prefs.getStringOrNull("first_flag") != null && !prefs.getStringOrNull("first_flag").equals("1"))) {
            // A launch whose "fromLoopAdapter" extra is 1 never shows the hint and never sets the
            // flag. A missing extra counts as 0.
            if (getIntent() != null && getIntent().getIntExtra("fromLoopAdapter", 0) != 1) {
                tipAnimation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
                tipAnimation.setInterpolator(new AccelerateInterpolator(2));
                // The animation repeats without end, so it stops only through clearAnimation on
                // tap or drag.
                tipAnimation.setRepeatCount(Animation.INFINITE);
                tipAnimation.setRepeatMode(Animation.RESTART);
                tipLayout.setVisibility(View.VISIBLE);
                tipLayout.setBackgroundResource(R.color.black_alpha50);
                tipImage.startAnimation(tipAnimation);

                // Written as soon as the hint is shown, so later launches skip it even if the user
                // never dismissed it.
                prefs.putString("first_flag", "1");
            }
        }
        fragments = new ArrayList<>();
        // Without this extra the pager gets no adapter, works stays null, and the share click does
        // nothing.
        if (getIntent() != null && getIntent().getSerializableExtra("galleryWorkList") != null) {
            startPosition = getIntent().getIntExtra("position", 0);
            currentPosition = startPosition;
            works = new ArrayList<>();
            works.addAll((List<GalleryWorkEntity>) getIntent().getSerializableExtra("galleryWorkList"));
            // The "position" extra must lie within the list. An out-of-range value or an empty
            // list makes this get throw.
            currentWork = works.get(currentPosition);
            adapter = new GalleryPagerAdapter(getSupportFragmentManager());
            for (int i = 0; i < works.size(); i++) {
                // Each fragment is told its own index and the total count. All fragments are
                // created up front, one per work.
                GalleryAuthorFragment fragment = GalleryAuthorFragment.newInstance(works.get(i), i, works.size());
                adapter.addFragment(fragment);
            }
            currentFragment = adapter.getFragments().get(currentPosition);
            photoPager.setAdapter(adapter);
            // The start page is selected only after the adapter is attached, since the pager needs
            // the adapter's count first.
            photoPager.setCurrentItem(startPosition);
            photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The first drag of a swipe hides the hint overlay, just as a tap on it does.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        tipImage.clearAnimation();
                        tipLayout.setBackgroundResource(0);
                        tipLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    /**
     * For request code 100 a denial shows a toast. Whenever any denied permission is marked as
     * always denied, AndPermission's settings dialog opens with request code 300.
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {

        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (requestCode == 100) {
                ToastUtils.show("你拒绝了我们的权限申请，真是不能愉快的玩耍了！");
            }
            if (AndPermission.hasAlwaysDeniedPermission(GalleryAuthorPageActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(GalleryAuthorPageActivity.this, 300)
                        .show();
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed. It only posts the current page index as a "back"
        // PageEvent on the default EventBus.
        EventBus.getDefault().post(new PageEvent("back",currentPosition));
    }

    /**
     * Carries an event name and the pager index. onBackPressed sends "back" with currentPosition.
     */
    public class PageEvent {
        public PageEvent(String name, int position) {
            this.name = name;
            this.position = position;
        }

        public String getName() {
            return name;
        }

        public int getPosition() {
            return position;
        }

        public String name;
        public int position;
    }

    @Override
    public void onClick(View v) {
    }
    public void shareWork(int flag, String title,Bitmap bitmap){
        // The user is read once, when the dialog is built. The share reward later goes to that
        // user, or is skipped if nobody was logged in at that moment.
        final UserEntity userEntity = UserManager.getUser();
        // The first text wraps the work title in double angle brackets, then "--", the given title
        // and a fixed suffix. For a work titled "Sea", it starts "<<Sea>>--Sea". The picture URL
        // and the loaded bitmap go along with it.
        ShareDialog shareDialog = new ShareDialog(context, this, false, flag, R.mipmap.icon, "<<" + currentWork.getTitle() + ">>--" + title + "|彩虹画廊", currentWork.getTitle(), bitmap, currentWork.getPics());
        shareDialog.setShareListener(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA shareMedia) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtils.show("分享成功啦");
                // Only a successful share with a logged-in user calls rewardShareTask. Errors and
                // cancels just show a toast.
                if(userEntity != null){
                    ServerSync.rewardShareTask(userEntity);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtils.show("分享失败啦");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ToastUtils.show("分享取消了");
            }
        });
    }
}
