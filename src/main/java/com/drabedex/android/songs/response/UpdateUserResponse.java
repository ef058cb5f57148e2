/*
 * Holds a UserResponse, which wraps one UserEntity, in data; data is null until setData runs.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;

public class UpdateUserResponse extends ObjectResponse {
    UserResponse data;

    public UserResponse getData() {
        return data;
    }

    public void setData(UserResponse data) {
        this.data = data;
    }
}
