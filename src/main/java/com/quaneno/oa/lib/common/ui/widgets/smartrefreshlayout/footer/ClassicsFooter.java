/*
 * A centred grey 14-unit text view used as the load-more footer. It starts with the pulling text
 * so it shows something before the layout first sets the text for a state.
 */
package com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.quaneno.oa.lib.common.R;

/**
 * The load-more footer: one line of text, which SmartRefreshLayout sets for each state.
 */
public class ClassicsFooter extends TextView {

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#666666"));
        setTextSize(14);
        setText(R.string.srl_footer_pulling);
    }
}
