/*
 * Tracks one detected face per overlay frame and runs a liveness check on it: a blink, then a
 * smile. setFace stores the face and asks the overlay to redraw, so the overlay's onDraw later
 * calls draw. Each draw skips faces too near the top or bottom of the screen, appends eye and
 * mouth landmark positions to a text log, then advances the blink or smile check. Progress goes
 * out through the listener: onStart after the blink, onStop after the smile, and onProgress(0) on
 * reset.
 */
package com.valvano.reader.Graphic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.valvano.reader.ReaderHelper;
import com.valvano.reader.ScanProgressListener;

import java.util.Locale;
import java.util.Objects;

/**
 * Graphic instance that tracks a detected face within an associated graphic overlay view
 * and detects a blink followed by a smile.
 */
public final class FaceGraphic extends GraphicOverlay.OverlayGraphic {
    /** Reference to Listener. */
    private ScanProgressListener listener;

    // MEMBERS
    private float eyeOpenThreshold = 0.0f;

    /**
     * Compared with the smiling probability using >=, so a value equal to the threshold counts as
     * a smile.
     */
    private float smileThreshold = 0.0f;

    private static final int[] COLORS =
            {
                    Color.BLUE,
                    Color.CYAN,
                    Color.GREEN,
                    Color.MAGENTA,
                    Color.RED,
                    Color.WHITE,
                    Color.YELLOW
            };

    /**
     * Static, so it is shared by all instances; each constructor call moves it on by one, and
     * successive graphics cycle through the seven colours.
     */
    private static int colorIndex = 0;

    /**
     * Static and overwritten by each construction; draw reads it to bound the allowed area.
     */
    private static int screenHeight;

    private Paint facePositionPaint;

    private Paint idPaint;

    private Paint boxPaint;

    /**
     * Live Detector
      */
    private int blinkState = 0;
    /**
     * Once set, later smiles do not call onStop again until resetState clears it.
     */
    private boolean smileFired;

    /** Face currently tracked. */
    private volatile Face face;

    /** Booleans. */
    public boolean blinkDone;

    /**
     * Each line is a type code (0.0 left eye, 1.0 right eye, 2.0 bottom of mouth) followed by x
     * and y with two decimals; lines are only appended here.
     */
    private StringBuilder landmarkLog = new StringBuilder();

    /**
     * Constructor.
     */
    public FaceGraphic(final GraphicOverlay overlay,
                       float aEyeThreshold,
                       float aSmileThreshold,
                       Activity aActivity,
                       ScanProgressListener aListener) {
        super(overlay);

        eyeOpenThreshold = aEyeThreshold;
        smileThreshold = aSmileThreshold;

        listener = aListener;

        // The index is moved on before it is read, so the first instance on a fresh start gets
        // CYAN (index 1), not BLUE.
        colorIndex = (colorIndex + 1) % COLORS.length;

        int selectedColor = COLORS[colorIndex];


        facePositionPaint = new Paint();
        facePositionPaint.setColor(selectedColor);

        idPaint = new Paint();
        idPaint.setColor(selectedColor);
        idPaint.setTextSize(20.0f);

        boxPaint = new Paint();
        boxPaint.setColor(selectedColor);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5.0f);

        smileFired = false;
        blinkDone = false;


