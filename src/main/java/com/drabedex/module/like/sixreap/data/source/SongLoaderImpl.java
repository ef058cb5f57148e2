/*
 * Two requests run in sequence: one reads the category's list version, and the second fetches the
 * category tree with that version in the query. The body is wrapped in a data object for parsing,
 * then written through LitePal's DataSupport, replacing earlier rows of the same categories. The
 * callback gets a SongGroup only when its first tab list is set; any request error or parse
 * failure goes to onFailed.
 */
package com.drabedex.module.like.sixreap.data.source;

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
import com.drabedex.module.like.sixreap.data.SongLoader;
import com.drabedex.module.like.sixreap.data.model.SongGroup;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the category of a flag (1..5 → 2362, 2371, 2367, 2372, 2373) with its child categories,
 * stores them as AgeEntity rows and their songs as category-0 SongEntity rows (what
 * SongLoaderPresenter reads back), and sets the category's update flag.
 */
public class SongLoaderImpl implements SongLoader {

    private static final String BASE = "https://content.example/api/";
    private static final int[] PARENTS = {2362, 2371, 2367, 2372, 2373};

    @Override
    public void load(final SongLoadCallback callback, int flag) {
        // Any flag outside 1..5 falls back to the first parent; for example, flag 3 gives
        // PARENTS[2], 2367, so the request path is "ver/2367".
        final int parent = flag >= 1 && flag <= 5 ? PARENTS[flag - 1] : PARENTS[0];
        new HttpRequest.Builder().baseUrl(BASE).url("ver/" + parent).build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                int ver = 0;
                try {
                    ver = StringUtils.toInt(JsonParser.fromJson(StringUtils.decode((String) body), ClientVersion.class).getList_ver());
                } catch (Exception e) {
                }
                // If the version could not be read, ver stays 0 and the list is still fetched.
                fetch(callback, parent, ver);
            }

            @Override
            public void onError(String message) {
                callback.onFailed();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailed();
            }
        });
    }

    private void fetch(final SongLoadCallback callback, final int parent, int ver) {
        new HttpRequest.Builder().baseUrl(BASE).url("lists/" + parent + "?t=" + ver).build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                SongGroup group = null;
                try {
                    // Wrapping the decoded body as the value of "data" lets AgeEntityParser read
                    // it as a list of categories.
                    group = save(parent, JsonParser.fromJson("{\"data\":" + StringUtils.decode((String) body) + "}",
                            AgeEntityParser.class).getData());
                } catch (Exception e) {
                }
                // A parse or save failure leaves group null and ends in onFailed, as does a tree
                // in which no tab list got songs.
                if (group != null && group.getFirstList() != null) {
                    callback.onLoaded(group);
                } else {
                    callback.onFailed();
                }
            }

            @Override
            public void onError(String message) {
                callback.onFailed();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailed();
            }
        });
    }

    /** Children with songs fill the tabs in order (first, second, the rest third); without them the category's own songs. */
    private SongGroup save(int parent, List<AgeEntity> cats) {
        SongGroup group = new SongGroup();
        List<SongEntity> own = null;
        int child = 0;
        // Old child rows of this parent are cleared before the new ones are saved; the parent
        // itself is never stored as an AgeEntity.
        DataSupport.deleteAll(AgeEntity.class, "parentid = ?", "" + parent);
        for (AgeEntity cat : cats) {
            // Songs are saved for every category, the parent included, before deciding which tab
            // they go to.
            List<SongEntity> songs = saveSongs(cat);
            if (cat.getCatid() == parent) {
                own = songs;
                continue;
            }
            cat.save();
            // Children without songs are saved but take no tab. Example: song counts 0, 3, 2, 4, 1
            // fill first with the 3 and second with the 2, while third is set to the 4 and then
            // replaced by the 1.
            if (songs.size() > 0) {
                if (child == 0) {
                    group.setFirstList(songs);
                } else if (child == 1) {
                    group.setSecondList(songs);
                } else {
                    group.setThirdList(songs);
                }
                child++;
            }
        }
        // The parent's own songs are used only when no child had any.
        if (child == 0 && own != null && own.size() > 0) {
            group.setFirstList(own);
        }
        // Set whenever saving finishes, even when no tab list is filled.
        PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(parent), 1);
        return group;
    }

    private List<SongEntity> saveSongs(AgeEntity cat) {
        List<SongEntity> songs = cat.getCat_contents() != null ? cat.getCat_contents() : new ArrayList<SongEntity>();
        for (SongEntity song : songs) {
            song.setCatid(cat.getCatid());
            song.setCategory(0);
            song.setCatName(cat.getCatname());
            song.setMd5(StringUtils.md5(song.getPlayurl()));
        }
        // Earlier category-0 songs of this category are replaced only when new songs arrived; an
        // empty list leaves the stored ones in place.
        if (songs.size() > 0) {
            DataSupport.deleteAll(SongEntity.class, "category = ? and catid = ?", "0", "" + cat.getCatid());
            DataSupport.saveAll(songs);
        }
        return songs;
    }
}
