package com.valvano.reader;

import android.graphics.Bitmap;

/**
 * The scanner screen as a flow sees it. A flow reports each step here, and the screen's
 * implementation passes it on to its own hooks on the UI thread.
 */
public interface ScanController {
    /**
     * Closes the scanner screen.
     */
    void finish();

    /**
     * Step progress as a fraction from 0 to 1.
     */
    void setProgress(double progress);

    /**
     * Resumes scanning after the screen's delay. True clears the recognizer state; false keeps
     * it, as between the two sides of one card.
     */
    void setRetry(boolean resetState);

    /**
     * Pauses scanning until setRetry resumes it. Only the hologram flow asks for it.
     */
    default void pauseCapture() {
    }

    /**
     * Rebuilds the recognizers from the flow after it set up new ones.
     */
    void resetStep();

    void setFrontImage(Bitmap front);

    void setBackImage(Bitmap back);

    void showHologramStep();

    void showMultiFrameStep();

    void showFrontStep();

    void showBackStep();

    /**
     * The hologram step is over, passed or skipped.
     */
    void restartHologram();

    /**
     * The multi-frame step is over, passed or skipped.
     */
    void restartMultiFrame();
}
