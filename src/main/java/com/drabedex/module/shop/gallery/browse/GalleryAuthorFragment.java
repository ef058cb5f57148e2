/*
 * Shows one gallery work on a pager page: it fills in the title, date, view count, like count and
 * author, tracks whether the user has liked the work and follows its author, and offers a
 * full-frame browse mode and two ways to share. onViewCreated binds the views, sizes the album
 * frames from the screen width and calls loadData, which asks the presenter for the work detail
 * and, for a logged-in user, the follow and like state; results come back through the View2
 * callbacks showWorkDetail and showLikeResult. showWorkDetail starts two background downloads: one
 * measures the image's width-to-height ratio and one builds a share thumbnail, and they return
 * results through shared fields or the main-thread handler. The integer ratio then picks the
 * landscape or portrait views for browse mode and sharing. Back presses reach the fragment as
 * EventBus page events, but only while it is started.
 */
package com.drabedex.module.shop.gallery.browse;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.BitmapUtils;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.SmoothImageView;
import com.drabedex.module.share.ShareDialog;
import com.drabedex.module.shop.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's View2, handles its own clicks, and must be attached to a
 * GalleryAuthorPageActivity, because onAttach casts the context to that class.
 */
public class GalleryAuthorFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener,GalleryContract.View2{

    ImageView workImage;
    ImageView authorImage;

    ImageView shareButton;

    TextView titleText;
    TextView dateText;
    TextView readingText;
    TextView authorNameText;
    TextView collectNumText;
    TextView followText;

    FloatingActionButton browseButton;
    FloatingActionButton collectButton;

    SmoothImageView showImage;
    SmoothImageView showImageVertical;
    SmoothImageView albumImage;
    SmoothImageView albumImageVertical;

    FrameLayout showImageLayout;

    LinearLayout authorLayout;
    /**
     * Counts exit requests since browse mode was last entered; the browse button resets it to 0,
     * and exitBrowseMode runs the exit animation only when the count reaches 1.
     */
    int exitCount;
    /**
     * This fragment's position in the pager and the page count, both read from the arguments; page
     * is compared with the position in each PageEvent so that only the matching page reacts to a
     * back event.
     */
    int page;
    int pages;
    /**
     * screenshot holds the last capture made by captureScreen; shareThumb is written on the main
     * thread when the handler receives a message with what 3.
     */
    Bitmap screenshot, shareThumb;

    GalleryWorkEntity workEntity;
    /**
     * Starts as false and changes only in showLikeResult types 0 and 4; while it is true the like
     * button shows a toast and sends no request.
     */
    Boolean liked=false;
    UserEntity user;
    Context context;
    /**
     * ratio is width divided by height in integer arithmetic, so 1600x900 gives 1 and 900x1600
     * gives 0; it stays 0 until a bounds fetch finishes, so the portrait views are used until
     * then. ratioLoaded becomes 1 once a fetch has set ratio.
     */
    int ratio,ratioLoaded,screenWidth,screenHeight;
    GalleryContract.Presenter presenter;
    GalleryAuthorPageActivity activity;

    /**
     * Packs the work, its pager position and the page count into the arguments under the keys that
     * onCreate reads back.
     */
    public static GalleryAuthorFragment newInstance(GalleryWorkEntity workEntity, int position,int pages) {
        GalleryAuthorFragment fragment = new GalleryAuthorFragment();
        Bundle args = new Bundle();
        args.putSerializable("galleryWorkEntity", workEntity);
        args.putInt("page", position);
        args.putInt("pages", pages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host activity makes this cast throw ClassCastException.
        activity=(GalleryAuthorPageActivity)context;

    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Writes "0" under the key "getInfo" each time the fragment leaves its activity.
        PreferenceStore.getInstance().putString("getInfo","0");
        activity=null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            workEntity = (GalleryWorkEntity) getArguments().getSerializable("galleryWorkEntity");
            page=getArguments().getInt("page");
            pages=getArguments().getInt("pages");
        }
        // onAttach has already run by now, so activity is set and context refers to the same host.
        context=activity;
    }

