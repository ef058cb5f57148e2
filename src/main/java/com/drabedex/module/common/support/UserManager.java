package com.drabedex.module.common.support;

import com.drabedex.module.common.bean.DownSongEntity;
import com.drabedex.module.common.bean.FavoriteEntity;
import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.bean.UserEntity;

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

    /** The header picture of the picture-book screen. No code stores one, so there is none. */
    public static String getBookPic() {
        return "";
    }
}
