/*
 * Holds a MyAvater in data, whose single String field avater is reached through data and then
 * getAvater.
 */
package com.drabedex.android.songs.response;

import com.drabedex.android.songs.client.ObjectResponse;

import java.io.Serializable;

public class UploadFileResponse extends ObjectResponse {
    MyAvater data;

    public MyAvater getData() {
        return data;
    }

    public void setData(MyAvater data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so creating one in code needs an enclosing
     * UploadFileResponse instance; avater starts null.
     */
    public class MyAvater implements Serializable {
        String avater;

        public String getAvater() {
            return avater;
        }

        public void setAvater(String avater) {
            this.avater = avater;
        }
    }
}
