package com.drabedex.module.common.base;

/**
 * Result of a loader.
 */
public interface DataCallback<T> {

    void onSuccess(T data);

    void onError(int code, String msg);
}
