/*
 * Image view that clips its drawing to a rounded rectangle with the dp4 dimension as corner size.
 * onLayout stores the width and height, and onDraw builds the clip path from them before the image
 * draws, so nothing is clipped before the first layout.
 */
package com.quaneno.oa.biz.oa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.quaneno.oa.biz.oa.R;

public class RoundImageView extends AppCompatImageView {

    float width, height;
    /**
     * The initial 12 is replaced in init, which every constructor reaches.
     */
    private int radius = 12;

    public RoundImageView(Context context) {
        this(context, null);
        init(context,null);
    }


    private void init(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT < 18)
        {
            // Below API 18 clipPath is not supported on hardware-accelerated canvases.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        radius=context.getResources().getDimensionPixelSize(R.dimen.dp4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (width >= radius && height > radius) { //宽不小于radius且高大于radius时才裁剪圆角
            // Each corner is a quadratic curve with its control point on the true corner: for
            // 100x60 and radius 12 the top edge runs from (12,0) to (88,0) and bends to (100,12).
            Path path = new Path();
            path.moveTo(radius, 0);
            path.lineTo(width - radius, 0);
            path.quadTo(width, 0, width, radius);
            path.lineTo(width, height - radius);
            path.quadTo(width, height, width - radius, height);
            path.lineTo(radius, height);
            path.quadTo(0, height, 0, height - radius);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context,attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }
}
