/*
 * Supplies two home song lists, catids 2212 and 2213, either fresh from the server or from the
 * local LitePal database. load first fetches a list version and compares it with the one stored in
 * preferences. A newer version or an empty cache leads to fetchSongList, which replaces the stored
 * rows per category and records the new version. Request failures and parse errors fall back to
 * loadCachedSongs, which reports either both lists or onEmpty.
 */
package com.drabedex.module.like.home2;

import com.drabedex.module.common.bean.AgeEntity;
import com.drabedex.module.common.bean.AgeEntityParser;
import com.drabedex.module.common.bean.ClientVersion;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.common.support.StringUtils;
import com.drabedex.module.like.home.HomeSource;
import com.drabedex.module.like.home.model.HomeDataBuffer;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class HomeSongModel implements HomeSource {
    /**
     * Every saved song gets this value, and every query filters on it, so rows stored under
     * another category are never returned here.
     */
    private int category = 1;

    @Override
    public void load(final HomeSourceCallback callback) {
        HttpRequest request = new HttpRequest.Builder()
                .baseUrl("https://api.kidsongs.example/api/")
                .path("ver/2211")
                .build();
        request.execute(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                parseVersion((String) result);
            }

            public void parseVersion(String response) {
                // A missing stored version reads as 0.
                int storedVer = PreferenceStore.getInstance().getInt("home_vip_list_ver1", 0);
                try {
                    ClientVersion version = JsonParser.fromJson(StringUtils.decode(response), ClientVersion.class);
                    int newVersion = StringUtils.toInt(version.getList_ver());
                    // Refetch when the server list is newer or either cached category is missing
                    if ((newVersion != 0 && newVersion > storedVer) || (storedVer == 0 && newVersion == 0)
                            || querySongs(2212) == null
                            || querySongs(2212).size() == 0
                            || querySongs(2213) == null
                            || querySongs(2213).size() == 0) {
                        fetchSongList(callback, newVersion);
                    } else {
                        loadCachedSongs(callback);
                    }
                } catch (Exception ex) {
                    loadCachedSongs(callback);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                loadCachedSongs(callback);
            }

            @Override
            public void onError(String message) {
                loadCachedSongs(callback);
            }
        });
    }

    private void fetchSongList(final HomeSourceCallback callback, final int newVersion) {
        // The new version is sent as the t query value.
        String path = "lists/2211" + "?t=" + newVersion;
        HttpRequest request = new HttpRequest.Builder()
                .baseUrl("https://api.kidsongs.example/api/")
                .path(path)
                .build();
        request.execute(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                parseSongs((String) result);
            }

            public void parseSongs(String response) {
                try {
                    HomeDataBuffer buffer = new HomeDataBuffer();
                    // The decoded response is wrapped as the data field so that AgeEntityParser
                    // can read it as its list.
                    AgeEntityParser parser = JsonParser.fromJson("{\"data\":" + StringUtils.decode(response) + "}", AgeEntityParser.class);
                    List<AgeEntity> categories = parser.getData();
                    if (categories != null && categories.size() > 0) {
                        // Every category is saved, but only 2212 and 2213 go into the buffer. If
                        // either is absent from the response, that list stays unset.
                        for (AgeEntity entity : categories) {
                            List<SongEntity> data = entity.getCat_contents();
                            List<SongEntity> list = saveSongs(entity, data, entity.getCatid());
                            if (entity.getCatid() == 2212) {
                                buffer.setTopicList(list);
                            }
                            if (entity.getCatid() == 2213) {
                                buffer.setHotList(list);
                            }
                        }
                    }
                    // The update flag and version are stored only after parsing and saving
                    // succeed, so a failed fetch is retried on the next load.
                    PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(2211), 1);
                    PreferenceStore.getInstance().putInt("home_vip_list_ver1", newVersion);
                    callback.onLoaded(buffer);
                } catch (Exception ex) {
                    loadCachedSongs(callback);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                loadCachedSongs(callback);
            }

            @Override
            public void onError(String message) {
                loadCachedSongs(callback);
            }
        });
    }

    private void loadCachedSongs(HomeSourceCallback callback) {
        List<SongEntity> mtopicList = querySongs(2212);
        List<SongEntity> mhotList = querySongs(2213);
        // Both lists must be non-empty. If one category is empty, the result is onEmpty even when
        // the other has rows.
        if (mtopicList != null && mtopicList.size() > 0 && mhotList != null && mhotList.size() > 0) {
            HomeDataBuffer buffer = new HomeDataBuffer();
            buffer.setHotList(mhotList);
            buffer.setTopicList(mtopicList);
            callback.onLoaded(buffer);
        } else {
            callback.onEmpty();
        }
    }

    /**
     * Replaces the stored rows of category catid with data, then returns what the database now
     * holds for it.
     */
    private List<SongEntity> saveSongs(AgeEntity entity, List<SongEntity> data, int catid) {
        List<SongEntity> songs = new ArrayList<>();
        // With null or empty data nothing is deleted, so the category keeps its previous rows and
        // those are returned.
        int l = data != null ? data.size() : 0;
        if (data != null && l > 0) {
            for (SongEntity item : data) {
                item.setCatid(catid);
                // Each song is tagged with catid, the md5 of its playurl and the model's category
                // before the old rows of that catid are deleted and the new ones saved.
                item.setMd5(StringUtils.md5(item.getPlayurl()));
                item.setCategory(category);
                songs.add(item);
            }
            DataSupport.deleteAll(SongEntity.class, "catid = ?", catid + "");
            DataSupport.saveAll(songs);
        }
        return querySongs(catid);
    }

    private List<SongEntity> querySongs(int catid) {
        // Results are ordered by star, highest first, then by conid descending.
        return DataSupport.where("category = ? and catid = ?", String.valueOf(category), catid + "").order("star desc, conid desc").find(SongEntity.class);
    }
}