        try {
            WindowManager wm =
                    (WindowManager) aActivity.getSystemService(Context.WINDOW_SERVICE);
            // A null window service throws here and is caught below, so screenHeight keeps its
            // previous value, or 0 if no instance has set it yet.
            Objects.requireNonNull(wm);
            Display display = wm.getDefaultDisplay();
            screenHeight = display.getHeight();
        } catch(Exception e) {
            Log.e("FaceGraphic", "FaceGraphic: ", e);
        }
    }

    /** @param aFace the face to set */
    public final void setFace(final Face aFace) {
        face = aFace;
        update();
    }

    /** Resets the smile and blink state and reports zero progress. */
    public final void resetState() {
        // blinkState is left as it is, so a partly seen blink carries over into the next attempt.
        smileFired = false;
        blinkDone = false;
        try {
            listener.onProgress(0);
        } catch(Exception e) {
            Log.e("FaceGraphic", "setId: ", e);
        }
    }

    /** Records landmarks and tracks blink and smile of a face inside the allowed area. */
    @Override
    public final void draw() {
        // Reads the volatile field once, so a setFace from another thread cannot swap the face
        // between the reads below.
        Face face = this.face;
        if (face == null) {
            return;
        }
        int topOff = 80;
        int bottomOff = 200;

        // Example: position.y 100, face height 200 and overlay scale 2 give y = 400, yOffset =
        // 200, top = 200 and bottom = 600.
        float y = scaleY(face.getPosition().y + face.getHeight() / 2.0f);

        float yOffset = scaleY(face.getHeight() / 2.0f);
        float top = y - yOffset;
        float bottom = y + yOffset;

        // A face outside the allowed band is skipped entirely for this frame, with no landmarks
        // logged and no change to the blink or smile state.
        if (top < ReaderHelper.dpToPx(topOff)) {
            return;
        }
        // screenHeight is passed through dpToPx too, and the bottom margin of 200 is subtracted
        // from that result.
        if (bottom > ReaderHelper.dpToPx(screenHeight) - ReaderHelper.dpToPx(bottomOff)) {
            return;
        }

        for (Landmark landmark : face.getLandmarks()) {
            if (landmark.getType() == Landmark.LEFT_EYE) {
                landmarkLog.append(
                        String.format(
                                Locale.getDefault(),
                                "0.0,%.2f,%.2f\n",
                                landmark.getPosition().x,
                                landmark.getPosition().y));
            }
            if (landmark.getType() == Landmark.RIGHT_EYE) {
                landmarkLog.append(
                        String.format(
                                Locale.getDefault(),
                                "1.0,%.2f,%.2f\n",
                                landmark.getPosition().x,
                                landmark.getPosition().y));
            }
            if (landmark.getType() == Landmark.BOTTOM_MOUTH) {
                landmarkLog.append(
                        String.format(
                                Locale.getDefault(),
                                "2.0,%.2f,%.2f\n",
                                landmark.getPosition().x,
                                landmark.getPosition().y));
            }
        }

        // After the blink, eye probabilities are no longer read; only the smile is checked.
        if (blinkDone) {
            if (!smileFired) { // FIRE SMILE
                if (face.getIsSmilingProbability() >= smileThreshold) {
                    smileFired = true;
                    try {
                        listener.onStop();
                    } catch(Exception e) {
                        Log.e("FaceGraphic", "draw: ", e);
                    }
                }
            }
        } else {
            float leftEyeOpen = face.getIsLeftEyeOpenProbability();
            float rightEyeOpen = face.getIsRightEyeOpenProbability();
            // A frame where either eye probability was not computed leaves blinkState unchanged.
            if (leftEyeOpen == Face.UNCOMPUTED_PROBABILITY || rightEyeOpen == Face.UNCOMPUTED_PROBABILITY) {
                return;
            }

            // Both eyes must pass the threshold together, and the comparisons are strict. Example
            // with threshold 0.5: 0.9/0.8 moves to state 1, 0.1/0.2 moves to state 2, and 0.7/0.9
            // completes the blink, calls onStart and sets blinkDone.
            switch (blinkState) {
                case 0:
                    if (leftEyeOpen > eyeOpenThreshold && rightEyeOpen > eyeOpenThreshold) {
                        Log.w("FaceGraphic", "Eye Open");
                        blinkState = 1;
                    }
                    break;
                case 1:
                    if (leftEyeOpen < eyeOpenThreshold && rightEyeOpen < eyeOpenThreshold) {
                        Log.w("FaceGraphic", "Eye Close");
                        blinkState = 2;
                    }
                    break;
                case 2:
                    if (leftEyeOpen > eyeOpenThreshold && rightEyeOpen > eyeOpenThreshold) {
                        Log.w("FaceGraphic", "blink occurred!");
                        if (!blinkDone) {
                            listener.onStart();
                            blinkDone = true;
                        }
                        blinkState = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
