// Stand-in for CameraX's androidx.camera.core.Preview (CameraX is a device library that no registry
// reachable here serves). There are no camera frames on the host, so it only keeps the surface
// provider it is given.
package androidx.camera.core;

/** Live preview use case; shows nothing on the host. */
public final class Preview extends UseCase {

    /** Where preview frames would go; PreviewView supplies one. */
    public interface SurfaceProvider {
    }

    private volatile SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static final class Builder {
        public Builder() {
        }

        public Preview build() {
            return new Preview();
        }
    }
}
