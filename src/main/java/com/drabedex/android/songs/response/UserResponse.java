/*
 * Serializable holder for one UserEntity; it does not extend ObjectResponse and is nested as data
 * in other responses.
 */
package com.drabedex.android.songs.response;

import com.drabedex.module.common.bean.UserEntity;

import java.io.Serializable;

public class UserResponse implements Serializable {
    UserEntity user;

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }
}
