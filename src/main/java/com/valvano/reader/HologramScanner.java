/*
 * Runs a hologram card scan and reports its outcome through a ValvanoScannerCallback. The
 * constructor resets per-scan state and, for scan type 1 with the default config, builds a BlinkID
 * single-side recognizer wrapped in a success-frame grabber, exposed by getFrameGrabber.
 * processHologramBitmap reads the recognized fields and images from that grabber and uploads the
 * cropped document to the server, or resumes capture when an image is missing. finishScanning
 * closes the scan, first saving the card result to the server when a face match is in progress and
 * status is 1. setCaptureCallback must be called before capture resumes or the scan finishes.
 */
package com.valvano.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.AnonymizationMode;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.ClassFilter;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.blinkid.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;

import java.util.ArrayList;

import org.json.JSONObject;

public final class HologramScanner extends ScanResultBase {

    private XCardResult cardResult;
    private int maxAttempts;
    private SuccessFrameGrabberRecognizer frameGrabber;
    ArrayList<Long> timestamps;
    int attempts;
    CaptureCallback captureCallback;
    double retryCount;
    /**
     * Set to 0 by initFields and to 1 once setStatusCompleted runs, then to 2 after the server
     * answers the save in finishScanning.
     */
    int status;
    long processStartTime;
    ArrayList<String> statusMessages;
    ArrayList<HologramScore> scores;
    CardConfig config;
    private int scanCounter = 0;
    String failReason;
    ValvanoScannerCallback scannerCallback;
    /**
     * Starts true and is set by startScanActivity to whether the counter is positive.
     * onApiResponse clears it, and it is passed along with each hologram upload.
     */
    boolean isFirstScan;
    /**
     * Once set, resetScanner is no longer called from setupFrontRecognizer or resumeCapture.
     */
    boolean isFinished;

    public HologramScanner(CardConfig config, ValvanoScannerCallback callback) {
        this.isFirstScan = true;
        this.retryCount = 0.0;
        this.isFinished = false;
        this.failReason = "";
        this.config = config;
        this.scannerCallback = callback;

        // captureCallback is still null here, so setupFrontRecognizer skips its scanner reset
        // during construction.
        this.initFields();
        this.setupFrontRecognizer();
    }

    void markFinished() {
        this.isFinished = true;
    }

    void onApiResponse() {
        this.isFirstScan = false;
    }

    // Initialise the per-scan state
    private void initFields() {
        this.status = 0;
        this.cardResult = XCardResult.initWithTempValue();
        this.statusMessages = new ArrayList<>();
        this.scores = new ArrayList<>();
        this.processStartTime = 0;
        this.timestamps = new ArrayList<>();
        this.maxAttempts = 5;
        this.attempts = 0;
        this.retryCount = 0.0;
    }

