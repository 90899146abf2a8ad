// Stand-in for EasyPhotos (com.huantansheng.easyphotos), which is not served here: the two entry
// points the app calls. Each gives an AlbumBuilder; there is no album screen of its own, so the
// builder opens the system camera or picker instead.
package com.huantansheng.easyphotos;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    public static AlbumBuilder createCamera(Activity activity) {
        return new AlbumBuilder(activity, true);
    }

    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean showCamera, ImageEngine imageEngine) {
        // Ignores showCamera and imageEngine, which the real album uses for its grid.
        return new AlbumBuilder(activity, false);
    }
}
