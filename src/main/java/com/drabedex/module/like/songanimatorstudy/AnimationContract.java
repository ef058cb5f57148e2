/*
 * Declares the view and presenter sides of the animation and study pages. The presenter loads a
 * page by type from the network or the cache. The view is answered through hideLoading then
 * showSongs, or through showLoadError.
 */
package com.drabedex.module.like.songanimatorstudy;

import com.drabedex.module.common.base.BasePresenter;
import com.drabedex.module.common.base.BasePresenter2;
import com.drabedex.module.like.songanimatorstudy.data.bean.AnimationSongData;

public interface AnimationContract {

    interface AnimationView extends BasePresenter2<AnimationPresenterContract> {

        void onSongsRefreshed(AnimationSongData data);

        void showSongs(AnimationSongData data);

        void showLoadError();

        /** Ends the loading state; called before showSongs. */
        void hideLoading();
    }

    interface AnimationPresenterContract extends BasePresenter {

        void start(int type);

        void reload(boolean fromNetwork, int type);
    }
}
