/*
 * Defers one of eight ProcessingNode, TakePictureManager or TakePictureRequest static calls as a
 * Runnable, holding a receiver and one argument until run executes the call on whichever thread
 * runs it. The type code picks both the method and the casts applied to receiver and argument.
 */
package androidx.camera.core.imagecapture;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;

public final class e_2 implements Runnable {

    // Selects which call this instance makes.
    public final int type;

    public final Object receiver;

    public final Object argument;

    /**
     * The receiver comes first and the type second, and the caller must pair them so that the
     * casts in run match.
     */
    public e_2(Object receiver, int type, Object argument) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        Object argument = this.argument;
        Object receiver = this.receiver;
        // Cases 0, 2 and 3 take a ProcessingRequest as receiver, not a ProcessingNode. Cases 5 to
        // 7 take a TakePictureRequest with, in turn, output file results, a capture error or an
        // image.
        switch (type) {
            case 0:
                ProcessingNode.e((ProcessingRequest) receiver, (ImageCaptureException) argument);
                return;
            case 1:
                ProcessingNode.a((ProcessingNode) receiver, (ProcessingNode.InputPacket) argument);
                return;
            case 2:
                ProcessingNode.d((ProcessingRequest) receiver, (ImageProxy) argument);
                return;
            case 3:
                ProcessingNode.c((ProcessingRequest) receiver, (ImageCapture.OutputFileResults) argument);
                return;
            case 4:
                TakePictureManager.a((TakePictureManager) receiver, (RequestWithCallback) argument);
                return;
            case 5:
                TakePictureRequest.b((TakePictureRequest) receiver, (ImageCapture.OutputFileResults) argument);
                return;
            case 6:
                TakePictureRequest.a((TakePictureRequest) receiver, (ImageCaptureException) argument);
                return;
            // Any type above 6 or below 0 reaches this TakePictureRequest image call.
            default:
                TakePictureRequest.c((TakePictureRequest) receiver, (ImageProxy) argument);
                return;
        }
    }
}
