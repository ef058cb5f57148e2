/*
 * Runs the launch screen. It starts a start-up sound, obtains or generates a device id, asks the
 * server for that device's free-time window, requests storage permission, and schedules background
 * sync. It then takes one of three ways out to MainActivity or UpdateAppActivity: a plain
 * three-second delay on first launch or when no splash applies, a third-party splash ad configured
 * by the 'ads_1' preference, or a SplashView image shown while the current time is inside a stored
 * window. The resumedOnce flag, onResume and onPause together keep the ad path from leaving while
 * the activity is in the background.
 */
package com.drabedex.module.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.drabedex.module.common.banner.BannerAdConfig;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.MessageEvent;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.ServerSync;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.common.support.TimeUtils;
import com.drabedex.module.main.updateApp.UpdateAppActivity;
import com.drabedex.module.main.widget.SplashView;
import com.network.http.client.HttpHelper;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * These are requested together under request code 1 when the write permission is missing.
     */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    /**
     * Filled from the 'ads_1' preference in onCreate and read by loadSplashAd, which is called
     * only after both are set.
     */
    String appId = "";
    String adPlaceId = "";
    int[] resources = new int[]{R.drawable.splash_1, R.drawable.splash_2, R.drawable.splash_3};

    /**
     * Built up digit by digit when UMConfigure gives no id; as an instance field, it starts empty
     * for each activity.
     */
    String randomId = "";

    /**
     * Created while the activity is constructed on the main thread, so every posted Runnable runs
     * there after onCreate returns.
     */
    Handler handler = new Handler();

    /**
     * Tracks whether the activity has been resumed since its last pause; of onResume and an ad
     * dismissal, the first only sets it and the second moves on to MainActivity.
     */
    public boolean resumedOnce = false;

    /**
     * These are static so the free-time values outlive this activity, and they are written only
     * inside the response callback; the long endTime declared in onCreate is a separate local.
     */
    public static String currentTime;
    public static String endTime;
    /**
     * Static; set in onCreate from UMConfigure or, when that returns null, from randomId.
     */
    public static String deviceId;
    /**
     * Static so that a later launch can release the previous player before creating a new one.
     */
    public static MediaPlayer musicPlayer;


    // The returned list is only filled once the response has arrived.
    public static List<String> requestDeviceFreeTime(final String devicesId, Context context) {
        final List<String> mList = new ArrayList<>();
        // The device id goes into the device_id query parameter.
        String mUrl = "https://api.example/app/api/get_device_free_time?device_id=" + devicesId;
        try {
            HttpHelper.getInstance(context).request(mUrl, new HttpHelper.ResponseCallback() {
                @Override
                public void onResponse(Response response) throws IOException {
                    // Runs once the response arrives; the statics change and the events are posted
                    // only when retcode is 0.
                    if (null != response) {
                        ResponseBody body = response.body();
                        if (null != body) {
                            // The whole body is read and decoded with the platform default charset
                            // before JSON parsing.
                            String json = new String(body.bytes());
                            try {
                                JSONObject jsonRoot = new JSONObject(json);
                                if (jsonRoot.has("retcode")) {
                                    // retcode is read as a string and then converted, so both
                                    // numeric and quoted values reach the comparison.
                                    int retCode = StringUtils.toInt(jsonRoot.getString("retcode"));
                                    Log.d("splashAct", "======code=====" + retCode);
                                    if (retCode == 0) {
                                        // A missing "data" object makes the next line throw, and
                                        // the catch below swallows it, so nothing is posted or
                                        // added to the list.
                                        JSONObject data = jsonRoot.optJSONObject("data");
                                        Log.d("splashAct", "======json=====" + data.toString());
                                        endTime = data.getString("end_time");
                                        currentTime = data.getString("current_time");
                                        // Current time is posted before end time; both are
                                        // MessageEvent instances, told apart only by order.
                                        EventBus.getDefault().post(new MessageEvent(currentTime));
                                        EventBus.getDefault().post(new MessageEvent(endTime));
                                        Log.d("splashAct", "======json=====" + "end_time: " + endTime + " ;" + "current_time:" + currentTime + ";" + "devicesId" + devicesId);

                                        Log.e("time", "=====2====" + currentTime);
                                        Log.e("time", "=====2====" + endTime);

                                        mList.add(currentTime);
                                        mList.add(endTime);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Network failures only print the stack trace; no events are posted and the
                // returned list stays empty.
                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("sssssssssssssssa", "ssssssssssssssssssssssss");
        }
        return mList;
    }

    FrameLayout welCome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The sound starts before any other set-up, so it plays over the whole splash.
        playStartMusic();
        Log.e("splashAct", "baseOnCreate:context: " + this);
        deviceId = UMConfigure.getUMIDString(this);
        Log.e("splashAct", "baseOnCreate: " + deviceId);


        // Deferred with handler.post so the request starts after onCreate returns; its result
        // arrives later in HttpHelper's callback.
        handler.post(new Runnable() {
            public void run() {
                if (deviceId != null) {
                    Log.e("splashAct", "baseOnCreate: 2-   " + deviceId);
                    requestDeviceFreeTime(deviceId, SplashActivity.this);
                } else {
                    // Builds 27 random decimal digits into randomId and uses them as deviceId before the request.
                    for (int i = 0; i < 27; i++) {
                        randomId += (int) (Math.random() * 10) + "";
                    }
                    deviceId = randomId;
                    Log.e("splashAct", "baseOnCreate: 2 - strRand:   " + randomId);
                    requestDeviceFreeTime(deviceId, SplashActivity.this);
                }
            }
        });
        int REQUEST_EXTERNAL_STORAGE = 1;
        // Only the write permission is checked, but both storage permissions are requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //没有读写权限，动态申请权限
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_EXTERNAL_STORAGE);
        }


        Log.e("======tag==", "========2222===");

        welCome = (FrameLayout) findViewById(R.id.fl_webcome_page);
        final RelativeLayout banner = (RelativeLayout) findViewById(R.id.rel_banner);
        Log.e("====1=", "=====1====");
        // Sync calls are deferred the same way and do not hold up navigation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ServerSync.updateAgeSongs();
                ServerSync.refreshUserInfo();
            }
        });

        Log.e("====2=", "=====2====");
        // firstPage stays 0 only until jumpAfterDelay first writes 1, so the first launch always
        // skips ads and waits three seconds.
        int first = PreferenceStore.getInstance().getInt("firstPage", 0);
        if (first == 0) {
            welCome.setVisibility(View.GONE);
            jumpAfterDelay(3000);
        } else {
            // Expects at least three ';'-separated groups, the first being 'flag,appId,placeId'.
            // For example, '1,a,b;x;y' sets appId a and adPlaceId b, while a flag other than 1, a
            // wrong field count or an empty value turns the ad off.
            String adsIds = PreferenceStore.getInstance().getStringOrNull("ads_1");
            boolean isNeed = true;
            if (!StringUtils.isEmpty(adsIds)) {
                String[] adsType = adsIds.split(";");
                if (adsType.length >= 3) {
                    String[] ads_1 = adsType[0].split(",");
                    if (ads_1.length == 3) {
                        String hasUpdate = ads_1[0];
                        if (StringUtils.toInt(hasUpdate) == 1) {
                            appId = ads_1[1];
                            adPlaceId = ads_1[2];
                        } else {
                            isNeed = false;
                        }
                    } else {
                        isNeed = false;
                    }
                } else {
                    isNeed = false;
                }
            } else {
                isNeed = false;
            }
            if (isNeed) {
                // A parsed configuration still needs BannerAdConfig to allow ads.
                isNeed = BannerAdConfig.getInstance().shouldShowAds();
            }
            Log.e("====3=", "=====3====" + isNeed);
            // The ad path also requires needsUpdate; otherwise the stored splash image is
            // considered.
            if (BannerAdConfig.getInstance().needsUpdate() && isNeed) {
                welCome.setVisibility(View.VISIBLE);
                banner.setVisibility(View.VISIBLE);
                try {
                    int targetSdkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                loadSplashAd();
            } else {


                welCome.setVisibility(View.GONE);
                String imagePath = PreferenceStore.getInstance().getStringOrNull("ads_kaiping");
                String jumpUrl = PreferenceStore.getInstance().getStringOrNull("ads_kaiping_link");
                String start_time = PreferenceStore.getInstance().getStringOrNull("ads_kaiping_start_time");
                String end_time = PreferenceStore.getInstance().getStringOrNull("ads_kaiping_end_time");
                long startTime = TimeUtils.parseTime(start_time);
                long endTime = TimeUtils.parseTime(end_time);
                long nowTime = TimeUtils.now();
                // Keeps this particular image out of its display window.
                if (!StringUtils.isEmpty(imagePath) && imagePath.equals("http://static.example/mobile/res/splash/0418yxs.png")) {
                    nowTime = 0L;
                }
                // The image shows only when start < now < end, all strictly; for example, start
                // 100, end 200 and now 150 shows it, while now 200 does not.
                if (nowTime > startTime && nowTime < endTime && startTime < endTime) {
                    // Only a path containing 'http:' is shown; otherwise the plain delay is used.
                    if (!StringUtils.isEmpty(imagePath) && imagePath.contains("http:")) {
                        SplashView.show(this, 3, R.drawable.splash, new SplashView.OnSplashListener() {
                            @Override
                            public void onImageClick(String url) {
                                // A click with a usable link opens MainActivity and then routes to
                                // '/like/web' with that URL; other clicks are ignored and leave
                                // the splash running.
                                if (!StringUtils.isEmpty(url) && url.contains("http:")) {
                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                    finish();
                                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/like/web").withString("loadURL", url).navigation();
                                }
                            }

                            @Override
                            public void onDismiss(boolean skip) {
                                // Dismissal, with or without skip, goes straight to MainActivity,
                                // without the loginType extra or the qbappdbver check.
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            }
                        });
                        // Passes the stored image path, and the link with null turned into an
                        // empty string, to SplashView.
                        SplashView.updateSplashData(this, imagePath, StringUtils.nullToEmpty(jumpUrl));
                    } else {
                        welCome.setVisibility(View.GONE);
                        jumpAfterDelay(3000);
                    }
                } else {
                    welCome.setVisibility(View.GONE);
                    jumpAfterDelay(3000);
                }

            }
        }

    }

    private void jumpAfterDelay(int delay) {
        // firstPage is written first, so the next launch takes the ad or image branch even if this
        // one is left before the delay ends.
        PreferenceStore.getInstance().putInt("firstPage", 1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("====3=", "=====3====");
                Log.e("time", "=====3====" + currentTime);
                Log.e("time", "=====3====" + endTime);

                // A qbappdbver of 0, which is also the default when unset, sends the user to
                // UpdateAppActivity instead of MainActivity.
                if (PreferenceStore.getInstance().getInt("qbappdbver", 0) == 0) {
                    startActivity(new Intent(SplashActivity.this, UpdateAppActivity.class));
                    finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("loginType", 1);
                    startActivity(intent);
                    finish();
                }
                Log.e("====4=", "=====4====");
            }
        }, delay);

    }

    /**
     * Called from onResume and on ad dismissal; it navigates only on the second of those two
     * events since the last pause.
     */
    private void jumpToMainIfResumed() {
        Log.d("test", "this.hasWindowFocus():" + hasWindowFocus());
        if (resumedOnce) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            resumedOnce = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes an ad dismissal during the pause wait for the next onResume.
        resumedOnce = false;
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // A flag that is already true here means the ad was dismissed while paused, so resuming
        // moves on to MainActivity.
        if (resumedOnce) {
            jumpToMainIfResumed();
        }
        resumedOnce = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 1) {
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    private void loadSplashAd() {
        RelativeLayout container = findViewById(R.id.adsRl);

        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                Log.e("====4=", "=====5====");
                Log.i("====RSplashActivity", "onAdDismissed");
                jumpToMainIfResumed();
            }

            @Override
            public void onAdFailed(String s) {
                Log.e("====4444=", appId + "---ads_id--" + adPlaceId + "=====4====" + s);
                Log.i("====RSplashActivity", s);
                // A failed ad leaves at once, whatever the resume state.
                goToMain();

            }

            @Override
            public void onAdPresent() {
                Log.e("====4=", "=====6====");
                Log.i("======RSplashActivity", "onAdPresent");
            }

            @Override
            public void onAdClick() {
                Log.e("====4=", "=====7====");
                Log.i("RSplashActivity", "=====onAdClick");
            }

            @Override
            public void onADLoaded() {
            }
        };

        // The SDK gets the appId from 'ads_1' before the ad is created; the ad draws into adsRl
        // and reports through the listener above.
        AdSettings.setSupportHttps(false);
        SplashAd.setAppSid(this, appId);
        new SplashAd(this, container, listener, adPlaceId, true);

    }

    public void playStartMusic() {
        // 先还原原有的播放器
        if (musicPlayer != null) musicPlayer.release();
        musicPlayer = null;

        // MediaPlayer.create returns a prepared player, so start can follow directly.
        musicPlayer = MediaPlayer.create(this, R.raw.qinbaoerges);
        musicPlayer.start();
        Log.e("splashAct", "-*-startAppMusic:0 ");
    }
}
