/*
 * Hosts a wheel-style time picker inside a LinearLayout and keeps it usable when placed in a
 * scrolling parent. All constructors share initView, which inflates the picker layout into this
 * view and then builds WheelTime over it with the text and divider colours. Touch handling stops
 * ancestors from stealing drags and consumes any event that reaches this view itself.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.quaneno.oa.biz.oa.R;

public class MultiTimePicker extends LinearLayout {
    private com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.view.WheelTime pickerView;

    public MultiTimePicker(Context context) {
        super(context);
        initView(context);
    }

    public MultiTimePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiTimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public MultiTimePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.oa_layout_schedule_timepicker_layout,this,true);
        // WheelTime receives this view only after the layout has been inflated into it.
        pickerView = new com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.view.WheelTime(this, 17,20);
        pickerView.setTextColorCenter(getResources().getColor(R.color.common_text_first));
        pickerView.setTextColorOut(getResources().getColor(R.color.common_text_fourth));
        pickerView.setDividerColor(getResources().getColor(R.color.common_text_fifth));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // Asked on each down so a scrolling ancestor cannot intercept the drag that
                // follows; returning false still lets the wheels receive it.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes events no child handled so they do not bubble up to the parent.
        return true;
    }
}
