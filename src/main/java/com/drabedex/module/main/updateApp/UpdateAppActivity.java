/*
 * Saves the current version code under qbappdbver as soon as the screen is created. After a one
 * second delay it opens MainActivity with loginType 1 and finishes itself.
 */
package com.drabedex.module.main.updateApp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.support.DeviceUtils;
import com.drabedex.module.common.support.PreferenceStore;
import com.drabedex.module.main.MainActivity;
import com.drabedex.module.main.R;

/**
 * First-run screen: records the app's database version ("qbappdbver"), so later starts go
 * straight to the main screen, then opens it.
 */
public class UpdateAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);
        // Written before the delay, so the version is recorded even if the screen is left before
        // MainActivity opens.
        PreferenceStore.getInstance().putInt("qbappdbver", DeviceUtils.getVersionCode(this));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(UpdateAppActivity.this, MainActivity.class);
                intent.putExtra("loginType", 1);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back from
                // MainActivity does not return here.
                finish();
            }
        }, 1000);
    }
}
