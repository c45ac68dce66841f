/*
 * Defers an action on a DeferrableSurface: type 0 closes it, and any other type lowers its use
 * count through decrementUseCount.
 */
package androidx.camera.core.processing;

import androidx.camera.core.impl.DeferrableSurface;

public final class o_2 implements Runnable {

    // Selects which call this instance makes.
    public final int type;

    public final DeferrableSurface surface;

    public o_2(DeferrableSurface surface, int type) {
        this.type = type;
        this.surface = surface;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        DeferrableSurface surface = this.surface;
        switch (type) {
            case 0:
                surface.close();
                return;
            // Any nonzero type, negatives included, takes this branch.
            default:
                surface.decrementUseCount();
                return;
        }
    }
}
