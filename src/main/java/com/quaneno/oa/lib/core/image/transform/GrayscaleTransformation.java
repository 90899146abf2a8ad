/*
 * Turns a bitmap gray for Glide by drawing it through a zero-saturation color matrix into a pooled
 * bitmap of the same size. Because the transformation takes no parameters, all instances are equal
 * and share one fixed cache key and hash code.
 */
package com.quaneno.oa.lib.core.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GrayscaleTransformation extends BitmapTransformation {

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update("jp.wasabeef.glide.transformations.GrayscaleTransformation.1".getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        return "jp.wasabeef.glide.transformations.GrayscaleTransformation.1".hashCode();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Keeps the source config, falling back to ARGB_8888 when getConfig returns null.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(),
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        ColorMatrix saturation = new ColorMatrix();
        // Saturation 0 maps each pixel's color to a gray level while leaving alpha unchanged.
        saturation.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public String toString() {
        return "GrayscaleTransformation()";
    }
}
