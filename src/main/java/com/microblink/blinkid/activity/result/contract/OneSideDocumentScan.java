/*
 * Builds the intent that opens the BlinkId scanning activity with a single-side recognizer, and
 * turns the activity's reply into a OneSideScanResult. createIntent creates the recognizer and its
 * bundle, keeps both in fields and writes the UI settings into the intent. parseResult later reads
 * those same fields, so it needs createIntent to have run first on the same instance.
 */
package com.microblink.blinkid.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.blinkid.activity.BlinkIdActivity;
import com.microblink.blinkid.activity.result.OneSideScanResult;
import com.microblink.blinkid.activity.result.ResultStatus;
import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;
import com.microblink.blinkid.uisettings.BaseBlinkIdUiSettings;
import com.microblink.blinkid.uisettings.BlinkIdUISettings;

/**
 * Activity contract that provides single side scanning functionality of BlinkID scanning activity
 * and returns it's result to caller in form of {@link OneSideScanResult}
 */

public class OneSideDocumentScan extends ActivityResultContract<Void, OneSideScanResult> {
    /**
     * the key of the scanning error extra in the activity result intent data
     */
    public static final String EXTRA_SCAN_EXCEPTION = "com.microblink.blinkid.scanexception";

    /**
     * Set by createIntent and read back by parseResult; both fields stay null until createIntent
     * runs.
     */
    private RecognizerBundle recognizerBundle;
    private BlinkIdSingleSideRecognizer singleSideRecognizer;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        singleSideRecognizer = new BlinkIdSingleSideRecognizer();
        recognizerBundle = new RecognizerBundle(singleSideRecognizer);

        // create UI settings
        final BaseBlinkIdUiSettings scanUiSettings = new BlinkIdUISettings(recognizerBundle);

        // prepare intent
        Intent scanIntent = new Intent(context, BlinkIdActivity.class);
        // Writes the settings, which wrap the recognizer bundle, into the intent extras so the
        // activity can rebuild the recognizer.
        scanUiSettings.saveToIntent(scanIntent);
        return scanIntent;
    }

    @Override
    public OneSideScanResult parseResult(int resultCode, @Nullable Intent intent) {
        // A null intent gives CANCELLED whatever the code, so RESULT_OK without data also reads as
        // cancelled.
        if (intent != null) {
            if (resultCode == Activity.RESULT_OK) {

                // Fills the bundle from the returned data, and the result is then read from the
                // recognizer kept in the field.
                recognizerBundle.loadFromIntent(intent);
                return new OneSideScanResult(ResultStatus.FINISHED, singleSideRecognizer.getResult(), null);
            } else {
                // For any code other than RESULT_OK, a Throwable stored under EXTRA_SCAN_EXCEPTION
                // yields EXCEPTION; without one the outcome is CANCELLED.
                Throwable scanException = (Throwable) intent.getSerializableExtra(EXTRA_SCAN_EXCEPTION);
                if (scanException != null) {
                    return new OneSideScanResult(ResultStatus.EXCEPTION, null, scanException);
                } else {
                    return new OneSideScanResult(ResultStatus.CANCELLED, null, null);
                }
            }
        } else {
            return new OneSideScanResult(ResultStatus.CANCELLED, null, null);
        }

    }
}
