/*
 * Copies the "key_jsbridge_url" string extra from the launching Intent into
 * NormalWebActivity.jsBridgeUrl. The field keeps its current value when the Intent has no extras
 * or lacks that key. It runs when ARouter's inject is called on the activity.
 */
package com.quaneno.oa.lib.common.ui.web;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class NormalWebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    NormalWebActivity substitute = (NormalWebActivity) target;
    substitute.jsBridgeUrl = substitute.getIntent().getExtras() == null ? substitute.jsBridgeUrl : substitute.getIntent().getExtras().getString("key_jsbridge_url", substitute.jsBridgeUrl);
  }
}
