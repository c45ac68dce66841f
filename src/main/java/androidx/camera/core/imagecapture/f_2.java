/*
 * Wraps a RequestWithCallback so that attachCompleter picks one of two RequestWithCallback static
 * helpers by type code and returns what that helper returns.
 */
package androidx.camera.core.imagecapture;

import q.i_2;
import q.j_2;

public final class f_2 implements j_2 {

    // Selects which call this instance makes.
    public final int type;

    public final RequestWithCallback request;

    public f_2(RequestWithCallback request, int type) {
        this.type = type;
        this.request = request;
    }

    @Override // q.j_2
    public final Object attachCompleter(i_2 completer) {
        int type = this.type;
        RequestWithCallback request = this.request;
        // Only type 0 selects b, and every other value selects a.
        switch (type) {
            case 0:
                return RequestWithCallback.b(request, completer);
            default:
                return RequestWithCallback.a(request, completer);
        }
    }
}
