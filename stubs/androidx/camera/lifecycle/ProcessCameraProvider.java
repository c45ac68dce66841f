// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (CameraX is a device
// library that no registry reachable here serves). One provider per process; binding only marks
// the use cases as bound to a camera, so ImageCapture.takePicture works until unbindAll.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/** Binds use cases to a (pretend) camera for a lifecycle owner. */
public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    /** An already completed future holding the process-wide provider. */
    public static Future<ProcessCameraProvider> getInstance(Context context) {
        Objects.requireNonNull(context, "context");
        return CompletableFuture.completedFuture(INSTANCE);
    }

    /** Binds the use cases (null entries are skipped) and returns the camera they are bound to. */
    public synchronized Camera bindToLifecycle(LifecycleOwner lifecycleOwner,
            CameraSelector cameraSelector, UseCase... useCases) {
        Objects.requireNonNull(lifecycleOwner, "lifecycleOwner");
        Objects.requireNonNull(cameraSelector, "cameraSelector");
        Camera camera = new BoundCamera(lifecycleOwner, cameraSelector);
        for (UseCase useCase : useCases) {
            if (useCase == null) {
                continue;
            }
            Camera current = useCase.getCamera();
            if (current instanceof BoundCamera
                    && ((BoundCamera) current).lifecycleOwner != lifecycleOwner) {
                throw new IllegalStateException(
                        "Use case " + useCase + " already bound to a different lifecycle.");
            }
            useCase.bindToCamera(camera);
            if (!bound.contains(useCase)) {
                bound.add(useCase);
            }
        }
        return camera;
    }

    /** Unbinds every bound use case. */
    public synchronized void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.unbindFromCamera();
        }
        bound.clear();
    }

    /** Both the front and the back camera are there. */
    public boolean hasCamera(CameraSelector cameraSelector) {
        Objects.requireNonNull(cameraSelector, "cameraSelector");
        return true;
    }

    private static final class BoundCamera implements Camera {
        final LifecycleOwner lifecycleOwner;
        final CameraSelector cameraSelector;

        BoundCamera(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector) {
            this.lifecycleOwner = lifecycleOwner;
            this.cameraSelector = cameraSelector;
        }

        @Override
        public String toString() {
            return "Camera[" + cameraSelector + "]";
        }
    }
}
