/*
 * Runs one deferred action on a single target, either a TakePictureManager step or closing a
 * SafeCloseImageReaderProxy.
 */
package androidx.camera.core.imagecapture;

import androidx.camera.core.SafeCloseImageReaderProxy;

public final class h_2 implements Runnable {

    // Selects which call this instance makes.
    public final int type;

    public final Object target;

    public h_2(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        Object target = this.target;
        // Types 0 and 1 need a TakePictureManager target, and case 1 calls issueNextRequest
        // directly rather than through a static helper.
        switch (type) {
            case 0:
                TakePictureManager.b((TakePictureManager) target);
                return;
            case 1:
                ((TakePictureManager) target).issueNextRequest();
                return;
            // Any type other than 0 or 1 treats target as a SafeCloseImageReaderProxy and closes
            // it.
            default:
                ((SafeCloseImageReaderProxy) target).safeClose();
                return;
        }
    }
}
