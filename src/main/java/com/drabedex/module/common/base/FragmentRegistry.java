package com.drabedex.module.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.drabedex.module.like.adapter2.AdTimeConfig;
import com.drabedex.module.like.HomeFragment;
import com.drabedex.module.like.fragment.VipFragment;
import com.drabedex.module.me.MeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen's tab fragments, in the order MainActivity indexes them: 0 home, 1 songs,
 * 2 find, 3 me, 4 VIP. A tab whose fragment is not built stands as null and shows nothing.
 */
public class FragmentRegistry {

    private static final FragmentRegistry instance = new FragmentRegistry();

    public static FragmentRegistry getInstance() {
        return instance;
    }

    /** New fragments for one main screen. */
    public List<BaseFragment> getFragments() {
        return new ArrayList<>(Arrays.asList(new AdTimeConfig(), new HomeFragment(), null, new MeFragment(), new VipFragment()));
    }

    /** Ends the app: closes the task's activities and the process. */
    public void exitApp(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }
}
