package com.valvano.reader.Camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.microblink.blinkid.util.Log;

import java.io.IOException;

/**
 * This class shows camera preview on screen using a given SurfaceView.
 **/
public class XCameraDirectPreview extends SurfaceView implements SurfaceHolder.Callback {

    /** Used camera. */
    private Camera mCamera;

    /** Width of preview. */
    private int mPreviewWidth;

    /** Height of preview. */
    private int mPreviewHeight;

    /** Preview callback. */
    private Camera.PreviewCallback mPreviewCallback;

    /** Current display rotation. */
    private int mDisplayRotation = 0;

    /** Indicates if surface is currently created. */
    private boolean mIsSurfaceReady = false;

    /** Preview buffer for camera. */
    private byte[] mBuffer;

    /**
     * Default constructor.
     * @param context Activity context.
     */
    public XCameraDirectPreview(final Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context Activity context.
     * @param attrs Attribute set.
     */
    public XCameraDirectPreview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     * @param context Activity context.
     * @param attrs Attribute set.
     * @param defStyle Style.
     */
    public XCameraDirectPreview(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return size of the chosen preview, or null if the camera is not open
     */
    public Camera.Size getBestSize() {
        if (mCamera != null) {
            // Size is an inner class of Camera, so building one needs an open camera instance.
            return mCamera.new Size(mPreviewWidth, mPreviewHeight);
        }
        return null;
    }

    /**
     * Set preview callback.
     * @param previewCallback callback for camera preview frames
     * @note this must be set before calling {@link #openCamera()}
     */
    public void setPreviewCallback(final Camera.PreviewCallback previewCallback) {
        this.mPreviewCallback = previewCallback;
        // The holder callback is what opens the camera once the surface exists, so without this
        // call the preview never starts.
        getHolder().addCallback(this);
    }

    /**
     * Stops the preview and releases the camera.
     */
    public final void releaseCamera() {
        if (mCamera != null) {
            // Preview is stopped before release, and the field is cleared so later calls see no
            // camera.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Releases the camera and opens it again.
     */
    public final void reset() {
        mDisplayRotation = 0;
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Reopens the camera through surfaceCreated, which also marks the surface as ready.
        surfaceCreated(getHolder());
    }

    /**
     * Return buffer to camera. Call this after the preview frame is copied from
     * the buffer in onPreview method.
     */
    public final void returnBuffer() {
        if (mCamera != null) {
            mCamera.addCallbackBuffer(mBuffer);
        }
    }

    /**
     * Restart preview.
     */
    public final void restartPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // The buffer is queued again before starting, so the first frame after the restart has
            // somewhere to go.
            mCamera.addCallbackBuffer(mBuffer);
            mCamera.startPreview();
        }
    }

    /**
     * Opens the default camera and starts the preview on this view's surface. Returns false
     * without touching the camera when the surface is not ready. Also returns false when opening
     * or configuring fails, after logging the exception and releasing a camera that was opened.
     */
    public final boolean openCamera() {
        if (mIsSurfaceReady) {
            try {
                mCamera = Camera.open();
                Camera.Parameters parameters = mCamera.getParameters();

                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                // Pick the preview size whose pixel count is closest to Full HD
                Camera.Size previewFullHd = null;
                int min = Integer.MAX_VALUE;
                // Strict comparison keeps the first of equally close sizes. Example: against
                // 2,073,600 pixels, 1280x720 (921,600) differs by 1,152,000 and 2560x1440
                // (3,686,400) by 1,612,800, so 1280x720 wins.
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    int diff = size.width * size.height - 1920 * 1080;
                    if (Math.abs(diff) < Math.abs(min)) {
                        previewFullHd = size;
                        min = diff;
                    }
                }

                parameters.setPreviewFormat(ImageFormat.NV21);
                parameters.setPreviewSize(previewFullHd.width, previewFullHd.height);

                mPreviewWidth = previewFullHd.width;
                mPreviewHeight = previewFullHd.height;
                mCamera.setParameters(parameters);

                // Each display rotation maps to a counter-rotation for the preview; unknown values
                // fall back to the 90 degrees used for ROTATION_0.
                switch (mDisplayRotation) {
                    case Surface.ROTATION_0:
                        mCamera.setDisplayOrientation(90);
                        break;

                    case Surface.ROTATION_90:
                        mCamera.setDisplayOrientation(270);
                        break;

                    case Surface.ROTATION_180:
                        mCamera.setDisplayOrientation(0);
                        break;

                    case Surface.ROTATION_270:
                        mCamera.setDisplayOrientation(180);
                        break;

                    default:
                        mCamera.setDisplayOrientation(90);
                        break;
                }

                // Add buffer for more performance
                int bpp = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
                // One NV21 frame uses 12 bits per pixel, so 1920x1080 needs 1920*1080*12/8 =
                // 3,110,400 bytes.
                mBuffer = new byte[previewFullHd.width * previewFullHd.height * bpp / 8];

                // Only this one buffer is queued. With a buffered callback, frames that arrive
                // while it is out are dropped until returnBuffer hands it back.
                mCamera.addCallbackBuffer(mBuffer);
                // setting preview callback with buffer
                mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
                // setting preview on surface holder
                mCamera.setPreviewDisplay(getHolder());
                // starting preview
                mCamera.startPreview();
                return true;
            } catch (RuntimeException exception) {
                Log.e(this, exception, "Failed to open camera");
                releaseCamera();
                return false;
            } catch (IOException exception) {
                Log.e(this, exception, "Failed to set preview display!");
                releaseCamera();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder surfaceHolder) {
        mIsSurfaceReady = true;
        openCamera();
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder surfaceHolder,
                                     final int format,
                                     final int width,
                                     final int height) {
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        // Later openCamera calls return false until the surface is created again.
        mIsSurfaceReady = false;
    }
}
