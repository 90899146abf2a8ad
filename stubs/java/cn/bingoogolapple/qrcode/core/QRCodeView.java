/*
 * Stand-in for BGA-QRCode's QRCodeView (cn.bingoogolapple:bga-qrcode-core), which is not served
 * here. Only the members the app calls. There is no
 * camera: whoever drives the device hands the text a camera would read to read(String).
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    /**
     * The scan delegate: it gets a read code, a camera error, and whether the surroundings are too
     * dark.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        void onCameraAmbientBrightnessChanged(boolean isDark);
    }

    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera. */
    public void startCamera() {
        // Only sets a flag here; the real BGA-QRCode view opens the device camera.
        cameraOpen = true;
    }

    /** Starts looking for a code; only while the camera is open. */
    public void startSpot() {
        spotting = cameraOpen;
    }

    /** Starts looking for a code with the scan frame shown. */
    public void startSpotAndShowRect() {
        startSpot();
    }

    /** Closes the camera, which also stops looking. */
    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
    }

    /** Releases the view: closes the camera and drops the delegate. */
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public boolean isSpotting() {
        return spotting;
    }

    /**
     * What the camera read. Taken only while looking for a code; looking stops with the first
     * result, as after a real read, until startSpot or startSpotAndShowRect starts it again.
     *
     * @return whether the text was taken
     */
    public boolean read(String text) {
        if (!spotting || delegate == null) {
            return false;
        }
        spotting = false;
        delegate.onScanQRCodeSuccess(text);
        return true;
    }
}
