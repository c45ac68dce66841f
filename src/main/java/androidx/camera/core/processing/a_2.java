/*
 * Holds a receiver, three arguments and a type code, and on run passes all four objects to one of
 * three static calls: a DefaultSurfaceProcessor step, a work Schedulers call, or the dashboard's
 * site-detection UI update. The fields are read into locals once before the switch.
 */
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.work.Configuration;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import com.soldalia.kiosk.DashboardActivity;

import java.util.List;

public final class a_2 implements Runnable {

    // Selects which call this instance makes.
    public final int type;

    public final Object receiver;

    public final Object firstArgument;

    public final Object secondArgument;

    public final Object thirdArgument;

    /**
     * The type code comes last here, after the four objects, and each object is cast only inside
     * the case selected.
     */
    public a_2(Object receiver, Object firstArgument, Object secondArgument, Object thirdArgument, int type) {
        this.type = type;
        this.receiver = receiver;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
        this.thirdArgument = thirdArgument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        Object thirdArgument = this.thirdArgument;
        Object secondArgument = this.secondArgument;
        Object firstArgument = this.firstArgument;
        Object receiver = this.receiver;
        switch (type) {
            case 0:
                DefaultSurfaceProcessor.k((DefaultSurfaceProcessor) receiver, (DynamicRange) firstArgument, (ShaderProvider) secondArgument, (q.i_2) thirdArgument);
                return;
            case 1:
                // Here the receiver is a List, and the three arguments are a WorkGenerationalId, a
                // Configuration and a WorkDatabase, in that order.
                Schedulers.b((List) receiver, (WorkGenerationalId) firstArgument, (Configuration) secondArgument, (WorkDatabase) thirdArgument);
                return;
            // Any type other than 0 or 1 reaches this call, so all three arguments must be Strings
            // or null.
            default:
                DashboardActivity.updateSiteDetectionUi((DashboardActivity) receiver, (String) firstArgument, (String) secondArgument, (String) thirdArgument);
                return;
        }
    }
}
