/*
 * Shows a bottom-anchored share sheet and turns a tap on one of its tiles into either a UMeng
 * platform share or a clipboard copy. Each constructor passes the title, url, image and a
 * shareType to initDialog, which builds the dialog, picks the layout and wires every tile to
 * onClick. onClick closes the sheet and calls shareTo. There, shareType decides what content is
 * built and the tapped tile decides where it goes. Platform shares need a listener set through
 * setShareListener first.
 */
package com.drabedex.module.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.net.URLEncoder;

public class ShareDialog implements View.OnClickListener{
    LinearLayout wechatLayout,wxCircleLayout,sinaLayout,qqLayout,qzoneLayout,copyLayout;
    Button cancelButton;
    AlertDialog dialog;
    Activity activity;
    Context context;
    /**
     * Selects the content built in shareTo: 0 is a song page link wrapping the title, 1 the raw
     * url with a points message, 2 the image itself, 3 the raw url with the title as text, and 4
     * an art page link with subtitle and orientation. Any other value builds nothing.
     */
    int shareType;
    /**
     * While this is null, tapping a platform tile shares nothing, but the copy tile still writes
     * to the clipboard.
     */
    private UMShareListener listener;
    int imageResId;
    /**
     * For types 0, 3 and 4, shareTo writes the URL-encoded forms of the text back into these
     * fields, so they hold encoded text after a platform share.
     */
    String url,title,subtitle;
    /**
     * Sent as the landscape query value of the type 4 link. Only the nine-argument constructor
     * sets it, so otherwise it stays 0.
     */
    int orientation;
    /**
     * 分享单曲
     * */
    public ShareDialog(Context context,Activity activity,boolean landscape,int imageResId,String title,String url){
        // Type 0 with no bitmap, so the thumbnail always comes from imageResId.
        initDialog(context,activity,landscape,0,imageResId,title,null,url);
    }
    /**
     * Type 3 link share whose thumbnail is scaled down from the given bitmap.
     */
    public ShareDialog(Context context,Activity activity,boolean landscape,int imageResId,String title,Bitmap bitmap,String url){
        initDialog(context,activity,landscape,3,imageResId,title,bitmap,url);
    }
    public ShareDialog(Context context,Activity activity,boolean landscape,int orientation, int imageResId,String title,String subtitle,Bitmap bitmap,String url){
        // These are stored before initDialog because initDialog does not take them, and only the
        // type 4 path reads them.
        this.subtitle =subtitle;
        this.orientation =orientation;
        initDialog(context,activity,landscape,4,imageResId,title,bitmap,url);
    }
    /**
     * The caller chooses the type and no bitmap is passed. With type 2, the imageResId drawable is
     * shared as a full image and portrait uses the picture layout.
     */
    public ShareDialog(Context context,Activity activity,boolean landscape,int shareType,int imageResId,String title,String url){
        initDialog(context,activity,landscape,shareType,imageResId,title,null,url);
    }


