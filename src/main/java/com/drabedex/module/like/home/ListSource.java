/*
 * Callback contract for a loader that delivers one string through onLoaded, or calls onEmpty.
 */
package com.drabedex.module.like.home;

public interface ListSource {

    void load(ListCallback callback);

    interface ListCallback {
        void onLoaded(String data);
        void onEmpty();
    }
}
