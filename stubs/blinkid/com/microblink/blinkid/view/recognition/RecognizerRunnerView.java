// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the scanner view, which runs the recognizers of its bundle on what the camera shows.
//
// What the camera shows is handed in by the caller (the example app or a test) as a plain
// description of one document, for every view there is (BlinkIdActivity's too):
//
//     RecognizerRunnerView.Document card = new RecognizerRunnerView.Document(Country.MALAYSIA, Type.MyKad);
//     card.front.image = frontBitmap;          // the side, cropped to the document
//     card.front.frame = frameBitmap;          // the whole camera frame; the image stands in when null
//     card.front.fields.put("DocumentNumber", "900101-14-5678");
//     card.back.image = backBitmap;
//     card.back.mrz = line1 + "\n" + line2 + "\n" + line3;   // a machine readable zone on that side
//     card.face = faceBitmap;
//     RecognizerRunnerView.showDocument(card);  // showDocument(null) takes it away
//
// Field names are those of the result getters without "get": DocumentNumber, FullName, Address,
// Nationality, Sex, Religion, DateOfIssue, DateOfExpiry, DateOfBirth, PersonalIdNumber,
// DocumentAdditionalNumber, DocumentOptionalAdditionalNumber, VehicleClass.
//
// From resume() to pause(), the camera takes a frame every FRAME_MILLIS on the main looper (a
// Robolectric test moves on with shadowOf(getMainLooper()).idleFor(...)); RecognizerRunner reads
// the frames that its caller hands it in the same way. Unless scanning is paused, each frame shows
// the side the recognizers expect (the back once a two-sided recognizer has read the front). The
// view calls the points detection callback (onDetectionFailed when no document or no picture of
// the side is shown), then every recognizer of the bundle: a frame grabber's callback gets the
// frame; a document recognizer asks its ClassFilter about the document's class and, if accepted,
// reads the side into its own result; a success-frame grabber keeps the frame of its slave's
// success. Then it calls the first that applies of: onScanningDone(SUCCESSFUL) when a recognizer
// has read all it needs; the first-side callback when a two-sided one has just read the front;
// onScanningDone(UNSUCCESSFUL) when a class filter refused the document. An exception while a
// frame is read goes to onUnrecoverableError and pauses scanning. Without the CAMERA permission,
// resume() calls onCameraPermissionDenied and the camera stays closed. The shown document stays
// until it is replaced, from one test to the next too.
package com.microblink.blinkid.view.recognition;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdMultiSideRecognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.blinkid.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.microblink.blinkid.hardware.camera.VideoResolutionPreset;
import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.image.Image;
import com.microblink.blinkid.metadata.MetadataCallbacks;
import com.microblink.blinkid.metadata.detection.FailedDetectionCallback;
import com.microblink.blinkid.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.blinkid.metadata.detection.points.PointsDetectionCallback;
import com.microblink.blinkid.metadata.detection.points.PointsType;
import com.microblink.blinkid.metadata.recognition.FirstSideRecognitionCallback;
import com.microblink.blinkid.recognition.RecognitionSuccessType;
import com.microblink.blinkid.view.CameraAspectMode;
import com.microblink.blinkid.view.CameraEventsListener;
import com.microblink.blinkid.view.OrientationAllowedListener;
import com.microblink.blinkid.view.OrientationChangeListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecognizerRunnerView extends FrameLayout {
    /**
     * Milliseconds between two camera frames.
     */
    public static final long FRAME_MILLIS = 200;

    private static volatile Document shownDocument;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!scanningPaused && recognizerBundle != null && !readFrame(recognizerBundle, null, metadataCallbacks, scanResultListener)) {
                scanningPaused = true;
            }
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };
    private final List<OrientationChangeListener> orientationChangeListeners = new ArrayList<>();
    private RecognizerBundle recognizerBundle;
    private ScanResultListener scanResultListener;
    private CameraEventsListener cameraEventsListener;
    private MetadataCallbacks metadataCallbacks;
    private OrientationAllowedListener orientationAllowedListener;
    private Orientation initialOrientation;
    private Orientation orientation;
    private boolean created;
    private boolean cameraOpen;
    private boolean scanningPaused;

    public RecognizerRunnerView(Context context) {
        super(context);
    }

    public RecognizerRunnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the document in front of the camera of every view, or takes it away with null.
     */
    public static void showDocument(Document document) {
        shownDocument = document;
    }

    public void setRecognizerBundle(RecognizerBundle recognizerBundle) {
        this.recognizerBundle = recognizerBundle;
    }

    public void setScanResultListener(ScanResultListener scanResultListener) {
        this.scanResultListener = scanResultListener;
    }

    public void setCameraEventsListener(CameraEventsListener cameraEventsListener) {
        this.cameraEventsListener = cameraEventsListener;
    }

    public void setMetadataCallbacks(MetadataCallbacks metadataCallbacks) {
        this.metadataCallbacks = metadataCallbacks;
    }

    public void setOrientationAllowedListener(OrientationAllowedListener orientationAllowedListener) {
        this.orientationAllowedListener = orientationAllowedListener;
    }

    /**
     * Camera settings: the stand-in takes the frames as they are handed in.
     */
    public void setVideoResolutionPreset(VideoResolutionPreset videoResolutionPreset) {
    }

    public void setHighResFrameCaptureEnabled(boolean enabled) {
    }

    public void setAspectMode(CameraAspectMode aspectMode) {
    }

    public void setTapToFocusAllowed(boolean allowed) {
    }

    public void setInitialOrientation(Orientation initialOrientation) {
        this.initialOrientation = initialOrientation;
    }

    public Orientation getInitialOrientation() {
        return initialOrientation != null ? initialOrientation : getHostScreenOrientation();
    }

    public Orientation getHostScreenOrientation() {
        return orientationOf(getResources().getConfiguration());
    }

    /**
     * Called once the setters have run; the view turns to its initial orientation.
     */
    public void create() {
        orientation = getInitialOrientation();
        created = true;
    }

    /**
     * The camera opens in resume() and closes in pause().
     */
    public void start() {
    }

    public void resume() {
        if (!created || cameraOpen) {
            return;
        }
        if (getContext().checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            if (cameraEventsListener != null) {
                cameraEventsListener.onCameraPermissionDenied();
            }
            return;
        }
        cameraOpen = true;
        if (cameraEventsListener != null) {
            cameraEventsListener.onCameraPreviewStarted();
        }
        handler.postDelayed(frameTask, FRAME_MILLIS);
    }

    public void pause() {
        if (!cameraOpen) {
            return;
        }
        handler.removeCallbacks(frameTask);
        cameraOpen = false;
        if (cameraEventsListener != null) {
            cameraEventsListener.onCameraPreviewStopped();
        }
    }

    public void stop() {
        pause();
    }

    public void destroy() {
        pause();
        created = false;
    }

    /**
     * No frame is read until resumeScanning.
     */
    public void pauseScanning() {
        scanningPaused = true;
    }

    /**
     * @param resetState true empties the results of every recognizer; false keeps what they read
     */
    public void resumeScanning(boolean resetState) {
        if (resetState && recognizerBundle != null) {
            for (Recognizer<?> recognizer : recognizerBundle.getRecognizers()) {
                recognizer.reset();
            }
        }
        scanningPaused = false;
    }

    public void reconfigureRecognizers(RecognizerBundle recognizerBundle) {
        this.recognizerBundle = recognizerBundle;
    }

    /**
     * Turns the view with the screen when the orientation listener allows it.
     */
    public void changeConfiguration(Configuration configuration) {
        Orientation turned = orientationOf(configuration);
        if (turned != orientation && (orientationAllowedListener == null || orientationAllowedListener.isOrientationAllowed(turned))) {
            orientation = turned;
            for (OrientationChangeListener listener : orientationChangeListeners) {
                listener.onOrientationChange(turned);
            }
        }
    }

    public void addOrientationChangeListener(OrientationChangeListener listener) {
        orientationChangeListeners.add(listener);
    }

    /**
     * Shows the view over the camera preview; the stand-in never turns it by itself.
     */
    public void addChildView(View view, boolean rotatable) {
        addView(view);
    }

    private static Orientation orientationOf(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.ORIENTATION_LANDSCAPE_RIGHT : Orientation.ORIENTATION_PORTRAIT;
    }

    /**
     * Reads one camera frame of the shown document with the recognizers of the bundle and tells the
     * callbacks, as the top of this file says. A null frame takes the picture of the side shown.
     * Answers false when a recognizer threw, which the listener has been told.
     */
    public static boolean readFrame(RecognizerBundle recognizerBundle, Image frame, MetadataCallbacks metadataCallbacks, ScanResultListener scanResultListener) {
        Document document = shownDocument;
        Recognizer<?>[] recognizers = recognizerBundle.getRecognizers();
        boolean backSide = false;
        for (Recognizer<?> recognizer : recognizers) {
            Recognizer<?> reader = recognizer instanceof SuccessFrameGrabberRecognizer
                    ? ((SuccessFrameGrabberRecognizer) recognizer).getSlaveRecognizer() : recognizer;
            backSide |= reader instanceof BlinkIdMultiSideRecognizer
                    && reader.getResult().getResultState() == Recognizer.Result.State.Uncertain;
        }
        Side side = document == null ? null : backSide ? document.back : document.front;
        Bitmap picture = side == null ? null : side.frame != null ? side.frame : side.image;
        PointsDetectionCallback pointsCallback = metadataCallbacks == null ? null : metadataCallbacks.getPointsDetectionCallback();
        if (picture == null) {
            if (pointsCallback instanceof FailedDetectionCallback) {
                ((FailedDetectionCallback) pointsCallback).onDetectionFailed();
            }
            return true;
        }
        if (pointsCallback != null) {
            pointsCallback.onPointsDetection(new DisplayablePointsDetection(side.mrz != null ? PointsType.MRTD_DETECTION : PointsType.OCR_RESULT));
        }

        Image cameraFrame = frame != null ? frame : Image.of(picture);
        Set<Recognizer.Result.State> reached = EnumSet.noneOf(Recognizer.Result.State.class);
        try {
            for (Recognizer<?> recognizer : recognizers) {
                Recognizer.Result.State state = recognizer.recognize(document, backSide, cameraFrame);
                if (state != null) {
                    reached.add(state);
                }
            }
        } catch (RuntimeException e) {
            if (scanResultListener != null) {
                scanResultListener.onUnrecoverableError(e);
            }
            return false;
        }

        FirstSideRecognitionCallback firstSideCallback = metadataCallbacks == null ? null : metadataCallbacks.getFirstSideRecognitionCallback();
        if (reached.contains(Recognizer.Result.State.Valid)) {
            if (scanResultListener != null) {
                scanResultListener.onScanningDone(RecognitionSuccessType.SUCCESSFUL);
            }
        } else if (reached.contains(Recognizer.Result.State.Uncertain)) {
            if (firstSideCallback != null) {
                firstSideCallback.onFirstSideRecognitionFinished();
            }
        } else if (reached.contains(Recognizer.Result.State.Empty) && scanResultListener != null) {
            scanResultListener.onScanningDone(RecognitionSuccessType.UNSUCCESSFUL);
        }
        return true;
    }

    /**
     * One document in front of the camera, as the caller describes it.
     */
    public static final class Document {
        public final ClassInfo classInfo;
        public final Side front = new Side();
        public final Side back = new Side();
        /**
         * The face photo on the document, if it has one.
         */
        public Bitmap face;

        public Document(Country country, Type type) {
            classInfo = new ClassInfo(country, type);
        }
    }

    /**
     * One side of a document.
     */
    public static final class Side {
        /**
         * The side, cropped to the document.
         */
        public Bitmap image;
        /**
         * The whole camera frame that shows the side; the image stands in for it when null.
         */
        public Bitmap frame;
        /**
         * The fields printed on the side, by the names of the result getters without "get".
         */
        public final Map<String, String> fields = new HashMap<>();
        /**
         * The lines of the machine readable zone printed on the side, separated by line breaks.
         */
        public String mrz;
    }
}
