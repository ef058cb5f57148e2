/*
 * Shows one gallery work with its author, and lets the user like it, follow it, share it, open the
 * picture full screen or play a browse animation over it. initView reads the work from the intent,
 * constructs a GalleryPresenterImpl that hands itself back through setPresenter, then asks it for
 * the work detail and, for a logged-in user, the follow and like status. Results come back through
 * showWorkDetail and showLikeResult. showWorkDetail also triggers addHits. The browse click hides
 * the content layout and plays an entry animation. showContent, reached by back, touch or the menu
 * arrow, restores the content once per browse.
 */
package com.drabedex.module.shop.gallery.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.SmoothImageView;
import com.drabedex.module.share.ShareDialog;
import com.drabedex.module.shop.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 画作详情
 */
public class GalleryAuthorActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, GalleryContract.View2 {

    //所有画作
    List<GalleryWorkEntity> galleryList;
    /**
     * Starts as the intent's "gallery_entity" extra and is then replaced by whatever
     * showWorkDetail receives, including null.
     */
    GalleryWorkEntity work;
    UserEntity currentUser;
    TextView myWorkText;
    //浏览图片界面
    SmoothImageView showImage;
    FrameLayout showImageLayout;
    //作者相关信息
    LinearLayout contentLayout;
    ImageView workImage;
    FloatingActionButton browseButton;//浏览内容
    ImageView authorImage;//作者头像
    TextView addFollowText;
    FloatingActionButton collectButton;//收藏内容
    TextView workTitle;
    TextView workDate;
    TextView workReading;
    TextView authorName;
    TextView collectNum;
    ImageView menuView;
    ImageView searchView;
    /**
     * Counts showContent calls since the last browse click; only the call that brings it to 1
     * restores the content, so repeated touches do not restart the exit animation.
     */
    int animationCount;
    /**
     * Guards against sending a second like. It is set before addLike is called and is overwritten
     * by a type 1 status result.
     */
    Boolean collected = false;
    Context activityContext;
    /**
     * Stays null until a GalleryPresenterImpl is constructed with this view, so every presenter
     * call must come after that construction.
     */
    private GalleryContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_author);
        activityContext = this;
        initView();
    }

    /**
     * Binds all views to this activity as click listener, sets the unliked button backgrounds,
     * then loads data. The later steps rely on work being present in the intent.
     */
    public void initView() {
        galleryList = new ArrayList<>();
        //标题栏
        myWorkText = findViewById(R.id.my_work);//跳转
        menuView = findViewById(R.id.iv_menu);//返回箭头
        searchView = findViewById(R.id.iv_search);//分享
        contentLayout = findViewById(R.id.gallery_author_all_ly);
        showImageLayout = findViewById(R.id.gallery_show_image_ly);
        showImage = findViewById(R.id.gallery_show_image);
        workImage = findViewById(R.id.gallery_author_work_image);
        authorImage = findViewById(R.id.gallery_author_image);
        browseButton = findViewById(R.id.gallery_author_browse);
        collectButton = findViewById(R.id.gallery_author_work_collect);
        workTitle = findViewById(R.id.gallery_author_work_title);
        workDate = findViewById(R.id.gallery_author_work_date);
        workReading = findViewById(R.id.gallery_author_work_reading);
        authorName = findViewById(R.id.gallery_author_name);
        collectNum = findViewById(R.id.gallery_author_work_collect_num);
        addFollowText = findViewById(R.id.gallery_author_add_collect);
        searchView.setOnClickListener(this);
        menuView.setOnClickListener(this);
        myWorkText.setOnClickListener(this);
        browseButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        addFollowText.setOnClickListener(this);
        authorImage.setOnClickListener(this);
        workImage.setOnClickListener(this);
        browseButton.setBackgroundResource(R.drawable.btn_hualang_nor);
        collectButton.setBackgroundResource(R.drawable.btn_zan_nor);
        // The list extra is only read when the entity extra is present; otherwise galleryList
        // stays the empty list created above.
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("gallery_entity") != null) {
                work = (GalleryWorkEntity) getIntent().getSerializableExtra("gallery_entity");
                if (getIntent().getSerializableExtra("gallery_entity_list") != null) {
                    galleryList = (List<GalleryWorkEntity>) getIntent().getSerializableExtra("gallery_entity_list");
                }
            }
        }
        currentUser = UserManager.getUser();
        // the presenter registers itself through setPresenter
        new GalleryPresenterImpl(this, this).setActive(true);
        presenter.loadWorkDetail(work.getId());
        // Logged out, currentUser is null and only the work detail is loaded.
        if (currentUser != null) {
            presenter.setFollow(currentUser.getUid(), currentUser.getPassword(), work.getId(), 1);
            presenter.checkLike(currentUser.getUid(), currentUser.getPassword(), work.getId());
        }
    }

    /**
     * While the content is visible, back closes the activity. During browse mode it returns to the
     * content instead.
     */
    public void onBackPressed() {
        if (contentLayout.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            showContent();
        }
    }

    /**
     * Any touch reaching the activity while the content is hidden leaves browse mode. Returning
     * true consumes the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (contentLayout.getVisibility() == View.GONE) {
            showContent();
        }
        return true;
    }

    /**
     * Same restore as onTouchEvent, but returns false so the touched view still receives the
     * event.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (contentLayout.getVisibility() == View.GONE) {
            showContent();
        }
        return false;
    }

    /**
     * 展示内容页面
     */
    public void showContent() {
        // After a browse click resets the counter to 0, the first touch makes it 1 and runs the
        // restore. A second touch makes it 2 and does nothing until the next browse.
        animationCount++;
        if (animationCount == 1) {
            showImageLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            workImage.setVisibility(View.VISIBLE);
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.animation_set_out);
            // Without fill-after, showImage returns to its untransformed state when the exit
            // animation ends.
            animationSet.setFillAfter(false);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            showImage.startAnimation(animationSet);
        }
    }

    /**
     * Dispatches on the clicked view id. Like, follow and the hidden-image restore all depend on
     * state kept in the fields above.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_menu) {
            onBackPressed();
        } else if (view.getId() == R.id.iv_search) {
            // The dialog uses the displayed title both as the share title and as its text, so
            // sharing before showWorkDetail has run uses whatever the layout initially shows.
            ShareDialog shareDialog = new ShareDialog(activityContext, this, false, R.mipmap.icon, workTitle.getText().toString(), workTitle.getText().toString());
            shareDialog.setShareListener(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    ToastUtils.show("分享成功啦");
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
        } else if (view.getId() == R.id.gallery_author_work_collect) {//喜爱
            // A logged-out user's tap on like does nothing. A logged-in user can like only once
            // per screen while collected stays true.
            if (!collected && currentUser != null) {
                collected = true;
                presenter.addLike(currentUser.getUid(), currentUser.getPassword(), work.getId());
            }
        } else if (view.getId() == R.id.gallery_author_browse) {//浏览画作
            // Resetting the counter lets the next showContent call run the restore animation.
            animationCount = 0;
            contentLayout.setVisibility(View.GONE);
            showImageLayout.setVisibility(View.VISIBLE);
            showImageLayout.setBackgroundResource(R.drawable.art_bg_xinshang);
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.animation_set_in);
            AnimationSet animationSetAlbum = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.animation_set_in_album);
            animationSetAlbum.setFillAfter(true);
            // Fill-after keeps showImage at the animation's end state while browse mode lasts.
            animationSet.setFillAfter(true);
            animationSet.setInterpolator(new AccelerateInterpolator());
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Swaps the frame background once the image has finished animating in.
                    showImage.setBackgroundResource(R.drawable.art_bg_hk);
                }
            });
            animationSetAlbum.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            showImage.startAnimation(animationSet);
        } else if (view.getId() == R.id.gallery_author_add_collect) {//加关注
            if (currentUser != null) {
                // The label text decides the action. Code 2 is sent while it still shows the
                // unfollowed text set by showLikeResult, and code 3 otherwise. A new presenter is
                // constructed first, which replaces the field through setPresenter.
                if (addFollowText.getText().toString().contains("加关注")) {
                    new GalleryPresenterImpl(this, this).setActive(true);
                    presenter.setFollow(currentUser.getUid(), currentUser.getPassword(), work.getId(), 2);
                } else {
                    new GalleryPresenterImpl(this, this).setActive(true);
                    presenter.setFollow(currentUser.getUid(), currentUser.getPassword(), work.getId(), 3);
                }
            } else {
                ToastUtils.show("请先登录...");
                // Logged-out users are sent to the login route with loginType 1 instead of
                // following.
                ARouter.getInstance().build("/userCenter/login").withInt("loginType", 1).navigation(this);
            }
        } else if (view.getId() == R.id.gallery_author_work_image) {//画作
            Intent intent = new Intent();
            // Passes the work's picture URL under the key that GalleryAuthorBrowseActivity reads.
            intent.putExtra("browse_work", work.getPics());
            intent.setClass(this, GalleryAuthorBrowseActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.my_work) {//我的作品
            ARouter.getInstance().build("/work/main").navigation();
        }
    }

    @Override
    public void showLoadFailed() {

    }

    @Override
    public void dismissLoading() {

    }

    /**
     * Dispatches presenter results by type. 1 is the initial like/follow status, 2 and 3 set the
     * followed and unfollowed label, 4 is a like result and 5 a counted view. For type 1, the
     * label and the like button are both driven by the single isLike value.
     */
    @Override
    public void showLikeResult(Boolean isLike, int type) {
        if (type == 1) {
            collected = isLike;
            if (!isLike) {
                collectButton.setBackgroundResource(R.drawable.btn_zan_nor);
                addFollowText.setTextColor(getResources().getColor(R.color.black_alpha30));
                addFollowText.setText("+ 加关注");
                addFollowText.setTextColor(getResources().getColor(R.color.black_alpha30));
            } else {
                collectButton.setBackgroundResource(R.drawable.btn_zan_pre);
                collectNum.setTextColor(getResources().getColor(R.color.colorPrimary));
                addFollowText.setTextColor(getResources().getColor(R.color.cmn_img_color));
                addFollowText.setText("已关注");
            }
        } else if (type == 2) {
            addFollowText.setTextColor(getResources().getColor(R.color.cmn_img_color));
            addFollowText.setText("已关注");
        } else if (type == 3) {
            addFollowText.setText("+ 加关注");
            addFollowText.setTextColor(getResources().getColor(R.color.black_alpha30));
        } else if (type == 4) {
            if (isLike) {
                collectButton.setBackgroundResource(R.drawable.btn_zan_pre);
                collectNum.setTextColor(getResources().getColor(R.color.colorPrimary));
                // Bumps the displayed count locally rather than reloading it, for example "12"
                // becomes 13. The text must hold a plain integer.
                int colletNum = Integer.valueOf(collectNum.getText().toString()) + 1;
                collectNum.setText(colletNum + "");
            }
        } else if (type == 5) {//浏览计数
            // Shows the hit count from the loaded work plus the view just counted, for example
            // hits "40" displays 41.
            int worksum = Integer.valueOf(work.getHits()) + 1;
            workReading.setText("浏览数:" + worksum);
        }
    }

    @Override
    public void showWorkDetail(GalleryWorkEntity work, UserEntity userEntity) {
        // The field is replaced before the null check, so a null result also clears the work that
        // the click handlers use.
        this.work = work;
        if (work != null) {
            if (work.getPic() != null) {
                ImageLoader2.load(this, work.getPics(), showImage);
                ImageLoader2.load(this, work.getPics(), workImage);
            } else {
                ImageLoader2.load(this, work.getPics(), showImage);
                ImageLoader2.load(this, work.getPics(), workImage);
            }

            workTitle.setText(work.getTitle());
            workTitle.getPaint().setFakeBoldText(true);
            // The creation value is formatted by TimeUtils.formatDate before being prefixed with
            // the label.
            workDate.setText("发布日期:" + TimeUtils.formatDate(work.getCreate_at()));
            workReading.setText("浏览量:" + work.getHits());
            collectNum.setText(work.getLike_num());
        }
        if (userEntity != null) {
            if (userEntity.getAvater() != null) {
                // The default head drawable is passed for use while or if the avatar URL fails to
                // load.
                ImageLoader2.load(this, userEntity.getAvater(), authorImage, R.drawable.icon_default_head);
            } else {
                authorImage.setImageResource(R.drawable.icon_default_head);
            }
            authorName.setText(userEntity.getBaby_nikename());
        }
        // The hit is counted only after the work detail has been shown.
        if (work != null) {
            presenter.addHits(work.getId());
        }
    }


    /**
     * Called from the GalleryPresenterImpl constructor, so each new presenter replaces the
     * previous one here.
     */
    @Override
    public void setPresenter(GalleryContract.Presenter presenter) {
        this.presenter = presenter;

    }
}
