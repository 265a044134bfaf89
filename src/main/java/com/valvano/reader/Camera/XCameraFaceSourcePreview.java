package com.valvano.reader.Camera;

import android.content.Context;
import android.content.pm.PackageManager;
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
     * Configuration orientation 2 is landscape and 1 is portrait; any other value is logged and
     * treated as landscape.
     */
    private boolean isPortraitMode() {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation != 2) {
            if (orientation == 1) {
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
                    GraphicOverlay graphicOverlay = this.graphicOverlay;
                    graphicOverlay.setCameraSize(sizeW, sizeH);
                } else {
                    GraphicOverlay graphicOverlay2 = this.graphicOverlay;
                    graphicOverlay2.setCameraSize(sizeH, sizeW);
                }
                this.graphicOverlay.clearGraphics();
            }
            // Cleared only after a successful start, so later layout passes do not start the
            // camera again.
            startRequested = false;
        }
    }

    @Override
    protected final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        int width;
        int height;
        int left;
        int right;
        int top;
        int bottom;
        // Fallback preview size, used while no source or preview size is known.
        int i7 = 320;
        int i8 = 240;
        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                i7 = size.getWidth();
                i8 = size.getHeight();
            }
        }
        if (isPortraitMode()) {
            width = i8;
            height = i7;
        } else {
            width = i7;
            height = i8;
        }
        int i11 = i3 - i;
        int i12 = i4 - i2;
        // Scales the preview to cover the whole view, keeping its aspect ratio, and centres the
        // overflow. Example: a 1080x1920 portrait view with a 640x480 preview gives width 480,
        // height 640, f 2.25 and f2 3.0. The child becomes 1440x1920 and is laid out from -180 to
        // 1260.
        float f = (float)i11 / (float) width;
        float f2 = (float)i12 / (float) height;
        if (f > f2) {
            bottom = (int)(f * (float) height);
            right = i11;
            left = 0;
            top = (bottom - i12) / 2;
        } else {
            right = (int)(f2 * (float) width);
            bottom = i12;
            top = 0;
            left = (right - i11) / 2;
        }
        for (int i15 = 0; i15 < getChildCount(); i15++) {
            getChildAt(i15).layout(left * -1, top * -1, right - left, bottom - top);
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
                                         final int i,
                                         final int i2,
                                         final int i3) {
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
