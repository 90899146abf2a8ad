/*
 * Bottom popup that offers to call a phone number or a short number. Each number gets its own row
 * only when it is non-empty. Tapping a row dials that number through ContactHelper.dialPhone and
 * closes the popup, while the cancel text only closes it. Callers build it with both numbers and
 * then call show with any view in the target window.
 */
package com.quaneno.oa.biz.oa.biz.contact;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;

public class CallSelectPopup extends PopupWindow {
    private Context context;

    private String phoneNumber, shortNumber;
    /**
     * p is stored as the phone number and s as the short number; either may be null or empty to
     * hide its row.
     */
    public CallSelectPopup(Context context,String p,String s) {
        super(context);
        this.context=context;
        View view = LayoutInflater.from(context).inflate(R.layout.oa_popup_call_phone, null);
        setContentView(view);
        // Transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.pop_alpha_animation);
        setFocusable(true);
        // Both numbers are stored before initViews runs, because initViews reads them to decide
        // which rows to show.
        phoneNumber=p;
        shortNumber=s;
        initViews(view);
        setOutsideTouchable(true);
    }

    private void initViews(View view){
        LinearLayout layoutPhone=view.findViewById(R.id.ll_phone),
                layoutShort=view.findViewById(R.id.ll_short);
        TextView tvPhoneText=view.findViewById(R.id.tv_phone),tvShortText=view.findViewById(R.id.tv_short);
        TextView tvCancelText=view.findViewById(R.id.tv_cancel);
        tvCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the row.
        if(TextUtils.isEmpty(phoneNumber)){
            layoutPhone.setVisibility(View.GONE);
        }else{
            layoutPhone.setVisibility(View.VISIBLE);
            tvPhoneText.setText(phoneNumber);
            layoutPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes right after dialing starts, so a second tap cannot dial
                    // again.
                    ContactHelper.dialPhone(context,phoneNumber);
                    dismiss();
                }
            });
        }

        if(TextUtils.isEmpty(shortNumber)){
            layoutShort.setVisibility(View.GONE);
        }else{
            layoutShort.setVisibility(View.VISIBLE);
            tvShortText.setText(shortNumber);
            layoutShort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactHelper.dialPhone(context,shortNumber);
                    dismiss();
                }
            });
        }
    }

    /**
     * Anchors to the bottom of the window that v belongs to, with no offset.
     */
    public void show(View v){
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }
}
