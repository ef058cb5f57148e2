/*
 * The version response is decoded and parsed into a ClientVersion, and its update, download and ad
 * fields are copied into PreferenceStore on every successful check, whatever the flag holds.
 * ListCallback gets one of three outcomes: onLoaded with the list response after a download,
 * onLoaded with an empty string when the flag shows the list was already downloaded, or onEmpty
 * for network errors, exceptions or an empty list body. There is no local cache fallback on any
 * path.
 */
package com.drabedex.module.like.home2;

import android.util.Log;

import com.drabedex.module.common.bean.ClientVersion;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.like.home.ListSource;

/**
 * Fetches the version record for id 2169 and stores app-update and ad settings from it. It
 * downloads the 2169 list once, guarded by the PrefKeys.updateFlagKey(2169) flag.
 */
public class ListRepository implements ListSource {

    @Override
    public void load(final ListCallback callback) {
        new HttpRequest.
                Builder()
                .baseUrl("https://content.example/api/")
                .url("ver/" + String.valueOf(2169)).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        handleResponse((String) object);
                    }

                    @Override
                    public void onError(String error) {
                        callback.onEmpty();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onEmpty();
                    }

                    public void handleResponse(String decryptResp){
                        try {
                            int serverVerLocal = PreferenceStore.getInstance().getInt("home_list_ver1" , 0);
                            ClientVersion version = JsonParser.fromJson(StringUtils
                                    .decode(decryptResp), ClientVersion.class);
                            // serverVer is later sent as the t parameter of the list request.
                            int serverVer = StringUtils.toInt(version.getList_ver());
                            Log.e("=======list_ver==", serverVer + "======" + serverVerLocal);
                            // Each setting is written at once, so if a later conversion throws,
                            // the settings before it keep their new values, the rest keep their
                            // old ones, and the callback gets onEmpty.
                            PreferenceStore.getInstance().putInt("APP_download_ver_constraint", StringUtils.toInt(version.getSoftname()));
                            /*服务器最新版本*/
                            PreferenceStore.getInstance().putInt("APP_download_ver", StringUtils.toInt(version.getAndroid_version()));
                            /*服务器最新版本下载地址*/
                            PreferenceStore.getInstance().putString("APP_download_url", StringUtils.nullToEmpty(version.getAndroid_downurl()));
                            /*服务器最新版本描述*/
                            PreferenceStore.getInstance().putString("APP_download_msg",StringUtils.nullToEmpty(version.getIntroduction()));

                            // The interval goes through StringUtils.toInt, and each string field
                            // goes through StringUtils.nullToEmpty before it is stored.
                            PreferenceStore.getInstance().putInt("ADS_interval", StringUtils.toInt(version.getAds_interval()));
                            PreferenceStore.getInstance().putString("ads_baidu", StringUtils.nullToEmpty(version.getAds_baidu()));
                            PreferenceStore.getInstance().putString("ads_baidux", StringUtils.nullToEmpty(version.getAds_baidux()));
                            PreferenceStore.getInstance().putString("ads_qq", StringUtils.nullToEmpty(version.getAds_qq()));
                            PreferenceStore.getInstance().putString("ads_1", StringUtils.nullToEmpty(version.getAds_1()));
                            PreferenceStore.getInstance().putString("ads_2", StringUtils.nullToEmpty(version.getAds_2()));
                            PreferenceStore.getInstance().putString("ads_kaiping", StringUtils.nullToEmpty(version.getAds_kaiping()));
                            PreferenceStore.getInstance().putString("ads_kaiping_link", StringUtils.nullToEmpty(version.getAds_kaiping_link()));
                            PreferenceStore.getInstance().putString("ads_kaiping_start_time", StringUtils.nullToEmpty(version.getAds_kaiping_start_time()));
                            PreferenceStore.getInstance().putString("ads_kaiping_end_time", StringUtils.nullToEmpty(version.getAds_kaiping_end_time()));

                            int updateFlag = PreferenceStore
                                    .getInstance()
                                    .getInt(PrefKeys.updateFlagKey(2169),0);
                            // The flag decides the download, not the version: 0 or a missing key
                            // calls fetchList. Once fetchList has set the flag to 1, later loads
                            // answer onLoaded with an empty string and skip the list request, even
                            // when serverVer has grown.
                            if(updateFlag==0){
                                fetchList(callback,serverVer);
                            }else {
                                callback.onLoaded("");
                            }
                        }catch (Exception e){
                            callback.onEmpty();
                        }
                    }
                });


    }

    private void fetchList(final ListCallback callback, final int listVer) {
        new HttpRequest
                .Builder()
                .baseUrl("https://content.example/api/")
                .url(""+"lists/"+"2169"+"?t="+listVer)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object object) {
                            handleResponse((String) object);
                    }
                    @Override
                    public void onError(String error) {
                        callback.onEmpty();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onEmpty();
                    }

                    public void handleResponse(String decryptResp){
                        // The response is passed on as received; unlike in load, it is not run
                        // through StringUtils.decode here.
                        if (!StringUtils.isEmpty(decryptResp)) {
                            int serverVerNew = listVer;
                            // A version of 0 is stored as 1: listVer 0 stores 1, and listVer 7
                            // stores 7.
                            if(serverVerNew==0){
                                serverVerNew =1;
                            }
                            PreferenceStore.getInstance().putInt("home_list_ver1", serverVerNew);
                            // The flag is set only for a non-empty body, so an empty one leaves it
                            // at 0 and the next load tries the download again.
                            PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(2169), 1);
                            callback.onLoaded(decryptResp);
                        }else {
                            callback.onEmpty();
                        }
                    }
                });
    }
}
