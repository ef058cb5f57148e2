/*
 * Rotates Baidu ads through banner containers and side containers handed in by an Activity. start
 * or resume posts refreshTask on a Handler; each run calls requestAd, reposts itself after
 * intervalMillis and counts the run in refreshCount. requestAd hides every view and asks
 * BannerAdConfig whether ads are allowed. It then either puts an AdView in every banner container,
 * or puts native ads in the first side container and every banner container; load callbacks call
 * showBanner and failures call hideBanner. pause and stop remove the pending run, and stop also
 * empties the containers. bannerVisible is static, so enableBanner on one controller changes what
 * every controller's showBanner does.
 */
package com.drabedex.module.common.banner;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.drabedex.module.common.R;
import com.drabedex.module.common.image.ImageLoader2;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.DeviceUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.UserManager;

import java.util.List;

import org.json.JSONObject;

public class BannerAdController2 {
    /**
     * Every element of layouts and sideLayouts is cast to LinearLayout by toLayout.
     * setLayoutsVisibility indexes sideLayouts with the indices of layouts, so sideLayouts needs
     * at least as many entries.
     */
    private List<View> layouts;           // 横幅广告容器列表
    private List<View> sideLayouts;       // 侧边原生广告容器列表
    /**
     * Replaced in attachNativeAd by the close button of the newly inflated layout, so later show
     * and hide calls act on that button rather than the one passed in.
     */
    private ImageView closeImage;
    private TextView titleView;
    private final String placeholder = "";

    /**
     * Counts finished refreshTask runs; it is incremented after requestAd, so the first request
     * sees 0.
     */
    int refreshCount;
    int intervalMillis;          // 本次使用的间隔（毫秒）

    int intervalSeconds = 0;
    String baiduSid = "";
    String baiduSecret = "";

    String adCodeFirst = "";     // 第一个广告位codeId
    String adCodeSecond = "";    // 第二个广告位codeId

    private Runnable refreshTask;

    /**
     * True from the constructor, so the first scheduleRefresh posts after 100 ms; start does not
     * clear it.
     */
    private boolean firstRun = false;
    /**
     * Shared by all instances and read only by showBanner.
     */
    private static boolean bannerVisible; // 横幅可见性总开关
    private Activity activity;
    private UserEntity userEntity;

     {
        refreshCount = 0;
        intervalMillis = 12000;
         refreshTask = new Runnable() {
            @Override
            public void run() {
                Log.e("", "====initBanner==11==" + intervalMillis);

                // requestAd catches its own exceptions, so the repost below still happens and the
                // chain continues until removeCallbacks stops it.
                requestAd();
                handler.postDelayed(this, intervalMillis);
                refreshCount++;
            }
        };
    }

    /**
     * 构造函数
     *
     * @param activity
     * @param layouts     横幅广告容器列表
     * @param closeImage  关闭按钮
     * @param sideLayouts 侧边广告容器
     * @param titleView   横幅标题
     */
    public BannerAdController2(Activity activity, List<View> layouts, ImageView closeImage, List<View> sideLayouts, TextView titleView) {
        // Only stores references; nothing is scheduled until start or resume.
        this.layouts = layouts;
        this.activity = activity;
        this.closeImage = closeImage;
        this.sideLayouts = sideLayouts;
        this.titleView = titleView;
        firstRun = true;

    }

    /**
     * 启用/禁用横幅广告（总开关）
     */
    public void enableBanner(boolean enable) {
        // The flag is applied at once: showBanner shows or hides the views according to it.
        bannerVisible = enable;

        Log.e("", "===============1111====");
        showBanner();
    }

