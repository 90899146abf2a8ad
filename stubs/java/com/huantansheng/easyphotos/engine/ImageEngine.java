// Stand-in for EasyPhotos (com.huantansheng.easyphotos), which is not served here: the image
// loader an album is given to show its pictures.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
