/*
 * Holds a Core in data, whose only field is point, kept as a String rather than a number.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;

import java.io.Serializable;

public class UpdateUserPointResponse extends ObjectResponse {
    Core data;

    public Core getData() {
        return data;
    }

    public void setData(Core data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so creating one in code needs an enclosing
     * UpdateUserPointResponse instance.
     */
    public class Core implements Serializable {
        String point;

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }
    }
}
