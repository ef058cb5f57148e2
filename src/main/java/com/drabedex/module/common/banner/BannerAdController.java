/*
 * Drives a rotating banner-ad area inside a host activity: start() reads the refresh interval and
 * ids from PreferenceStore and posts refreshTask on a Handler, which reruns refreshBanner every
 * interval until its callbacks are removed. Each refresh hides everything, then uses
 * BannerAdConfig plus a parsed preference string to choose Baidu AdView banners in the primary
 * containers or native ads (one in the first secondary container, one per primary container). Ad
 * callbacks reveal or hide the area through showBanner/hideBanner, which obey the static
 * showBanner flag set by setVisible. Hosts pair pause()/resume() with their lifecycle and call
 * stop() to cancel and empty the containers.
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
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.ToastUtils;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.UserManager;
import com.drabedex.module.common.support.DeviceUtils;
import com.drabedex.module.common.support.PreferenceStore;

import java.util.List;

import org.json.JSONObject;

public class BannerAdController {

    /**
     * Every element must be a LinearLayout, since asLayout casts each one; each container keeps
     * its current ad object in its view tag.
     */
    private List<View> bannerContainers;//ad容器
    /**
     * Null with the three-argument constructor; only its first element ever receives an ad, and
     * clearContainers and loadSecondaryBanner check it for null before use.
     */
    private List<View> secondaryBannerContainers;
    private Activity activity;
    /**
     * Static, so setVisible on one controller changes the show/hide decision of every instance.
     */
    private static boolean showBanner;
    /**
     * Replaced by the close icon of each banner inflated in loadNativeBanner, so show/hide then
     * toggle that icon.
     */
    private ImageView closeImage;
    private TextView closeLabel;
    private final String placeholder = "";

    /**
     * Snapshot taken when a native ad loads and read later by the close-icon click to choose
     * between the remove-ads and login routes.
     */
    private UserEntity currentUser;
    /**
     * When true, the next scheduleNext posts a refresh after 100 ms instead of the full interval,
     * then clears itself so later calls use the interval.
     */
    private boolean pendingFirstLoad = false;

    /**
     * Leaves closeLabel null, so show/hide never touch the close icon, because both require
     * closeImage and closeLabel to be non-null.
     */
    public BannerAdController(Activity activity, List<View> bannerContainers, ImageView closeImage) {
        this.bannerContainers = bannerContainers;
        this.secondaryBannerContainers = null;
        this.closeLabel = null;
        this.activity = activity;
        this.closeImage = closeImage;
    }

    /**
     * Sets pendingFirstLoad, so the first resume() refreshes almost at once rather than waiting a
     * full interval.
     */
    public BannerAdController(Activity activity, List<View> bannerContainers, ImageView closeImage, List<View> secondaryBannerContainers, TextView closeLabel) {
        this.bannerContainers = bannerContainers;
        this.activity = activity;
        this.closeImage = closeImage;
        this.secondaryBannerContainers = secondaryBannerContainers;
        this.closeLabel = closeLabel;
        this.pendingFirstLoad = true;

    }

    /**
     * Writes the shared static flag and applies it immediately to this controller's views.
     */
    public void setVisible(boolean visible) {
        this.showBanner = visible;
        Log.e("", "===============1111====");
        showBanner();
    }

    /**
     * Reads the interval in seconds (default 12) and ids from PreferenceStore, then schedules the
     * first refresh after 100 ms; removing pending callbacks first keeps repeated calls from
     * queueing two copies of refreshTask.
     */
    public void start() {
        //获取ADS_interval
        Log.e("", "===============2222====");
        refreshIntervalSec = PreferenceStore.getInstance().getInt("ADS_interval", 12);
        // Seconds to milliseconds, e.g. a stored 30 gives 30000 ms between refreshes.
        refreshIntervalMs = refreshIntervalSec * 1000;
        baiduAppSid = PreferenceStore.getInstance().getStringOrNull("ads_baidu");
        appSecret = PreferenceStore.getInstance().getStringOrNull("ads_baidux");
        slotIdOne = PreferenceStore.getInstance().getStringOrNull("");
        slotIdTwo = PreferenceStore.getInstance().getStringOrNull("");
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 100);
    }

    /**
     * Reschedules a refresh after 100 ms without rereading preferences, so the interval from the
     * last start() stays in force.
     */
    public void restart() {
        baiduAppSid = placeholder;
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 100);
    }

    /**
     * Cancels refreshing, hides the area and removes the ad views; container tags are left in
     * place.
     */
    public void stop() {
        handler.removeCallbacks(refreshTask);
        hideBanner();
        clearContainers();
    }

    /**
     * Removes any pending run before posting, so at most one refreshTask waits in the queue.
     */
    private void scheduleNext() {
        Log.e("", "===============3333====");
        handler.removeCallbacks(refreshTask);
        if (pendingFirstLoad) {
            pendingFirstLoad = false;
            handler.postDelayed(refreshTask, 100);
        } else {
            handler.postDelayed(refreshTask, refreshIntervalMs);
        }
    }

    /**
     * Resumes the refresh cycle and re-applies the current visibility flag.
     */
    public void resume() {
        scheduleNext();
        showBanner();
    }

    /**
     * Stops refreshing and hides the area; resume() restarts the cycle.
     */
    public void pause() {
        handler.removeCallbacks(refreshTask);
        hideBanner();
    }

    private Handler handler = new Handler();
    /**
     * Each run refreshes and then reposts itself, so the cycle lasts until removeCallbacks;
     * refreshBanner catches its own exceptions, so the repost is still reached when loading fails.
     * refreshCount is incremented after refreshBanner, so the first run sees 0.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Log.e("", "====initBanner==00==" + refreshIntervalMs);
            refreshBanner();
            handler.postDelayed(this, refreshIntervalMs);
            refreshCount++;
        }
    };

    /**
     * Number of completed runs; refreshBanner uses it to pick every Nth refresh for the AdView
     * path.
     */
    int refreshCount = 0;

    /**
     * Used until start() overwrites it from preferences.
     */
    int refreshIntervalMs = 12000;
    int refreshIntervalSec = 0;

    /**
     * Last AdView created; loadNativeBanner destroys only this one, while the others are released
     * through their container tags.
     */
    AdView adView = null;
    /**
     * Loader for the secondary native banner; destroyed by the next secondary load or by any
     * AdView load.
     */
    BaiduNative nativeLoader = null;
    /**
     * Overwritten for each primary container, so it holds only the last one; the tags keep the
     * earlier loaders reachable for releaseAd.
     */
    BaiduNative leftNativeLoader = null;
    String baiduAppSid = placeholder,appSecret = placeholder,
            slotIdOne = placeholder,slotIdTwo = placeholder;


    /**
     * Throws ClassCastException if a container is not a LinearLayout.
     */
    LinearLayout asLayout(View view) {
        return (LinearLayout) view;
    }

    void clearContainers() {
        if (bannerContainers != null && bannerContainers.size() > 0) {
            int len = bannerContainers.size();
            for (int i = 0; i < len; i++) {
                asLayout(bannerContainers.get(i)).removeAllViews();
            }
        }
        if (secondaryBannerContainers != null && secondaryBannerContainers.size() > 0) {
            int len = secondaryBannerContainers.size();
            for (int i = 0; i < len; i++) {
                asLayout(secondaryBannerContainers.get(i)).removeAllViews();
            }
        }
    }

    /**
     * Applies one visibility value to the containers of both lists.
     */
    void setContainersVisibility(int visibility) {
        int len =  bannerContainers.size();
        for (int i = 0; i < len; i++) {
            if (bannerContainers != null && bannerContainers.size() > 0) {
                asLayout(bannerContainers.get(i)).setVisibility(visibility);
            }
            if (secondaryBannerContainers != null && secondaryBannerContainers.size() > 0) {
                asLayout(secondaryBannerContainers.get(i)).setVisibility(visibility);
            }
        }

    }

    /**
     * Shows only when the static flag is true, otherwise it delegates to hideBanner, so ad
     * callbacks cannot reveal ads after setVisible(false).
     */
    void showBanner() {

        if (showBanner) {

            if (closeImage != null && closeLabel != null) {
                closeImage.setVisibility(View.VISIBLE);
                closeLabel.setVisibility(View.VISIBLE);
            }
            setContainersVisibility(View.VISIBLE);
            if (bannerContainers.size() > 0) {
                asLayout(bannerContainers.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg_gone) );
            }
        } else {
            hideBanner();
        }
    }

    /**
     * INVISIBLE keeps the containers' layout space while the close label is removed from layout
     * with GONE.
     */
    public void hideBanner() {
        Log.e("", "===============hideBanner====");

        if (closeImage != null && closeLabel != null) {
            closeImage.setVisibility(View.INVISIBLE);
            closeLabel.setVisibility(View.GONE);
        }
        setContainersVisibility(View.INVISIBLE);
        if (bannerContainers.size() > 0) {
            asLayout(bannerContainers.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg_gone) );
        }
    }

    /**
     * Hiding first keeps the containers invisible until a load callback calls showBanner; any
     * exception is caught so the repost in refreshTask still runs.
     */
    void refreshBanner() {
        try {
            Log.e("",refreshCount+"===============3333====");
            hideBanner();
            String bannerSlotId = "";
            String bannerAppId = "";
            String bannerAppSecret = "";
            int adSwitch = 0;
            // Config values are read only when shouldShowBanner(7) holds; otherwise adSwitch stays
            // 0 and nothing loads this round.
            if (BannerAdConfig.getInstance().shouldShowBanner(7)) {
                bannerSlotId = BannerAdConfig.getInstance().bannerSlotId;
                bannerAppId = BannerAdConfig.getInstance().bannerAppId;
                bannerAppSecret = BannerAdConfig.getInstance().bannerAppSecret;
                String bannerCodeLeft = BannerAdConfig.getInstance().bannerCodeLeft;
                String bannerCodeRight = BannerAdConfig.getInstance().bannerCodeRight;
                int adTimeout = BannerAdConfig.getInstance().adTimeout;
                adSwitch = BannerAdConfig.getInstance().adSwitch;
            }

            // Zero defaults mean the every-Nth AdView path stays off unless the preference parses.
            int  thirdAdSwitch = 0,versionLimit = 0,everyNthRefresh = 0;
            // Expected value: fields split by ';', the second holding at least three
            // comma-separated integers switch,versionLimit,N; e.g. "a;1,120,3" gives switch 1,
            // limit 120, every 3rd refresh. Any shorter value leaves the zero defaults.
            String thirdAdvert = PreferenceStore.getInstance().getStringOrNull("");
            if (thirdAdvert != null && thirdAdvert.length() > 0) {
                String[] thirdAdvertArr = thirdAdvert.split(";");
                if (thirdAdvertArr != null && thirdAdvertArr.length >= 2) {
                    String[] parameterArr = thirdAdvertArr[1].split(",");
                    if (parameterArr != null && parameterArr.length >= 3) {
                        thirdAdSwitch = StringUtils.toInt(parameterArr[0]);
                        versionLimit = StringUtils.toInt(parameterArr[1]);
                        everyNthRefresh = StringUtils.toInt(parameterArr[2]);
                    }
                }
            }

            // Nothing loads unless the config switch is 1.
            if (adSwitch == 1) {
                boolean showThird = false;
                // The AdView path needs the switch on, the app's version code at or below the
                // limit, N above zero and at least one completed run; with N = 3, runs 3, 6 and 9
                // take it while 1, 2 and 4 load native ads. The N > 0 check also keeps the modulo
                // from dividing by zero.
                if ((thirdAdSwitch == 1)  && (DeviceUtils.getVersionCode(activity) <= versionLimit) && (everyNthRefresh > 0) && (refreshCount > 0)) {
                    // only on every everyNthRefresh-th refresh
                    if ((refreshCount % everyNthRefresh) == 0) {
                        showThird = true;
                    }
                }

                if (showThird) {
                    // Fills every primary container with an AdView.
                    loadTopBanners("", "");
                } else {
                    // Native path: one ad in the first secondary container and a left-style ad in
                    // every primary container.
                    loadSecondaryBanner(bannerSlotId, bannerAppId);
                    loadLeftBanners(bannerSlotId, bannerAppSecret);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadTopBanners(String appSid, String appSecret) throws Exception {
        for (int i = 0; i < bannerContainers.size(); i++) {
            loadAdView(asLayout(bannerContainers.get(i)), appSid, appSecret);
        }
    }

    private void loadSecondaryBanner(String appSid, String appSecret) throws Exception {
        // native banner in the first secondary container only
        if (secondaryBannerContainers != null && secondaryBannerContainers.size() > 0) {
            loadNativeBanner(asLayout(secondaryBannerContainers.get(0)), appSid, appSecret);
        }
    }

    private void loadLeftBanners(String appSid, String appSecret) throws Exception {
        for (int i = 0; i < bannerContainers.size(); i++) {
            loadLeftNativeBanner(asLayout(bannerContainers.get(i)), appSid, appSecret);
        }
    }

    /**
     * 销毁该容器上一轮的广告（每个容器各持有自己的广告）
     */
    private void releaseAd(LinearLayout container) {
        // Only AdView and BaiduNative tags are destroyed; the tag is not cleared here and is
        // overwritten by the next load's setTag.
        if (container.getTag() instanceof AdView) {
            ((AdView) container.getTag()).destroy();
        } else if (container.getTag() instanceof BaiduNative) {
            ((BaiduNative) container.getTag()).destroy();
        }
    }

    /**
     * 加载百度ADView
     */
    private void loadAdView(LinearLayout container, String appSid, String appSecret) {
        try {

            // The app id is registered before the AdView is constructed.
            AdView.setAppSid(activity, appSid);
            // The previous ad on this container is destroyed, and so is the secondary native
            // loader, because this path leaves the secondary container unused.
            releaseAd(container);
            if (nativeLoader != null) {
                nativeLoader.destroy();
                nativeLoader = null;
            }

            adView = new AdView(activity, appSecret);
            // Stored in the tag so next round's releaseAd destroys this view.
            container.setTag(adView);
            Log.e("","===============4444====");
            adView.setListener(new AdViewListener() {
                public void onAdReady(AdView adView) {
                    Log.w("AdView=====", "" + adView);
                }

                public void onAdShow(JSONObject adJsonData) {
                    Log.e("","===============5555====");
                    // Reveals the area only if the static flag allows it.
                    showBanner();
                }

                public void onAdClick(JSONObject info) {
                    Log.w("", "" + info.toString());
                }

                public void onAdFailed(String reason) {
                    Log.w("AdView=====", "onAdFailed " + reason);
                    Log.e("","===============6666====");
                    // A failure in any container hides every container.
                    hideBanner();
                }

                public void onAdSwitch() {

                }

                public void onAdClose(JSONObject info) {

                }
            });
            // Clearing first leaves exactly one ad view in the container.
            container.removeAllViews();
            container.addView(adView);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Unlike the left variant, this sets no container tag; its loader lives only in nativeLoader
     * and is destroyed at the start of the next secondary or AdView load.
     */
    private void loadNativeBanner(LinearLayout container, String appSid, String appSecret) {
        currentUser = UserManager.getUser();
        try {
            Log.w("======init3==", "" + appSid + "==AppSec====" + appSecret);
            AdView.setAppSid(activity, appSid);
            // Destroys only the most recently created AdView.
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            if (nativeLoader != null) {
                nativeLoader.destroy();
                nativeLoader = null;
            }
            container.removeAllViews();
            final View banner = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
            // Rebinds the controller's closeImage to this banner's icon, which later show/hide
            // calls toggle.
            closeImage = (ImageView) banner.findViewById(R.id.item_del_img);
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentUser != null) {
                        // Logged-in users open the remove-ads page with request code 8; others get
                        // a toast and the login page with request code 7, so results return to the
                        // host activity's onActivityResult.
                        ARouter.getInstance().build("/me/removeads").navigation(activity, 8);
                    } else {
                        ToastUtils.show("");
                        ARouter.getInstance().build("/userCenter/login").withInt("videoType", 1).navigation(activity, 7);
                    }
                }
            });
            // Added before the request, so it already fills the container, still invisible from
            // refreshBanner, while the ad loads.
            container.addView(banner);
            nativeLoader = new BaiduNative(PrefKeys.getAppContext(), appSecret, new BaiduNative.BaiduNativeNetworkListener() {
                @Override
                public void onNativeFail(NativeErrorCode reason) {
                    Log.w("==========", "onNativeFail reason:" + reason.name() + "=hashCode=" + reason.hashCode() + "=ordinal=" + reason.ordinal());
                    hideBanner();
                }

                @Override
                public void onNativeLoad(List<NativeResponse> responses) {
                    Log.e("==========", "onNativeLoad reason:==3==" + responses.size());
                    // Only the first response is shown; an empty list leaves the banner hidden.
                    if (responses != null && responses.size() > 0) {
                        showBanner();
                        Log.e("==========", "onNativeLoad reason:==3==" + responses.size());
                        final NativeResponse nativeResponse = responses.get(0);
                        // The interaction listener's callbacks are empty; the call binds the
                        // inflated banner to this response.
                        nativeResponse.registerViewForInteraction(banner, new NativeResponse.AdInteractionListener() {
                            @Override
                            public void onAdClick() {
                            }

                            @Override
                            public void onAdUnionClick() {

                            }

                            @Override
                            public void onADExposed() {

                            }

                            @Override
                            public void onADStatusChanged() {

                            }
                        });
                        TextView title = (TextView) banner.findViewById(R.id.zmt_item_ad_title_textView1);
                        ImageView advertImage = (ImageView) banner.findViewById(R.id.zmt_item_ad_imageView1);
                        ImageView sourceImage = (ImageView) banner.findViewById(R.id.zmt_item_logo_imageView1);
                        ImageLoader2.load(activity, nativeResponse.getAdLogoUrl(), sourceImage);
                        title.setText(nativeResponse.getTitle());
                        Log.e("", "getDesc+++: " + nativeResponse.getDesc());
                        // Falls back to the banner_bg drawable when there is no image URL; the
                        // same drawable is the loader's placeholder.
                        if (nativeResponse.getImageUrl() != null && !nativeResponse.getImageUrl().equals("")) {
                            ImageLoader2.load(activity, nativeResponse.getImageUrl(), advertImage, R.drawable.banner_bg);
                        } else {
                            advertImage.setImageResource(R.drawable.banner_bg);
                        }
                        // A click anywhere on the banner is handed to the ad response.
                        banner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nativeResponse.handleClick(v);
                            }
                        });
                    }
                }
            });
            final RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            nativeLoader.makeRequest(requestParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadNativeBanner but with the left layout, an extra description line and no
     * close icon; its loader goes into this container's tag, and the previous ad is released
     * through releaseAd.
     */
    private void loadLeftNativeBanner(LinearLayout container, String appSid, String appSecret) {
        currentUser = UserManager.getUser();
        try {
            Log.w("======init3==", "" + appSid + "==AppSec====" + appSecret);
            AdView.setAppSid(activity, appSid);
            releaseAd(container);
            container.removeAllViews();
            final View banner = LayoutInflater.from(activity).inflate(R.layout.view_banner_left, null);
            container.addView(banner);
            // The field is overwritten per container; the tag set below is what lets releaseAd
            // destroy each loader.
            leftNativeLoader = new BaiduNative(PrefKeys.getAppContext(), appSecret, new BaiduNative.BaiduNativeNetworkListener() {
                @Override
                public void onNativeFail(NativeErrorCode reason) {
                    Log.w("==========", "onNativeFail reason:" + reason.name() + "=hashCode=" + reason.hashCode() + "=ordinal=" + reason.ordinal());
                    hideBanner();
                }

                @Override
                public void onNativeLoad(List<NativeResponse> responses) {
                    Log.e("==========", "onNativeLoad reason:==4==" + responses.size());
                    if (responses != null && responses.size() > 0) {
                        showBanner();
                        Log.e("==========", "onNativeLoad reason:=4==" + responses.size());
                        final NativeResponse nativeResponse = responses.get(0);
                        nativeResponse.registerViewForInteraction(banner, new NativeResponse.AdInteractionListener() {
                            @Override
                            public void onAdClick() {
                            }

                            @Override
                            public void onAdUnionClick() {

                            }

                            @Override
                            public void onADExposed() {

                            }

                            @Override
                            public void onADStatusChanged() {

                            }
                        });
                        TextView title = (TextView) banner.findViewById(R.id.zmt_item_ad_title_textView1);
                        TextView desc = (TextView) banner.findViewById(R.id.tv_ad_desc);
                        ImageView advertImage = (ImageView) banner.findViewById(R.id.zmt_item_ad_imageView1);
                        ImageView sourceImage = (ImageView) banner.findViewById(R.id.zmt_item_logo_imageView1);
                        ImageLoader2.load(activity, nativeResponse.getAdLogoUrl(), sourceImage);
                        title.setText(nativeResponse.getTitle());
                        // Fills the description line that only the left layout shows.
                        desc.setText(nativeResponse.getDesc());
                        // Falls back to banner_bg when there is no image URL.
                        if (nativeResponse.getImageUrl() == null || nativeResponse.getImageUrl().equals("")) {
                            advertImage.setImageResource(R.drawable.banner_bg);
                        } else {
                            ImageLoader2.load(activity, nativeResponse.getImageUrl(), advertImage, R.drawable.banner_bg);
                        }
                        banner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nativeResponse.handleClick(v);
                            }
                        });
                    }
                }
            });
            final RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            // Tagged before the request is made, so a loader whose request is still pending is
            // also destroyed on the next round.
            container.setTag(leftNativeLoader);
            leftNativeLoader.makeRequest(requestParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
