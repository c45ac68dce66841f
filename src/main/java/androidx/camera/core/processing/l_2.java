/*
 * Runs one of three SurfaceEdge static helpers on a stored edge, chosen by a type code.
 */
package androidx.camera.core.processing;

public final class l_2 implements Runnable {

    // Selects which call this instance makes.
    public final int type;

    public final SurfaceEdge edge;

    public l_2(SurfaceEdge edge, int type) {
        this.type = type;
        this.edge = edge;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        SurfaceEdge edge = this.edge;
        // Types 1 and 3 both call SurfaceEdge.d, and so does every value outside 0 to 2, so only 0
        // and 2 pick a different helper.
        switch (type) {
            case 0:
                SurfaceEdge.e(edge);
                return;
            case 1:
                SurfaceEdge.d(edge);
                return;
            case 2:
                SurfaceEdge.c(edge);
                return;
            default:
                SurfaceEdge.d(edge);
                return;
        }
    }
}
