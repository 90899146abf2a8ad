/*
 * A calendar week header that inflates oa_blue_weekbar as its own children and sets a white
 * background after the base constructor runs.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import android.content.Context;
import android.view.LayoutInflater;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.ui.widgets.calendar.WeekBar;

public class BlueWeekBar extends WeekBar {


    public BlueWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.oa_blue_weekbar,this,true);
        setBackgroundResource(android.R.color.white);

    }

}
