// Stand-in for the Umeng push SDK: no push service is reachable, so registration fails.
package com.umeng.message;

import android.content.Context;

import com.taobao.accs.init.Launcher_InitAccs;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        // The push channel (ACCS) keeps the application context.
        Launcher_InitAccs.mContext = context.getApplicationContext();
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "push service not available");
        }
    }
}
