/*
 * Decides where a page's lists come from and forwards the outcome to the view. start reads the
 * page's update flag, which AnimationRepository.fetchList sets to 1 after storing lists, and calls
 * reload with fromNetwork true unless the flag is 1. reload builds one callback for both paths.
 * Loaded lists reach the view as AnimationSongData, while an empty result resets the flag to 0 and
 * shows the error.
 */
package com.drabedex.module.like.songanimatorstudy;

import com.drabedex.module.common.bean.SongEntity;
import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.like.songanimatorstudy.data.bean.AnimationSongData;

import java.util.List;

/**
 * Loads a page from the cache once its lists are stored, else from the server.
 */
public class AnimationPresenter implements AnimationContract.AnimationPresenterContract {

    private AnimationContract.AnimationView view;
    private AnimationRepository repository = new AnimationRepository();

    public AnimationPresenter(AnimationContract.AnimationView view) {
        this.view = view;
        // Registers itself with the view during construction, so the view holds its presenter as
        // soon as this object exists.
        view.setPresenter(this);
    }

    @Override
    public void start(int type) {
        int stored = PreferenceStore.getInstance().getInt(PrefKeys.updateFlagKey(AnimationRepository.ids(type)[0]), 0);
        reload(stored != 1, type);
    }

    @Override
    public void reload(boolean fromNetwork, final int type) {
        AnimationRepository.Callback callback = new AnimationRepository.Callback() {
            @Override
            public void onLoaded(List<SongEntity> heads, List<SongEntity> songs) {
                view.hideLoading();
                view.showSongs(new AnimationSongData(heads, songs));
            }

            @Override
            public void onEmpty() {
                // An empty cache clears the flag, so the next load asks the server.
                PreferenceStore.getInstance().putInt(PrefKeys.updateFlagKey(AnimationRepository.ids(type)[0]), 0);
                view.showLoadError();
            }
        };
        if (fromNetwork) {
            repository.load(type, callback);
        } else {
            repository.loadLocal(type, callback);
        }
    }
}
