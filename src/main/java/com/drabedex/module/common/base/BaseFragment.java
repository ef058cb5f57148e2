/*
 * Base for fragments that keeps the host as a BaseActivity and a Context, and on recreation
 * re-applies the saved hidden or shown state through a committed transaction.
 */
package com.drabedex.module.common.base;

import android.content.Context;
import android.os.Bundle;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * fragment基类
 *
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        activity = (BaseActivity)context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        // 重建后恢复之前的显示/隐藏状态
        if (savedInstanceState != null) {
            // An absent key reads as false, so the fragment is shown.
            boolean isSupportHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }
}
