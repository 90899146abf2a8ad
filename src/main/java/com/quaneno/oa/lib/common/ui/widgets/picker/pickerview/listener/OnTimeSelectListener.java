/*
 * Receives the chosen time when returnData is called; TimePickerView's only call passes null as
 * the view.
 */
package com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * The picker's result, given on TimePickerView.returnData (v is the view that asked for it, or null).
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