    /**
     * 开始轮播
     */
    public void start() {

        Log.e("", "===============2222====");

        // 读取配置中的间隔（秒），默认12秒
        intervalSeconds = PreferenceStore.getInstance().getInt("ADS_interval", 12);
        intervalMillis = intervalSeconds * 1000;
        baiduSid = PreferenceStore.getInstance().getStringOrNull("ads_baidu");
        baiduSecret = PreferenceStore.getInstance().getStringOrNull("ads_baidux");

        adCodeFirst = PreferenceStore.getInstance().getStringOrNull("");
        adCodeSecond = PreferenceStore.getInstance().getStringOrNull("");

        // 延迟100ms执行第一次请求
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 100);
    }

    /**
     * 停止轮播
     */
    public void stop() {
        handler.removeCallbacks(refreshTask);
        hideBanner();
        // 移除所有广告视图
        clearAdViews();
    }

    /**
     * 重新启动轮播（由外部调用，如页面 onResume）
     */
    public void resume() {
        // Reposts the task, after 100 ms only if firstRun is still set, then reapplies the
        // bannerVisible flag.
        scheduleRefresh();
        showBanner();
    }

    /**
     * 内部方法：安排一次刷新
     */
    private void scheduleRefresh() {
        Log.e("", "===============3333====");
        handler.removeCallbacks(refreshTask);
        if (firstRun) {
            // 第一次延迟100ms执行
            firstRun = false;
            handler.postDelayed(refreshTask, 100);
        } else {
            handler.postDelayed(refreshTask, intervalMillis);
        }
    }

    /**
     * 暂停轮播
     */
    public void pause() {
        handler.removeCallbacks(refreshTask);
        hideBanner();
    }

    /**
     * A container of any other view type throws ClassCastException here.
     */
    LinearLayout toLayout(View v) {
        return (LinearLayout) v;
    }

    /**
     * 销毁该容器上一轮的广告（每个容器各持有自己的广告）
     */
    private void releaseAd(LinearLayout container) {
        // Uses the container's tag, set by attachAdView and attachNativeAdSide, to destroy the ad
        // that container held in the previous round.
        if (container.getTag() instanceof AdView) {
            ((AdView) container.getTag()).destroy();
        } else if (container.getTag() instanceof BaiduNative) {
            ((BaiduNative) container.getTag()).destroy();
        }
    }

    /**
     * 移除所有广告视图
     */
    void clearAdViews() {
        // Only removes child views; the ad objects are not destroyed here.
        for (int i = 0; i < layouts.size(); i++) {
            toLayout(layouts.get(i)).removeAllViews();
        }
        for (int i = 0; i < sideLayouts.size(); i++) {
            toLayout(sideLayouts.get(i)).removeAllViews();
        }

    }

    /**
     * 隐藏所有横幅
     */
    public void hideBanner() {
        // INVISIBLE keeps the space of the containers and close button, while GONE collapses the
        // title; only the first banner container's background is recoloured.
        Log.e("", "===============hideBanner====");
        // 广告位

        closeImage.setVisibility(View.INVISIBLE);

        titleView.setVisibility(View.GONE);

        setLayoutsVisibility(View.INVISIBLE);
        if (layouts.size() > 0)
            toLayout(layouts.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg_gone));
    }

    /**
     * 控制所有广告容器的可见性
     */
    void setLayoutsVisibility(int visibility) {
        for (int i = 0; i < layouts.size(); i++) {
            toLayout(layouts.get(i)).setVisibility(visibility);
            toLayout(sideLayouts.get(i)).setVisibility(visibility);
        }
    }

    /**
     * 按可见性显示所有横幅
     */
    void showBanner() {
        // When the flag is off, showing turns into a full hide, so load callbacks that call
        // showBanner cannot reveal views after enableBanner(false).
        if (bannerVisible) {
            closeImage.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            setLayoutsVisibility(View.VISIBLE);
            if (layouts.size() > 0)
                toLayout(layouts.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg_gone));

        } else {
            hideBanner();
        }
    }

    /**
     * Bound to the Looper of the thread that builds the controller. The Runnable from the
     * initializer block reads it only when run, after this field is set, since initializers run in
     * textual order.
     */
    private Handler handler = new Handler();

    /**
     * adView and nativeAd keep only the latest AdView and side native ad, so the next attach can
     * destroy them. nativeAdSide keeps the latest banner native ad, which is also stored in its
     * container's tag.
     */
    AdView adView = null;
    BaiduNative nativeAd = null;
    BaiduNative nativeAdSide;

    /**
     * 核心请求方法：获取所有广告位数据并加载
     */
    void requestAd() {

        try {
            Log.e("", refreshCount + "===============3333====");

            // Hiding first means the views stay hidden unless a load callback later calls
            // showBanner.
            hideBanner();

            int is_ads = 0;    // 广告总开关（0不展示）
            int is_baidu = 0;
            String AppSid = ""; // 百度AppSid
            String AppSec = ""; // 百度AppSec（未使用）
            String adsplaceId1 = ""; // 第一个广告位codeId
            String adsplaceId2 = ""; // 第二个广告位codeId
            int numberLimit = 0;    // 版本号上限
            int interval = 0;       // 请求间隔次数

            // The argument 7 is used only in shouldShowBanner's log messages. When it returns
            // false, is_ads stays 0 and nothing is loaded.
            if (BannerAdConfig.getInstance().shouldShowBanner(7)) {
                // 总开关判断（BannerAdConfig.shouldShowBanner 内部进行网络检查）
                // 读取百度广告基本信息
                AppSid = BannerAdConfig.getInstance().bannerSlotId;
                AppSec = BannerAdConfig.getInstance().bannerAppId;
                String appSecret = BannerAdConfig.getInstance().bannerAppSecret;
                adsplaceId1 = BannerAdConfig.getInstance().bannerCodeLeft;
                adsplaceId2 = BannerAdConfig.getInstance().bannerCodeRight;
                int timeout = BannerAdConfig.getInstance().adTimeout;
                is_ads = BannerAdConfig.getInstance().adSwitch;
            }
            // 读取额外的展示控制配置（第二段：开关,版本号上限,间隔次数）
            String value = PreferenceStore.getInstance().getStringOrNull("");
            if (value != null && value.length() > 0) {
                String[] arr = value.split(";");
                if (arr != null && arr.length >= 2) {
                    String[] arr_info = arr[1].split(",");
                    if (arr_info != null && arr_info.length >= 3) {
                        is_baidu = StringUtils.toInt(arr_info[0]);
                        numberLimit = StringUtils.toInt(arr_info[1]);
                        interval = StringUtils.toInt(arr_info[2]);
                    }
                }
            }

            // is_ads equals adSwitch only after shouldShowBanner passed; an adSwitch of 2 passes
            // that check but loads nothing here.
            if (is_ads == 1) {
                // 开关打开且本地版本号不超过上限
                boolean enabledForVersion = is_baidu == 1 && DeviceUtils.getVersionCode(activity) <= numberLimit;
                // 每隔 interval 次请求一次
                boolean showByInterval = interval > 0 && refreshCount > 0 && refreshCount % interval == 0;
                boolean useBaidu = enabledForVersion && showByInterval;

                if (useBaidu) {
                    // 使用 AdView 横幅
                    loadAdViewBanners("", "");
                } else {
                    // 使用原生广告
                    loadRightNativeAd(AppSid, adsplaceId1);
                    loadNativeBanners(AppSid, adsplaceId2);


                }
            }
        } catch (Exception e) {
            // Any failure, such as an empty sideLayouts list, is printed and the refresh chain
            // keeps going.
            e.printStackTrace();
        }
    }


    /**
     * 加载横幅广告（使用 AdView）
     */
    private void loadAdViewBanners(String appSid, String codeId) throws Exception {
        // Each container gets its own AdView; the adView field ends up holding only the last one,
        // while each is reachable through its container's tag.
        for (int i = 0; i < layouts.size(); i++) {
            attachAdView(toLayout(layouts.get(i)), appSid, codeId);
        }
    }

    /**
     * 加载第一个侧边容器的广告（使用 NativeAd）
     */
    private void loadRightNativeAd(String appSid, String codeId) throws Exception {

        // Only the first side container ever receives an ad.
        attachNativeAd(toLayout(sideLayouts.get(0)), appSid, codeId);

    }

    /**
     * 加载横幅容器的广告（使用 NativeAd）
     */
    private void loadNativeBanners(String appSid, String codeId) throws Exception {

        for (int i = 0; i < layouts.size(); i++) {
            attachNativeAdSide(toLayout(layouts.get(i)), appSid, codeId);
        }

    }

    /**
     * 将 AdView 添加到指定容器
     */
    private void attachAdView(LinearLayout container, String AppSid, String placeId) {
        // Releases this container's previous ad through its tag and destroys the side native ad
        // before creating the AdView. Its onAdShow calls showBanner and onAdFailed calls
        // hideBanner, which hides every container, not just this one.
        try {

            // 设置百度广告的 AppID
            AdView.setAppSid(activity, AppSid);

            // 清理该容器及侧边容器已有广告视图
            releaseAd(container);
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            // 初始化并加载广告
            adView = new AdView(activity, placeId);
            container.setTag(adView);
            Log.e("", "===============4444====");
            adView.setListener(new AdViewListener() {
                public void onAdSwitch() {
                }

                public void onAdShow(JSONObject info) {
                    Log.e("", "===============5555====");
                    // 广告已展示

                    showBanner();
                }

                public void onAdReady(AdView adView) {
                    // 广告准备完毕
                    Log.w("AdView=====", adView + "");

                }

                public void onAdFailed(String reason) {
                    Log.w("AdView=====", "onAdFailed " + reason);
                    Log.e("", "===============6666====");
                    hideBanner();

                }

                public void onAdClick(JSONObject info) {

                    Log.w("", info.toString() + "");

                }

                public void onAdClose(JSONObject info) {
                }
            });
            // Clearing first leaves the AdView as the container's only child.
            container.removeAllViews();
            container.addView(adView);

        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 将 NativeAd 添加到指定容器
     */
    private void attachNativeAd(LinearLayout container, String AppSid, String placeId) {
        // The user is captured now and read later by the close button's click listener, so a login
        // after this load is not seen until the next attach call.
        userEntity = UserManager.getUser();
        try {
            Log.w("======init3==", AppSid + "==AppSec====" + placeId);

            // 设置百度广告的 AppID
            AdView.setAppSid(activity, AppSid);

            // 清理已有广告视图
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            // Destroys the previous AdView and side native ad held in the fields; this container's
            // tag is not consulted.
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }

            // 初始化并加载广告
            container.removeAllViews();
            final View adLayout = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
            closeImage = (ImageView) adLayout.findViewById(R.id.item_del_img);
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-in user is routed to /me/removeads with request code 8. Otherwise a
                    // toast is shown and the login route opens with videoType 1 and request code
                    // 7.
                    if (userEntity != null) {
                        ARouter.getInstance().build("/me/removeads").navigation(activity, 8);
                    } else {
                        ToastUtils.show("");
                        ARouter.getInstance().build("/userCenter/login").withInt("videoType", 1).navigation(activity, 7);
                    }
                }
            });
            container.addView(adLayout);

            // Built with the application context. On load, only the first response is bound to
            // adLayout and rendered: title, logo and image, with banner_bg used when the image URL
            // is null or empty. A tap is passed to handleClick, and on failure every container is
            // hidden.
            nativeAd = new BaiduNative(PrefKeys.getAppContext(), placeId, new BaiduNative.BaiduNativeNetworkListener() {
                public void onNativeLoad(List<NativeResponse> nrList) {
                    Log.e("==========", "onNativeLoad reason:====");
                    if (nrList != null && nrList.size() > 0) {
                        showBanner();
                        Log.e("==========", "onNativeLoad reason:====" + nrList.size());

                        // 取第一条广告进行渲染
                        final NativeResponse adResponse = nrList.get(0);

                        // 绑定广告展示区域
                        adResponse.registerViewForInteraction(adLayout, new NativeResponse.AdInteractionListener() {

                            @Override
                            public void onADExposed() {
                            }

                            @Override
                            public void onADStatusChanged() {
                            }

                            @Override
                            public void onAdClick() {
                            }

                            @Override
                            public void onAdUnionClick() {

                            }
                        });
                        TextView textView = (TextView) adLayout.findViewById(R.id.zmt_item_ad_title_textView1);
                        ImageView imageView = (ImageView) adLayout.findViewById(R.id.zmt_item_ad_imageView1);
                        ImageView logoImageView = (ImageView) adLayout.findViewById(R.id.zmt_item_logo_imageView1);

                        ImageLoader2.load(activity, adResponse.getAdLogoUrl(), logoImageView);
                        textView.setText(adResponse.getTitle());

                        if (adResponse.getImageUrl() != null && !adResponse.getImageUrl().equals("")) {
                            ImageLoader2.load(activity, adResponse.getImageUrl(), imageView, R.drawable.banner_bg);
                        } else {
                            imageView.setImageResource(R.drawable.banner_bg);
                        }

                        adLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adResponse.handleClick(v);
                            }
                        });
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode reason) {
                    Log.w("==========", "onNativeFail reason:" + reason.name() + "=hashCode=" + reason.hashCode() + "=ordinal=" + reason.ordinal());
                    hideBanner();
                }
            });
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            nativeAd.makeRequest(requestParameters);

        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将 NativeAd 添加到指定容器
     */
    private void attachNativeAdSide(LinearLayout container, String AppSid, String placeId) {
        // Same flow as attachNativeAd but for each banner container. It inflates view_banner_left,
        // also fills a description, has no close button, and releases the container's previous ad
        // through its tag instead of the fields.
        userEntity = UserManager.getUser();
        try {
            Log.w("======init3==", AppSid + "==AppSec====" + placeId);

            // 设置百度广告的 AppID
            AdView.setAppSid(activity, AppSid);

            // 清理该容器已有广告视图
            releaseAd(container);

            // 初始化并加载广告
            container.removeAllViews();
            final View adLayout = LayoutInflater.from(activity).inflate(R.layout.view_banner_left, null);
            container.addView(adLayout);

            nativeAdSide = new BaiduNative(PrefKeys.getAppContext(), placeId, new BaiduNative.BaiduNativeNetworkListener() {
                public void onNativeLoad(List<NativeResponse> nrList) {
                    Log.e("==========", "onNativeLoad reason:====");
                    if (nrList != null && nrList.size() > 0) {
                        showBanner();
                        Log.e("==========", "onNativeLoad reason:====" + nrList.size());

                        // 取第一条广告进行渲染
                        final NativeResponse adResponse = nrList.get(0);

                        // 绑定广告展示区域
                        adResponse.registerViewForInteraction(adLayout, new NativeResponse.AdInteractionListener() {

                            @Override
                            public void onADExposed() {
                            }

                            @Override
                            public void onADStatusChanged() {
                            }

                            @Override
                            public void onAdClick() {
                            }

                            @Override
                            public void onAdUnionClick() {

                            }
                        });
                        TextView textView = (TextView) adLayout.findViewById(R.id.zmt_item_ad_title_textView1);
                        TextView textViewDesc = (TextView) adLayout.findViewById(R.id.tv_ad_desc);
                        ImageView imageView = (ImageView) adLayout.findViewById(R.id.zmt_item_ad_imageView1);
                        ImageView logoImageView = (ImageView) adLayout.findViewById(R.id.zmt_item_logo_imageView1);

                        ImageLoader2.load(activity, adResponse.getAdLogoUrl(), logoImageView);
                        textView.setText(adResponse.getTitle());
                        textViewDesc.setText(adResponse.getDesc());

                        if (adResponse.getImageUrl() != null && !adResponse.getImageUrl().equals("")) {
                            ImageLoader2.load(activity, adResponse.getImageUrl(), imageView, R.drawable.banner_bg);
                        } else {
                            imageView.setImageResource(R.drawable.banner_bg);
                        }

                        adLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adResponse.handleClick(v);
                            }
                        });
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode reason) {
                    Log.w("==========", "onNativeFail reason:" + reason.name() + "=hashCode=" + reason.hashCode() + "=ordinal=" + reason.ordinal());
                    hideBanner();
                }
            });
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            // Tagging before the request lets the next releaseAd destroy this ad even if no load
            // callback arrives.
            container.setTag(nativeAdSide);
            nativeAdSide.makeRequest(requestParameters);

        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }


}
