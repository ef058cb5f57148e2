/*
 * Copies launch-intent extras into the matching fields of a VideoViewActivity when ARouter injects
 * it. Each int extra falls back to the field's current value when absent, so the activity's field
 * initialisers act as defaults. videoBundle becomes null when no bundle extra was sent.
 */
package com.drabedex.module.video.main;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoViewActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        VideoViewActivity substitute = (VideoViewActivity)target;
        substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
        substitute.catId = substitute.getIntent().getIntExtra("catid", substitute.catId);
        substitute.conId = substitute.getIntent().getIntExtra("conid", substitute.conId);
        substitute.isCategoryData = substitute.getIntent().getIntExtra("isCategoryData", substitute.isCategoryData);
        substitute.videoBundle = (Bundle)substitute.getIntent().getParcelableExtra("videoBundle") ;
    }
}
