/*
 * Fills a VideoActivity's launch fields from the Intent that started it when ARouter injects that
 * activity. It first fetches ARouter's SerializationService, then reads each extra under a key
 * spelled like its field.
 */
package com.drabedex.module.video.main;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.service.SerializationService;

public class VideoActivity$$ARouter$$Autowired implements com.alibaba.android.arouter.facade.template.ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(SerializationService.class);
    VideoActivity substitute = (VideoActivity)target;
    // Each integer read passes the field's current value as the default, so a field keeps its
    // declared value when the extra is absent.
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    substitute.conid = substitute.getIntent().getIntExtra("conid", substitute.conid);
    substitute.catid = substitute.getIntent().getIntExtra("catid", substitute.catid);
    substitute.isCategoryData = substitute.getIntent().getIntExtra("isCategoryData", substitute.isCategoryData);
    substitute.isLandscape = substitute.getIntent().getIntExtra("isLandscape", substitute.isLandscape);
    substitute.videoBundle = (Bundle) substitute.getIntent().getParcelableExtra("videoBundle");
    substitute.intro = substitute.getIntent().getStringExtra("intro");
    substitute.intro_url = substitute.getIntent().getStringExtra("intro_url");
  }
}
