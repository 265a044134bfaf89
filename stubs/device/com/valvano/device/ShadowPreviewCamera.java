package com.valvano.device;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Device stand-in for the examples and tests: the camera's preview (android.hardware.Camera). From startPreview until
 * stopPreview or release, it takes a frame every FRAME_MILLIS on the main looper and hands it to the preview callback,
 * in NV21 at the preview size: the picture put in front of it with {@link #show}, grey while there is none.
 */
@Implements(Camera.class)
public class ShadowPreviewCamera extends ShadowCamera {
    public static final long FRAME_MILLIS = 200;

    private static volatile Bitmap scene;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            Camera.Size size = getParameters().getPreviewSize();
            invokePreviewCallback(nv21(scene, size.width, size.height));
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    /** Puts a picture in front of every camera, or takes it away with null. */
    public static void show(Bitmap picture) {
        scene = picture;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        handler.removeCallbacks(frameTask);
        handler.postDelayed(frameTask, FRAME_MILLIS);
    }

    @Implementation
    @Override
    protected void stopPreview() {
        handler.removeCallbacks(frameTask);
        super.stopPreview();
    }

    @Implementation
    @Override
    protected void release() {
        handler.removeCallbacks(frameTask);
        super.release();
    }

    /** The picture scaled to the frame, as a full-size luma plane then interleaved V and U at half size. */
    static byte[] nv21(Bitmap picture, int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        int[] pixels = new int[width * height];
        if (picture != null) {
            Bitmap.createScaledBitmap(picture, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        } else {
            java.util.Arrays.fill(pixels, 0xff808080);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = pixels[y * width + x], r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                frame[y * width + x] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
                int chroma = width * height + (y / 2) * width + (x & ~1);
                frame[chroma] = (byte) (128 + 0.5 * r - 0.419 * g - 0.081 * b);
                frame[chroma + 1] = (byte) (128 - 0.169 * r - 0.331 * g + 0.5 * b);
            }
        }
        return frame;
    }
}