    /**
     * Optional image. When it is null, every path falls back to the imageResId drawable.
     */
    Bitmap bitmap = null;
    void initDialog(Context context,Activity activity,boolean landscape,int shareType,int imageResId,String title,Bitmap bitmap,String url){
        this.shareType =shareType;
        this.context =context;
        this.activity =activity;
        this.imageResId =imageResId;
        this.title =title;
        this.bitmap =bitmap;
        this.url =url;
        dialog = new AlertDialog.Builder(context,R.style.shareDialogTheme).create();
        // The dialog is shown only when a context and a live activity exist. The window setup
        // below runs either way.
        if(context!=null&&activity!=null&&!activity.isFinishing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        // Landscape uses one layout for every share type. In portrait, only type 2 gets the
        // picture layout.
        if(landscape) {
            window.setContentView(R.layout.share_page_landscape);
        }else{
            if(shareType!=2) {
                window.setContentView(R.layout.share_page);
            }
            if(shareType==2){
                window.setContentView(R.layout.share_page_pic);
            }
        }
        // Full width and content height, pinned to the bottom so it sits like a sheet.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // 设置显示动画
        window.setWindowAnimations(R.style.share_date_picker_Animation);
        // Each layout chosen above must contain all seven ids, since every lookup result is
        // dereferenced without a null check.
        wechatLayout = (LinearLayout)window.findViewById(R.id.ll_wechat);
        wxCircleLayout = (LinearLayout)window.findViewById(R.id.ll_wxcircle);
        sinaLayout = (LinearLayout)window.findViewById(R.id.ll_sina);
        qqLayout = (LinearLayout)window.findViewById(R.id.ll_qq);
        qzoneLayout = (LinearLayout)window.findViewById(R.id.ll_qzone);
        copyLayout = (LinearLayout)window.findViewById(R.id.ll_copy);
        cancelButton = (Button)window.findViewById(R.id.share_cancel);
        wechatLayout.setOnClickListener(this);
        wxCircleLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Closes the sheet before acting on any tap. Platform tiles pass type 1 with their
        // platform, and the copy tile passes type 2 with no platform.
        dismiss();
        if(view.getId()==R.id.ll_wechat){
            shareTo(1,SHARE_MEDIA.WEIXIN);
        }else if(view.getId() == R.id.ll_wxcircle){
            shareTo(1,SHARE_MEDIA.WEIXIN_CIRCLE);
        }else if(view.getId() == R.id.ll_sina){
            shareTo(1,SHARE_MEDIA.SINA);
        }else if(view.getId() == R.id.ll_qq){
            shareTo(1,SHARE_MEDIA.QQ);
        }else if(view.getId() == R.id.ll_qzone){
            shareTo(1,SHARE_MEDIA.QZONE);
        }else if(view.getId() == R.id.ll_copy){
            shareTo(2,null);
        }else if(view.getId() == R.id.share_cancel){
            dismiss();
        }
    }
    /**
     * Type 1 sends to the given platform; type 2 copies text and ignores media. Nothing runs when
     * url is null or empty. Any exception is caught and printed, so a failed share shows nothing
     * beyond the already closed sheet.
     */
    private void shareTo(int type,SHARE_MEDIA media){
        try {
            if(!TextUtils.isEmpty(url)) {
                if (shareType == 0) {
                    // This decorated text becomes the web card's title and description, and also
                    // the copied text.
                    String str = "" + title + "）星星 让童年更加美好（@星星童谣）";
                    if (type == 1) {
                        try {
                            // Encodes both the text and the url for use as query data. If encoding
                            // throws, the previous values stay and the link is still built.
                            title = URLEncoder.encode(str, "UTF-8");
                            url = URLEncoder.encode(url, "UTF-8");
                        } catch (Exception e) {
                        }
                        // The song page address takes the encoded text after title= followed
                        // directly by the encoded original url, so it reads title=<encoded
                        // text><encoded url>.
                        url = "http://app.sharehost.example/mobile/share/songs/index.html?title=" + title + "" + url;
                        UMImage image;
                        if (bitmap != null) {
                            // Link thumbnails are scaled to 172 by 132 pixels, keeping the shared
                            // card small.
                            Bitmap b = Bitmap.createScaledBitmap(bitmap, 172, 132, true);
                            image = new UMImage(context, b);
                        } else {
                            image = new UMImage(context, imageResId);
                        }
                        //创建一个URL类型的媒体，即连接点的网址
                        UMWeb web = new UMWeb(url);
                        web.setThumb(image);  //设置缩略图
                        web.setDescription(str);//设置详细内容
                        web.setTitle(str);//设置h标题
                        // The share goes out only with a listener, which also receives the
                        // library's result callbacks.
                        if (listener != null) {
                            new ShareAction(activity).withMedia(web)
                                    .setPlatform(media)
                                    .setCallback(listener).share();
                        }

                    } else if (type == 2) {
                        ClipboardManager cm = (ClipboardManager) context.getSystemService
                                (Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        // The copied text carries the link, as the other share kinds do.
                        cm.setText(str + url);
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    }
                } else if (shareType == 1) {
                    if (type == 1) {

                        // Unlike type 0, the url is shared unchanged and also appended to the
                        // text, so the card title itself carries the link.
                        String str = "" + title + "）赚取更多积分，可以兑换免费礼品喔! " + url;
                        UMImage image;
                        if (bitmap != null) {
                            Bitmap b = Bitmap.createScaledBitmap(bitmap, 172, 132, true);
                            image = new UMImage(context, b);
                        } else {
                            image = new UMImage(context, imageResId);
                        }
                        //创建一个URL类型的媒体，即连接点的网址
                        UMWeb web = new UMWeb(url);
                        web.setThumb(image);  //设置缩略图
                        web.setDescription(str);//设置详细内容
                        web.setTitle(str);//设置h标题
                        if (listener != null) {
                            new ShareAction(activity).withMedia(web)
                                    .setPlatform(media)
                                    .setCallback(listener).share();
                        }
                    } else if (type == 2) {
                        // Copies the same text the platform share would use.
                        String str = "" + title + "）赚取更多积分，可以兑换免费礼品喔! " + url;
                        ClipboardManager cm = (ClipboardManager) context.getSystemService
                                (Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setText(str);
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    }
                } else if (shareType == 2) {
                    if (type == 1) {
                        //分享原图，按比例压缩
                        UMImage image;
                        if (bitmap != null) {
                            // Unlike the link shares, there is no web card and no 172 by 132
                            // rescale; the image itself is the shared media.
                            image = new UMImage(context, bitmap);
                        } else {
                            image = new UMImage(context, imageResId);
                        }
                        image.compressStyle = UMImage.CompressStyle.SCALE;
                        if (listener != null) {
                            new ShareAction(activity).withMedia(image)
                                    .setPlatform(media)
                                    .setCallback(listener).share();
                        }
                    } else if (type == 2) {
                        String str = "" + title + "）赚取更多积分，可以兑换免费礼品喔! " + url;
                        ClipboardManager cm = (ClipboardManager) context.getSystemService
                                (Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setText(str);
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    }

                } else if (shareType == 3) {
                    if (type == 1) {
                        // str keeps the plain title for the card text. The encoded title written
                        // back to the field is not read in this branch, and the url is shared as
                        // given.
                        String str = title;
                        try {
                            title = URLEncoder.encode(str, "UTF-8");
                        } catch (Exception e) {
                        }
                        UMImage image;
                        if (bitmap != null) {
                            Bitmap b = Bitmap.createScaledBitmap(bitmap, 172, 132, true);
                            image = new UMImage(context, b);
                        } else {
                            image = new UMImage(context, imageResId);
                        }
                        //创建一个URL类型的媒体，即连接点的网址
                        UMWeb web = new UMWeb(url);
                        web.setThumb(image);  //设置缩略图
                        web.setDescription(str);//设置详细内容
                        web.setTitle(str);//设置h标题
                        if (listener != null) {
                            new ShareAction(activity).withMedia(web)
                                    .setPlatform(media)
                                    .setCallback(listener).share();
                        }

                    } else if (type == 2) {
                        // The copy text is the title field, a fixed slogan, and the url appended
                        // at the end.
                        String str = "" + title + "-更多精彩内容尽在星星童谣! " + url;
                        ClipboardManager cm = (ClipboardManager) context.getSystemService
                                (Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setText(str);
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    }
                } else if (shareType == 4) {
                    // Captures the plain title before encoding, so the card title, description and
                    // copied text stay readable.
                    String str = title;
                    try {
                        subtitle = URLEncoder.encode(subtitle, "UTF-8");
                        title = URLEncoder.encode(title, "UTF-8");
                        url = URLEncoder.encode(url, "UTF-8");
                    } catch (Exception e) {
                    }
                    // Built before the type check, so the platform share and the copy both use
                    // this link. For example, orientation 1 ends it with &landscape=1.
                    url = "http://s.artshare.example/share/art/index.html?title=" + subtitle + "" + url + "&landscape="+orientation;
                    if (type == 1) {
                        UMImage image;
                        if (bitmap != null) {
                            Bitmap b = Bitmap.createScaledBitmap(bitmap, 172, 132, true);
                            image = new UMImage(context, b);
                        } else {
                            image = new UMImage(context, imageResId);
                        }
                        //创建一个URL类型的媒体，即连接点的网址
                        UMWeb web = new UMWeb(url);
                        web.setThumb(image);  //设置缩略图
                        web.setDescription(str);//设置详细内容
                        web.setTitle(str);//设置h标题
                        if (listener != null) {
                            new ShareAction(activity).withMedia(web)
                                    .setPlatform(media)
                                    .setCallback(listener).share();
                        }

                    } else if (type == 2) {
                        // The copied text carries the rebuilt art page link, not the url the
                        // caller passed.
                        String s = str + "-更多精彩内容尽在星星童谣! " + url;
                        ClipboardManager cm = (ClipboardManager) context.getSystemService
                                (Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setText(s);
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Runs on every tile tap via onClick. Callers can also use it to close the sheet themselves.
     */
    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }
    /**
     * Must be called before any platform tile is tapped. The same listener serves every share made
     * from this dialog.
     */
    public void setShareListener(UMShareListener listener){
        this.listener = listener;
    }
}
