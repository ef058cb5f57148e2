package com.drabedex.module.common.support;

import com.drabedex.module.common.bean.UserEntity;

import org.litepal.crud.DataSupport;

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
}
