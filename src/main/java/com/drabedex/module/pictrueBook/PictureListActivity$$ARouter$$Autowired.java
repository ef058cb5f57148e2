/*
 * Fills the activity's picB field from the "pic_b" string extra of the launching intent when
 * ARouter injection runs.
 */
package com.drabedex.module.pictrueBook;

import com.alibaba.android.arouter.facade.template.ISyringe;

public class PictureListActivity$$ARouter$$Autowired implements ISyringe {
  @Override
  public void inject(Object target) {
    PictureListActivity substitute = (PictureListActivity)target;
    substitute.picB = substitute.getIntent().getStringExtra("pic_b");
  }
}
