/*
 * Draws a LinePagerIndicator into a bitmap and finds where its line lies, checking that in exact
 * mode the line is centred under the current tab and moves between tab centres by the scroll
 * fraction. Native graphics mode is set so that drawing really fills the pixels that getPixel
 * reads.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.model.PositionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinePagerIndicatorTest {

    /**
     * Tabs end at 40, the height of the bitmap and of the indicator's layout; only left, right and
     * bottom are set.
     */
    private static PositionData tab(int left, int right) {
        PositionData data = new PositionData();
        data.left = left;
        data.right = right;
        data.bottom = 40;
        return data;
    }

    /** The first and last x of the line's pixels in the row through its middle. */
    private static int[] lineSpan(LinePagerIndicator indicator) {
        // 600 by 40 matches the bounds the test lays the indicator out in.
        Bitmap bitmap = Bitmap.createBitmap(600, 40, Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int first = -1;
        int last = -1;
        for (int x = 0; x < 600; x++) {
            // Row 33 lies between rows 31 and 35, where a 4-high line ends 5 above the 40-pixel
            // bottom; the alpha cut of 128 skips faint anti-aliased edges.
            if (Color.alpha(bitmap.getPixel(x, 33)) > 128) {
                if (first < 0) {
                    first = x;
                }
                last = x;
            }
        }
        // Both stay -1 when no pixel passes, which makes the centre and width assertions fail.
        return new int[]{first, last};
    }

    @Test
    public void theLineSitsUnderTheCurrentTabAndSlidesToTheNextAsThePagerScrolls() {
        LinePagerIndicator indicator = new LinePagerIndicator(RuntimeEnvironment.getApplication());
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineWidth(30);
        indicator.setLineHeight(4);
        indicator.setYOffset(5);
        indicator.setColors(Color.BLUE);
        indicator.layout(0, 0, 600, 40);
        // tab 0 centred at 50, tab 1 at 200
        indicator.onPositionDataProvide(Arrays.asList(tab(0, 100), tab(100, 300)));

        indicator.onPageScrolled(0, 0f, 0);
        int[] atFirst = lineSpan(indicator);
        // (first + last + 1) / 2 gives the centre of a pixel run: a 30-wide line over pixels
        // 35..64 gives (35 + 64 + 1) / 2 = 50, and the delta of 1 allows for rounding.
        assertEquals(50, (atFirst[0] + atFirst[1] + 1) / 2, 1);
        // last - first + 1 counts the pixels; the delta of 2 allows for edge pixels on either side
        // of the alpha cut.
        assertEquals(30, atFirst[1] - atFirst[0] + 1, 2);

        indicator.onPageScrolled(0, 0.5f, 0);
        int[] halfway = lineSpan(indicator);
        // Halfway from centre 50 to centre 200 is 50 + 0.5 × 150 = 125.
        assertEquals(125, (halfway[0] + halfway[1] + 1) / 2, 1);

        // past the last tab the positions go on by whole tab widths
        indicator.onPageScrolled(1, 0.5f, 0);
        int[] beyond = lineSpan(indicator);
        // Tab 1 has no next tab, so the next centre is taken as 200 + 200, tab 1's width, and
        // halfway is 300.
        assertEquals(300, (beyond[0] + beyond[1] + 1) / 2, 1);
    }
}
