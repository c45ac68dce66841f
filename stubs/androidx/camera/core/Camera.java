// Stand-in for CameraX's androidx.camera.core.Camera (CameraX is a device library that no registry
// reachable here serves). The app only holds the value returned by bindToLifecycle.
package androidx.camera.core;

/** The camera a set of use cases was bound to. */
public interface Camera {
}
