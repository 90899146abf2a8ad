/*
 * Shows a one-entry drop-down. Tapping the entry opens a web portal page through ARouter, using a
 * URL built from a fixed base address and the current login value from AuthManager, and then
 * dismisses the popup. showAt offsets the popup from the anchor's left edge by the screen width
 * minus dp141 and lifts it dp5 over the anchor.
 */
package com.quaneno.oa.biz.oa.biz.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.util.DensityUtils;

public class HomePortPopup extends PopupWindow {

    private LinearLayout portalLayout;


    private Context context;

    public HomePortPopup(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.oa_popup_home_portal, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.pop_alpha_animation);
        // Being focusable together with outside touchable lets a tap outside the popup close it.
        setFocusable(true);

        initViews(view);

        setOutsideTouchable(true);
    }

    private void initViews(View view) {
        portalLayout = (LinearLayout) view.findViewById(R.id.ll_protal);

        portalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String h5Url = "https://oa.example/sitePages/h5_default.aspx?ticket=";
                h5Url = h5Url + AuthManager.getInstance().getTicket();
                // The target screen is resolved at runtime from the route path string. The URL is
                // passed under the key_jsbridge_url extra.
                ARouter.getInstance().build("/jsbridge/NormalWebActivity")
                        .withString("key_jsbridge_url", h5Url)
                        .navigation();
                dismiss();
            }
        });
    }

    public void showAt(View anchor) {
        int location = DensityUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.dp141);
        showAsDropDown(anchor, location, -context.getResources().getDimensionPixelSize(R.dimen.dp5));
    }

}
