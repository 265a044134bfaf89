package com.valvano.reader.Camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.images.Size;
import com.valvano.reader.FaceCameraSource;
import com.valvano.reader.Graphic.GraphicOverlay;

import java.io.IOException;

/**
 * Helper for managing camera source.
 */
public class XCameraFaceSourcePreview extends ViewGroup {

    private final Context context;
    private FaceCameraSource cameraSource;
    private GraphicOverlay graphicOverlay;
    private boolean startRequested;
    private boolean surfaceAvailable;
    private SurfaceView surfaceView;

    /** Constructor. */
    public XCameraFaceSourcePreview(final Context aContext, final AttributeSet attrs) {
        super(aContext, attrs);
        context = aContext;
        cameraSource = null;
        startRequested = false;
        surfaceAvailable = false;
        surfaceView = new SurfaceView(aContext);
        surfaceView.getHolder().addCallback(new PreviewSurfaceCallback());
        addView(surfaceView);
    }

    /**
     * An orientation that is neither landscape nor portrait is logged and treated as landscape.
     */
    private boolean isPortraitMode() {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return true;
            }
            Log.e("CameraSourcePreview", "isPortraitMode returning false by default");
        }
        return false;
    }

    /**
     * Starts the camera only once start() was called and the surface exists; whichever happens
     * last triggers it. Without camera permission it returns with the request still pending, so a
     * later layout or surface creation retries.
     */
    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Log.w("CameraSourcePreview", "startIfReady: No Access to Camera.");
                return;
            }
            cameraSource.start(surfaceView.getHolder());
            if (graphicOverlay != null) {
                Size size = cameraSource.getPreviewSize();
                // The overlay gets the short side as width in portrait and as height in landscape,
                // matching how the preview is shown.
                int sizeW = Math.min(size.getWidth(), size.getHeight());
                int sizeH = Math.max(size.getWidth(), size.getHeight());
                if (isPortraitMode()) {
                    graphicOverlay.setCameraSize(sizeW, sizeH);
                } else {
                    graphicOverlay.setCameraSize(sizeH, sizeW);
                }
                graphicOverlay.clearGraphics();
            }
            // Cleared only after a successful start, so later layout passes do not start the
            // camera again.
            startRequested = false;
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int width;
        int height;
        int left;
        int right;
        int top;
        int bottom;
        // Fallback preview size, used while no source or preview size is known.
        int previewWidth = 320;
        int previewHeight = 240;
        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                previewWidth = size.getWidth();
                previewHeight = size.getHeight();
            }
        }
        if (isPortraitMode()) {
            width = previewHeight;
            height = previewWidth;
        } else {
            width = previewWidth;
            height = previewHeight;
        }
        int viewWidth = r - l;
        int viewHeight = b - t;
        // Scales the preview to cover the whole view, keeping its aspect ratio, and centres the
        // overflow. Example: a 1080x1920 portrait view with a 640x480 preview gives width 480,
        // height 640, widthScale 2.25 and heightScale 3.0. The child becomes 1440x1920 and is laid
        // out from -180 to 1260.
        float widthScale = (float) viewWidth / width;
        float heightScale = (float) viewHeight / height;
        if (widthScale > heightScale) {
            bottom = (int) (widthScale * height);
            right = viewWidth;
            left = 0;
            top = (bottom - viewHeight) / 2;
        } else {
            right = (int) (heightScale * width);
            bottom = viewHeight;
            top = 0;
            left = (right - viewWidth) / 2;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(left * -1, top * -1, right - left, bottom - top);
        }
        try {
            startIfReady();
        } catch(SecurityException se) {
            Log.e("CameraSourcePreview", "onLayout: ", se);
        } catch(IOException e) {
            Log.e("CameraSourcePreview", "onLayout: ", e);
        }
    }

    /**
     * Closes the camera and stops sending frames to the underlying frame detector.
     * This camera source may be restarted again by calling
     * {@link #start(FaceCameraSource, GraphicOverlay)}.
     * Call {@link #release()} instead to completely shut down this camera source and release
     * the resources of the underlying detector.
     */
    public final void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * Stops the camera and releases the resources of the camera and underlying detector.
     */
    public final void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Initializes the camera and starts sending frames from the camera to the detector.
     *
     * Must be called by the user to start the camera
     * @param faceCameraSource the manager of the camera/stream being used
     * @param overlay the overlay object
     * @throws IOException exception if the camera cannot be started
     */
    public final void start(FaceCameraSource faceCameraSource, GraphicOverlay overlay) throws IOException {
        graphicOverlay = overlay;
        // A null source stops the current one and detaches it; it is not released here.
        if (faceCameraSource == null) {
            if (cameraSource != null) {
                cameraSource.stop();
            }
        }
        cameraSource = faceCameraSource;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    /** Callback for surface. */
    private final class PreviewSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public final void surfaceChanged(final SurfaceHolder surfaceHolder,
                                         final int format,
                                         final int width,
                                         final int height) {
            // The surface may come before start() while the camera permission is still asked.
            if (cameraSource != null) {
                cameraSource.onSurfaceChanged();
            }
        }

        @Override
        public final void surfaceCreated(final SurfaceHolder surfaceHolder) {
            // Surface creation may be the last missing condition, so a pending start runs here.
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch(IOException e) {
                Log.e("CameraSourcePreview", "surfaceCreated: ", e);
            }
        }

        @Override
        public final void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
            surfaceAvailable = false;
        }
    }
}
