/*
 * Returns the layout data for a tab index, and builds extrapolated data for indices outside the
 * list so an indicator can move past either end. Out-of-range positions are shifted horizontally
 * by whole multiples of the nearest end item's width(), keeping its vertical values.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor;

import android.annotation.TargetApi;
import android.os.Build;

import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.model.PositionData;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PositionDataHelper {
    public static PositionData getPositionData(List<PositionData> listData, int index) {
        // listData must be non-empty, since both out-of-range cases read its first or last
        // element.
        if (index < 0 || index > listData.size() - 1) {
            PositionData newData;
            PositionData referenceData;
            if (index < 0) {
                referenceData = listData.get(0);
            } else {
                referenceData = listData.get(listData.size() - 1);
                // Converts the index into steps past the last item. With three items, index 4
                // becomes 2, so the data is shifted two widths right of the last item; index -1 is
                // shifted one width left of the first.
                index = index - listData.size() + 1;
            }
            newData = new PositionData();
            newData.left = referenceData.left + referenceData.width() * index;
            newData.top = referenceData.top;
            newData.right = referenceData.right + referenceData.width() * index;
            newData.bottom = referenceData.bottom;
            newData.contentLeft = referenceData.contentLeft + referenceData.width() * index;
            newData.contentTop = referenceData.contentTop;
            newData.contentRight = referenceData.contentRight + referenceData.width() * index;
            newData.contentBottom = referenceData.contentBottom;
            return newData;
        }
        return listData.get(index);
    }
}
