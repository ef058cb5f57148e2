/*
 * Syncs the song catalogue from the server on a background thread as a started service. It fetches
 * version data, stores the ad and config strings in PreferenceStore and the version record in
 * AppDataStore. Unless the remote list_ver is non-empty and equal to the stored one, it downloads
 * the category list, tags each category and song with a state taken from its catid, and replaces
 * the stored lists. The outcome is sent as a Handler message (1 for failure, 2 for no change, 3
 * for updated). The Handler posts a BaseEvent with tag "1" and then stops the service. The loading
 * flag, read and set under the service's lock, lets only one sync run per service instance.
 */
package com.drabedex.android.songs.down;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.drabedex.android.songs.R;
import com.drabedex.android.songs.client.ApiClient;
import com.drabedex.android.songs.client.ApiException;
import com.drabedex.android.songs.common.CommonUtils;
import com.drabedex.android.songs.domain.BaseEvent;
import com.drabedex.android.songs.proguard.AppDataStore;
import com.drabedex.android.songs.proguard.SongListRequest;
import com.drabedex.android.songs.proguard.VersionRequest;
import com.drabedex.android.songs.response.ListResponse;
import com.drabedex.android.songs.response.VerResponse;

import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.ClientVersion;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ServiceSongData extends Service {

    /**
     * Set to true by the first sync and never cleared here, so later startSync calls on the same
     * instance do nothing; a new service instance starts with false.
     */
    boolean loading;
    /**
     * These are passed to every ApiClient; baseUrl is replaced in onCreate by the client_url
     * resource.
     */
    private String appId = "YOUR_APP_ID", appKey = "YOUR_APP_KEY", baseUrl = "";

    @Override
    public void onCreate() {
        super.onCreate();
        baseUrl = getResources().getString(R.string.client_url);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every start request calls startSync; repeated requests are dropped by the loading flag.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startSync();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A Handler built with no Looper argument uses the looper of the thread that constructs it,
     * here the service's creating thread. Each message, whatever its what value, ends in
     * stopService, so a single result message ends the service.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CommonUtils.onDataSyncFinished(ServiceSongData.this);
            switch (msg.what) {
                case 1:
                    postStatus(1);
                    Log.d("ServiceSongData", "====ServiceSongData==数据处理==失败=");
                    break;
                case 2:
                    Log.d("ServiceSongData", "====api没有更新====");
                    postStatus(2);
                    break;
                case 3:
                    Log.d("ServiceSongData", "====ServiceSongData==数据处理==完成=");
                    postStatus(3);
                    break;
            }
            Intent intent = new Intent(ServiceSongData.this, ServiceSongData.class);
            stopService(intent);
            super.handleMessage(msg);
        }
    };

    /**
     * 获取更新
     *
     * @throws ApiException
     */
    private VerResponse fetchVersion() throws ApiException {


        VersionRequest versionRequest = new VersionRequest();
        ApiClient client = new ApiClient(this.baseUrl, this.appId, this.appKey, this, true);
        return client.execute(versionRequest);
    }

    /**
     * The whole check runs inside the lock, so a second thread blocks until the first finishes and
     * then finds loading true. Any exception, runtime ones included, becomes message 1.
     */
    public void startSync() {
        new Thread() {
            public void run() {
                synchronized (ServiceSongData.this) {
                    if (!loading) {
                        loading = true;
                        try {
                            checkVersion();
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * 通过 EventBus 发送同步状态
     */
    void postStatus(int status) {
        Log.d("ServiceSongData", "==========api更新====" + status);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setTag("1");
        baseEvent.setMsg(status + "");
        EventBus.getDefault().post(baseEvent);
    }

    /**
     * 检查版本
     *
     * @throws ApiException
     */
    public void checkVersion() throws ApiException {
        // list_ver_local defaults to "" when nothing is stored yet. The ad values are written
        // unchanged, whether or not they are empty.
        VerResponse verResponse = fetchVersion();
        Log.e("=====list_ver==", "===5==");
        if (verResponse != null && verResponse.getData() != null) {
            Log.e("=====list_ver==", "===6==");
            ClientVersion clientVersion = verResponse.getData();
            String list_ver = clientVersion.getList_ver();
            String list_ver_local = PreferenceStore.getInstance().getString("list_ver", "");
            Log.e("=====list_ver==", "==list_ver=" + list_ver + "=list_ver_local=" + list_ver_local);
            PreferenceStore.getInstance().putString("ads_interval", clientVersion.getAds_interval());
            PreferenceStore.getInstance().putString("ads_baidu", clientVersion.getAds_baidu());
            PreferenceStore.getInstance().putString("ads_qq", clientVersion.getAds_qq());
            PreferenceStore.getInstance().putString("ads_1", clientVersion.getAds_1());
            PreferenceStore.getInstance().putString("ads_baidux", clientVersion.getAds_baidux());
            PreferenceStore.getInstance().putString("ads_kaiping", clientVersion.getAds_kaiping());
            PreferenceStore.getInstance().putString("ads_kaiping_link", clientVersion.getAds_kaiping_link());
            PreferenceStore.getInstance().putString("ads_kaiping_start_time", clientVersion.getAds_kaiping_start_time());
            PreferenceStore.getInstance().putString("ads_kaiping_end_time", clientVersion.getAds_kaiping_end_time());
            String fun = clientVersion.getAds_2();
            // ads_2 is split on commas into a number, a code and a description. For example,
            // "7,abc,hello" with a stored wxno of 3 passes every check (7>0 and 7!=3) and sets
            // fun_hot to 1; 7 is then stored, so the same value later won't raise the flag again.
            // A non-numeric first field or fewer than three fields throws before anything is
            // stored, and the catch leaves the previous values in place.
            if (fun != null && fun.length() > 0) {
                //wxno,wxcode,desc

                int wxno_local = PreferenceStore.getInstance().getIntOrZero("wxno");
                try {
                    String[] fields = fun.split(",");
                    int wxno = Integer.parseInt(fields[0]);
                    String wxcode = fields[1];
                    String desc = fields[2];
                    if (wxcode.length() > 0 && desc.length() > 0 && wxno > 0 && wxno != wxno_local) {
                        PreferenceStore.getInstance().putInt("fun_hot", 1);
                        CommonUtils.updateHotFlags(this);
                        CommonUtils.updateHotViews(this);
                    }
                    PreferenceStore.getInstance().putInt("wxno", wxno);
                    PreferenceStore.getInstance().putString("wxcode", wxcode);
                    PreferenceStore.getInstance().putString("wxdesc", desc);
                } catch (Exception e) {

                }
            } else {
                // A missing or empty ads_2 clears the flag and the three stored fields.
                PreferenceStore.getInstance().putInt("fun_hot", 0);
                CommonUtils.updateHotFlags(this);
                CommonUtils.updateHotViews(this);
                PreferenceStore.getInstance().putInt("wxno", 0);
                PreferenceStore.getInstance().putString("wxcode", "");
                PreferenceStore.getInstance().putString("wxdesc", "");
            }

            String ads_3 = clientVersion.getAds_3();
            // A null or empty value is stored as "".
            ads_3 = ads_3 == null || ads_3.length() <= 0 ? "" : ads_3;
            PreferenceStore.getInstance().putString("ads_3", ads_3);

            AppDataStore.clearVersion(ServiceSongData.this);
            AppDataStore.saveVersion(ServiceSongData.this, clientVersion);

            // Skips only when the remote version is non-empty and equal to the stored one, so an
            // empty or null remote version always triggers a full resync.
            if (list_ver != null && list_ver.length() > 0 && list_ver.equals(list_ver_local)) {
                handler.sendEmptyMessage(2);
            } else {
                syncSongs(list_ver);
            }

        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 更新
     *
     * @throws ApiException
     */
    private void syncSongs(String list_ver) throws ApiException {

        SongListRequest songListRequest = new SongListRequest();
        ApiClient client = new ApiClient(this.baseUrl, this.appId, this.appKey, this, true);
        ListResponse listResponse = client.execute(songListRequest);
        // A failed or empty response reports message 1, keeps the stored data and does not touch
        // list_ver.
        if (listResponse == null || listResponse.getData() == null) {
            handler.sendEmptyMessage(1);
            return;
        }
        List<AgeEntity> ageEntities = listResponse.getData();
        if (ageEntities != null && ageEntities.size() > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            int age_num = ageEntities.size();
            List<AgeEntity> newAgeEntityList = new ArrayList<>();
            List<SongEntity> newSongEntityList = new ArrayList<>();
            for (int i = 0; i < age_num; i++) {
                AgeEntity ageEntity = ageEntities.get(i);

                // getCat_contents is used without a null check, so a null list throws here, and
                // startSync turns that into message 1.
                List<SongEntity> songEntityList = ageEntity.getCat_contents();
                int catid = ageEntity.getCatid();
                String cat_name = "";
                // Categories with no songs are left out of the saved list, and cat_name stays ""
                // for them. Catids 1274 and 1275 give state 2, 1276 gives 3, and any other gives
                // 0. The same mapping is applied to each song below.
                if (songEntityList.size() > 0) {
                    if (catid == 1274 || catid == 1275) {
                        ageEntity.setStates(2);
                    } else if (catid == 1276) {
                        ageEntity.setStates(3);
                    } else {
                        ageEntity.setStates(0);
                    }
                    newAgeEntityList.add(ageEntity);
                    cat_name = ageEntity.getCatname();
                }
                for (SongEntity songEntity : songEntityList) {
                    if (songEntity != null) {
                        //音乐类型
                        if (catid == 1274 || catid == 1275) {
                            songEntity.setStates(2);
                        } else if (catid == 1276) {
                            songEntity.setStates(3);
                        } else {
                            songEntity.setStates(0);
                        }
                        songEntity.setCatid(catid);
                        songEntity.setCatName(cat_name);
                        newSongEntityList.add(songEntity);
                    }

                }
            }
            // Both tables are cleared and then refilled. list_ver is written only after the saves,
            // so an exception part-way leaves the old version, and the next run syncs again.
            AppDataStore.clearAges(this);
            AppDataStore.clearSongs(this);
            Log.w("=====", "===========****21*");
            AppDataStore.saveAges(ServiceSongData.this, newAgeEntityList);
            AppDataStore.saveSongs(ServiceSongData.this, newSongEntityList);
            // The elapsed time is used only for the log line.
            long s = (System.currentTimeMillis() - currentTimeMillis);
            Log.w("=====", "===========****22*项目复制，用时" + s + "ms*****");
            PreferenceStore.getInstance().putString("list_ver", list_ver);
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(1);
        }

    }
}