    private void setupFrontRecognizer() {
        BlinkIdSingleSideRecognizer recognizer = new BlinkIdSingleSideRecognizer();
        if (this.captureCallback != null && !this.isFinished) {
            this.captureCallback.resetScanner();
        }
        // For any other scan type, or a non-default config, frameGrabber stays null and
        // getFrameGrabber returns null.
        if (this.config.getScanType() == 1) {
            MyKadConfig config = (MyKadConfig)this.config;
            if (this.config.isScanDefaultConfig()) {
                ClassFilter classFilter = new HologramScannerClassFilter(this, Type.MyKad, Country.MALAYSIA);

                recognizer.setClassFilter(classFilter);
                recognizer.setReturnFullDocumentImage(true);

                // The full document image uses 400 dpi when high resolution is configured, else
                // 250.
                int dpi = this.config.isHighRes() ? 400 : 250;
                recognizer.setFullDocumentImageDpi(dpi);
                recognizer.setAnonymizationMode(AnonymizationMode.None);
                this.appendLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + recognizer.toString());

                this.frameGrabber = new SuccessFrameGrabberRecognizer(recognizer);
                this.appendLog(StringBuilders.createBuilder("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> ").append(this.frameGrabber.toString()).toString());
            }
        }

    }

    public final void startScanActivity(int counter, Activity activity, Class tClass) {
        this.scanCounter = counter;
        this.isFirstScan = counter > 0;

        Intent intent = new Intent(activity, tClass);
        intent.putExtra("ScanCounter", this.scanCounter);
        activity.startActivity(intent);
    }

    public final void setCaptureCallback(CaptureCallback callback) {
        this.captureCallback = callback;
    }

    public final void processHologramBitmap(final Activity activity) {

        Log.w("HologramProcessor", "processHologramBitmap is running");
        Bitmap croppedBitmap = null;
        Bitmap successFrameBitmap = null;

        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("Start Process Hologram Bitmap");
        }
        XCardResult model = new XCardResult();
        // Only this path fills the bitmaps; otherwise both stay null and the method falls through
        // to resuming capture.
        if (this.config.getScanType() == 1 && this.config.isScanDefaultConfig()) {
            BlinkIdSingleSideRecognizer.Result blinkIDResult = (BlinkIdSingleSideRecognizer.Result)this.frameGrabber.getSlaveRecognizer().getResult().clone();
            this.appendLog(StringBuilders.createBuilder("processHologramBitmap: BlinkIdRecognizerResult with State ").append(blinkIDResult.getResultState()).toString());
            IdCardMapper.mapBlinkIdSide(model, blinkIDResult);
            this.cardResult.mDocumentNumber = model.mDocumentNumber;
            this.cardResult.setFrontName(model.mFrontName);
            // The success frame is used only for the debug upload below; the cropped document
            // image is what goes to the server.
            if (this.frameGrabber.getResult().getSuccessFrame() != null) {
                successFrameBitmap = this.frameGrabber.getResult().getSuccessFrame().convertToBitmap();
            }

            if (blinkIDResult.getFullDocumentImage() != null) {
                croppedBitmap = blinkIDResult.getFullDocumentImage().convertToBitmap();
            }
        }

        if (croppedBitmap != null && successFrameBitmap != null && maxAttempts > 0) {
            if (PrefsStore.debugEnabled) {
                // In debug mode the success frame is turned 90 degrees and handed to
                // HologramImageUploader on the main thread.
                Bitmap rotatedBitmap = ReaderHelper.rotateBitmap(successFrameBitmap, 90.0F);
                (new Handler(Looper.getMainLooper())).post(new HologramImageUploader(activity, rotatedBitmap));
            }

            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("Prepare Hologram API Call");
            }
            // Start time of the hologram API call, taken just before the request.
            this.processStartTime = System.currentTimeMillis();
            ServerApiClient.getInstance(activity).uploadHologramMaterial(croppedBitmap, model, this.config, this.isFirstScan, new HologramScannerCallback(this, activity));
        } else {
            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("Hologram Resume Capture. Reason: No Image Cropped");
            }
            // With nothing to upload, capture is switched back on for the next frame.
            this.captureCallback.setCapturing(true);

        }
    }

    public final Recognizer getFrameGrabber() {
        return this.frameGrabber;
    }

    public final void finishScanning(boolean success, final Activity activity) {
        appendLog(String.format("Last Processing Status: %s", describeRecognizerStatus(this.frameGrabber)));
        // A failure without a reason gets the 4104 app-side close reason, so a failed scan always
        // reports some reason.
        if (!success && this.failReason.length() == 0) {
            this.failReason = "4104-App side decided to close the scanner for fail reason.";
        }

        if (PrefsStore.faceMatchInProgress && this.status == 1) {
            // Result code 1 when the stored reason is the old-MyKad 4102 message, compared
            // ignoring case, otherwise 2.
            int resultCode = this.failReason.equalsIgnoreCase("4102-MyKad Version Checks show high probability of Old MyKad being detected.") ? 1 : 2;
            LoadingDialog.show(activity);
            ServerApiClient.getInstance(activity).saveScanData(this.cardResult, null, this.config, PrefsStore.onBoardingId, true, resultCode, new EmptyValvanoCallback() {
                @Override
                public final void onErrorCode(String onBoardingId, int faceMatchErrorCode, JSONObject faceMatchFailResponse) {
                    LoadingDialog.dismiss();
                    // Status 2 marks that the save has been answered, on this path and on failure.
                    HologramScanner.this.status = 2;
                    // The returned onboarding ID becomes the reference ID, face match is enabled
                    // and the local counter restarts at 0 before the result is reported.
                    PrefsStore.referenceId = onBoardingId;
                    PrefsStore.faceMatchEnabled = true;
                    PrefsStore.getInstance(activity).putLocalCounter(0);
                    HologramScanner.this.captureCallback.closeScanner();
                    if (debugCallback != null) {
                        debugCallback.debugInformation(image, log);
                    }

                    HologramScanner.this.scannerCallback.hologramScanResults(HologramScanner.this.cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, HologramScanner.this.failReason);
                }

                @Override
                public final void onFailure(String errorMsg) {
                    LoadingDialog.dismiss();
                    HologramScanner.this.status = 2;
                    String[] errorArr = errorMsg.split("\\|");
                    if (errorArr.length > 1) {
                        log = String.format("%s\n%s", log, errorArr[1]);
                    }

                    String failMessage = StringBuilders.createBuilder("311-Unable to commit Scanner Result to Server.\n").append(errorArr[0]).toString();
                    // Reported on the UI thread with a 311 message; the card result is not passed
                    // on this path.
                    activity.runOnUiThread(new HologramErrorRunnable(HologramScanner.this, failMessage));
                }
            });
        } else {
            // Without a pending face-match save, results go straight to the callback with the
            // stored reference and onboarding IDs.
            captureCallback.closeScanner();
            if (debugCallback != null) {
                debugCallback.debugInformation(image, log);
            }

            scannerCallback.hologramScanResults(cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, failReason);
        }
    }

    public final void resumeCapture() {
        // Uses the same guard as setupFrontRecognizer: no reset after markFinished or before a
        // capture callback is set.
        if (this.captureCallback != null && !this.isFinished) {
            captureCallback.resetScanner();
        }
    }

    public final void setStatusCompleted() {
        this.status = 1;
    }

}
