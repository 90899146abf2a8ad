/*
 * Receives the wheels' date after each user drag, but not after setDate.
 */
package com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener;

import java.util.Date;

/**
 * Called each time a wheel of the picker settles on a new value.
 */
public interface OnDateSelectListener {
    void onDateSelect(Date date);
}
