/*
 * A single shared factory with no fields of its own. Every getter returns a new ImageLoader, so
 * requests never share settings. clearCache empties Glide's memory and disk caches for the given
 * context.
 */
package com.quaneno.oa.lib.core.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

/**
 * Hands out a fresh image request ({@link ImageLoader}) per load and clears Glide's caches. The
 * other getters are names callers use for {@link #newRequest()}.
 */
public final class ImageLoaderFactory {

    private static final ImageLoaderFactory INSTANCE = new ImageLoaderFactory();

    private ImageLoaderFactory() {
    }

    public static ImageLoaderFactory getInstance() {
        return INSTANCE;
    }

    public ImageLoader newRequest() {
        // A new instance comes with every call, so configuring one load never affects another.
        return new ImageLoader();
    }

    public ImageLoader request() {
        return newRequest();
    }

    public ImageLoader createRequest() {
        return newRequest();
    }

    public ImageLoader newBuilder() {
        return newRequest();
    }

    public ImageLoader getLoader() {
        return newRequest();
    }

    public ImageLoader getImageLoader() {
        return newRequest();
    }

    public ImageLoader createLoader() {
        return newRequest();
    }

    public ImageLoader newLoader() {
        return newRequest();
    }

    public ImageLoader load() {
        return newRequest();
    }

    /**
     * Clears the memory cache on the main thread and the disk cache on a background thread (Glide
     * requires both threads so); callers may call it from either thread.
     */
    public void clearCache(final Context context) {
        // The memory clear is posted, so it runs on a later turn of the main looper even when
        // clearCache is called from the main thread.
        new Handler(Looper.getMainLooper()).post(() -> Glide.get(context).clearMemory());
        // Each call starts its own thread and gives no completion callback, so the caller can't
        // tell when the disk cache is empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }
}
