// Stand-in for MagicShow's camera engine (com.zero.magicshow, a camera library not served by a
// registry): preview state, flash (back camera only), focus, face reports and the shutter of a
// MagicCameraView2. The preview shows one face, so while previewing one face is reported.
package com.zero.magicshow.core.camera;

import com.zero.magicshow.core.widget.MagicCameraView2;
import com.zero.magicshow.face.listener.FaceDetectListener;

public class CameraEngine2 {
    public interface FocusCallback {
        void onFocusComplete();
    }

    private final MagicCameraView2 view;
    private FaceDetectListener faceDetectListener;
    private boolean previewing;
    private boolean released;
    private boolean flashOn;

    public CameraEngine2(MagicCameraView2 view) {
        this.view = view;
    }

    public void startPreview() {
        if (released) {
            return;
        }
        previewing = true;
        view.invalidate();
        reportFaces();
    }

    public void stopPreview() {
        previewing = false;
        flashOn = false;
        view.invalidate();
        reportFaces();
    }

    public void releaseCamera() {
        stopPreview();
        released = true;
        faceDetectListener = null;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public void setFaceDetectListener(FaceDetectListener listener) {
        faceDetectListener = listener;
        reportFaces();
    }

    /** Turns the flash on or off; only the back camera has one. Returns whether it is on now. */
    public boolean setFlashlight(boolean on) {
        flashOn = on && view.isBackCamera() && previewing;
        view.invalidate();
        return flashOn;
    }

    /** Focuses at the touched point (while previewing); the callback follows on the main thread. */
    public void focusOnTouch(float x, float y, FocusCallback callback) {
        if (previewing) {
            view.post(callback::onFocusComplete);
        }
    }

    /** Shoots the current preview; the view's TakePhotoListener gets it on the main thread. */
    public void takePhoto() {
        if (previewing) {
            view.post(view::deliverPhoto);
        }
    }

    private void reportFaces() {
        final FaceDetectListener listener = faceDetectListener;
        if (listener != null) {
            final boolean detecting = previewing;
            view.post(() -> listener.onFaceDetected(detecting, detecting ? 1 : 0));
        }
    }
}
