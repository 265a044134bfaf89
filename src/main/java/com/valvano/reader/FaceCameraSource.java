package com.valvano.reader;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs a camera (android.hardware.Camera) and hands each preview frame to a vision Detector, which
 * passes its detections on to its processor. It also takes still pictures. Built with
 * CameraSourceBuilder; XCameraFaceSourcePreview starts and stops it with the preview surface.
 */
public class FaceCameraSource {

    /** Receives the JPEG bytes of a picture taken with takePicture. */
    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    private final Context context;
    private final Detector<?> detector;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean continuousFocus;
    private boolean autoFlash;

    private Camera camera;
    private int cameraId;
    private Size previewSize;
    /** Rotation of the frames for the detector, one of Frame.ROTATION_0 to ROTATION_270. */
    private int frameRotation;
    private int frameId;

    private FaceCameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * Opens the camera on the holder's surface and starts the preview, each frame going to the
     * detector. Does nothing when already started.
     */
    public void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                camera = Camera.open(i);
                break;
            }
        }
        if (camera == null) {
            throw new IOException("Could not find requested camera.");
        }

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = closestPreviewSize(parameters.getSupportedPreviewSizes());
        previewSize = new Size(size.width, size.height);
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (continuousFocus && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        if (autoFlash && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }
        camera.setParameters(parameters);
        onSurfaceChanged();

        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                detector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                        .setId(frameId++)
                        .setTimestampMillis(SystemClock.elapsedRealtime())
                        .setRotation(frameRotation)
                        .build());
            }
        });
        camera.startPreview();
    }

    /** Turns the preview and the frames to the display's current rotation. */
    public void onSurfaceChanged() {
        if (camera == null) {
            return;
        }
        int degrees = 0;
        switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int angle;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            // The front camera's preview is mirrored.
            camera.setDisplayOrientation((360 - angle) % 360);
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(angle);
        }
        frameRotation = angle / 90;
    }

    /** Size of the preview frames, or null before the camera is started. */
    public Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Takes a picture; the callback gets its JPEG bytes, after which the preview goes on.
     */
    public void takePicture(final PictureCallback callback) {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                callback.onPictureTaken(data);
                camera.startPreview();
            }
        });
    }

    /** Closes the camera; start opens it again. */
    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /** Closes the camera and releases the detector. */
    public void release() {
        stop();
        detector.release();
    }

    /** The supported size whose area is closest to 640x480. */
    private static Camera.Size closestPreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width * size.height - 640 * 480) < Math.abs(best.width * best.height - 640 * 480)) {
                best = size;
            }
        }
        return best;
    }

    public static class CameraSourceBuilder {
        private final FaceCameraSource source;

        public CameraSourceBuilder(Context context, Detector<?> detector) {
            source = new FaceCameraSource(context, detector);
        }

        public CameraSourceBuilder useContinuousFocus() {
            source.continuousFocus = true;
            return this;
        }

        public CameraSourceBuilder useAutoFlash() {
            source.autoFlash = true;
            return this;
        }

        public CameraSourceBuilder useFrontFacing() {
            source.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            return this;
        }

        public FaceCameraSource build() {
            return source;
        }
    }
}
