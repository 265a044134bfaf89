package com.valvano.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * Device stand-in for the examples and tests: the camera of android.hardware.Camera, which Robolectric lacks. The
 * device has a back camera (id 0, sensor turned 90 degrees) and a front one (id 1, 270 degrees), unless its caller
 * gives it others with ShadowCamera.addCameraInfo. Its caller hands in what is in front of the camera, as an upright
 * picture:
 * <pre>
 *     ShadowHardwareCamera.show(bitmap);
 * </pre>
 * Each picture handed in reaches every previewing camera as one preview frame (NV21 of the preview size, turned as
 * the sensor sees it; the chroma is grey), and stays in front of the camera: takePicture gives its JPEG, turned the
 * same way, to the jpeg callback on the main looper. Before any picture is handed in, takePicture gives empty data.
 * A camera previews from startPreview until stopPreview or release.
 */
@Implements(Camera.class)
public class ShadowHardwareCamera extends ShadowCamera {

    private static final Set<ShadowHardwareCamera> previewing = new LinkedHashSet<>();
    private static Bitmap scene;

    @RealObject
    private Camera camera;
    private int cameraId;

    /** Puts the picture in front of the camera and delivers it as a preview frame. */
    public static void show(Bitmap picture) {
        scene = picture;
        for (ShadowHardwareCamera shadow : previewing.toArray(new ShadowHardwareCamera[0])) {
            Camera.Size size = shadow.getParameters().getPreviewSize();
            int[] pixels = new int[size.width * size.height];
            Bitmap.createScaledBitmap(shadow.sensorView(), size.width, size.height, true)
                    .getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
            byte[] nv21 = new byte[pixels.length * 3 / 2];
            for (int i = 0; i < nv21.length; i++) {
                nv21[i] = (byte) (i < pixels.length ? 0.299 * Color.red(pixels[i]) + 0.587 * Color.green(pixels[i])
                        + 0.114 * Color.blue(pixels[i]) : 128);
            }
            shadow.invokePreviewCallback(nv21);
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return ShadowCamera.getNumberOfCameras() > 0 ? ShadowCamera.getNumberOfCameras() : 2;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        if (ShadowCamera.getNumberOfCameras() > 0) {
            ShadowCamera.getCameraInfo(id, info);
            return;
        }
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
    }

    @Override
    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        previewing.remove(this);
    }

    @Override
    @Implementation
    protected void release() {
        super.release();
        previewing.remove(this);
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (scene == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sensorView().compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (shutter != null) {
            shutter.onShutter();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        });
    }

    /** The scene as this camera's sensor sees it: turned back by the camera's orientation. */
    private Bitmap sensorView() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        matrix.postRotate(-info.orientation);
        return Bitmap.createBitmap(scene, 0, 0, scene.getWidth(), scene.getHeight(), matrix, true);
    }
}
