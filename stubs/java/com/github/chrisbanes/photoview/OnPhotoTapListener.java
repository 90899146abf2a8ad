// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which is not served here: the tap
// callback the app implements.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /**
     * x and y are the tap position as fractions of the view's width and height (0..1).
     */
    void onPhotoTap(ImageView view, float x, float y);
}
