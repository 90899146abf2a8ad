/*
 * Shows a watermark by setting a tiled-text drawable as this text view's background. A null or
 * empty text leaves the current background unchanged.
 */
package com.quaneno.oa.lib.common.ui.widgets.watermask;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.quaneno.oa.lib.common.R;
import com.quaneno.oa.lib.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 水印
 * <p>
 */
public class WaterMaskView extends AppCompatTextView {

    public WaterMaskView(Context context) {
        super(context);
    }

    public WaterMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWatermarkText(String text) {
        if (!TextUtils.isEmpty(text)) {
            List<String> watermarks = new ArrayList<>();
            watermarks.add(text);
            // A single text line is drawn at minus 30 degrees, using the dp14 dimension as its
            // pixel size. Each call replaces the previous background with a new drawable.
            TiledTextDrawable tiledTextDrawable = new TiledTextDrawable(watermarks, -30, getResources().getDimensionPixelSize(R.dimen.dp14));
            tiledTextDrawable.setTextColor(CommonUtils.parseThemeColor("#80DCDCDC"));
            setBackground(tiledTextDrawable);
        }
    }
}
