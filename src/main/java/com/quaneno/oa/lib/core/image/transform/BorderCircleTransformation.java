/*
 * Cuts a bitmap to a centered circle for Glide and, for a positive width, draws a colored ring
 * inside its edge. The constructor builds the stroke paint only when the width is positive, and
 * transform ignores the requested output size, returning a square whose side is the source's
 * shorter edge.
 */
package com.quaneno.oa.lib.core.image.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BorderCircleTransformation extends BitmapTransformation {

    private float borderWidth;
    private int borderColor;
    private Paint borderPaint;

    public BorderCircleTransformation(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        // With width 0 or less no paint is made, so cropCircle draws the circle without a ring.
        if (borderWidth > 0) {
            borderPaint = new Paint();
            borderPaint.setDither(true);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
        }
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("com.quaneno.oa.lib.core.image.transformation.1" + borderWidth + borderColor).getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BorderCircleTransformation) {
            BorderCircleTransformation other = (BorderCircleTransformation) o;
            return other.borderWidth == borderWidth && other.borderColor == borderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // borderWidth is truncated to int here, while equals compares the exact float.
        return "com.quaneno.oa.lib.core.image.transformation.1".hashCode() + (int) borderWidth * 1000 + borderColor * 10;
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap original) {
        if (original == null) return null;

        // Center square crop: a 200x120 source gives size 120, x 40 and y 0.
        int size = Math.min(original.getWidth(), original.getHeight());
        int x = (original.getWidth() - size) / 2;
        int y = (original.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(original, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // For size 120 and borderWidth 4, r is 60, the image fills radius 56 and the stroke
        // centered at 58 spans 56 to 60, so the ring sits just inside the edge.
        float r = size / 2f;
        canvas.drawCircle(r, r, r - borderWidth, paint);
        if (borderPaint != null) {
            canvas.drawCircle(r, r, r - borderWidth / 2, borderPaint);
        }
        return result;
    }
}
