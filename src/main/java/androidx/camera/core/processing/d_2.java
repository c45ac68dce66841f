/*
 * Defers one of six surface-processing calls as a Runnable, carrying a receiver and one argument
 * whose types depend on the type code. Cases 0, 2 and 3 call DefaultSurfaceProcessor helpers,
 * while case 1 hands a SurfaceOutputImpl an AtomicReference.
 */
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;

import java.util.concurrent.atomic.AtomicReference;

public final class d_2 implements Runnable {

    // Selects which call this instance makes.
    public final int type;

    public final Object receiver;

    public final Object argument;

    /**
     * The receiver comes first, the type second and the argument last, and run casts them case by
     * case.
     */
    public d_2(Object receiver, int type, Object argument) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        Object argument = this.argument;
        Object receiver = this.receiver;
        switch (type) {
            case 0:
                DefaultSurfaceProcessor.h((DefaultSurfaceProcessor) receiver, (DefaultSurfaceProcessor.PendingSnapshot) argument);
                return;
            case 1:
                SurfaceOutputImpl.a((SurfaceOutputImpl) receiver, (AtomicReference) argument);
                return;
            case 2:
                DefaultSurfaceProcessor.c((DefaultSurfaceProcessor) receiver, (SurfaceOutput) argument);
                return;
            case 3:
                DefaultSurfaceProcessor.d((DefaultSurfaceProcessor) receiver, (SurfaceRequest) argument);
                return;
            // Type 4 and any type not listed go to SurfaceProcessorWithExecutor, type 4 with a
            // SurfaceRequest and the others with a SurfaceOutput.
            case 4:
                SurfaceProcessorWithExecutor.a((SurfaceProcessorWithExecutor) receiver, (SurfaceRequest) argument);
                return;
            default:
                SurfaceProcessorWithExecutor.b((SurfaceProcessorWithExecutor) receiver, (SurfaceOutput) argument);
                return;
        }
    }
}
