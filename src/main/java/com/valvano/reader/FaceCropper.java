/*
 * Wraps a Mobile Vision face detector in a Detector of its own so that frames too narrow or too
 * short for it are padded with black before detection. detect picks the padding case from the
 * frame size, builds the larger grayscale frame through padFrame or an inline block, and hands the
 * result to the wrapped detector. cropFace runs detect on a bitmap, cuts out the first face with a
 * margin, and releases the wrapped detector once a crop succeeds, which ends the useful life of
 * the instance.
 */
package com.valvano.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.nio.ByteBuffer;
import java.util.Arrays;

final public class FaceCropper extends Detector<Face> {

    /**
     * Built with all classifications and tracking off, so each frame is judged on its own; the
     * overridden methods delegate to it.
     */
    private FaceDetector detector;

    public FaceCropper(Context context) {
        detector = new FaceDetector.Builder(context).setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).setTrackingEnabled(false).build();
    }

    /**
     * Pads the given frame (horizontally) with black pixels.
     *
     * @param frame         frame to pad.
     * @param requiredWidth width of the padded frame.
     * @return padded frame.
     */
    private Frame padFrame(Frame frame, int requiredWidth) {
        Frame.Metadata metadata = frame.getMetadata();
        int frameWidth = metadata.getWidth();
        int frameHeight = metadata.getHeight();

        Log.i("FaceImageProcessor", "Padded image from: " + frameWidth + "x" + frameHeight + " to " + requiredWidth + "x" + frameHeight);
        ByteBuffer grayscale = frame.getGrayscaleImageData();
        int arrayOffset = grayscale.arrayOffset();
        byte[] array = grayscale.array();
        // Only width times height bytes are allocated, one grayscale plane, and the result is
        // still labelled NV21.
        ByteBuffer paddedGray = ByteBuffer.allocateDirect(requiredWidth * frameHeight);
        int paddedArrayOffset = paddedGray.arrayOffset();
        byte[] paddedArray = paddedGray.array();
        Arrays.fill(paddedArray, (byte) 0);

        // Source rows are read frameWidth bytes apart; each lands at the start of a requiredWidth
        // row, so the added columns on the right stay black.
        for (int y = 0; y < frameHeight; y++) { // copy original image to padded image buffer.
            System.arraycopy(array, (y * frameWidth) + arrayOffset,
                    paddedArray, (y * requiredWidth) + paddedArrayOffset, frameWidth);
        }

        return new Frame.Builder().setImageData(paddedGray, requiredWidth, frameHeight, ImageFormat.NV21)
                .setId(metadata.getId())
                .setRotation(metadata.getRotation()).setTimestampMillis(metadata.getTimestampMillis())
                .build();
    }

    @Override
    public final SparseArray<Face> detect(Frame frame) {
        int currentX = frame.getMetadata().getWidth();
        int currentY = frame.getMetadata().getHeight();

        // Sizes are judged as if scaled to 640 along the long side: a 500x2560 frame has ratio
        // 4.0, its scaled width 125 is under 147, so it is padded to ceil(147*4.0)=588 wide; a
        // 720x2560 frame scales to 180 and is left alone.
        if (currentY > 1280) {
            double currentHeightRatio = currentY / 640.0;
            if (Math.floor(currentX / currentHeightRatio) < 147) {
                frame = padFrame(frame, (int) Math.ceil(147 * currentHeightRatio));
            }
        } else if (currentX > 1280) {
            double currentHeightRatio = currentX / 640.0;
            if (Math.floor(currentY / currentHeightRatio) < 147) {
                // pad the frame vertically with black rows
                int requiredHeight = (int) Math.ceil(147 * currentHeightRatio);
                Frame.Metadata metadata = frame.getMetadata();
                int frameWidth = metadata.getWidth();
                int frameHeight = metadata.getHeight();

                Log.i("FaceImageProcessor", "Padded image from: " + frameWidth + "x" + frameHeight + " to " + frameWidth + "x" + requiredHeight);
                ByteBuffer grayscale = frame.getGrayscaleImageData();
                int arrayOffset = grayscale.arrayOffset();
                byte[] array = grayscale.array();
                ByteBuffer paddedGray = ByteBuffer.allocateDirect(frameWidth * requiredHeight);
                int paddedArrayOffset = paddedGray.arrayOffset();
                byte[] paddedArray = paddedGray.array();
                Arrays.fill(paddedArray, (byte) 0);

                // Rows keep their original offsets, so the added rows sit at the bottom and stay
                // black.
                for (int y = 0; y < frameHeight; y++) { // copy original image to padded image buffer.
                    System.arraycopy(array, (y * frameWidth) + arrayOffset,
                            paddedArray, (y * frameWidth) + paddedArrayOffset, frameWidth);
                }

                frame = new Frame.Builder().setImageData(paddedGray, frameWidth, requiredHeight, ImageFormat.NV21)
                        .setId(metadata.getId())
                        .setRotation(metadata.getRotation()).setTimestampMillis(metadata.getTimestampMillis())
                        .build();
            }
        } else if (currentX < 147) {
            frame = padFrame(frame, 147);
        }

        return detector.detect(frame);
    }

    @Override
    public final boolean isOperational() {
        return detector.isOperational();
    }

    @Override
    public final void release() {
        detector.release();
    }

    @Override
    public final boolean setFocus(int id) {
        return detector.setFocus(id);
    }

    /**
     * Crops the first detected face with a small margin and releases the detector.
     *
     * @param sourceBitmap image to crop.
     * @return cropped face bitmap, null when no face is found or cropping fails.
     */
    public final Bitmap cropFace(Bitmap sourceBitmap) {
        try {
            SparseArray<Face> faces = detect(new Frame.Builder().setBitmap(sourceBitmap).build());
            if (faces.size() > 0) {
                Face face = faces.valueAt(0);

                // The margin is 10 px left, top and right and 30 px below: a face at (100,80)
                // sized 200x240 gives a 220x280 crop from (90,70). A rectangle outside the bitmap
                // makes createBitmap throw, and the catch turns that into null.
                Bitmap bitmap = Bitmap.createBitmap(
                        sourceBitmap,
                        (int) face.getPosition().x - 10, (int) face.getPosition().y - 10,
                        (int) face.getWidth() + 20, (int) face.getHeight() + 40
                );
                // Released only on success; when no face is found or the crop throws, the detector
                // stays usable.
                detector.release();

                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
