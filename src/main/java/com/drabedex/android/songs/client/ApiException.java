package com.drabedex.android.songs.client;

/** A request of ApiClient that got no usable reply. */
public class ApiException extends Exception {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
