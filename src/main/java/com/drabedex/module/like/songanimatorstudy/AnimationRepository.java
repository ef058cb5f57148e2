/*
 * Fetches the head and song lists of one page, chosen by type, and stores them in LitePal before
 * reading them back. load asks ver/<list id> for the server's list version and compares it with
 * the stored one. A newer version, or no version on either side, leads to fetchList; anything
 * else, including a failed request, leads to loadLocal. fetchList replaces each returned
 * category's rows, records the version and update flag, and then reads from the cache too. Every
 * path therefore ends in loadLocal, and the callback only ever sees stored rows.
 */
package com.drabedex.module.like.songanimatorstudy;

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

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Lists of the 动画 (type 2) and 学习 (type 3) pages, loaded as HomeRepository loads 儿歌: the
 * server's list_ver decides between lists/<id> and the LitePal cache.
 */
public class AnimationRepository {

    private static final String BASE = "https://content.example/api/";

    public interface Callback {
        void onLoaded(List<SongEntity> heads, List<SongEntity> songs);

        void onEmpty();
    }

    /**
     * The list id of a page, then its head and song categories. The code names no ids for these
     * pages (guess: laid out like 儿歌's 3074 with 3075 and 3076).
     */
    public static int[] ids(int type) {
        // Type 3 maps to one id triple and any other type to the other, so an unexpected type gets
        // the same lists as type 2.
        return type == 3 ? new int[]{3080, 3081, 3082} : new int[]{3077, 3078, 3079};
    }

    public void load(final int type, final Callback callback) {
        final int[] ids = ids(type);
        new HttpRequest.Builder()
                .baseUrl(BASE)
                .url("ver/" + ids[0]).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // Version last stored for this list id, or 0 when none has been stored.
                        int local = PreferenceStore.getInstance().getInt("ani_list_ver" + ids[0], 0);
                        int ver = 0;
                        try {
                            // Any exception while decoding or parsing leaves ver at 0.
                            ver = StringUtils.toInt(JsonParser.fromJson(StringUtils.decode((String) object), ClientVersion.class).getList_ver());
                        } catch (Exception e) {
                        }
                        // Fetches when the server version is newer, e.g. ver 5 over local 4. It
                        // also fetches when both are 0, so a first run with no version still gets
                        // lists. Cases such as ver 0 with local 4, or ver 4 with local 4, read the
                        // cache instead.
                        if ((ver != 0 && ver > local) || (local == 0 && ver == 0)) {
                            fetchList(ids, ver, callback);
                        } else {
                            loadLocal(type, callback);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        loadLocal(type, callback);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        loadLocal(type, callback);
                    }
                });
    }

    private void fetchList(final int[] ids, final int listVer, final Callback callback) {
        new HttpRequest.Builder()
                .baseUrl(BASE)
                .url("lists/" + ids[0] + "?t=" + listVer).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        try {
                            // The decoded body is wrapped as the value of a data field so that it
                            // parses as an AgeEntityParser.
                            AgeEntityParser parser = JsonParser.fromJson("{\"data\":" + StringUtils.decode((String) object) + "}", AgeEntityParser.class);
                            for (AgeEntity age : parser.getData()) {
                                List<SongEntity> songs = age.getCat_contents();
                                // Categories with no contents are skipped, so their earlier cached
                                // rows stay in place.
                                if (songs != null && songs.size() > 0) {
                                    for (SongEntity song : songs) {
                                        song.setCatid(age.getCatid());
                                        // Each song's md5 is derived from its play URL, and its
                                        // category is set to 0 to match the filter in query.
                                        song.setMd5(StringUtils.md5(song.getPlayurl()));
                                        song.setCategory(0);
                                    }
                                    // Old rows of this catid are deleted just before the new ones
                                    // are saved, so a refresh replaces rows rather than
                                    // duplicating them.
                                    DataSupport.deleteAll(SongEntity.class, "catid = ?", age.getCatid() + "");
                                    DataSupport.saveAll(songs);
                                }
                            }
                            // The flag and version are written only after every category is saved.
                            // An exception anywhere earlier in the try skips both writes.
                            PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(ids[0]), 1);
                            PreferenceStore.getInstance().putInt("ani_list_ver" + ids[0], listVer);
                        } catch (Exception e) {
                        }
                        // Runs whether or not parsing succeeded, so the callback reflects what the
                        // cache holds.
                        loadLocal(ids, callback);
                    }

                    @Override
                    public void onError(String error) {
                        loadLocal(ids, callback);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        loadLocal(ids, callback);
                    }
                });
    }

    /** Both lists must have rows, else onEmpty. */
    public void loadLocal(int type, Callback callback) {
        loadLocal(ids(type), callback);
    }

    private void loadLocal(int[] ids, Callback callback) {
        List<SongEntity> heads = query(ids[1]);
        List<SongEntity> songs = query(ids[2]);
        if (heads.size() > 0 && songs.size() > 0) {
            callback.onLoaded(heads, songs);
        } else {
            callback.onEmpty();
        }
    }

    private List<SongEntity> query(int catid) {
        // Keeps only rows with category 0, the value fetchList writes, and sorts them by star,
        // then conid, both descending.
        return DataSupport.where("category = ? and catid = ?", "0", catid + "")
                .order("star desc, conid desc")
                .find(SongEntity.class);
    }
}
