package com.drabedex.module.common.support;

import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.FavoriteEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;

import com.google.gson.Gson;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The signed-in user, as the login screen stores it.
 */
public class UserManager {

    /** The stored user, or null when nobody is signed in. */
    public static UserEntity getUser() {
        return DataSupport.findFirst(UserEntity.class);
    }

    /** Logged in while a user is stored. */
    public static boolean isLoggedIn() {
        return getUser() != null;
    }

    /** The header picture of the picture-book screen. No code stores one, so there is none. */
    public static String getBookPic() {
        return "";
    }

    /** The stored user goes in place of any earlier one. */
    public static void saveUser(UserEntity user) {
        DataSupport.deleteAll(UserEntity.class);
        user.save();
    }

    public static void logout() {
        DataSupport.deleteAll(UserEntity.class);
    }

    public static List<FavoriteEntity> getFavorites() {
        return DataSupport.where().order("id desc").find(FavoriteEntity.class);
    }

    public static int getFavoriteCount() {
        return DataSupport.count(FavoriteEntity.class);
    }

    /** Finished downloads of one kind (0 songs, 1 picture books). */
    @SuppressWarnings("unchecked")
    public static <T extends SongEntity> List<T> getDownloadedSongs(int songType) {
        return (List<T>) DataSupport.where("songType = ? and progress = 100 and status = 7", "" + songType)
                .order("down_time desc").find(DownSongEntity.class);
    }

    /** The played songs (rows with a play date), latest first. */
    public static List<SongEntity> getCachedSongs() {
        return DataSupport.where("createDate > 0").order("createDate desc").find(SongEntity.class);
    }

    /** The Me tab's banner song. Which list it comes from is not known, so there is none. */
    public static SongEntity getBannerSong() {
        return null;
    }

    public static List<SongEntity> getSongsByCatid(int catid) {
        return DataSupport.where("catid = ?", "" + catid).find(SongEntity.class);
    }

    public static SongEntity findSongByConid(int conid) {
        return DataSupport.where("conid = ?", "" + conid).findFirst(SongEntity.class);
    }

    /** A finished download (status 7, progress 100) with that md5 is stored. */
    public static boolean isDownloaded(String md5) {
        return DataSupport.where("md5 = ? and progress = 100 and status = 7", "" + md5).count(DownSongEntity.class) > 0;
    }

    /** An unsaved DownSongEntity with the song's fields. */
    public static DownSongEntity toDownSongEntity(SongEntity song) {
        return copy(song, DownSongEntity.class);
    }

    /** Stores the played song (its playHits and createDate set by the caller) over its list row. */
    public static void saveHistory(SongEntity song) {
        if (song.updateAll("conid = ? and catid = ?", "" + song.getConid(), "" + song.getCatid()) == 0) {
            song.save();
        }
    }

    public static boolean isFavorite(SongEntity song) {
        return DataSupport.where("conid = ?", "" + song.getConid()).count(FavoriteEntity.class) > 0;
    }

    public static void addFavorite(SongEntity song) {
        if (!isFavorite(song)) {
            copy(song, FavoriteEntity.class).save();
        }
    }

    public static void removeFavorite(SongEntity song) {
        DataSupport.deleteAll(FavoriteEntity.class, "conid = ?", "" + song.getConid());
    }

    private static <T extends SongEntity> T copy(SongEntity song, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(song), type);
    }
}
