/*
 * A centred grey 14-unit text view used as the refresh header. It starts with the pulling text so
 * it shows something before the layout first sets the text for a state.
 */
package com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.quaneno.oa.lib.common.R;

/**
 * The refresh header: one line of text, which SmartRefreshLayout sets for each state.
 */
public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#666666"));
        setTextSize(14);
        setText(R.string.srl_header_pulling);
    }
}
