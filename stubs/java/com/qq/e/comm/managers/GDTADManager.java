// Stand-in for the Tencent GDT ad SDK's manager: sets nothing up, shows no ads.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /** Nothing is initialised, so this answers false. */
    public boolean initWith(Context context, String appId) {
        return false;
    }
}
