/*
 * Checks that a CardClassFilter built for the Malaysian MyKad, set on a
 * BlinkIdSingleSideRecognizer, lets a RecognizerRunnerView read a MyKad and refuse a passport. The
 * view is created and resumed with the camera permission granted. Each document is then shown and
 * the main looper idled for one frame, so the view reports through the ScanResultListener. That
 * listener collects the outcomes in done and turns unrecoverable errors into test failures.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.blinkid.recognition.RecognitionSuccessType;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.microblink.blinkid.view.recognition.ScanResultListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardClassFilterTest {

    @Test
    public void scannerViewReadsTheCardTheFilterAcceptsAndNotTheOneItRefuses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission is granted up front, before the view is created and resumed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BlinkIdSingleSideRecognizer recognizer = new BlinkIdSingleSideRecognizer();
        // The filter gets a ScannerProcessor built with null, plus the one type and country the
        // assertions below expect it to accept.
        recognizer.setClassFilter(new CardClassFilter(new ScannerProcessor(null), Type.MyKad, Country.MALAYSIA));
        List<RecognitionSuccessType> done = new ArrayList<>();
        RecognizerRunnerView view = new RecognizerRunnerView(activity);
        view.setRecognizerBundle(new RecognizerBundle(recognizer));
        view.setScanResultListener(new ScanResultListener() {
            public void onScanningDone(RecognitionSuccessType type) {
                done.add(type);
            }

            public void onUnrecoverableError(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        });
        view.create();
        view.resume();

        RecognizerRunnerView.showDocument(ScannerProcessorTest.passport());
        // Idling for one frame interval lets the view process the shown document and report its
        // outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RecognizerRunnerView.FRAME_MILLIS));
        assertEquals(List.of(RecognitionSuccessType.UNSUCCESSFUL), done);
        // The refused passport still produces a scan outcome, but the recognizer's result stays
        // Empty.
        assertEquals(Recognizer.Result.State.Empty, recognizer.getResult().getResultState());

        RecognizerRunnerView.showDocument(ScannerProcessorTest.myKad());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RecognizerRunnerView.FRAME_MILLIS));
        // The MyKad is the second report, and it is read in full with its document number.
        assertEquals(RecognitionSuccessType.SUCCESSFUL, done.get(1));
        assertEquals("900101-14-5678", recognizer.getResult().getDocumentNumber().value());
    }
}
