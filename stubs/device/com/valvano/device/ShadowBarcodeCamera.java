package com.valvano.device;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CameraManager;
import com.journeyapps.barcodescanner.camera.PreviewCallback;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Device stand-in for the examples and tests: the camera of zxing-android-embedded's barcode view (its
 * CameraManager), which on a device answers each preview frame the decoder requests with what is in front of it, and
 * under Robolectric never does. A picture handed in with {@link #show} is in front of the camera for one frame: it goes
 * to the camera's preview callback as a grey NV21 frame of the camera's preview size, the picture upright in its middle
 * on white.
 */
@Implements(CameraManager.class)
public class ShadowBarcodeCamera {

    private static Bitmap shown;
    private static CameraManager waiting;

    @RealObject
    private CameraManager manager;

    /** Puts a picture in front of the camera: the next frame requested shows it. */
    public static synchronized void show(Bitmap picture) {
        shown = picture;
        if (waiting != null && waiting.isOpen()) {
            deliver();
        }
    }

    @Implementation
    protected void requestPreviewFrame(PreviewCallback callback) {
        reflector(CameraManagerReflector.class, manager).requestPreviewFrame(callback);
        if (!manager.isOpen()) {
            return;
        }
        synchronized (ShadowBarcodeCamera.class) {
            waiting = manager;
            if (shown != null) {
                deliver();
            }
        }
    }

    private static void deliver() {
        Size size = waiting.getNaturalPreviewSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        // held upright before the screen: the frame shows it turned back by the camera's rotation
        canvas.rotate(-waiting.getCameraRotation(), size.width / 2f, size.height / 2f);
        float scale = 0.6f * Math.min(size.width, size.height) / Math.max(shown.getWidth(), shown.getHeight());
        int w = Math.round(shown.getWidth() * scale), h = Math.round(shown.getHeight() * scale);
        canvas.drawBitmap(shown, null, new Rect((size.width - w) / 2, (size.height - h) / 2, (size.width + w) / 2, (size.height + h) / 2), null);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        int[] pixels = new int[size.width * size.height];
        frame.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            nv21[i] = (byte) ((299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000);
        }
        Arrays.fill(nv21, pixels.length, nv21.length, (byte) 128);
        CameraManager camera = waiting;
        shown = null;
        waiting = null;
        shadowOf(camera.getCamera()).invokePreviewCallback(nv21);
    }

    @Resetter
    public static synchronized void reset() {
        shown = null;
        waiting = null;
    }

    @ForType(CameraManager.class)
    interface CameraManagerReflector {
        @Direct
        void requestPreviewFrame(PreviewCallback callback);
    }
}
