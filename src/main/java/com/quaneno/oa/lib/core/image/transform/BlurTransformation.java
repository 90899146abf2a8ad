/*
 * Blurs a Glide bitmap by drawing it into a pooled ARGB_8888 bitmap reduced by sampleSize, then
 * blurring that copy with RenderScriptBlur and falling back to SoftwareBlur. radius and sampleSize
 * fully define the output, so equals, hashCode and the disk cache key are all built from those two
 * values.
 */
package com.quaneno.oa.lib.core.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.quaneno.oa.lib.core.image.blur.RenderScriptBlur;
import com.quaneno.oa.lib.core.image.blur.SoftwareBlur;

import java.security.MessageDigest;

public class BlurTransformation implements Transformation<Bitmap> {

    /**
     * Defaults give radius 25 and sampleSize 1, which means no downscaling.
     */
    private static int DEFAULT_RADIUS = 25;
    private static int DEFAULT_SAMPLING = 1;

    private int radius;
    private int sampleSize;

    public BlurTransformation() {
        this(DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    public BlurTransformation(int radius) {
        this(radius, DEFAULT_SAMPLING);
    }

    public BlurTransformation(int radius, int sampleSize) {
        this.radius = radius;
        this.sampleSize = sampleSize;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division: a 400x300 source with sampleSize 4 gives a 100x75 bitmap, and the 0.25
        // canvas scale below makes the whole source fit it; sampleSize must be at least 1.
        int scaledWidth = width / sampleSize;
        int scaledHeight = height / sampleSize;
        BitmapPool _pool = Glide.get(context).getBitmapPool();
        Bitmap bitmap = _pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1 / (float) sampleSize, 1 / (float) sampleSize);
        Paint paint = new Paint();
        // Filtering smooths the downscaled draw.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);
        // On API 17 and later RenderScriptBlur's return value is not used, so the bitmap handed to
        // it is what gets returned; if it throws RSRuntimeException, SoftwareBlur's bitmap
        // replaces it.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                RenderScriptBlur.blur(context, bitmap, radius);
            } catch (RSRuntimeException e) {
                bitmap = SoftwareBlur.blur(bitmap, radius, true);
            }
        } else {
            bitmap = SoftwareBlur.blur(bitmap, radius, true);
        }
        // Wrapping with the pool lets Glide put the bitmap back into the pool when the resource is
        // released.
        return BitmapResource.obtain(bitmap, _pool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The fixed prefix plus radius and sampleSize keys the disk-cached output, so a different
        // radius or sampling is cached separately.
        messageDigest.update(("com.quaneno.oa.biz.oa.image.transformation.1" + radius + sampleSize).getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return other.radius == radius && other.sampleSize == sampleSize;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return "com.quaneno.oa.biz.oa.image.transformation.1".hashCode() + radius * 1000 + sampleSize * 10;
    }
}
