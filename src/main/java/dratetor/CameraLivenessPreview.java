/*
 * Shows a front-facing camera feed on a TextureView with the legacy android.hardware.Camera API
 * and lets a caller receive raw preview frames. init opens and configures the camera. startPreview
 * then binds it to this view's surface texture, startDetection registers the per-frame callback,
 * and release tears everything down. provideLayoutParams sizes the view to the chosen preview size
 * and dereferences mCamera unchecked, so it must follow init and precede release. The other calls
 * do nothing while mCamera is null.
 */
package dratetor;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraLivenessPreview extends TextureView {

    private static final String TAG = "CameraGeneralPreview";

    /**
     * Null until init succeeds and set back to null by release, which is what the null checks in
     * the other methods rely on.
     */
    public Camera mCamera;
    /**
     * Holds the index found by getIdForRequestedCamera; getRequestedCameraRotation reads it, so
     * the index must be set first.
     */
    public int mRequestedCameraID;

    private static final int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private final static String mFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    /**
     * Target size for preview selection: a 640×480 area of 307200 pixels is the value that
     * candidate sizes are compared against.
     */
    private final Size mPreviewSize = new Size(640, 480);

    public CameraLivenessPreview(Context context) {
        super(context);
    }

    public CameraLivenessPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraLivenessPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Throws RuntimeException when the device has no front-facing camera, so callers must be
     * prepared for init to fail.
     */
    public void init() {
        createCamera();
    }

    public void startPreview() {
        try {
            if (mCamera != null) {
                // If binding to the surface texture fails, the IOException is only printed and
                // preview is not started.
                mCamera.setPreviewTexture(getSurfaceTexture());
                mCamera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startDetection(Camera.PreviewCallback previewCallback) {
        if (mCamera != null) {
            // The callback then runs for each preview frame; with no camera open, nothing is
            // registered.
            mCamera.setPreviewCallback(previewCallback);
        }
    }

    /**
     * Preview, texture and callback are detached before release so nothing keeps using a released
     * camera. Clearing the field afterwards makes repeated calls harmless.
     */
    public void release() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewTexture(null);
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void createCamera() {
        mRequestedCameraID = getIdForRequestedCamera();
        if (mRequestedCameraID == -1) {
            throw new RuntimeException("Could not find requested mCamera.");
        }

        mCamera = Camera.open(mRequestedCameraID);
        // first is the rotation applied to captured pictures, second the display orientation for
        // the on-screen preview.
        Pair<Integer, Integer> rotationDegrees = getRequestedCameraRotation();

        Camera.Parameters params = mCamera.getParameters();
        Camera.Size bestSize = calculateBestPreviewSize(params);

        /**
         * Use the same size for the camera's preview and capture.
         */
        params.setPreviewSize(bestSize.width, bestSize.height);
        // Preview and picture share one size where the camera takes pictures of that size, so
        // captured frames match what is shown.
        if (params.getSupportedPictureSizes().contains(bestSize)) {
            params.setPictureSize(bestSize.width, bestSize.height);
        }
        params.setVideoStabilization(false);
        params.setRotation(rotationDegrees.first);
        //check if continuous picture focus mode is available, if not continue without autofocus
        if (params.getSupportedFocusModes()
                .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(mFocusMode);
        }
        mCamera.setParameters(params);
        // Display orientation is set after setParameters, once the configured preview size is in
        // place.
        mCamera.setDisplayOrientation(rotationDegrees.second);
    }

    /**
     * Preview sizes are landscape, so width and height are swapped to fit a portrait screen, and
     * the smaller scale keeps the whole frame visible. Example: screen 1080×1920 with preview
     * 640×480 gives min(1080/480 = 2.25, 1920/640 = 3.0) = 2.25, so the layout is 1080×1440.
     */
    public void provideLayoutParams(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        Camera.Size size = mCamera.getParameters().getPreviewSize();
        float scaleRatio = Math.min(
                dm.widthPixels * 1.f / size.height,
                dm.heightPixels * 1.f / size.width
        );
        int layoutWidth = (int) (size.height * scaleRatio);
        int layoutHeight = (int) (size.width * scaleRatio);

        setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, layoutHeight));
    }

    /**
     * Keeps only landscape sizes and sorts them by how far their pixel area is from 640×480.
     * Example: 720×480 differs by 38400 and 800×600 by 172800, so 720×480 is picked. An exact
     * 640×480 differs by 0 and always wins. Collections.sort is stable, so among equal distances
     * the earliest listed size is chosen. If no size is landscape, get(0) throws
     * IndexOutOfBoundsException.
     */
    private Camera.Size calculateBestPreviewSize(Camera.Parameters params) {
        List<Camera.Size> previewSizeList = params.getSupportedPreviewSizes();
        List<Camera.Size> acceptableSizes = new ArrayList<>();
        for (Camera.Size size : previewSizeList) {
            // Landscape is width > height, use only landscape size
            if (size.width > size.height) {
                acceptableSizes.add(size);
            }
        }

        Collections.sort(acceptableSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size p1, Camera.Size p2) {
                return Math.abs(p1.width * p1.height - mPreviewSize.getWidth() * mPreviewSize.getHeight())
                        - Math.abs(p2.width * p2.height - mPreviewSize.getWidth() * mPreviewSize.getHeight());
            }
        });
        return acceptableSizes.get(0);
    }

    /**
     * Combines the display rotation with the sensor orientation of mRequestedCameraID.
     */
    public Pair<Integer, Integer> getRequestedCameraRotation() {
        WindowManager systemService = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int windowManagerRotationDegrees = 0;

        if (systemService != null) {
            windowManagerRotationDegrees =
                    systemService
                            .getDefaultDisplay()
                            .getRotation();
        }

        // Convert the display rotation to degrees.
        switch (windowManagerRotationDegrees) {
            case Surface.ROTATION_0:
                windowManagerRotationDegrees = 0;
                break;
            case Surface.ROTATION_90:
                windowManagerRotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                windowManagerRotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                windowManagerRotationDegrees = 270;
                break;
            // An unrecognised rotation value is logged and treated as 0 degrees.
            default:
                Log.e(TAG, "Bad rotation value: " + windowManagerRotationDegrees);
                windowManagerRotationDegrees = 0;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mRequestedCameraID, cameraInfo);

        int angle;
        int displayAngle;

        // For the front camera the preview is mirrored, so the display angle is the reverse of the
        // capture angle. Example: sensor 270 and display rotation 0 give angle 270 and display
        // angle 90. A back camera at sensor 90 and rotation 90 gives 0 for both.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (cameraInfo.orientation + windowManagerRotationDegrees) % 360;
            displayAngle = (360 - angle) % 360; // compensate for it being mirrored
        } else {
            angle = (cameraInfo.orientation - windowManagerRotationDegrees + 360) % 360;
            displayAngle = angle;
        }

        return new Pair<>(angle, displayAngle);
    }

    /**
     * Returns the first camera index whose facing matches mFacing, or -1 when none does, which
     * createCamera turns into an exception.
     */
    private int getIdForRequestedCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == mFacing) {
                return i;
            }
        }
        return -1;
    }
}
