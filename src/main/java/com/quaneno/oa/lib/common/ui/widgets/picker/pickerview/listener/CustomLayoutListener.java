/*
 * Lets a caller reach the picker's content view, inflated or plain, once the wheels are placed.
 */
package com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener;

import android.view.View;

/**
 * Given the picker's custom layout once it is inflated, to bind its own views.
 */
public interface CustomLayoutListener {
    void onViewClick(View v);
}
