package com.drabedex.module.like.songanimatorstudy;

import com.drabedex.module.common.base.BaseBackActivity;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.like.R;
import com.drabedex.module.like.fragment.AnimationSongsFragment;
import com.drabedex.module.like.fragment.BabyLookSongFragment;

/**
 * Songs, animations or study videos on their own screen, by the "reap_flag" extra (1, 2, 3): the
 * same pages the songs tab shows as 儿歌, 动画 and 学习.
 */
public class LikeReapActivity extends BaseBackActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_like_reap;
    }

    @Override
    protected void initView() {
        int flag = getIntent().getIntExtra("reap_flag", 1);
        BaseFragment page;
        if (flag == 2) {
            setToolbarTitle("动画");
            page = AnimationSongsFragment.newInstance(2);
        } else if (flag == 3) {
            setToolbarTitle("学习");
            page = AnimationSongsFragment.newInstance(3);
        } else {
            setToolbarTitle("歌曲");
            page = new BabyLookSongFragment();
        }
        if (getSupportFragmentManager().findFragmentById(R.id.fl_reap_content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_reap_content, page).commit();
        }
    }
}
