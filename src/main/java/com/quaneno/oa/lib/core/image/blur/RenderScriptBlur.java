/*
 * Runs one RenderScript intrinsic blur. The bitmap is copied into an input allocation, blurred
 * into an output allocation of the same type, and copied back, so the returned bitmap is the
 * argument itself. A RenderScript context is created per call and destroyed in finally, even when
 * a step throws.
 */
package com.quaneno.oa.lib.core.image.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a bitmap in place with RenderScript's intrinsic blur; throws RSRuntimeException where
 * RenderScript can't run, for the caller to fall back on {@link SoftwareBlur}.
 */
public final class RenderScriptBlur {

    private RenderScriptBlur() {
    }

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = null;
        try {
            rs = RenderScript.create(context);
            // The intrinsic below is created with U8_4 elements, which match 4-byte pixels such as
            // ARGB_8888.
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            // The radius set below is clamped to 1..25: 0 blurs with radius 1 and 40 with radius
            // 25. SoftwareBlur instead returns the bitmap unchanged for a radius below 1.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // the intrinsic takes a radius in (0, 25]
            script.setRadius(Math.max(1, Math.min(radius, 25)));
            script.setInput(input);
            script.forEach(output);
            output.copyTo(bitmap);
            return bitmap;
        } finally {
            // Destroying the context releases what was created on it. rs stays null if create
            // itself threw.
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
