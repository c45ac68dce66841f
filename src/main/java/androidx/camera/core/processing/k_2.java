/*
 * Runs one release or cleanup step on a single target chosen by type: lowering a use count,
 * closing an output, declining a surface request, or a DefaultSurfaceProcessor or
 * SurfaceProcessorNode helper.
 */
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;

public final class k_2 implements Runnable {

    // Selects which call this instance makes.
    public final int type;

    public final Object target;

    public k_2(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        Object target = this.target;
        // Cases 0 to 2 call instance methods directly. Cases 3 and 4 pass target to
        // DefaultSurfaceProcessor statics, and case 3 passes a q.i_2 rather than a processor.
        switch (type) {
            case 0:
                ((SurfaceEdge.SettableSurface) target).decrementUseCount();
                return;
            case 1:
                ((SurfaceOutput) target).close();
                return;
            case 2:
                ((SurfaceRequest) target).willNotProvideSurface();
                return;
            case 3:
                DefaultSurfaceProcessor.a((q.i_2) target);
                return;
            case 4:
                DefaultSurfaceProcessor.l((DefaultSurfaceProcessor) target);
                return;
            // Any type other than 0 to 4 treats target as a SurfaceProcessorNode.
            default:
                SurfaceProcessorNode.c((SurfaceProcessorNode) target);
                return;
        }
    }
}
