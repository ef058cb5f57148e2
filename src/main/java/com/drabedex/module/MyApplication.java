/*
 * Sets up the app's libraries once per process. The constructor registers the share platform keys
 * before any lifecycle call, and attachBaseContext installs MultiDex before onCreate runs.
 * onCreate then initializes routing, the download manager, optional Umeng analytics and push, the
 * image loader, Bugly, TalkingData, the GDT ad SDK and the X5 web core. It then calls the
 * initOptional hook and sets two Baidu ad permission flags. Bugly and TalkingData take their
 * channel from getUmengChannel, while Umeng takes it from ChannelUtils.
 */
package com.drabedex.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mobads.MobadsPermissionSettings;
import com.drabedex.module.common.download.DownloadManager;
import com.drabedex.module.common.base.BaseApplication;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.support.ChannelUtils;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.qq.e.comm.managers.GDTADManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.io.InputStream;

public class MyApplication extends BaseApplication {
    public MyApplication() {
        //微信
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
//新浪微博(第三个参数为回调地址)
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("======tag==", "========0000===");

        // Router logging and debug mode are turned on only when PrefKeys.isDebug() is true, and
        // both are set ahead of ARouter.init.
        if (PrefKeys.isDebug()) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        //路由初始化
        ARouter.init(this);

        // The manager is first created here on the main thread, so its Handler and the 3-second
        // monitor it posts run on the main looper.
        DownloadManager.getInstance().init(this);
        // Umeng setup, the share API and push registration run only when PreferenceStore reports a
        // nonzero is_first_um_init.
        if (PreferenceStore.getInstance().getIntOrZero("is_first_um_init")!=0) {
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
            UMConfigure.setLogEnabled(false);

            UMShareAPI.get(this);
            //友盟  消息推送
            PushAgent mPushAgent = PushAgent.getInstance(this);
            // Both push callbacks are empty, so the device token and any registration error are
            // discarded.
            mPushAgent.register(new IUmengRegisterCallback() {

                @Override
                public void onSuccess(String deviceToken) {
                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });
        }

        initImageLoader(this);

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        CrashReport.setAppChannel(this, getUmengChannel());

        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID",getUmengChannel());
        //        开启自动捕获异常
        TCAgent.setReportUncaughtExceptions(true);


        GDTADManager.getInstance().initWith(this, "YOUR_GDT_APP_ID");
        // The X5 callback only logs whether the web view core loaded; initX5Environment reports
        // through it.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调
                Log.e("====@@====", "=====加载内核是否成功:" + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // x5内核初始化接口
        QbSdk.initX5Environment(this, cb);
        Log.e("======tag==", "========1111==");
        // initOptional runs after every library above is set up, so an override can use them, and
        // before the Mobads permission flags are set.
        initOptional();
        //百度广告
        MobadsPermissionSettings.setPermissionReadDeviceID(true);
        MobadsPermissionSettings.setPermissionAppList(true);
    }

    /**
     * Reads the UMENG_CHANNEL meta-data from the manifest, turning non-string values such as a
     * number into text with String.valueOf. A missing key gives "unknown". Any exception,
     * including the one raised when metaData is null because the manifest declares none, is
     * printed and also gives "unknown".
     */
    private String getUmengChannel() {
        String channel = "unknown";
        PackageManager mPackageManager = getPackageManager();
        ApplicationInfo mApplicationInfo = null;
        try {
            mApplicationInfo = mPackageManager.getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_META_DATA
                            | PackageManager.GET_CONFIGURATIONS).applicationInfo;

            Object obj = mApplicationInfo.metaData.get("UMENG_CHANNEL");
            if (obj != null) {
                channel = String.valueOf(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);

        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);//设置线程的优先级
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());//设置缓存文件的名字
        // 50 * 1024 * 1024 is 52,428,800 bytes.
        builder.diskCacheSize(50 * 1024 * 1024); // 50 MB 设置可用的最大大小
        // LIFO loads the most recently queued images first.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.writeDebugLogs();
        // Image downloads follow the songs.server setting like every other request.
        builder.imageDownloader(new BaseImageDownloader(context) {
            @Override
            protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                return super.getStreamFromNetwork(HttpRequest.resolve(imageUri), extra);
            }
        });
        ImageLoader.getInstance().init(builder.build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here makes classes from secondary dex files available by the time onCreate
        // runs.
        MultiDex.install(this);
    }

    //空实现，子类可覆盖
    public void initOptional() {

    }


}
