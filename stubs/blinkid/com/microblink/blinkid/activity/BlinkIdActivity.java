// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the ready-made scan screen that the document-scan contracts start.
package com.microblink.blinkid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.microblink.blinkid.recognition.RecognitionSuccessType;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.microblink.blinkid.view.recognition.ScanResultListener;

/**
 * Runs the recognizer bundle of its intent in a RecognizerRunnerView on the document that
 * RecognizerRunnerView.showDocument put in front of the camera. A successful scan answers
 * RESULT_OK with the bundle's intent extras, so that the bundle reads its results back; an
 * unrecoverable error answers RESULT_CANCELED with the error; Back cancels.
 */
public class BlinkIdActivity extends Activity {
    /**
     * The extra of the scan error that the contracts read.
     */
    private static final String EXTRA_SCAN_EXCEPTION = "com.microblink.blinkid.scanexception";

    private RecognizerRunnerView recognizerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecognizerBundle recognizerBundle = RecognizerBundle.fromIntent(getIntent());
        recognizerView = new RecognizerRunnerView(this);
        setContentView(recognizerView);
        if (recognizerBundle == null) {
            finish();
            return;
        }
        recognizerView.setRecognizerBundle(recognizerBundle);
        recognizerView.setScanResultListener(new ScanResultListener() {
            @Override
            public void onScanningDone(RecognitionSuccessType recognitionSuccessType) {
                if (recognitionSuccessType == RecognitionSuccessType.SUCCESSFUL) {
                    recognizerView.pauseScanning();
                    setResult(RESULT_OK, new Intent().putExtras(getIntent()));
                    finish();
                }
            }

            @Override
            public void onUnrecoverableError(Throwable throwable) {
                setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_SCAN_EXCEPTION, throwable));
                finish();
            }
        });
        recognizerView.create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        recognizerView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recognizerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recognizerView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        recognizerView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizerView.destroy();
    }
}
