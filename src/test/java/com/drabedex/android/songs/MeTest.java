/*
 * Robolectric tests of the Me tab and the screens it leads to: login, the VIP centre and its
 * WeChat payment result, collections and downloads, the two web screens, the task, exchange-code
 * and sleep screens, the core shop and remove-ads. The login helpers type the phone number and
 * password, click, and wait until a toast appears. until polls the looper against a wall-clock
 * deadline. click empties the started-activity queue before clicking, so the Intent it returns
 * belongs to that click, and target shortens that Intent to a class name or Uri scheme.
 * payOnTheServer changes BackendServer's private order and user lists by reflection, as a paid
 * order would.
 */
package com.drabedex.android.songs;

import java.util.List;
import stubserver.BackendServer;
import com.google.gson.JsonObject;
import java.lang.reflect.Method;
import java.lang.reflect.Field;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.android.songs.wxapi.WXPayEntryActivity;
import com.drabedex.module.common.bean.DownSongEntity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.drabedex.module.common.bean.FavoriteEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.me.MeFragment;
import com.drabedex.module.me.adv.RemoveAdvActivity;
import com.drabedex.module.me.coreShop.couponShop.CoreShopActivity;
import com.drabedex.module.me.exchangeCode.ExchangeCodeActivity;
import com.drabedex.module.me.main.SleepTimeActivity;
import com.drabedex.module.me.taskCenter.TaskCenterActivity;
import com.drabedex.module.me.MeWebActivity;
import com.drabedex.module.me.MeWebTbsActivity;
import com.drabedex.module.me.download.songs.DownloadingActivity;
import com.drabedex.module.me.main.MyCollectionActivity;
import com.drabedex.module.me.userCenter.vipCenter.VipCenterActivity;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.me.R;
import com.drabedex.module.me.userCenter.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends SandboxTest {

    /**
     * loginType 1 is passed as an extra. It is the mode every login test here uses.
     */
    private static LoginActivity login(String mobile, String password) {
        return login(Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginType", 1)).setup().get(), mobile, password);
    }

    private static LoginActivity login(LoginActivity a, String mobile, String password) {
        ((EditText) a.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        // The toast record is cleared before the click, so the wait below ends on this click's
        // toast and not an earlier one.
        ShadowToast.reset();
        a.findViewById(R.id.btn_login).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    /** Runs the looper until the condition holds, for at most 5 s of real time. */
    static void until(java.util.function.BooleanSupplier condition) {
        // The condition is checked before each 50 ms step, so the loop returns at once if it
        // already holds. After 5 s it returns without failing, and the caller's assertions decide.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            runFor(50);
        }
    }

    private static Intent click(View root, int id) {
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        root.findViewById(id).performClick();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String target(View root, int id) {
        Intent i = click(root, id);
        // A component's short class name is cut after its last dot, so ".me.SettingActivity"
        // becomes "SettingActivity". An Intent without a component, such as the rating link, gives
        // its Uri scheme instead.
        return i.getComponent() != null ? i.getComponent().getShortClassName().replaceAll(".*\\.", "") : i.getData().getScheme();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsCountsOpensScreensAndGatesLogin() {
        // One favourite and one finished download, with progress 100 and status 7, are stored. The
        // tab should count 1 and 1, and 0 cached.
        SongEntity fav = new FavoriteEntity();
        fav.setTitle("fav");
        fav.save();
        DownSongEntity down = new DownSongEntity();
        down.setProgress(100);
        down.setStatus(7);
        down.save();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // me_lin switches MainActivity to the Me tab. The loop below finds MeFragment among the
        // fragments to read its views.
        c.get().findViewById(com.drabedex.module.main.R.id.me_lin).performClick();
        runFor(300);
        View root = null;
        for (android.support.v4.app.Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) root = f.getView();
        }
        assertEquals("1", text(root, R.id.tv_my_fav));
        assertEquals("1", text(root, R.id.tv_my_download_sum));
        assertEquals("0", text(root, R.id.tv_my_cache_sum));
        assertEquals("未登录", text(root, R.id.tv_name));
        String[] open = {"SleepTimeActivity", "MainVipActivity", "SettingActivity", "VipCenterActivity", "ExchangeCodeActivity", "market"};
        int[] ids = {R.id.relativelayout_sleep, R.id.vip_perfect, R.id.iv_setting, R.id.tv_btn_vip, R.id.lin_money_changer, R.id.good_reputation_rel};
        // open and ids are paired by index: each of the six views must start the screen or scheme
        // at the same position.
        for (int i = 0; i < ids.length; i++) assertEquals(open[i], target(root, ids[i]));
        assertEquals("下载管理", click(root, R.id.lin_download).getStringExtra("title"));
        // With no user stored, these three entries all send the user to LoginActivity.
        for (int id : new int[]{R.id.ll_to_self_mes, R.id.tv_btn_sign2, R.id.lin_go_to_advertising}) {
            assertEquals("LoginActivity", target(root, id));
        }

        root.findViewById(R.id.tv_btn_sign2).performClick();
        // The VIP user 10002 logs in on the LoginActivity the sign button opened.
        login(next(LoginActivity.class), "13800000002", "vip123");
        // The pause and resume make the tab read the new user: name, 500 points and the VIP end
        // date.
        c.pause().resume();
        assertEquals("乐乐", text(root, R.id.tv_name));
        assertEquals("500", text(root, R.id.tv_my_core));
        assertEquals("有效期：2100-01-01", text(root, R.id.tv_vip_time));
        // The same three views that demanded login now open their own screens.
        assertEquals("UserInfoActivity", target(root, R.id.ll_to_self_mes));
        assertEquals("TaskCenterActivity", target(root, R.id.tv_btn_sign2));
        assertEquals("RemoveAdvActivity", target(root, R.id.lin_go_to_advertising));
    }

    @Test
    public void vipCentreOrdersStaysUnpaidAndQueriesAfterWeChatResult() throws Exception {
        login("13800000001", "123456");
        ServerSync.updateVipGoods();
        // VIP goods are stored as catid 3520. The 4 goods must be present before the VIP centre is
        // built to list them.
        until(() -> UserManager.getSongsByCatid(3520).size() == 4);
        ActivityController<VipCenterActivity> c = Robolectric.buildActivity(VipCenterActivity.class).setup();
        VipCenterActivity vip = c.get();
        vip.findViewById(R.id.lin_good4).performClick();
        vip.findViewById(R.id.ok_btn).performClick();
        runFor(100);
        View dialog = vip.getSupportFragmentManager().findFragmentByTag("payFragment").getView();
        // The fourth goods item is selected, so the pay fragment shows its price of 368.0.
        assertEquals("¥ 368.0", text(dialog, com.drabedex.android.songs.wx.R.id.tv_price));
        ShadowToast.reset();
        dialog.findViewById(com.drabedex.android.songs.wx.R.id.btn_pay).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The sandbox has no WeChat app, so the pay request stops at this toast, while the server
        // keeps the order unpaid.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // This is the order id for uid 10001 that payOnTheServer looks up among the server's
        // orders.
        String orderId = StringUtils.getOrderId("10001");
        // The pause and resume make the centre read the user again. It still shows no VIP and vip
        // stays "0".
        c.pause().resume();
        runFor(500);
        assertEquals("你尚未开通星星童谣VIP", text(vip.getWindow().getDecorView(), R.id.tv_user_core_msg));
        assertEquals("0", UserManager.getUser().getVip());

        payOnTheServer(orderId);
        // WeChat's answer to a pay request, as WeChat hands it to the app's entry activity.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        // The extras carry the token key, content, SDK version, sender package and checksum that
        // the SDK's handler reads from an incoming message.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, pkg))).setup().get();
        // The entry activity finishes as soon as it has handled the response.
        assertTrue(entry.isFinishing());
        // The user's vip changes only after the app queries the order and the server replies. The
        // paid goods give vip "2".
        until(() -> !"0".equals(UserManager.getUser().getVip()));
        assertEquals("2", UserManager.getUser().getVip());
    }

    @Test
    public void collectionsListStoredSongsAndDownloads() {
        SongEntity fav = new FavoriteEntity();
        fav.setTitle("fav1");
        fav.save();
        // A plain SongEntity with a createDate is what the played list shows.
        SongEntity played = new SongEntity();
        played.setTitle("played1");
        played.setCreateDate(1000);
        played.save();
        DownSongEntity done = new DownSongEntity();
        done.setTitle("down1");
        done.setProgress(100);
        done.setStatus(7);
        done.save();
        // A download at 40 % with no finished status belongs to the downloading queue, not to the
        // finished list.
        DownSongEntity queued = new DownSongEntity();
        queued.setTitle("queued1");
        queued.setProgress(40);
        queued.save();
        String[][] cases = {{"我的收藏", "fav1"}, {"我的最爱", "played1"}, {"", "played1"}};
        // Each title picks which stored list MyCollectionActivity shows, and the first row must be
        // that case's expected song.
        for (String[] c : cases) {
            ARouter.getInstance().build("/me/myfavorite").withString("title", c[0]).navigation();
            ListView list = next(MyCollectionActivity.class).findViewById(R.id.lv_me_list);
            assertEquals(c[1], list.getAdapter().getItem(0));
        }
        ARouter.getInstance().build("/me/myfavorite").withString("title", "下载管理").navigation();
        View root = next(MyCollectionActivity.class).getWindow().getDecorView();
        // The download list fills asynchronously. A count of 1 also shows that queued1 is left
        // out.
        until(() -> ((ListView) root.findViewById(R.id.listView)).getCount() == 1);
        assertEquals("down1", ((SongEntity) ((ListView) root.findViewById(R.id.listView)).getAdapter().getItem(0)).getTitle());
        // The header counts the downloads in progress.
        assertEquals("正在下载中：1/1", text(root, R.id.tv_downing_msg));
        // Tapping the header opens DownloadingActivity, whose list holds the unfinished download.
        root.findViewById(R.id.rel_top).performClick();
        ListView queue = next(DownloadingActivity.class).findViewById(R.id.lv_me_list);
        assertEquals("queued1", ((SongEntity) queue.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void webScreensLoadTheRoutedPage() {
        // The page is served by the backend, so its URL comes from server.baseUrl().
        String page = server.baseUrl() + "/media/page.html";
        ARouter.getInstance().build("/me/web").withString("title", "详情").withString("loadURL", page).navigation();
        MeWebActivity web = next(MeWebActivity.class);
        // The WebView is checked only after 1100 ms of looper time, so a delayed loadUrl is also
        // seen.
        runFor(1100);
        assertEquals(page, Shadows.shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        ARouter.getInstance().build("/me/webTbs").withString("title", "详情").withString("loadURL", page).navigation();
        // The TBS WebView reports its URL through getUrl, checked right after navigation.
        assertEquals(page, ((com.tencent.smtt.sdk.WebView) next(MeWebTbsActivity.class).findViewById(R.id.webView)).getUrl());
    }

    @Test
    public void taskCodeAndSleepScreensChangeWhatOthersRead() {
        login("13800000001", "123456");
        // User 10001 logs in with 100 points, and the first task is worth 10, giving 110.
        ListView tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get().findViewById(R.id.lv_me_list);
        until(() -> tasks.getAdapter() != null);
        tasks.performItemClick(null, 0, 0);
        until(() -> "110".equals(UserManager.getUser().getPoint()));
        assertEquals("110", UserManager.getUser().getPoint());

        ExchangeCodeActivity code = Robolectric.buildActivity(ExchangeCodeActivity.class).setup().get();
        ((EditText) code.findViewById(R.id.et_exchange_code)).setText("QB-VIP-0001");
        code.findViewById(R.id.btn_exchange).performClick();
        until(() -> "1".equals(UserManager.getUser().getVip()));
        assertEquals("1", UserManager.getUser().getVip());

        ListView sleep = Robolectric.buildActivity(SleepTimeActivity.class).setup().get().findViewById(R.id.lv_me_list);
        // Row 1 of the sleep list stores "30分" under SETTING_SLEEP_TIME, where other screens read
        // it.
        sleep.performItemClick(null, 1, 1);
        assertEquals("30分", PreferenceStore.getInstance().getStringOrNull("SETTING_SLEEP_TIME"));
    }

    @Test
    public void coreShopSpendsPointsAndRemoveAdsTellsTheVipState() {
        login("13800000002", "vip123");
        ARouter.getInstance().build("/user/coreShop").navigation();
        ListView goods = next(CoreShopActivity.class).findViewById(R.id.lv_me_list);
        until(() -> goods.getAdapter() != null);
        // User 10002 has 500 points, and the first goods costs 100, leaving 400.
        goods.performItemClick(null, 0, 0);
        until(() -> "400".equals(UserManager.getUser().getPoint()));
        assertEquals("400", UserManager.getUser().getPoint());
        ARouter.getInstance().build("/me/removeads").navigation();
        // Remove-ads reads the VIP end date of the stored user.
        assertEquals("已免广告，有效期至：2100-01-01", text(next(RemoveAdvActivity.class).getWindow().getDecorView(), R.id.tv_adv_state));
    }

    @Test
    public void loginStoresTheServersUser() {
        LoginActivity a = login("13800000002", "vip123");
        // A successful login closes the screen and stores the server's user, uid 10002 with vip
        // "2".
        assertTrue(a.isFinishing());
        assertEquals("10002", UserManager.getUser().getUid());
        assertEquals("2", UserManager.getUser().getVip());
    }

    @Test
    public void wrongPasswordShowsTheRefusal() {
        LoginActivity a = login("13800000001", "nope");
        // A refused login keeps the screen open and stores no user.
        assertFalse(a.isFinishing());
        assertEquals("用户名或密码错误!", ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getUser());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        // With the server stopped, any request would fail. This toast therefore shows that the
        // empty password is refused before a request is made.
        server.stop();
        login("13800000001", "");
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
    }

    /** Test-only payment: marks the order paid on the backend and adds its VIP days, as a paid order would. */
    private void payOnTheServer(String orderId) throws Exception {
        // orders, users and addVip are private members of BackendServer, reached by reflection.
        Field field = BackendServer.class.getDeclaredField("orders");
        field.setAccessible(true);
        Method addVip = BackendServer.class.getDeclaredMethod("addVip", JsonObject.class, String.class);
        addVip.setAccessible(true);
        Field usersField = BackendServer.class.getDeclaredField("users");
        usersField.setAccessible(true);
        // The server's monitor is held while its lists are read and changed.
        synchronized (server) {
            for (JsonObject order : (List<JsonObject>) field.get(server)) {
                if (order.get("order_id").getAsString().equals(orderId)) {
                    // Status "1" marks the order paid, and pay_at holds the current time in epoch
                    // seconds.
                    order.addProperty("status", "1");
                    order.addProperty("pay_at", "" + System.currentTimeMillis() / 1000);
                    for (JsonObject user : (List<JsonObject>) usersField.get(server)) {
                        if (user.get("uid").getAsString().equals(order.get("uid").getAsString())) {
                            // The matching user gets the VIP days of the order's goods, the same
                            // call the server makes for a paid order.
                            addVip.invoke(server, user, order.get("goods_id").getAsString());
                        }
                    }
                }
            }
        }
    }
}
