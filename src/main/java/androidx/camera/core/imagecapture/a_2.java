/*
 * Adapts one Node and a type code into a single-argument consumer whose accept sends the value to
 * a CaptureNode or ProcessingNode method.
 */
package androidx.camera.core.imagecapture;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.processing.Node;

public final class a_2 implements k0.a_2 {

    // Selects which call this instance makes.
    public final int type;

    public final Node node;

    public a_2(Node node, int type) {
        this.type = type;
        this.node = node;
    }

    @Override // k0.a_2
    public final void accept(Object value) {
        int type = this.type;
        Node node = this.node;
        // Types 0 and 1 require node to be a CaptureNode, and any other type requires a
        // ProcessingNode, or the cast throws ClassCastException.
        switch (type) {
            case 0:
                ((CaptureNode) node).onRequestAvailable((ProcessingRequest) value);
                return;
            case 1:
                ((CaptureNode) node).sendCaptureError((ImageCaptureException) value);
                return;
            default:
                ProcessingNode.b((ProcessingNode) node, (ProcessingNode.InputPacket) value);
                return;
        }
    }
}
