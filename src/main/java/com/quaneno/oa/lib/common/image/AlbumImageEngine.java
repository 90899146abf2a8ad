/*
 * Stateless singleton that the EasyPhotos album picker uses as its ImageEngine; loadPhoto hands
 * each picture's Uri to Glide, bound to the given context, to load into the picker's ImageView.
 */
package com.quaneno.oa.lib.common.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Loads the album's pictures with Glide.
 */
public class AlbumImageEngine implements ImageEngine {
    private static final AlbumImageEngine INSTANCE = new AlbumImageEngine();

    private AlbumImageEngine() {
    }

    public static AlbumImageEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        Glide.with(context).load(uri).into(imageView);
    }
}
