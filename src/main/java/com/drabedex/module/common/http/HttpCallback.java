package com.drabedex.module.common.http;

/**
 * Answer of an {@link HttpRequest}, delivered on the main thread. onSuccess gets the reply text.
 * An I/O error calls both String forms, a non-2xx reply both (int, String) forms.
 */
public abstract class HttpCallback {

    public abstract void onSuccess(Object body);

    public void onError(int code, String msg) {
    }

    public void onError(String msg) {
    }

    public void onFailure(int code, String msg) {
    }

    public void onFailure(String msg) {
    }
}
