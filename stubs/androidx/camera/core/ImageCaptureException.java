// Stand-in for CameraX's androidx.camera.core.ImageCaptureException (CameraX is a device library
// that no registry reachable here serves). Carries one of ImageCapture's ERROR_* codes.
package androidx.camera.core;

/** A failed still capture, with the reason as an ImageCapture.ERROR_* code. */
public class ImageCaptureException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
