/*
 * Copies the launch intent's extras into the activity's routed fields when ARouter injects it.
 * Absent string and parcelable extras become null, and absent int extras become 0.
 */
package com.drabedex.module.pictrueBook.singlesong;

import com.alibaba.android.arouter.facade.template.ISyringe;

public class SingleSongPlayActivity$$ARouter$$Autowired implements ISyringe {
  @Override
  public void inject(Object target) {
    SingleSongPlayActivity substitute = (SingleSongPlayActivity)target;
    substitute.catPic = substitute.getIntent().getStringExtra("catpic");
    substitute.songNum = substitute.getIntent().getIntExtra("songnum", 0);
    substitute.catId = substitute.getIntent().getIntExtra("catid", 0);
    substitute.currentSong = substitute.getIntent().getStringExtra("currentSong");
    substitute.extras = substitute.getIntent().getParcelableExtra("singleSongBundle");
  }
}
