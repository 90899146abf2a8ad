// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which is not served here: an image
// view that reports taps on the photo. It does not zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
        setClickable(listener != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && photoTapListener != null) {
            float width = Math.max(getWidth(), 1);
            float height = Math.max(getHeight(), 1);
            // Fractions of the view's own size here. The real PhotoView measures against the
            // displayed drawable and reports taps outside the drawable through a separate
            // listener.
            photoTapListener.onPhotoTap(this, event.getX() / width, event.getY() / height);
            return true;
        }
        return photoTapListener != null || super.onTouchEvent(event);
    }

    /**
     * A click without a touch position (accessibility, tests) is reported as a tap at the centre.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (photoTapListener != null) {
            photoTapListener.onPhotoTap(this, 0.5f, 0.5f);
            return true;
        }
        return handled;
    }
}
