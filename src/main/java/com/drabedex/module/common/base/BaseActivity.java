package com.drabedex.module.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity base. Each subclass sets its content view and calls its own hooks in onCreate; the
 * hooks here are empty so that subclasses override only the ones they use.
 */
public class BaseActivity extends AppCompatActivity {

    /** Subclasses that set up the window themselves clear it before super.onCreate. */
    protected boolean defaultSetup = true;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    protected void initViews() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void setListeners() {
    }

    protected void initService() {
    }

    protected void initServices() {
    }

    protected void onViewsBound() {
    }
}
