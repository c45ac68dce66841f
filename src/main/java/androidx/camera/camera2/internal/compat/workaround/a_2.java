/*
 * Packs a type code and one target object into a callback that forwards to a static helper chosen
 * by that code. attachCompleter switches on type over five targets and returns the helper's
 * result, while a ignores type and always passes its argument, with the target, to
 * PhotoCaptureActivity.handleResult.
 */
package androidx.camera.camera2.internal.compat.workaround;

import androidx.camera.core.impl.CameraRepository;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.video.internal.audio.AudioSource;

import b.c_2;

import com.soldalia.kiosk.camera.PhotoCaptureActivity;

import m0.d_2;

import q.i_2;
import q.j_2;

public final class a_2 implements j_2, d_2, c_2 {

    // Selects which call this instance makes.
    public final int type;

    /**
     * This is the receiver for the chosen call, cast to the type its case expects, so a mismatched
     * type and target fails with ClassCastException only when the call runs.
     */
    public final Object target;

    public a_2(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void a(Object result) {
        // The result is cast to Boolean, so any other non-null value throws ClassCastException
        // here.
        PhotoCaptureActivity.handleResult((PhotoCaptureActivity) this.target, (Boolean) result);
    }

    @Override // q.j_2
    public final Object attachCompleter(i_2 completer) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                return WaitForRepeatingRequestStart.a((WaitForRepeatingRequestStart) target, completer);
            case 1:
                return CameraRepository.a((CameraRepository) target, completer);
            case 2:
                return LiveDataObservable.d((LiveDataObservable) target, completer);
            case 3:
                return Futures.a((o2.a_2) target, completer);
            // Every type other than 0 to 3, negatives included, falls through to the AudioSource
            // call.
            default:
                return AudioSource.c((AudioSource) target, completer);
        }
    }
}
