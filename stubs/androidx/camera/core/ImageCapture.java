// Stand-in for CameraX's androidx.camera.core.ImageCapture (CameraX is a device library that no
// registry reachable here serves). There is no camera on the host: takePicture writes a real JPEG
// of a plain one-colour 640x480 image, encoded by the JDK's javax.imageio (android.graphics.Bitmap
// writes no real JPEG bytes under Robolectric's legacy graphics).
package androidx.camera.core;

import android.net.Uri;
import android.util.Size;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Still capture use case. */
public final class ImageCapture extends UseCase {

    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;
    public static final int ERROR_INVALID_CAMERA = 4;

    static final int IMAGE_WIDTH = 640;
    static final int IMAGE_HEIGHT = 480;
    static final int IMAGE_RGB = 0x5A7D9A;
    static final int DEFAULT_JPEG_QUALITY = 95;

    /** Encodes and writes the files, one capture at a time, off the caller's thread. */
    private static final ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ImageCapture-io");
        t.setDaemon(true);
        return t;
    });

    private final int jpegQuality;

    private ImageCapture(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    /**
     * Captures to the file of outputFileOptions. The JPEG is encoded and written on a background
     * thread; the callback is then run through executor.
     */
    public void takePicture(OutputFileOptions outputFileOptions, Executor executor,
            OnImageSavedCallback callback) {
        Objects.requireNonNull(outputFileOptions, "outputFileOptions");
        Objects.requireNonNull(executor, "executor");
        Objects.requireNonNull(callback, "callback");
        if (getCamera() == null) {
            ImageCaptureException e = new ImageCaptureException(ERROR_INVALID_CAMERA,
                    "Not bound to a valid Camera [" + this + "]", null);
            executor.execute(() -> callback.onError(e));
            return;
        }
        File file = outputFileOptions.getFile();
        IO_EXECUTOR.execute(() -> {
            OutputFileResults results;
            try {
                byte[] jpeg = encodeJpeg(IMAGE_WIDTH, IMAGE_HEIGHT, IMAGE_RGB, jpegQuality);
                Files.write(file.toPath(), jpeg);
                results = new OutputFileResults(Uri.fromFile(file));
            } catch (IOException | RuntimeException e) {
                ImageCaptureException error = new ImageCaptureException(ERROR_FILE_IO,
                        "Failed to write or close the file: " + e.getMessage(), e);
                executor.execute(() -> callback.onError(error));
                return;
            }
            executor.execute(() -> callback.onImageSaved(results));
        });
    }

    /** A JPEG of a width x height image all of colour rgb, at quality 1..100. */
    static byte[] encodeJpeg(int width, int height, int rgb, int quality) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);

        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            throw new IOException("No JPEG writer in javax.imageio");
        }
        ImageWriter writer = writers.next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality / 100f);
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    @Override
    public String toString() {
        return "ImageCapture@" + Integer.toHexString(System.identityHashCode(this));
    }

    public static final class Builder {
        private int jpegQuality = DEFAULT_JPEG_QUALITY;

        public Builder() {
        }

        /** Quality 1..100 of the JPEGs written. */
        public Builder setJpegQuality(int jpegQuality) {
            if (jpegQuality < 1 || jpegQuality > 100) {
                throw new IllegalArgumentException("JPEG quality must be in 1..100: " + jpegQuality);
            }
            this.jpegQuality = jpegQuality;
            return this;
        }

        /** Accepted and ignored (it is only a hint in CameraX too): the stand-in writes 640x480. */
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(jpegQuality);
        }
    }

    /** Where a capture is written. */
    public static final class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = Objects.requireNonNull(file, "file");
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    /** What a successful capture wrote. */
    public static class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    /** Told, through the executor given to takePicture, how a capture ended. */
    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
