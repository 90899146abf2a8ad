/*
 * Checks that TagFlowLayout builds its tag views from the adapter as soon as setAdapter is called.
 * It also checks that a click on one of them reaches OnTagClickListener with that tag's adapter
 * position. The click is sent with performClick, so no measure or layout step is needed.
 */
package com.quaneno.oa.lib.common.ui.widgets.taglayout;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagFlowLayoutTest {

    @Test
    public void aTapOnATagReachesTheListenerWithItsPosition() {
        Context context = RuntimeEnvironment.getApplication();
        TagFlowLayout layout = new TagFlowLayout(context);
        layout.setAdapter(new TagAdapter<String>(Arrays.asList("a", "b", "c")) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // A plain TextView per item is enough, because only the click path is under test.
                TextView tv = new TextView(parent.getContext());
                tv.setText(s);
                return tv;
            }
        });
        // A one-element array lets the anonymous listener write back a result; -1 stays if no
        // click arrives.
        final int[] tapped = {-1};
        layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                tapped[0] = position;
                return true;
            }
        });

        // The third child stands for "c" at position 2, so the assert also shows that children
        // follow adapter order.
        layout.getChildAt(2).performClick();

        assertEquals(2, tapped[0]);
    }
}
