package com.valvano.reader;

import android.graphics.Bitmap;

/**
 * The scanner screen as ScannerProcessor and HologramScanner see it. The screen's implementation
 * passes each step on to its own hooks on the UI thread.
 */
public interface CaptureCallback {
    void showHologramStep();

    void showFontSizeStep();

    void showFrontStep();

    void showBackStep();

    void showFrontImage(Bitmap front);

    void showBackImage(Bitmap back);

    /**
     * The font size was checked.
     */
    void showFontSizeTip();

    /**
     * Hologram progress as a fraction from 0 to 1.
     */
    void setProgress(double progress);

    void markLongIcPass();

    void markNamePass();

    void markGhostPass();

    /**
     * Resumes scanning after the screen's delay. True clears the recognizer state; false keeps
     * it, as between the two sides of one card.
     */
    void setCapturing(boolean resetState);

    /**
     * Rebuilds the recognizers from the flow after it set up new ones.
     */
    void clearFrames();

    /**
     * Pauses scanning.
     */
    void resetScanner();

    /**
     * Closes the scanner screen.
     */
    void closeScanner();

    /**
     * The hologram check is over. Only the hologram screen shows this step.
     */
    default void completeScan() {
    }
}
