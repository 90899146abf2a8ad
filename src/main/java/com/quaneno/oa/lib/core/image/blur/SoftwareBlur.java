/*
 * Blurs by averaging each channel over a window 2r+1 pixels wide. Horizontal and vertical passes
 * alternate three times between the pixel array and a buffer of the same size. Windows are clipped
 * at the edges, so border pixels average fewer neighbours rather than wrapping around or
 * repeating.
 */
package com.quaneno.oa.lib.core.image.blur;

import android.graphics.Bitmap;

/**
 * A box blur in plain Java (three passes come close to a Gaussian), for where RenderScript
 * can't run.
 */
public final class SoftwareBlur {

    private SoftwareBlur() {
    }

    /**
     * Blurs with the given radius; with canReuseInBitmap the given bitmap is changed, otherwise a
     * copy is.
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // An immutable bitmap is always copied, even with canReuseInBitmap, because setPixels can
        // only write to a mutable one.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        // A radius of 0 or less returns the bitmap unchanged, or the copy when one was made.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Each array holds w*h ints, so a 1000x1000 bitmap needs two arrays of 4 MB each.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // Each round writes horizontally into buffer and then vertically back into pixels, so
        // after the loop the result is in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The cost is O(r) per pixel. Example: i=1, r=3, length=10 sums k=0..4, so n=5.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would turn opaque
                    // alpha into -1.
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    green += (p >> 8) & 0xFF;
                    blue += p & 0xFF;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                // Integer division truncates, so averages round down. n is at least 1, because k=i
                // always lies inside the window.
                out[index] = ((a / n) << 24) | ((red / n) << 16) | ((green / n) << 8) | (blue / n);
            }
        }
    }
}
