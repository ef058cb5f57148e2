/*
 * Hosts a single AllSongsFragment under the title 分类 in the shared activity_like_reap layout.
 */
package com.drabedex.module.like.ui;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.like.R;
import com.drabedex.module.like.fragment.AllSongsFragment;

/**
 * The classification screen (/classification/main): the topic list of the songs tab's 全部 page.
 */
@Route(path = "/classification/main")
public class ClassificationActivity extends BaseBackActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_like_reap;
    }

    @Override
    protected void initView() {
        setToolbarTitle("分类");
        // The fragment is added only when the container is empty. After recreation, the fragment
        // the manager restored is kept and no second one is stacked on top.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_reap_content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_reap_content, new AllSongsFragment()).commit();
        }
    }
}
