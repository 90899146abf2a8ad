/*
 * Stand-in for BGA-QRCode's QRCodeView (cn.bingoogolapple:bga-qrcode-core), which is not served
 * here. Only the members the app calls, under the (renamed) names it calls them by. There is no
 * camera: whoever drives the device hands the text a camera would read to read(String).
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    /**
     * The scan delegate: a(String) gets a read code, b() a camera error, a(boolean) whether the
     * surroundings are too dark.
     */
    public interface e_2 {
        void a(String result);

        void b();

        void a(boolean isDark);
    }

    private e_2 delegate;
    private boolean cameraOpen;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(e_2 delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera. */
    public void g() {
        cameraOpen = true;
    }

    /** Starts looking for a code; only while the camera is open. */
    public void h() {
        spotting = cameraOpen;
    }

    /** Starts looking for a code with the scan frame shown. */
    public void i() {
        h();
    }

    /** Closes the camera, which also stops looking. */
    public void j() {
        spotting = false;
        cameraOpen = false;
    }

    /** Releases the view: closes the camera and drops the delegate. */
    public void d() {
        j();
        delegate = null;
    }

    public boolean isSpotting() {
        return spotting;
    }

    /**
     * What the camera read. Taken only while looking for a code; looking stops with the first
     * result, as after a real read, until h() or i() starts it again.
     *
     * @return whether the text was taken
     */
    public boolean read(String text) {
        if (!spotting || delegate == null) {
            return false;
        }
        spotting = false;
        delegate.a(text);
        return true;
    }
}
