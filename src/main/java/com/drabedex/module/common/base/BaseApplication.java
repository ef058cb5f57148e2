package com.drabedex.module.common.base;

import android.app.Application;
import android.content.Context;

import com.drabedex.module.common.support.PrefKeys;
import com.drabedex.module.common.support.PreferenceStore;

import org.litepal.LitePal;

/**
 * Sets up what every screen reads before the app's own onCreate runs: the application context,
 * the preferences and the database.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefKeys.setAppContext(this);
        PreferenceStore.init(this, "songs", Context.MODE_PRIVATE);
        LitePal.initialize(this);
    }
}