    /**
     * Requests the work detail and, when a user is logged in, the follow and like state. The call
     * to setFollow passes type 1 here, while the follow button passes 2 or 3; showLikeResult
     * treats all three types as a follow result.
     */
    public void loadData() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // presenter is assigned only in setPresenter, so the new GalleryPresenterImpl must call
        // setPresenter on this view before the next line can use it.
        if (presenter == null) {
            new GalleryPresenterImpl(context,this);
        }
        presenter.loadWorkDetail(workEntity.getId());
        user = UserManager.getUser();
        if (user != null) {
            presenter.setFollow(user.getUid(), user.getPassword(), workEntity.getId(),1);
            presenter.checkLike(user.getUid(), user.getPassword(), workEntity.getId());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_gallery_author,container,false);
    }

    @Override
    public void onStart() {
        // EventBus delivery of PageEvent happens only between onStart and onStop, so a back event
        // sent while this page is stopped is ignored.
        EventBus.getDefault().register(this);
        super.onStart();
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shareButton = (ImageView) view.findViewById(R.id.gallery_share);
        authorLayout = (LinearLayout) view.findViewById(R.id.gallery_author_all_ly);
        showImageLayout = view.findViewById(R.id.gallery_show_image_ly);
        albumImage = view.findViewById(R.id.gallery_show_image_album);
        showImageVertical=view.findViewById(R.id.gallery_show_image_ver);
        showImage = view.findViewById(R.id.gallery_show_image);
        albumImageVertical=view.findViewById(R.id.gallery_show_image_album_vertical);


        workImage = (ImageView) view.findViewById(R.id.gallery_author_work_image);
        authorImage = (ImageView) view.findViewById(R.id.gallery_author_image);
        browseButton = (FloatingActionButton) view.findViewById(R.id.gallery_author_browse);
        collectButton = (FloatingActionButton) view.findViewById(R.id.gallery_author_work_collect);

        titleText = (TextView) view.findViewById(R.id.gallery_author_work_title);
        dateText = (TextView) view.findViewById(R.id.gallery_author_work_date);
        readingText = (TextView) view.findViewById(R.id.gallery_author_work_reading);
        authorNameText = (TextView) view.findViewById(R.id.gallery_author_name);
        collectNumText = (TextView) view.findViewById(R.id.gallery_author_work_collect_num);
        followText = (TextView) view.findViewById(R.id.gallery_author_add_collect);

        shareButton.setOnClickListener(this);
        browseButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        followText.setOnClickListener(this);
        authorImage.setOnClickListener(this);
        workImage.setOnClickListener(this);

        followText.setSelected(false);

        browseButton.setBackgroundResource(R.drawable.btn_hualang_nor);
        collectButton.setBackgroundResource(R.drawable.btn_zan_nor);

        // While browse mode is on (authorLayout is gone), any touch on the image layer starts the
        // exit. The listener returns true, which consumes every touch so views underneath never
        // receive it.
        showImageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(authorLayout.getVisibility()==View.GONE){
                    exitBrowseMode();
                }
                return true;
            }
        });


        // The album frames are sized from the screen width alone. For example, with a width of
        // 1080 px the landscape frame is 594 x 445 and the portrait frame is 432 x 575.
        DisplayMetrics  dm = getResources().getDisplayMetrics();
        screenWidth=dm.widthPixels;
        screenHeight=dm.heightPixels;

        FrameLayout.LayoutParams landscapeParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        landscapeParams.gravity= Gravity.CENTER;
        // The height is 0.75 of the 0.55-width frame, which gives a 4:3 landscape frame.
        landscapeParams.height=(int) (screenWidth*0.55*0.75);
        landscapeParams.width=(int) (screenWidth*0.55);
        albumImage.setLayoutParams(landscapeParams);


        FrameLayout.LayoutParams portraitParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        portraitParams.gravity= Gravity.CENTER;
        // The height is 1.333 times the 0.4-width frame, which gives roughly a 3:4 portrait frame.
        portraitParams.height=(int) (screenWidth*0.4*1.333);
        portraitParams.width=(int) (screenWidth*0.4);
        albumImageVertical.setLayoutParams(portraitParams);


        // Runs last, so every view the callbacks touch is already bound.
        loadData();

    }

    @Override
    public void setPresenter(GalleryContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoadFailed() {

    }


    public void loadImageRatio(GalleryWorkEntity w){

        // Reads only the image header on a background thread and writes ratio and ratioLoaded
        // directly. No message is posted, so callers see the new ratio only the next time they
        // read it. On an exception both fields keep their values.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL aURL = new URL(w.getPics());
                    HttpURLConnection conn = (HttpURLConnection) aURL
                            .openConnection();

                    BitmapFactory.Options options=new BitmapFactory.Options();
                    try {
                        InputStream is = conn.getInputStream();
                        try {
                            // With inJustDecodeBounds set, decodeStream fills outWidth and
                            // outHeight without allocating pixels.
                            options.inJustDecodeBounds=true;
                            BitmapFactory.decodeStream(is,null,options);
                        } finally {
                            is.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    int imageHeight = options.outHeight;
                    int imageWidth = options.outWidth;
                    // Integer division truncates, so any image at least as wide as it is tall
                    // gives 1 or more, and any taller image gives 0.
                    ratio=imageWidth/imageHeight;
                    ratioLoaded=1;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void loadShareThumb(){
        // Downloads the full image on a background thread, shrinks it with
        // BitmapUtils.compressToBytes, decodes the bytes back into a bitmap and posts the result
        // as message 3. The handler then stores it in shareThumb on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL aURL = new URL(workEntity.getPics());
                    HttpURLConnection conn = (HttpURLConnection) aURL
                            .openConnection();
                    conn.setDoInput(true);
                    Bitmap bt;
                    try {
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        try {
                            bt = BitmapFactory.decodeStream(is);
                        } finally {
                            is.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    BitmapUtils.compressToBytes(bt,32);

                    Bitmap resultBitmap;
                    // An empty byte array produces a null thumbnail rather than a decode attempt.
                    if(BitmapUtils.compressToBytes(bt,32).length!=0){
                        resultBitmap=BitmapFactory.decodeByteArray(BitmapUtils.compressToBytes(bt,32), 0, BitmapUtils.compressToBytes(bt,32).length);
                    }else {
                        resultBitmap=null;
                    }
                    Message msg=new Message();
                    msg.what=3;
                    msg.obj=resultBitmap;
                    handler.sendMessage(msg);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }catch (OutOfMemoryError error){

                }
            }
        }).start();

    }



    @Override
    public void showLikeResult(Boolean liked, int type) {
        if(!isAdded()){
            return;
        }
        // Type 0 sets the like state in both directions and restyles the button and count to
        // match.
        if(type==0){
            this.liked = liked;
            if(!liked){
                collectButton.setBackgroundResource(R.drawable.btn_zan_nor);
                collectNumText.setTextColor(getResources().getColor(R.color.black_alpha30));
            }else {
                collectButton.setBackgroundResource(R.drawable.btn_zan_pre);
                collectNumText.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }else if(type==1||type==2||type==3){
            setFollowState(liked);
        }else if(type==4){
            if(liked){
                this.liked = true;
                collectButton.setBackgroundResource(R.drawable.btn_zan_pre);
                collectNumText.setTextColor(getResources().getColor(R.color.colorPrimary));
                if(collectNumText.getText()!=null&&!collectNumText.getText().equals("")){
                    int num=Integer.valueOf(collectNumText.getText().toString())+1;
                    collectNumText.setText(num+"");
                }
            }
        }else if(type==5){
            if(workEntity.getHits()!=null&&!workEntity.getHits().equals("")){
                int num=Integer.valueOf(workEntity.getHits())+1;
                readingText.setText("浏览数:"+num);
            }
        }

    }

    /**
     * The label text also serves as the state: the follow click checks for "加关注" to choose between
     * follow (type 2) and unfollow (type 3).
     */
    public void setFollowState(Boolean followed) {
        if (followed) {
            followText.setSelected(true);
            followText.setTextColor(getResources().getColor(R.color.white));
            followText.setText("已关注");
        } else {
            followText.setSelected(false);
            followText.setText("+ 加关注");
            followText.setTextColor(getResources().getColor(R.color.black_alpha50));
        }
    }

    @Override
    public void showWorkDetail(GalleryWorkEntity galleryWorkEntity, UserEntity userEntity) {
        // The entity is stored before the lifecycle check, so later clicks and shares use the
        // newest detail even when the UI update is skipped.
        this.workEntity = galleryWorkEntity;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (galleryWorkEntity != null) {
            // Both downloads and the hit request run only when getPics is non-empty. The on-screen
            // images are loaded from getPic, while the downloads use getPics.
            if (galleryWorkEntity.getPics() != null && !galleryWorkEntity.getPics().equals("")) {
                loadShareThumb();
                loadImageRatio(galleryWorkEntity);
                if(activity!=null)
                {
                    ImageLoader2.load(activity, galleryWorkEntity.getPic(), showImage);
                    ImageLoader2.load(activity, galleryWorkEntity.getPic(), showImageVertical);
                    ImageLoader2.load(activity, galleryWorkEntity.getPic(), workImage);

                }
                titleText.setText(galleryWorkEntity.getTitle());
                titleText.getPaint().setFakeBoldText(true);//字体加粗

                dateText.setText("发布日期:" + TimeUtils.formatDate(galleryWorkEntity.getCreate_at()));
                readingText.setText("浏览量:" + galleryWorkEntity.getHits());
                collectNumText.setText(galleryWorkEntity.getLike_num());
                // The hit is counted only for a nonzero id.
                if (!StringUtils.isEmpty(String.valueOf(galleryWorkEntity.getId())) && galleryWorkEntity.getId() != 0 && getActivity() != null && !getActivity().isFinishing()) {
                    if (presenter == null) {
                        new GalleryPresenterImpl(context, this);
                    }
                    presenter.addHits(galleryWorkEntity.getId());
                }
            }
        }

        if (userEntity != null) {
                if (!StringUtils.isEmpty(userEntity.getAvater())&&activity!=null) {
                    // Adding "?t=" plus the stored AVATER_UPDATE value changes the URL whenever
                    // that value changes. If no value is stored, Java string concatenation appends
                    // the text "null".
                    String updateTime=PreferenceStore.getInstance().getStringOrNull("AVATER_UPDATE");
                    ImageLoader2.load(activity, userEntity.getAvater()+"?t="+updateTime, authorImage, R.drawable.icon_default_head);
                } else {
                    authorImage.setImageResource(R.drawable.icon_default_head);
                }

                // The literal text "null" is treated the same as a missing nickname.
                if (StringUtils.isEmpty(userEntity.getBaby_nikename()) || userEntity.getBaby_nikename().equals("null")) {
                    authorNameText.setText("还没有昵称");
                } else {
                    authorNameText.setText(userEntity.getBaby_nikename());
                }
            }



    }



    @Override
    public void dismissLoading() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(authorLayout.getVisibility()==View.GONE){
            exitBrowseMode();
        }
        return false;
    }

    /**
     * Restores the detail layout and plays the exit animation on whichever show view matches
     * ratio. The counter is incremented before the lifecycle check, so a request made while the
     * activity is finishing still uses up the first exit.
     */
    public void exitBrowseMode(){
        exitCount++;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Only the first request after entering browse mode animates; repeat touches during the
        // animation only raise the count.
        if(exitCount==1){
            showImageLayout.setBackgroundResource(R.color.transparent);
            albumImage.setVisibility(View.GONE);

            albumImageVertical.setVisibility(View.GONE);

            showImageVertical.setBackgroundResource(R.color.transparent);
            showImage.setBackgroundResource(R.color.transparent);
            authorLayout.setVisibility(View.VISIBLE);
            workImage.setVisibility(View.GONE);

            showImageVertical.setVisibility(View.GONE);
            AnimationSet animationSet = ((AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.animation_set_out));
            animationSet.setFillAfter(false);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // When the animation ends, the thumbnail returns and the whole image layer
                    // hides.
                    workImage.setVisibility(View.VISIBLE);

                    showImageLayout.setVisibility(View.GONE);
                    // After 10 ms the picture is loaded again into both show views, so they hold
                    // fresh content for the next time browse mode opens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader2.load(activity, workEntity.getPic(), showImage);
                            ImageLoader2.load(activity, workEntity.getPic(), showImageVertical);
                        }
                    },10);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            // This uses the same ratio test as the enter path, so the exit animation plays on the
            // view that was shown.
            if(ratio>=1){
                showImage.startAnimation(animationSet);
            }else {
                showImageVertical.startAnimation(animationSet);
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GalleryAuthorPageActivity.PageEvent event) {
        Log.e("onEvent","-----0---------"+event.getPosition());
        Log.e("onEvent","------1--------"+page);
        Log.e("onEvent","------2--------"+event.getName());
        if (event.getName()!=null&&event.getName().equals("back")&&event.getPosition()==page) {
            if(authorLayout.getVisibility()==View.GONE){
                exitBrowseMode();
            }else {
                activity.finish();
            }
        }
    }


    public void share(int shareType){
        // Builds a ShareDialog for the work's image with the thumbnail from loadShareThumb, which
        // may still be null if that download has not finished. shareType is 1 for images at least
        // as wide as tall and 0 otherwise.
        user = UserManager.getUser();
        if (activity!=null && !activity.isFinishing()) {
            // The share title combines the work title, the author name currently on screen and a
            // fixed suffix.
            ShareDialog sd = new ShareDialog(context,activity,false,shareType,R.mipmap.icon,"<<"+workEntity.getTitle()+">>--"+authorNameText.getText()+"|彩虹画廊", workEntity.getTitle(),shareThumb,workEntity.getPics());
            sd.setShareListener(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    ToastUtils.show("分享成功啦");
                    // A successful share triggers the server-side share reward only when a user is
                    // logged in.
                    if(user!=null)
                        ServerSync.rewardShareTask(user);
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


    @Override
    public void onClick(View view) {
        if(view.getId()==(R.id.iv_menu)){
            activity.finish();
        } else if(view.getId()==(R.id.iv_search)){
            // Requests storage permission with code 100 but does not wait for the answer; the
            // share below starts at once. The listener acts on a grant only for code 101, so with
            // code 100 it only reports a refusal.
            AndPermission.with(getActivity())
                    .requestCode(100)
                    .permission(Permission.STORAGE)
                    .callback(permissionListener)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int i, Rationale rationale) {
                            AndPermission.rationaleDialog(getActivity(),rationale).show();
                        }
                    })
                    .start();
            // If ratio is not yet 1 or more and no fetch has finished, the image header is fetched
            // here before sharing. Because ratio starts at 0, an unfetched image always takes this
            // path.
            if(ratio>=1){
                share(1);
            }else if(ratioLoaded==1){
                share(0);
            }else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            URL aURL = new URL(workEntity.getPics());
                            HttpURLConnection conn = (HttpURLConnection) aURL
                                    .openConnection();

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            try {
                                InputStream is = conn.getInputStream();
                                try {
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeStream(is, null, options);
                                } finally {
                                    is.close();
                                }
                            } finally {
                                conn.disconnect();
                            }
                            int imageHeight = options.outHeight;
                            int imageWidth = options.outWidth;
                            ratio = imageWidth / imageHeight;
                            ratioLoaded = 1;
                            // The share runs on the main thread through the handler: message 1 for
                            // landscape or square, 0 for portrait.
                            Message msg = new Message();
                            if (ratio >= 1)
                                msg.what = 1;
                            else
                                msg.what = 0;
                            handler.sendMessage(msg);


                        } catch (MalformedURLException e) {
                            // On a bad URL or a network error the fragment still shares, using the
                            // portrait type 0.
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                            e.printStackTrace();
                        } catch (IOException e) {
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }else if(view.getId() == (R.id.gallery_author_work_collect)){
            // Only an unliked work sends addLike. The result returns as showLikeResult type 4,
            // which sets liked, so one fragment sends at most one successful like.
            if(liked==false) {
                user = UserManager.getUser();
                if (user != null) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (presenter == null) {
                        new GalleryPresenterImpl(context,this);
                    }
                    presenter.addLike(user.getUid(), user.getPassword(), workEntity.getId());
                } else {
                    ToastUtils.show("请先登录...");
                    // A logged-out user is sent to the login route with loginType 1 and no request
                    // is made.
                    ARouter.getInstance().build("/userCenter/login").withInt("loginType", 1).navigation(activity);
                }

            }else{
                ToastUtils.show("已点赞");
            }
        }else if(view.getId() == (R.id.gallery_author_browse)){
            // Resetting exitCount here allows exactly one exit animation per entry into browse
            // mode.
            exitCount=0;
            authorLayout.setVisibility(View.GONE);
            showImageLayout.setVisibility(View.VISIBLE);
            showImageLayout.setBackgroundResource(R.drawable.art_bg_xinshang);
            // A ratio of 1 or more uses the horizontal show view and landscape frame; 0 uses the
            // vertical pair. The views that stay hidden are set to GONE so only one image animates
            // in.
            if(ratio>=1){
                albumImage.setVisibility(View.VISIBLE);
                showImageVertical.setVisibility(View.GONE);
                showImage.setVisibility(View.VISIBLE);
                albumImageVertical.setVisibility(View.GONE);
                AnimationSet animationSet = ((AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.animation_set_in));
                animationSet.setFillAfter(true);//动画结束时，将动画结束状态这一帧保留住
                animationSet.setInterpolator(new AccelerateInterpolator());
                AnimationSet animationSet1 = ((AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.animation_set_in_full));
                animationSet1.setFillAfter(true);//动画结束时，将动画结束状态这一帧保留住
                animationSet1.setInterpolator(new AccelerateInterpolator());

                AnimationSet animationSet2 = ((AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.animation_set_in_small));
                animationSet2.setFillAfter(true);//动画结束时，将动画结束状态这一帧保留住
                animationSet2.setInterpolator(new AccelerateInterpolator());
                showImage.startAnimation(animationSet);
            }else {
                albumImage.setVisibility(View.GONE);
                albumImageVertical.setVisibility(View.VISIBLE);

                showImageVertical.setVisibility(View.VISIBLE);
                showImage.setVisibility(View.GONE);
                AnimationSet animationSet = ((AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.animation_set_in_vertical));
                animationSet.setFillAfter(true);//动画结束时，将动画结束状态这一帧保留住
                animationSet.setInterpolator(new AccelerateInterpolator());
                showImageVertical.startAnimation(animationSet);
            }
        } else if(view.getId() == (R.id.gallery_author_add_collect)){
            user = UserManager.getUser();
            if (user != null) {
                // The label text decides the action: "+ 加关注" sends follow type 2, and anything
                // else sends unfollow type 3. The result updates the label through setFollowState.
                if (followText.getText().toString().contains("加关注")) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (presenter == null) {
                        new GalleryPresenterImpl(context,this);
                    }
                    presenter.setFollow(user.getUid(), user.getPassword(), workEntity.getId(),2);
                } else {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (presenter == null) {
                        new GalleryPresenterImpl(context,this);
                    }
                    presenter.setFollow(user.getUid(), user.getPassword(), workEntity.getId(),3);
                }
            } else {
                ToastUtils.show("请先登录...");
                ARouter.getInstance().build("/userCenter/login").withInt("loginType", 1).navigation(activity);
            }

        } else if(view.getId() == (R.id.gallery_author_work_image)){
            // Opens GalleryAuthorBrowseActivity with the display image URL under the "browse_work"
            // extra.
            Intent intent=new Intent();
            intent.putExtra("browse_work", workEntity.getPic());
            intent.setClass(activity, GalleryAuthorBrowseActivity.class);
            startActivity(intent);

        }else if(view.getId() == (R.id.my_work)){
            ARouter.getInstance().build("/work/main").navigation();

        } else if(view.getId() == (R.id.gallery_share)){
            // The screenshot is written to shared storage, so the share starts once that is granted.
            AndPermission.with(getActivity())
                    .requestCode(101)
                    .permission(Permission.STORAGE)
                    .callback(permissionListener)
                    .start();
        }

    }


    /**
     * Captures the window from the decor view's drawing cache without the status bar, then passes
     * the capture to saveBitmap. If capture fails, screenshot keeps its previous value, and
     * saveBitmap does nothing when that value is null.
     */
    private void captureScreen() {
        View cv = activity.getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        if (cv.getDrawingCache() != null) {
            try {
                Rect frame = new Rect();
                cv.getWindowVisibleDisplayFrame(frame);
                // The top of the visible display frame is the status bar height, which becomes the
                // crop offset.
                int statusBarHeight = frame.top;

                WindowManager windowManager = activity.getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();

                // For example, on a 1080 x 1920 display with a 72 px status bar this makes a 1080
                // x 1848 bitmap starting at row 72.
                screenshot = Bitmap.createBitmap(cv.getDrawingCache(), 0, statusBarHeight, width, height - statusBarHeight);
                cv.destroyDrawingCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The file name is "QB-" plus the current time plus ".jpg".
        saveBitmap("QB-" + TimeUtils.now() + ".jpg",screenshot);
    }

    /**
     * Writes the bitmap as a JPEG at quality 80 to the root of external storage, asks the media
     * scanner to index it, and then builds a ShareDialog around the screenshot. A null bitmap or
     * an empty name returns before any file work.
     */
    public void saveBitmap(String bitName, Bitmap mbitmap) {
        if (bitName==null||mbitmap==null||bitName.toString().length() == 0) {
            return;
        }
        FileOutputStream fOut = null;
        try {
            File file = Environment.getExternalStorageDirectory();
            File f = new File(file, bitName);
            if (f.exists()) {
                f.createNewFile();
            }
            // FileOutputStream creates the file or empties an existing one, so a name already in
            // use is overwritten.
            fOut = new FileOutputStream(f);
            BufferedOutputStream bos=new BufferedOutputStream(fOut);
            mbitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            // The scan makes the new file visible to gallery apps; its path is built from the same
            // directory and name that were just written.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.toString() + "/" + bitName}, new String[]{"image/jpeg"}, null);

            // Unlike share(), this listener only shows toasts and does not call
            // ServerSync.rewardShareTask.
            ShareDialog sd = new ShareDialog(context,activity,false,R.mipmap.icon,workEntity.getTitle(),screenshot,workEntity.getPics());
            sd.setShareListener(new UMShareListener() {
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

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };



    /**
     * Receives the results of both storage requests made in onClick.
     */
    private PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            // Only the share-button request (101) continues to capture; a grant for request 100
            // does nothing here.
            if (requestCode == 101) {
                captureScreen();
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 100 and 101 match the request codes used in onClick.
            if (requestCode == 100 || requestCode == 101) {
                ToastUtils.show("你拒绝了我们的权限申请，真是不能愉快的玩耍了！");
            }
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权，
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions))
                AndPermission.defaultSettingDialog(getActivity(),300)
                        .show();
        }
    };


    /**
     * Created with no Looper argument, so it runs on the thread that constructs the fragment.
     * Background threads use it to bring share actions and the thumbnail onto that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages 0 and 1 start a share with that same type, message 3 carries the share
            // thumbnail, and any other value is ignored.
            switch (msg.what) {
                case 0:
                    share(0);
                    break;
                case 1:
                    share(1);
                    break;
                case 3:
                {
                    shareThumb=(Bitmap)msg.obj;
                    break;
                }

                default:
                    break;
            }
        }
    };

}
