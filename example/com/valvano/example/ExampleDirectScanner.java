/*
 * Public step, image, progress and mark methods on a ScannerDirectActivity subclass each write
 * their own name, plus any argument, as one line through the statically imported print. A run's
 * log therefore shows the order in which they are called. None keeps state or calls the
 * superclass.
 */
package com.valvano.example;

import static com.valvano.example.ExampleActivity.print;
import static com.valvano.example.ExampleActivity.text;

import android.graphics.Bitmap;

import com.valvano.reader.ScannerDirectActivity;

/** The app's direct scanner screen: it prints each step the SDK shows on it. */
public class ExampleDirectScanner extends ScannerDirectActivity {

    public void showHologramStep() {
        print("showHologramStep()");
    }

    public void showFontSizeStep() {
        print("showFontSizeStep()");
    }

    public void showFrontStep() {
        print("showFrontStep()");
    }

    public void showBackStep() {
        print("showBackStep()");
    }

    /**
     * Bitmaps go through text() rather than plain concatenation.
     */
    public void showFrontImage(Bitmap front) {
        print("showFrontImage(" + text(front) + ")");
    }

    public void showBackImage(Bitmap back) {
        print("showBackImage(" + text(back) + ")");
    }

    public void showFontSizeTip() {
        print("showFontSizeTip()");
    }

    /**
     * The double is concatenated with Java's default formatting, so 0.5 prints as
     * setProgress(0.5).
     */
    public void setProgress(double progress) {
        print("setProgress(" + progress + ")");
    }

    public void markLongIcPass() {
        print("markLongIcPass()");
    }

    public void markNamePass() {
        print("markNamePass()");
    }

    public void markGhostPass() {
        print("markGhostPass()");
    }
}
