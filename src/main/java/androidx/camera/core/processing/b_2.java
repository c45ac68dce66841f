/*
 * Holds a receiver, two arguments and a type code, and on run performs one of ten actions. Eight
 * cases forward to static helpers in camera processing, audio and work classes, case 5 sets up a
 * loader inline and the default case builds an alert dialog inline. Each case casts the untyped
 * fields to the types it needs, so whoever creates an instance must pair the type with matching
 * objects.
 */
package androidx.camera.core.processing;

import androidx.appcompat.widget.a0_2;
import androidx.camera.core.ImageProcessor;
import androidx.camera.video.internal.audio.AudioSource;
import androidx.camera.video.internal.audio.AudioStream;
import androidx.camera.video.internal.audio.BufferedAudioStream;
import androidx.work.WorkRequest;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkerUpdater;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.utils.futures.SettableFuture;

import com.soldalia.kiosk.DashboardActivity;

import g4.t_2;

import i3.s;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import u0.h_2;
import u0.u_2;

public final class b_2 implements Runnable {

    // Selects which call this instance makes.
    public final int type;

    public final Object receiver;

    public final Object firstArgument;

    public final Object secondArgument;

    /**
     * The objects come first and the type last, and all three objects are stored unchecked.
     */
    public b_2(Object receiver, Object firstArgument, Object secondArgument, int type) {
        this.type = type;
        this.receiver = receiver;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        Object secondArgument = this.secondArgument;
        Object firstArgument = this.firstArgument;
        Object receiver = this.receiver;
        switch (type) {
            case 0:
                DefaultSurfaceProcessor.j((DefaultSurfaceProcessor) receiver, (Runnable) firstArgument, (Runnable) secondArgument);
                return;
            case 1:
                InternalImageProcessor.a((InternalImageProcessor) receiver, (ImageProcessor.Request) firstArgument, (q.i_2) secondArgument);
                return;
            case 2:
                SurfaceProcessorNode.b((SurfaceProcessorNode) receiver, (SurfaceEdge) firstArgument, (Map.Entry) secondArgument);
                return;
            case 3:
                AudioSource.j((AudioSource) receiver, (Executor) firstArgument, (AudioSource.AudioSourceCallback) secondArgument);
                return;
            case 4:
                BufferedAudioStream.c((BufferedAudioStream) receiver, (AudioStream.AudioStreamCallback) firstArgument, (Executor) secondArgument);
                return;
            case 5:
                // Case 5 treats receiver as the loader and firstArgument as the callback told of
                // failure. secondArgument is the executor that is handed to the metadata loader
                // and shut down on failure.
                g.a_2 loader = (g.a_2) receiver;
                t_2 loaderCallback = (t_2) firstArgument;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) secondArgument;
                // getClass throws NullPointerException when loader is null, and since this runs
                // before the try block, that failure goes to the caller, not to the callback.
                loader.getClass();
                try {
                    // A null config makes this case throw, and the catch below routes that
                    // exception to the callback instead of the caller.
                    h_2 config = s.t(loader.a);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    u_2 metadataLoader = (u_2) config.a;
                    // The executor is stored while synchronized on metadataLoader.d, before the
                    // load call below is given the same executor.
                    synchronized (metadataLoader.d) {
                        metadataLoader.f = threadPoolExecutor;
                    }
                    config.a.a(new u0.o_2(loaderCallback, threadPoolExecutor));
                    return;
                } catch (Throwable error) {
                    loaderCallback.M(error);
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 6:
                // This branch always throws.
                a0_2.x(receiver);
                // If the call above returns, this check and then throw null end the case with an
                // exception, so no caller sees case 6 complete normally.
                k3.a_2.o(null, "this$0");
                throw null;
            case 7:
                Processor.c((Processor) receiver, (o2.a_2) firstArgument, (WorkerWrapper) secondArgument);
                return;
            case 8:
                // For case 8 the receiver is the SettableFuture, not the manager, and the
                // WorkManagerImpl and WorkRequest follow as the two arguments.
                WorkerUpdater.b((SettableFuture) receiver, (WorkManagerImpl) firstArgument, (WorkRequest) secondArgument);
                return;
            // Every type other than 0 to 8 shows a dialog for the dashboard, using firstArgument
            // as its title and secondArgument as its message.
            default:
                DashboardActivity dashboardActivity = (DashboardActivity) receiver;
                String title = (String) firstArgument;
                String message = (String) secondArgument;
                DashboardActivity.Companion companion = DashboardActivity.Companion;
                k3.a_2.o(dashboardActivity, "this$0");
                k3.a_2.o(title, "$title");
                k3.a_2.o(message, "$message");
                e.o_2 builder = new e.o_2(dashboardActivity);
                builder.g(title);
                builder.e(message);
                builder.f("OK", null);
                // builder.h is called only after the title, message and button are set on the
                // builder.
                builder.h();
                return;
        }
    }
}
