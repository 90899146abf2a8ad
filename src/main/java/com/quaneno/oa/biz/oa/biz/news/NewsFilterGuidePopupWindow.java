/*
 * A popup that shows the news filter guide layout on a transparent background with a fade
 * animation style. Tapping its content or touching outside it dismisses it. Being focusable, it
 * takes input while shown.
 */
package com.quaneno.oa.biz.oa.biz.news;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.quaneno.oa.biz.oa.R;

public class NewsFilterGuidePopupWindow extends PopupWindow {

  NewsFilterGuidePopupWindow(Context context) {
    super(context);
    View view = LayoutInflater.from(context).inflate(R.layout.oa_popup_news_filter_guide, null);
    setContentView(view);
    setBackgroundDrawable(new ColorDrawable(0x00000000));
    setAnimationStyle(R.style.pop_alpha_animation);
    setFocusable(true);
    // Any tap on the root view dismisses the popup, so the guide never needs a close button.
    bindDismissClick(view);
    setOutsideTouchable(true);
  }

  private void bindDismissClick(View view) {
    view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
          }
        });
  }
}
