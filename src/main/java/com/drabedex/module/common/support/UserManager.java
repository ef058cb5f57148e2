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
}
