package com.drabedex.module.common.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabedex.module.common.R;

/**
 * Titled screen with a back button. onCreate sets the layout and title, then calls the view
 * hooks and initData.
 */
public abstract class BaseBackActivity extends BaseActivity {

    private TextView titleView;

    public abstract int getLayoutId();

    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        titleView = findViewById(R.id.tv_toolbar_title);
        if (getTitleResId() != 0) {
            setToolbarTitle(getString(getTitleResId()));
        }
        View back = findViewById(R.id.iv_toolbar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        initViews();
        initView();
        initData();
    }

    public void setToolbarTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
