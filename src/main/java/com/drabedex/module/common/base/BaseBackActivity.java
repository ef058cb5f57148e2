package com.drabedex.module.common.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.R;

/**
 * A titled screen with a back button in its toolbar (ids iv_toolbar_back, tv_toolbar_title).
 * onCreate sets the layout and title, then calls the view hooks, the listener hooks and initData.
 */
public abstract class BaseBackActivity extends BaseActivity {

    private TextView titleText;
    /** Toolbar's right image button (id iv_toolbar_right), hidden until showShareButton shows it. */
    protected ImageView rightButton;
    protected TextView toolbarSearch;
    protected ImageView toolbarBack;

    public abstract int getLayoutId();

    /** The toolbar title's string resource, 0 for none. */
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        rightButton = (ImageView) findViewById(R.id.iv_toolbar_right);
        View back = findViewById(R.id.iv_toolbar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (getTitleResId() != 0) {
            setToolbarTitle(getString(getTitleResId()));
        }
        initViews();
        initView();
        bindListeners();
        initListener();
        showShareButton();
        bindShareButton();
        initData();
    }

    public void setToolbarTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    protected void bindListeners() {
    }

    public void showShareButton() {
    }

    public void bindShareButton() {
    }

    /** Right-hand toolbar text; subclasses show it themselves. */
    public void setActionText(String text) {
    }

    public void setRightText(String text) {
    }

    public void onDataLoaded() {
    }

    public void onDataEmpty() {
    }
}
