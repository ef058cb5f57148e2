/*
 * Parses ad settings, cached as delimited strings in PreferenceStore, into one shared instance and
 * decides whether a banner may be shown. shouldShowBanner is the main path. It checks the network
 * and compares a version code at the head of a cached string with the installed app's version
 * code. It then refreshes the probe and ad fields, and requires the ad switch, slot id and app id
 * to be set and shouldShowAds to pass. The public fields keep their last parsed values between
 * calls, and BannerAdController2 reads them right after shouldShowBanner returns true.
 */
package com.drabedex.module.common.banner;

import android.util.Log;

import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.DeviceUtils;
import com.drabedex.module.common.support.NetworkUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.common.support.UserManager;

/**
 * 广告配置数据类（单例）
 * 负责从本地缓存读取广告配置，并决定是否展示广告。
 */
public class BannerAdConfig {

    // 以下字段为从缓存配置解析后存储的广告配置信息
    public int adSwitch = 0;          // 广告总开关
    /**
     * Overwritten from the second comma field of the first ad section; 12 lasts only until a
     * cached string supplies it.
     */
    public int adTimeout = 12;
    public String bannerSlotId = "";  // 百度AppSid
    public String bannerAppId = "";
    public String bannerAppSecret = "";
    public String bannerCodeLeft = "";   // 第一个广告位codeId
    public String bannerCodeRight = "";  // 第二个广告位codeId

    // 以下字段来自探测配置
    public int probability = 12;
    /**
     * probeSlot and probeKey, like probability, change only when a probe section with switch 1 is
     * parsed, so otherwise they keep earlier values.
     */
    public String probeSlot = "";
    public String probeKey = "";

    // ---------- 单例实现 ----------
    // 静态内部类持有实例
    private static class InstanceHolder {
        /**
         * The JVM initializes InstanceHolder only on the first getInstance call, and class
         * initialization is thread-safe, so exactly one instance is built lazily.
         */
        private static final BannerAdConfig instance = new BannerAdConfig();
    }

