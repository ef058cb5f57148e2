/*
 * Holds a UserPoint in data, which groups a list of Points in points, a string t and one
 * UserEntity in user. Each level is a plain getter and setter holder whose fields start null.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;
import com.drabedex.android.songs.domain.Points;
import com.drabedex.module.common.bean.UserEntity;

import java.io.Serializable;
import java.util.List;

public class UserPointResponse extends ObjectResponse {

    UserPoint data;

    public UserPoint getData() {
        return data;
    }

    public void setData(UserPoint data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so creating one in code requires an enclosing
     * UserPointResponse instance. Its three fields are independent, so any of them may be null
     * while the others are set.
     */
    public class UserPoint implements Serializable {

        List<Points> points;
        String t;
        UserEntity user;

        public List<Points> getPoints() {
            return points;
        }

        public String getT() {
            return t;
        }

        public UserEntity getUser() {
            return user;
        }

        public void setPoints(List<Points> points) {
            this.points = points;
        }

        public void setT(String t) {
            this.t = t;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }
    }
}
