package com.valvano.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * Device stand-in for the examples and tests: the camera of android.hardware.Camera, which Robolectric lacks. The
 * device has a back camera (id 0, sensor turned 90 degrees) and a front one (id 1, 270 degrees). Its caller hands in
 * what is in front of the cameras, as an upright picture:
 * <pre>
 *     ShadowHardwareCamera.show(bitmap); // null: nothing
 * </pre>
 * From startPreview until stopPreview or release, a camera takes a frame every FRAME_MILLIS on the main looper, and
 * one at once when a picture is handed in, and hands it to its preview callback: NV21 of the preview size, the picture
 * as the sensor sees it (turned back by the camera's orientation), grey while there is none. takePicture gives the JPEG of the picture, turned the same way, to
 * the jpeg callback on the main looper; with no picture in front, it gives empty data.
 */
@Implements(Camera.class)
public class ShadowHardwareCamera extends ShadowCamera {
    public static final long FRAME_MILLIS = 200;

    private static final Set<ShadowHardwareCamera> previewing = new LinkedHashSet<>();
    private static volatile Bitmap scene;

    @RealObject
    private Camera camera;
    private int cameraId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            Camera.Size size = getParameters().getPreviewSize();
            Bitmap picture = scene;
            invokePreviewCallback(nv21(picture == null ? null : sensorView(picture), size.width, size.height));
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    /** Puts the picture in front of every camera, or takes it away with null; each previewing camera takes a frame. */
    public static void show(Bitmap picture) {
        scene = picture;
        for (ShadowHardwareCamera camera : previewing.toArray(new ShadowHardwareCamera[0])) {
            camera.handler.removeCallbacks(camera.frameTask);
            camera.frameTask.run();
        }
    }

    @Resetter
    public static void reset() {
        previewing.clear();
        scene = null;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = id == 0 ? 90 : 270;
    }

    @Implementation
    protected static Camera open(int id) {
        Camera camera = ShadowCamera.open(id);
        ((ShadowHardwareCamera) Shadow.extract(camera)).cameraId = id;
        return camera;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        previewing.add(this);
        handler.removeCallbacks(frameTask);
        handler.postDelayed(frameTask, FRAME_MILLIS);
    }

    @Override
    @Implementation
    protected void stopPreview() {
        previewing.remove(this);
        handler.removeCallbacks(frameTask);
        super.stopPreview();
    }

    @Override
    @Implementation
    protected void release() {
        previewing.remove(this);
        handler.removeCallbacks(frameTask);
        super.release();
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Bitmap picture = scene;
        if (picture == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sensorView(picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (shutter != null) {
            shutter.onShutter();
        }
        handler.post(() -> {
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        });
    }

    /** The picture as this camera's sensor sees it: turned back by the camera's orientation. */
    private Bitmap sensorView(Bitmap picture) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        matrix.postRotate(-info.orientation);
        return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
    }

    /** The picture scaled to the frame, as a full-size luma plane then interleaved V and U at half size. */
    private static byte[] nv21(Bitmap picture, int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        int[] pixels = new int[width * height];
        if (picture != null) {
            Bitmap.createScaledBitmap(picture, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        } else {
            Arrays.fill(pixels, 0xff808080);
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
