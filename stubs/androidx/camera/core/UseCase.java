// Stand-in for CameraX's androidx.camera.core.UseCase (CameraX is a device library that no
// registry reachable here serves). Written from this app's callers; it only records the Camera a
// use case is bound to, so ImageCapture can refuse to capture while unbound.
package androidx.camera.core;

/** Base of Preview and ImageCapture. */
public abstract class UseCase {

    private volatile Camera camera;

    UseCase() {
    }

    /** The camera this use case is bound to, or null while unbound. */
    public Camera getCamera() {
        return camera;
    }

    /** Called by ProcessCameraProvider when binding (stand-in internals, not for app code). */
    public void bindToCamera(Camera camera) {
        this.camera = camera;
    }

    /** Called by ProcessCameraProvider when unbinding (stand-in internals, not for app code). */
    public void unbindFromCamera() {
        this.camera = null;
    }
}
