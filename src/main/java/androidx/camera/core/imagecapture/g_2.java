/*
 * Binds a SingleBundlingNode to a consumer whose accept hands each incoming value to one of two
 * node helpers.
 */
package androidx.camera.core.imagecapture;

import androidx.camera.core.ImageProxy;

public final class g_2 implements k0.a_2 {

    // Selects which call this instance makes.
    public final int type;

    public final SingleBundlingNode node;

    public g_2(SingleBundlingNode node, int type) {
        this.type = type;
        this.node = node;
    }

    @Override // k0.a_2
    public final void accept(Object value) {
        int type = this.type;
        SingleBundlingNode node = this.node;
        // Type 0 expects an ImageProxy value and any other type expects a ProcessingRequest, so a
        // value of the wrong kind throws ClassCastException.
        switch (type) {
            case 0:
                SingleBundlingNode.b(node, (ImageProxy) value);
                return;
            default:
                SingleBundlingNode.a(node, (ProcessingRequest) value);
                return;
        }
    }
}
