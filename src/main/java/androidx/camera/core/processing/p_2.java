/*
 * One object serves two roles over a single target. attachCompleter forwards the completer to a
 * SurfaceEdge.SettableSurface or SurfaceOutputImpl helper chosen by type, while
 * onTransformationInfoUpdate ignores type and treats target as a Map.
 */
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceRequest;

import java.util.Map;

import q.j_2;

public final class p_2 implements j_2, SurfaceRequest.TransformationInfoListener {

    // Selects which call this instance makes.
    public final int type;

    /**
     * The class target must have depends on the role in use: SettableSurface for type 0,
     * SurfaceOutputImpl for any other type, or a Map when used as a transformation-info listener.
     */
    public final Object target;

    public p_2(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // q.j_2
    public final Object attachCompleter(q.i_2 completer) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                return SurfaceEdge.SettableSurface.d((SurfaceEdge.SettableSurface) target, completer);
            default:
                return SurfaceOutputImpl.c((SurfaceOutputImpl) target, completer);
        }
    }

    @Override // androidx.camera.core.SurfaceRequest.TransformationInfoListener
    public final void onTransformationInfoUpdate(SurfaceRequest.TransformationInfo transformationInfo) {
        // Each transformation update is passed, along with the map, to SurfaceProcessorNode.a on
        // the thread that delivers the update.
        SurfaceProcessorNode.a((Map) this.target, transformationInfo);
    }
}
