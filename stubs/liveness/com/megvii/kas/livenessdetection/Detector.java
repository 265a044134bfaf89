package com.megvii.kas.livenessdetection;

import android.content.Context;
import android.os.SystemClock;

import com.megvii.kas.livenessdetection.bean.FaceIDDataStruct;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the face-liveness SDK's detector; an app replaces it with the vendor's library.
 * It reads no real face. For each preview frame given to doDetection, the caller (the example or a
 * test) hands in beforehand what the detector would find in it:
 * <pre>
 *     Detector.handIn(new DetectionFrame(faceInfo, motion, jpeg));
 * </pre>
 * faceInfo is the face found (null: no face), motion the DetectionType the face performs in that
 * frame (null: none) and jpeg the frame as a JPEG image. A frame with nothing handed in has no
 * face. {@code Detector.initFails = true} makes init fail, as for a model the SDK refuses.
 * {@code Detector.askedMotion()} tells the caller which motion is being asked for, so that it can
 * follow the screen's prompts.
 * <p>
 * Until a motion is asked for, every frame goes to onFrameDetected with the whole step time.
 * While a motion is asked for (changeDetectionType), a frame doing it calls onDetectionSuccess,
 * whose answer is the next motion asked for (DONE ends the detection); a frame doing another
 * motion fails with ACTIONBLEND; once the step's time (DetectionConfig, counted on
 * SystemClock.uptimeMillis) has run out, the next frame fails with TIMEOUT; any other frame goes to
 * onFrameDetected with the time left. After the end or a failure, frames are ignored until reset.
 * The listener is called on the thread that calls doDetection. The best image
 * (getFaceIDDataStruct().images "image_best") is the JPEG of the frame with the best face quality.
 */
public class Detector {

    public enum DetectionType { BLINK, MOUTH, POS_PITCH, POS_PITCH_UP, POS_PITCH_DOWN, POS_YAW, POS_YAW_LEFT, POS_YAW_RIGHT, DONE }

    public enum DetectionFailedType { TIMEOUT, ACTIONBLEND, NOTVIDEO }

    public interface DetectionListener {
        DetectionType onDetectionSuccess(DetectionFrame frame);

        void onDetectionFailed(DetectionFailedType type);

        void onFrameDetected(long timeout, DetectionFrame frame);
    }

    private static final Queue<DetectionFrame> frames = new ConcurrentLinkedQueue<>();
    public static boolean initFails = false;
    private static volatile DetectionType asked;

    private final DetectionConfig config;
    private DetectionListener listener;
    /** The motion asked for; null before one is asked for. */
    private DetectionType current;
    private boolean ended;
    private long stepStart;
    private DetectionFrame best;

    /** The motion the latest detector asks for; null when it asks for none. */
    public static DetectionType askedMotion() {
        return asked;
    }

    /** Hands in what the detector finds in the next preview frame. */
    public static void handIn(DetectionFrame frame) {
        frames.add(frame);
    }

    public Detector(Context context, DetectionConfig config) {
        this.config = config;
    }

    /** Succeeds with a model that is not empty. */
    public boolean init(Context context, byte[] model, String licence) {
        return !initFails && model != null && model.length > 0;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void reset() {
        current = null;
        asked = null;
        ended = false;
        best = null;
    }

    public void changeDetectionType(DetectionType type) {
        current = type;
        ended = type == DetectionType.DONE;
        asked = ended ? null : type;
        stepStart = SystemClock.uptimeMillis();
    }

    public void doDetection(byte[] data, int width, int height, int rotation) {
        DetectionFrame frame = frames.poll();
        if (frame == null) {
            frame = new DetectionFrame(null, null, null);
        }
        if (listener == null || ended) {
            return;
        }
        if (frame.getFaceInfo() != null && frame.image != null
                && (best == null || frame.getFaceInfo().faceQuality > best.getFaceInfo().faceQuality)) {
            best = frame;
        }
        if (current == null) {
            listener.onFrameDetected(config.detectionTimeout, frame);
            return;
        }
        long left = config.detectionTimeout - (SystemClock.uptimeMillis() - stepStart);
        if (left <= 0) {
            ended = true;
            asked = null;
            listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
        } else if (frame.motion == current) {
            changeDetectionType(listener.onDetectionSuccess(frame));
        } else if (frame.motion != null) {
            ended = true;
            asked = null;
            listener.onDetectionFailed(DetectionFailedType.ACTIONBLEND);
        } else {
            listener.onFrameDetected(left, frame);
        }
    }

    /** Frees the model that init loaded; frames are ignored after it. */
    public void release() {
        listener = null;
    }

    public FaceIDDataStruct getFaceIDDataStruct() {
        FaceIDDataStruct data = new FaceIDDataStruct();
        if (best != null) {
            data.images.put("image_best", best.image);
        }
        return data;
    }
}
