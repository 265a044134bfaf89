/*
 * Robolectric tests that run each scan contract end to end. showDocument is first given the card
 * to present, or null for none. scan then grants the camera and starts BlinkIdActivity with the
 * contract's intent. parseResult turns the activity's result code and intent into a typed result.
 * One test reads a card through the two-side flow, and the other backs out of the one-side flow.
 */
package com.microblink.blinkid.activity.result.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.microblink.blinkid.activity.BlinkIdActivity;
import com.microblink.blinkid.activity.result.OneSideScanResult;
import com.microblink.blinkid.activity.result.ResultStatus;
import com.microblink.blinkid.activity.result.TwoSideScanResult;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Idle;
import com.valvano.reader.ScannerProcessorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The document-scan contracts as an app's launch runs them: their intent starts BlinkIdActivity, whose result they read. */
@RunWith(RobolectricTestRunner.class)
public class DocumentScanTest {

    @Test
    public void twoSideScanFinishesWithTheCardRead() {
        RecognizerRunnerView.showDocument(ScannerProcessorTest.myKad());
        TwoSideDocumentScan contract = new TwoSideDocumentScan();
        BlinkIdActivity scanning = scan(contract.createIntent(RuntimeEnvironment.getApplication(), null)).get();
        // The result code and intent are read from the shadow only once the activity is finishing,
        // so this wait must come before parseResult.
        Idle.until(scanning::isFinishing);
        ShadowActivity screen = shadowOf(scanning);
        TwoSideScanResult result = contract.parseResult(screen.getResultCode(), screen.getResultIntent());

        assertEquals(ResultStatus.FINISHED, result.getResultStatus());
        // The expected name and number are those of the card from ScannerProcessorTest.myKad().
        assertEquals("SITI BINTI AHMAD", result.getResult().getFullName().toString());
        assertEquals("900101-14-5678", result.getResult().getDocumentNumber().toString());
    }

    @Test
    public void oneSideScanIsCancelledWhenTheUserBacksOut() {
        RecognizerRunnerView.showDocument(null);
        OneSideDocumentScan contract = new OneSideDocumentScan();
        ActivityController<BlinkIdActivity> screen = scan(contract.createIntent(RuntimeEnvironment.getApplication(), null));
        // Backing out is what yields RESULT_CANCELED, which parseResult maps to CANCELLED with a
        // null result.
        screen.get().onBackPressed();
        OneSideScanResult result = contract.parseResult(shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());

        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        assertEquals(ResultStatus.CANCELLED, result.getResultStatus());
        assertNull(result.getResult());
    }

    private static ActivityController<BlinkIdActivity> scan(Intent intent) {
        // Permission is granted before setup, because setup drives the activity through create,
        // start and resume in one call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(BlinkIdActivity.class, intent).setup();
    }
}
