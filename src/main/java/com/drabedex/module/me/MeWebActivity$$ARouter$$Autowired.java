package com.drabedex.module.me;

import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * Fills MeWebActivity's title and url from the extras (kept when absent) "title" and "loadURL".
 */
public class MeWebActivity$$ARouter$$Autowired implements ISyringe {
  @Override
  public void inject(Object target) {
    MeWebActivity substitute = (MeWebActivity)target;
    substitute.title = substitute.getIntent().getExtras() == null ? substitute.title : substitute.getIntent().getExtras().getString("title", substitute.title);
    substitute.url = substitute.getIntent().getExtras() == null ? substitute.url : substitute.getIntent().getExtras().getString("loadURL", substitute.url);
  }
}
