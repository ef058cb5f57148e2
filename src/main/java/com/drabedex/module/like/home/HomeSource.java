/*
 * Callback contract for a loader that delivers one filled HomeDataBuffer through onLoaded, or
 * calls onEmpty.
 */
package com.drabedex.module.like.home;

import com.drabedex.module.like.home.model.HomeDataBuffer;

public interface HomeSource {

    void load(HomeSourceCallback callback);

    interface HomeSourceCallback{

        void onLoaded(HomeDataBuffer data);
        void onEmpty();
    }
}
