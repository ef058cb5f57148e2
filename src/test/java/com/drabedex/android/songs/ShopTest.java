/*
 * Exercises the shop and gallery screens under Robolectric against the backend server that
 * SandboxTest starts per test. Tests log in by saving a user through UserManager. They open
 * screens directly, or through ARouter followed by next, and run the main looper with runFor so
 * network replies land before assertions. Helpers count list items, read texts, find a pager
 * fragment by its page argument and ask the server for album state over HTTP. Other helpers write
 * half-red pictures whose crops are checked by decoded bounds and pixel colour, and cropIntent
 * builds the bundle that the crop screens read.
 */
package com.drabedex.android.songs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.widget.GoodPhotoViewPager;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.me.userCenter.login.LoginActivity;
import com.drabedex.module.shop.R;
import com.drabedex.module.shop.ShopWebActivity;
import com.drabedex.module.shop.gallery.browse.GalleryAuthorActivity;
import com.drabedex.module.shop.gallery.browse.GalleryAuthorBrowseActivity;
import com.drabedex.module.shop.gallery.browse.GalleryAuthorFragment;
import com.drabedex.module.shop.gallery.browse.GalleryAuthorPageActivity;
import com.drabedex.module.shop.gallery.browse.GalleryAuthorWorksActivity;
import com.drabedex.module.shop.gallery.browse.GalleryShowActivity;
import com.drabedex.module.shop.gallery.crop.GalleryCoverActivity;
import com.drabedex.module.shop.gallery.crop.GalleryCropActivity;
import com.drabedex.module.shop.gallery.crop.GalleryPublishActivity;
import com.drabedex.module.shop.gallery.crop.GalleryPublishBrowseActivity;
import com.drabedex.module.shop.gallery.crop.GallerySelectActivity;
import com.drabedex.module.shop.main.MainShopActivity;
import com.drabedex.module.shop.topic.ShopTopicActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes Bitmap pixels and PNG or JPEG encoding and decoding really run, which
 * the crop and download tests read back by size and colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest extends SandboxTest {

    /**
     * Saves a user with only uid and password set; the like and follow tests rely on this user,
     * and the logged-out test skips it.
     */
    private static void login(String uid, String password) {
        UserManager.saveUser(new Gson().fromJson("{\"uid\":\"" + uid + "\",\"password\":\"" + password + "\"}", UserEntity.class));
    }

    /**
     * A list whose adapter is not yet set counts as zero items instead of throwing, so a count
     * taken before loading reads 0.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Navigates the /work/main route with the author's uid, starts the activity ARouter asked for,
     * and waits a second for the first page of works to load.
     */
    private static GalleryAuthorWorksActivity works(String authorUid) {
        ARouter.getInstance().build("/work/main").withString("authoruid", authorUid).navigation();
        GalleryAuthorWorksActivity works = next(GalleryAuthorWorksActivity.class);
        runFor(1000);
        return works;
    }

    /**
     * The pager holds several GalleryAuthorFragment instances, so the one wanted is matched by its
     * page argument, not by its position in the fragment list.
     */
    private static View page(GalleryAuthorPageActivity pager, int page) {
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof GalleryAuthorFragment && f.getArguments().getInt("page") == page) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** What the server answers to an album call with the data field. */
    private String album(String action, String data) throws Exception {
        // setDoOutput turns the request into a POST whose body is the form field data,
        // URL-encoded. The body of the reply comes back as text, so like and follow state can be
        // checked on the server itself rather than on screen.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/app/album/" + action).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A w x h picture file with a red left half, as a picker would hand it over. */
    private static Uri picture(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // Example: picture(800, 800) has columns 0 to 399 red and 400 to 799 blue, and PNG at
        // quality 100 keeps those colours exact.
        for (int x = 0; x < w / 2; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, Color.RED);
            }
        }
        // Written to the app's cache directory and handed over as a file Uri, which the screens
        // can open by path.
        File f = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    private static BitmapFactory.Options bounds(Uri uri) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels, which is all
        // the crop size checks need.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), o);
        return o;
    }

    /**
     * The crop screens read the source Uri and default CropImageOptions from one bundle under
     * CROP_IMAGE_EXTRA_BUNDLE.
     */
    private static Intent cropIntent(Class<?> screen, Uri source) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, source);
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, new CropImageOptions());
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);
    }

    @Test
    public void topicListsUnexpiredGoodsAndATapOpensTheGoodsPage() {
        SongEntity topic = new SongEntity();
        topic.setTitle("好物推荐");
        topic.setPlayurl_h("3600");
        // The topic goes to the screen in the song extra.
        ShopTopicActivity shop = Robolectric.buildActivity(ShopTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopTopicActivity.class).putExtra("song", topic)).setup().get();
        runFor(1000);
        RecyclerView list = shop.findViewById(R.id.girls_recycler_view);
        // Six goods are served and two have ended, so four cards remain.
        assertEquals("2 of the 6 goods have ended", 4, count(list));
        View card = list.getChildAt(0);
        assertEquals("原价 ¥99", text(card, R.id.tv_old_price));
        assertEquals("券后 ¥79.00", text(card, R.id.tv_new_price));
        assertEquals("结束时间：2099-12-31 23:59:59", text(card, R.id.tv_end_time));

        // The tap reaches the server once for goods 360001 before the web screen starts;
        // runFor(500) lets that request finish before next looks for the started activity.
        card.performClick();
        runFor(500);
        assertEquals(1, server.hits(360001));
        ShopWebActivity web = next(ShopWebActivity.class);
        // Gives the web view time to load the goods page before its URL is read.
        runFor(1100);
        assertEquals(server.baseUrl() + "/media/shop360001.html", ((WebView) web.findViewById(R.id.webView)).getUrl());
    }

    @Test
    public void myWorksListsAllWorksInPagesAndPullToRefreshStartsAgain() throws Exception {
        login("10001", "123456");
        // The main screen's my-work button opens the works list of the logged-in user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.drabedex.module.main.R.id.tv_my_work).performClick();
        GalleryAuthorWorksActivity works = next(GalleryAuthorWorksActivity.class);
        runFor(1000);
        RecyclerView list = works.findViewById(R.id.lv_gallery);
        assertEquals(6, count(list));

        // Scrolling to the bottom loads the next page; 6 works then become all 11, so the second
        // page holds 5.
        works.findViewById(R.id.lin_data_scrollview).scrollTo(0, 100000);
        runFor(1000);
        assertEquals("all 11 works", 11, count(list));
        // Scrolling up and down again asks for more. With all 11 shown, only the all-loaded toast
        // appears and the count stays at 11.
        works.findViewById(R.id.lin_data_scrollview).scrollTo(0, 0);
        works.findViewById(R.id.lin_data_scrollview).scrollTo(0, 100000);
        runFor(1000);
        assertEquals("已加载所有数据", ShadowToast.getTextOfLatestToast());
        assertEquals(11, count(list));

        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // directly runs a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(works.findViewById(R.id.wave_layout))).onRefresh();
        runFor(1000);
        // The refresh drops the loaded pages and starts again with the first six.
        assertEquals(6, count(list));
    }

    @Test
    public void aWorkPageShowsTheWorkAndLikeAndFollowReachTheServer() throws Exception {
        login("10001", "123456");
        GalleryAuthorWorksActivity works = works("10002");
        RecyclerView list = works.findViewById(R.id.lv_gallery);
        assertEquals(3, count(list));
        // Tapping the first work's picture opens the pager over all three works of author 10002.
        list.getChildAt(0).findViewById(R.id.gallery_item_img).performClick();
        runFor(500);
        GalleryAuthorPageActivity pager = next(GalleryAuthorPageActivity.class);
        runFor(1500);
        View page = page(pager, 0);
        assertEquals(3, ((GoodPhotoViewPager) pager.findViewById(R.id.local_photo_detail_viewpager)).getAdapter().getCount());
        assertTrue(text(page, R.id.gallery_author_work_date).startsWith("发布日期:20"));
        assertEquals("浏览数:1", text(page, R.id.gallery_author_work_reading));
        assertEquals("乐乐", text(page, R.id.gallery_author_name));
        // Before any click the like count reads 0 and the follow button shows the not-followed
        // text.
        assertEquals("0", text(page, R.id.gallery_author_work_collect_num));
        assertEquals("+ 加关注", text(page, R.id.gallery_author_add_collect));

        page.findViewById(R.id.gallery_author_work_collect).performClick();
        runFor(1000);
        assertEquals("1", text(page, R.id.gallery_author_work_collect_num));
        page.findViewById(R.id.gallery_author_add_collect).performClick();
        runFor(1000);
        assertEquals("已关注", text(page, R.id.gallery_author_add_collect));
        // me is the logged-in user's JSON with pid 9 added. The album calls answer with 是! for yes
        // and 否! for no, which the next checks compare against the screen.
        String me = "{\"uid\":\"10001\",\"password\":\"123456\",\"pid\":9}";
        assertTrue(album("is_like", me).contains("是!"));
        assertTrue(album("is_follow", me).contains("是!"));
        // A second tap on the follow button unfollows, on screen and on the server.
        page.findViewById(R.id.gallery_author_add_collect).performClick();
        runFor(1000);
        assertEquals("+ 加关注", text(page, R.id.gallery_author_add_collect));
        assertTrue(album("is_follow", me).contains("否!"));

        // Tapping the work image opens the browser with the full picture URL in the browse_work
        // extra.
        page.findViewById(R.id.gallery_author_work_image).performClick();
        GalleryAuthorBrowseActivity browser = next(GalleryAuthorBrowseActivity.class);
        assertEquals(server.baseUrl() + "/media/w9.jpg", browser.getIntent().getStringExtra("browse_work"));
        browser.findViewById(R.id.iv_download).performClick();
        runFor(1500);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // Exactly one file must land in the Qinbao folder under external storage, and it must
        // decode as a picture.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Qinbao").listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void likeLoggedOutOpensTheLoginRouteAndBackLeavesThePager() {
        // No login here, so the like tap only toasts and starts the login screen.
        GalleryAuthorWorksActivity works = works("10002");
        ((RecyclerView) works.findViewById(R.id.lv_gallery)).getChildAt(0).findViewById(R.id.gallery_item_img).performClick();
        runFor(500);
        GalleryAuthorPageActivity pager = next(GalleryAuthorPageActivity.class);
        runFor(1000);
        page(pager, 0).findViewById(R.id.gallery_author_work_collect).performClick();
        assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());
        // next starts the login screen, which also checks that it was the last activity started.
        next(LoginActivity.class);
        pager.onBackPressed();
        assertTrue("the shown page ends the pager", pager.isFinishing());
    }

    @Test
    public void leavingTheCropScreenRemovesItsCopyFromTheMediaStore() throws Exception {
        // Runs the full lifecycle from setup to destroy; destroying the crop screen deletes the
        // copy it put in the media store.
        Robolectric.buildActivity(GalleryCropActivity.class, cropIntent(GalleryCropActivity.class, picture(800, 800)))
                .setup().pause().stop().destroy();
        // Exactly one deletion is expected: the first image Uri of Robolectric's media store,
        // where the screen's copy went.
        assertEquals("[content://media/external/images/media/1]",
                Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getDeletedUris().toString());
    }

    @Test
    public void cropCutsTheChosenPictureAndPublishUploadsItAndOpensTheWorks() throws Exception {
        login("10001", "123456");
        Uri picked = picture(800, 800);
        // The screen copies the picture into the media store and crops that copy; Robolectric's
        // store keeps no pictures, so it hands back the picked one as the store would.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/images/media/1"), () -> {
                    try {
                        return new FileInputStream(picked.getPath());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
        GalleryCropActivity crop = Robolectric.buildActivity(GalleryCropActivity.class,
                cropIntent(GalleryCropActivity.class, picked)).setup().get();
        runFor(200);
        // tv_toolbar_search acts as the confirm button: it crops and starts the publish screen
        // with the result in work_uri.
        crop.findViewById(R.id.tv_toolbar_search).performClick();
        runFor(200);
        GalleryPublishActivity publish = next(GalleryPublishActivity.class);
        Uri work = publish.getIntent().getParcelableExtra("work_uri");
        // An 800x800 picture cut to a 4:3 window keeps the full width: 800 wide and 800 * 3 / 4 =
        // 600 high.
        assertEquals(800, bounds(work).outWidth);
        assertEquals("4:3 window", 600, bounds(work).outHeight);

        // Tapping the preview opens a browser that holds just this one photo in a PhotoView.
        publish.findViewById(R.id.publish_preview_photoview).performClick();
        GalleryPublishBrowseActivity browse = next(GalleryPublishBrowseActivity.class);
        GoodPhotoViewPager photos = browse.findViewById(R.id.local_photo_detail_viewpager);
        assertEquals(1, photos.getAdapter().getCount());
        assertTrue(photos.getChildAt(0) instanceof PhotoView);

        // With the name still empty, publishing only shows a toast and stays on the screen.
        publish.findViewById(R.id.tv_toolbar_search).performClick();
        assertEquals("作品名不能为空", ShadowToast.getTextOfLatestToast());
        EditText name = publish.findViewById(R.id.gallery_publish_preview_name);
        // The name is cut at 24 units. Each Chinese character counts 2, so 4 * 2 + 16 letters =
        // 24, and q to z are dropped.
        name.setText("小猫钓鱼abcdefghijklmnopqrstuvwxyz");
        assertEquals("cut at 24 units", "小猫钓鱼abcdefghijklmnop", name.getText().toString());
        // Typing a character over one of the same width at the limit is accepted, leaving the text
        // the same.
        name.getText().replace(0, 1, "小");
        assertEquals("a selection typed over at the limit", "小猫钓鱼abcdefghijklmnop", name.getText().toString());
        // With a valid name the upload runs, the publish screen finishes, and the works list opens
        // with the new work first.
        publish.findViewById(R.id.tv_toolbar_search).performClick();
        runFor(2000);
        assertTrue(publish.isFinishing());
        GalleryAuthorWorksActivity works = next(GalleryAuthorWorksActivity.class);
        runFor(1000);
        RecyclerView list = works.findViewById(R.id.lv_gallery);
        assertEquals("小猫钓鱼abcdefghijklmnop", text(list.getChildAt(0), R.id.gallery_item_title));
    }

    @Test
    public void coverAndSelectCropToTheirWindows() throws Exception {
        // A 300x600 portrait picture under the cover's 4:3 window keeps its full width: 300 wide
        // and 300 * 3 / 4 = 225 high.
        GalleryCoverActivity cover = Robolectric.buildActivity(GalleryCoverActivity.class,
                cropIntent(GalleryCoverActivity.class, picture(300, 600))).setup().get();
        runFor(200);
        cover.findViewById(R.id.tv_toolbar_search).performClick();
        runFor(200);
        Uri work = next(GalleryPublishActivity.class).getIntent().getParcelableExtra("work_uri");
        assertEquals(300, bounds(work).outWidth);
        assertEquals(225, bounds(work).outHeight);

        // The select screen hands its crop to a static callback; the one-slot array lets the
        // lambda keep the Bitmap for the asserts.
        Bitmap[] cropped = new Bitmap[1];
        setSelectCallback(b -> cropped[0] = b);
        // The extras ask for a fixed 4:3 aspect on a 1000x1000 picture, written to out.jpg in the
        // cache directory.
        Intent select = new Intent(RuntimeEnvironment.getApplication(), GallerySelectActivity.class)
                .putExtra("com.yalantis.ucrop.InputUri", picture(1000, 1000))
                .putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg")))
                .putExtra("com.yalantis.ucrop.CropAspectRatio", true)
                .putExtra("com.yalantis.ucrop.AspectRatioX", 4f).putExtra("com.yalantis.ucrop.AspectRatioY", 3f);
        GallerySelectActivity activity = Robolectric.buildActivity(GallerySelectActivity.class, select).setup().get();
        activity.findViewById(R.id.gallery_ucrop_ok).performClick();
        assertTrue(activity.isFinishing());
        // The crop comes out 800x600, which is 4:3. Red near the left edge and blue near the right
        // show that it spans both halves of the picture.
        assertEquals(800, cropped[0].getWidth());
        assertEquals(600, cropped[0].getHeight());
        assertEquals(Color.RED, cropped[0].getPixel(10, 300));
        assertEquals(Color.BLUE, cropped[0].getPixel(790, 300));
    }

    private static void setSelectCallback(GallerySelectActivity.CropCallback callback) throws Exception {
        // cropCallback is a private static field, so it is set by reflection with a null target.
        Field f = GallerySelectActivity.class.getDeclaredField("cropCallback");
        f.setAccessible(true);
        f.set(null, callback);
    }

    @Test
    public void theOtherScreensOpen() {
        // Only the work id is set; the author screen fills in name and views from the server.
        GalleryWorkEntity work = new Gson().fromJson("{\"id\":1}", GalleryWorkEntity.class);
        GalleryAuthorActivity author = Robolectric.buildActivity(GalleryAuthorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryAuthorActivity.class).putExtra("gallery_entity", work)).setup().get();
        runFor(1000);
        assertEquals("小宝", text(author.getWindow().getDecorView(), R.id.gallery_author_name));
        assertEquals("浏览数:1", text(author.getWindow().getDecorView(), R.id.gallery_author_work_reading));
        author.findViewById(R.id.gallery_author_work_collect).performClick(); // a guest's like does nothing
        // These two screens are only checked to start up without throwing.
        Robolectric.buildActivity(GalleryShowActivity.class).setup();
        Robolectric.buildActivity(MainShopActivity.class).setup();
    }
}
