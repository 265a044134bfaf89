/*
 * Overrides two XPassportCoverActivity hooks so that each call, with the preview bitmap or the
 * failure message, becomes one line of text passed to ExampleActivity.print.
 */
package com.valvano.example;

import android.graphics.Bitmap;

import com.valvano.reader.Activity.XPassportCoverActivity;

/** The app's document-photo screen: the SDK's screen, printing each hook. */
public class ExampleCoverActivity extends XPassportCoverActivity {

    @Override
    protected void showPreview(Bitmap bitmap) {
        // The bitmap is turned into text by ExampleActivity.text rather than plain concatenation.
        ExampleActivity.print("showPreview(" + ExampleActivity.text(bitmap) + ")");
    }

    @Override
    protected void processImageFailure(String message) {
        ExampleActivity.print("processImageFailure(" + message + ")");
    }
}
