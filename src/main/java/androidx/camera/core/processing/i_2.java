/*
 * Applies to its input a conversion chosen when the object is built. It either builds a
 * DefaultSurfaceProcessor from a DynamicRange or passes the value to one of three static
 * converters, and it keeps no other state.
 */
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.camera.core.impl.EncoderProfilesProxy;
import androidx.camera.video.internal.BackupHdrProfileEncoderProfilesProvider;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.PreferenceUtils;

import java.util.List;

public final class i_2 implements k.a_2 {

    // Selects which conversion this instance applies.
    public final int type;

    public i_2(int type) {
        this.type = type;
    }

    @Override // k.a_2
    public final Object apply(Object value) {
        // The type is read straight from the field, and any value other than 0, 1 or 2 uses
        // PreferenceUtils, which needs a Long input.
        switch (type) {
            case 0:
                return new DefaultSurfaceProcessor((DynamicRange) value);
            case 1:
                return BackupHdrProfileEncoderProfilesProvider.a((EncoderProfilesProxy.VideoProfileProxy) value);
            case 2:
                return WorkSpec.a((List) value);
            default:
                return PreferenceUtils.a((Long) value);
        }
    }
}