    // 获取单例实例
    public static BannerAdConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 判断是否需要更新广告配置
     *
     * @return true 表示需要更新，false 表示不需要
     */
    public boolean needsUpdate() {
        // Takes the text before the first "@" and uses its first comma field as a version code.
        // Example: a cached "305,..." with installed version code 305 returns false, and with 306
        // returns true. An empty cache or a parse exception also yields true.
        try {
            // 从本地缓存读取配置
            String value = PreferenceStore.getInstance().getStringOrNull("");
            if (!StringUtils.isEmpty(value)) {
                String[] arr = value.split("@");
                if (arr != null && arr.length > 0) {
                    if (arr.length > 0) {
                        String[] arr_info = arr[0].split(",");
                        int remoteVersion = StringUtils.toInt(arr_info[0]); // 配置中的版本号
                        int localVersion = DeviceUtils.getVersionCode(PrefKeys.getAppContext()); // 本地版本号
                        Log.e("====MyBannerAdsUtil==", arr_info[0] + "==local>=" + localVersion);
                        if (remoteVersion == localVersion) { // 版本一致，无需更新
                            Log.e("HttpClient", "initBanner+++++: 5：");
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 其他情况需要更新
        return true;
    }

    /**
     * 判断当前是否应该展示广告（核心控制逻辑）
     *
     * @return true 可展示，false 不展示
     */
    public boolean shouldShowBanner(int from) {
        // 首先检查网络，若无网络则直接返回 false
        if (!NetworkUtils.isNetworkAvailable()) {
            // Without a network nothing is parsed and the fields keep their previous values.
            return false;
        }

        try {
            // 读取版本配置
            String value = PreferenceStore.getInstance().getStringOrNull("");
            // Same version test as needsUpdate: when the cached version equals the installed one,
            // the banner is suppressed before any ad fields are reparsed.
            if (!StringUtils.isEmpty(value)) {
                String[] arr = value.split("@");
                if (arr != null && arr.length > 0) {
                    if (arr.length > 0) {
                        String[] arr_info = arr[0].split(",");
                        int remoteVersion = StringUtils.toInt(arr_info[0]);
                        int localVersion = DeviceUtils.getVersionCode(PrefKeys.getAppContext());
                        Log.e("====MyBannerAdsUtil==", arr_info[0] + "==local>=" + localVersion);
                        // 若版本一致，不展示广告
                        if (remoteVersion == localVersion) {
                            Log.e("HttpClient", "initBanner+++++: 5：" + from);
                            return false;
                        }
                    }
                }
            }

            // 读取探测配置
            String probeConfig = PreferenceStore.getInstance().getStringOrNull("");
            // Probe format is at least three ";"-sections, the first being exactly four comma
            // fields switch,probability,slot,key. Example: "1,30,s,k;a;b" sets probability 30,
            // probeSlot "s" and probeKey "k". A first field other than 1 leaves all three
            // unchanged.
            if (!StringUtils.isEmpty(probeConfig)) {
                String[] sections = probeConfig.split(";");
                if (sections.length >= 3) {
                    String[] section = sections[0].split(",");
                    if (section.length == 4) {
                        int probeSwitch = StringUtils.toInt(section[0]);
                        if (probeSwitch == 1) {
                            probability = StringUtils.toInt(section[1]);
                            probeSlot = section[2];
                            probeKey = section[3];
                        }
                    }
                }
            }

            // 读取广告配置字符串
            String configJson = PreferenceStore.getInstance().getStringOrNull("");

            Log.e("HttpClient", "onSuccessxx 4: " + configJson);

            // Ad format: section 0 is switch,timeout and section 1 is
            // slotId,appId,secret,codeLeft,codeRight. Example: "1,10;s,a,k,c1,c2" gives adSwitch
            // 1, adTimeout 10, bannerSlotId "s" and bannerCodeLeft "c1". If section 1 is absent or
            // short, the index exception is caught, and the fields assigned before it already hold
            // new values.
            if (!StringUtils.isEmpty(configJson)) {
                String[] sections = configJson.split(";");
                if (sections != null && sections.length > 0 && !"".equals(sections[0])) {
                    String[] section0 = sections[0].split(",");
                    adSwitch = StringUtils.toInt(section0[0]);   // 广告总开关
                    adTimeout = StringUtils.toInt(section0[1]);

                    String[] section1 = sections[1].split(",");
                    bannerSlotId = section1[0];
                    bannerAppId = section1[1];
                    bannerAppSecret = section1[2];
                    bannerCodeLeft = section1[3];
                    bannerCodeRight = section1[4];
                    Log.e("HttpClient", "initBanner++--+++--: " + from + "" + adSwitch + "," + bannerSlotId + "," + bannerAppId + ",arr_info[0]：" + section0[0]);
                }
            }

        } catch (Exception e) {
            // 忽略异常，使用当前值继续判断
        }

        Log.e("HttpClient", "initBanner+++++--: " + from + "" + adSwitch + "," + bannerSlotId + "," + bannerAppId);
        // 最终判断：总开关开启，且 bannerSlotId、bannerAppId 非空，并且通过用户状态判断
        if (adSwitch > 0 && StringUtils.length(bannerSlotId) > 0 && StringUtils.length(bannerAppId) > 0) {
            Log.e("HttpClient", "initBanner+++++: 1：" + from);
            if (shouldShowAds()) { // 根据用户是否VIP判断
                Log.e("HttpClient", "initBanner+++++: 3：" + from);
                return true;
            } else {
                Log.e("HttpClient", "initBanner+++++: 2：" + from);
            }
        } else {
            Log.e("HttpClient", "initBanner+++++: 4：" + from);
        }

        return false;

    }

    /**
     * 额外的业务判断：是否应该展示广告（根据用户状态）
     */
    public boolean shouldShowAds() {
        // Without a logged-in user ads are allowed. For a user, ads are allowed only when getVip
        // parses to 0 and getVip_time is below TimeUtils.now() divided by 1000. Example: vip "0",
        // vip_time 100 and a now() of 200000 give 100 < 200, so true.
        UserEntity member = UserManager.getUser();
        if (member != null) {
            // 非VIP且VIP时间已过，才展示广告
            if (StringUtils.toInt(member.getVip()) == 0
                    && StringUtils.toInt(member.getVip_time()) < TimeUtils.now() / 1000L) {
                return true;
            } else {
                return false;
            }
        } else {
            return true; // 未登录用户默认展示广告
        }
    }
}
