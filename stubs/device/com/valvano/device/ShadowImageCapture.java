package com.valvano.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.camera.core.ForwardingImageProxy;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImmutableImageInfo;
import androidx.camera.core.imagecapture.RgbaImageProxy;
import androidx.camera.core.impl.TagBundle;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in for the examples and tests: CameraX's still capture (ImageCapture.takePicture to memory), which
 * Robolectric cannot run. Its caller hands in what is in front of the camera, as an upright picture:
 * <pre>
 *     ShadowImageCapture.show(bitmap); // null: nothing can be captured
 * </pre>
 * Each takePicture gives the picture's JPEG (one plane, rotation 0) to onCaptureSuccess through the given executor;
 * with no picture handed in, the capture fails: onError with ERROR_CAPTURE_FAILED. What is handed in stays until
 * another is.
 */
@Implements(ImageCapture.class)
public class ShadowImageCapture {

    private static Bitmap scene;

    public static void show(Bitmap picture) {
        scene = picture;
    }

    @Implementation
    protected void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
        if (scene == null) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "Nothing was captured.", null)));
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        scene.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        int width = scene.getWidth();
        int height = scene.getHeight();
        ImageInfo info = ImmutableImageInfo.create(TagBundle.emptyBundle(), 0, 0, new Matrix(), 0);
        // the image's information stays readable after close, as a device's capture does
        executor.execute(() -> callback.onCaptureSuccess(new ForwardingImageProxy(new RgbaImageProxy(
                ByteBuffer.wrap(jpeg.toByteArray()), 4, width, height, new Rect(0, 0, width, height), 0, new Matrix(), 0)) {
            @Override
            public ImageInfo getImageInfo() {
                return info;
            }
        }));
    }
}
