/*
 * Runs an identity-document scan with the BlinkID SDK. The scan moves through ordered phases: an
 * optional hologram check, optional multi-frame capture, the front side, then the back side. A
 * recognizer is chosen per scan type and wrapped in a SuccessFrameGrabberRecognizer, and each
 * processFrame call reads its result and advances the phase flags. Once the sides are parsed, work
 * continues through asynchronous server callbacks: an optional OCR check, image uploads from front
 * through face and back, an optional face comparison, the result commit, an optional landmark
 * check, and the final report to the scanner callback. State is shared through the images and
 * indicators JSON objects and through static PrefsStore fields such as referenceId and
 * onBoardingId.
 */
package com.valvano.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.AnonymizationMode;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdMultiSideRecognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.blinkid.entities.recognizers.blinkid.mrtd.MrtdDocumentType;
import com.microblink.blinkid.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.valvano.reader.Callback.ValvanoDebugCallback;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.EKTPConfig;
import com.valvano.reader.Model.ScanConfig.MyDLConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.PassportConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.Model.ValvanoImage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all per-scan state for one document session. Instances are driven from outside by
 * processFrame, onScanTimeout, onUserClose and retryScan, and from inside by the server callbacks
 * that chain one upload to the next.
 */
public final class ScannerV3Processor extends ScanResultBase {

    /**
     * Mixes Bitmaps stored under keys such as idFrontImage, idFaceImage, idBackImage,
     * idUncropFrontImage and idUncropBackImage with server reference strings under refFace and
     * refBackID. optString returns the value's string form for any present entry and an empty
     * string for an absent key, so optString(...).isEmpty() works as a presence test even for
     * Bitmap entries.
     */
    JSONObject images;
    /**
     * Holds string flags, seeded by initFields as "NA" or "false". Scan events set them to "true",
     * and commitResult merges in the server's indicators. filterIndicators strips the hologram
     * keys before reporting when the hologram check is off.
     */
    JSONObject indicators;
    /**
     * Reported through scanLandmarkInformation in finishScan and completeDeployment. initFields
     * creates it empty.
     */
    JSONObject landmarks;
    /**
     * Replaced wholesale by the object the commit callback returns, which can be null. For that
     * reason every report guards it before calling scanSimilarityResults.
     */
    private JSONObject similarity;
    /**
     * getScanType selects both the recognizer and the parser branch, and the object is cast to the
     * matching subclass, for example MyKadConfig for type 1. runOcrCheck clears two of its OCR
     * flags for the duration of a server call.
     */
    CardConfig cardConfig;
    /**
     * Filled by the mapper classes from recognizer results. An empty mDocumentNumber at the end
     * makes finishScan report an error instead of results.
     */
    private XCardResult cardResult;
    /**
     * initFields sets this to true, and it is passed unchanged to uploadHologram.
     */
    boolean firstFrameCapture;
    int frameCount;
    double progress;
    /**
     * Phase flags are checked in this order by updateScanPhase and processFrame: hologram,
     * multi-frame, front, back. ocrDone gates the single OCR check that runs before the front
     * upload.
     */
    private boolean hologramDone;
    private boolean multiFrameDone;
    private boolean frontDone;
    private boolean backDone;
    private boolean ocrDone;
    /**
     * True only when the full constructor finds either OCR material checking or label-check OCR
     * detection enabled. The callback-only constructor leaves it false.
     */
    private boolean ocrChecksEnabled;
    /**
     * An empty value means no error so far. compareFacePhoto can set it while still committing,
     * and finishScan substitutes the 309 message only if it is still empty.
     */
    private String errorMessage = "";

    /**
     * The BlinkID recognizer wrapped so that the success frame is kept. It stays null until
     * setupFrontRecognizer meets a listed scan type, so the callback-only constructor leaves it
     * null.
     */
    private SuccessFrameGrabberRecognizer frameGrabber;
    /**
     * documentImages and cameraFrames are parallel lists; each accepted multi-frame capture
     * appends one entry to both at the same time.
     */
    private ArrayList<Bitmap> documentImages;
    private ArrayList<Bitmap> cameraFrames;
    /**
     * Filled with 1 through PrefsStore.maxRetries. Its size is the number of multi-frame captures
     * to collect before uploading, and the values are sent alongside the images.
     */
    private ArrayList<Integer> frameIndexes;
    /**
     * Assigned only by setScanController. updateScanPhase tolerates null, but processFrame,
     * retryScan and the success paths call it directly, so it must be set before scanning starts.
     */
    ScanController scanController;
    ValvanoScannerV2Callback scannerCallback;
    /**
     * A 90-degree-rotated copy of the frame taken when the front side is processed. runOcrCheck
     * sends it together with the cropped front image.
     */
    private Bitmap frontCameraFrame = null;

    /**
     * The full constructor. initFields must run first because it resets ocrChecksEnabled to false,
     * which the next line then computes from the config. updateScanPhase has no effect here
     * because scanController is still null. setupFrontRecognizer runs last, with every phase flag
     * false, so it builds the first-phase recognizer.
     */
    public ScannerV3Processor(CardConfig cardConfig, ValvanoScannerV2Callback scannerCallback) {
        this.cardConfig = cardConfig;
        this.scannerCallback = scannerCallback;

        initFields();
        ocrChecksEnabled = cardConfig.isCheckOCRMaterial() || cardConfig.isLabelCheckOCRDetection();
        updateScanPhase();
        setupFrontRecognizer();
    }

    /**
     * Leaves cardConfig and frameGrabber null. restoreState is expected to supply the config and
     * callback before the instance is used.
     */
    public ScannerV3Processor(ValvanoScannerV2Callback scannerCallback) {
        this.scannerCallback = scannerCallback;
        initFields();
    }

    /**
     * Merges saved state into this instance, keeping current values only where they already hold
     * data. The callback is always replaced, even with null.
     */
    public final void restoreState(JSONObject savedImages, JSONObject savedCardResult, CardConfig savedConfig, ValvanoScannerV2Callback savedCallback) {
        // These keys are removed from the caller's object because buildResultJson adds them again
        // from PrefsStore.
        savedCardResult.remove("ReferenceID");
        savedCardResult.remove("OnBoardingID");

        // A freshly initialised images object has length 0, so the saved images are taken. Any
        // non-empty current object is kept.
        this.images = this.images.length() != 0 ? this.images : savedImages;
        // The saved result, minus the two removed IDs, is converted only when the current result
        // has no document type.
        this.cardResult = this.cardResult.mDocumentType.isEmpty() ? XCardResult.convert(savedCardResult) : this.cardResult;
        // A null saved config keeps whatever config is current, which is null after the
        // callback-only constructor.
        this.cardConfig = savedConfig == null ? this.cardConfig : savedConfig;
        this.scannerCallback = savedCallback;
    }

    /**
     * Builds the recognizer for the current scan type and phase and wraps it in a
     * SuccessFrameGrabberRecognizer. Every branch sets a document-image DPI of 400 when high
     * resolution is on and 250 otherwise, and turns anonymization off. A scan type not listed in
     * the switch leaves frameGrabber unchanged.
     */
    private void setupFrontRecognizer() {
        switch (this.cardConfig.getScanType()) {
            case 1: {
                final MyKadConfig myKadConfig = (MyKadConfig)this.cardConfig;
                // For scan type 1, the first unfinished configured phase wins: hologram, then
                // multi-frame, then default front. Once retryScan has marked the first two done,
                // the next call reaches the multi-side recognizer. If no condition holds,
                // frameGrabber keeps its previous recognizer.
                if (myKadConfig.isCheckHologram() && !this.hologramDone) {
                    BlinkIdSingleSideRecognizer recognizer = new BlinkIdSingleSideRecognizer();
                    recognizer.setClassFilter(new ScannerV3ClassFilter(this, Type.MyKad, Country.MALAYSIA));
                    recognizer.setReturnFullDocumentImage(true);
                    recognizer.setSaveCameraFrames(true);
                    recognizer.setFullDocumentImageDpi(this.cardConfig.isHighRes() ? 400 : 250);
                    recognizer.setAnonymizationMode(AnonymizationMode.None);

                    appendLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + recognizer.toString());
                    this.frameGrabber = new SuccessFrameGrabberRecognizer(recognizer);
                    appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                    break;
                }
                // Uses the same single-side setup as the hologram phase. processFrame's
                // multi-frame branch casts the slave recognizer to BlinkIdSingleSideRecognizer, so
                // this type must match.
                if (myKadConfig.isMultiFrameChecks() && !this.multiFrameDone) {
                    BlinkIdSingleSideRecognizer recognizer = new BlinkIdSingleSideRecognizer();
                    recognizer.setClassFilter(new ScannerV3ClassFilter(this, Type.MyKad, Country.MALAYSIA));
                    recognizer.setReturnFullDocumentImage(true);
                    recognizer.setSaveCameraFrames(true);
                    recognizer.setFullDocumentImageDpi(this.cardConfig.isHighRes() ? 400 : 250);
                    recognizer.setAnonymizationMode(AnonymizationMode.None);

                    appendLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + recognizer.toString());
                    this.frameGrabber = new SuccessFrameGrabberRecognizer(recognizer);
                    appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                    break;
                }
                // A multi-side recognizer, so one recognizer yields both sides. parseFrontResult
                // and parseBackResult cast the slave to BlinkIdMultiSideRecognizer for scan type 1
                // and rely on this choice.
                if (myKadConfig.isScanDefaultConfig() && !this.frontDone) {
                    BlinkIdMultiSideRecognizer recognizer = new BlinkIdMultiSideRecognizer();
                    recognizer.setClassFilter(new ScannerV3ClassFilter(this, Type.MyKad, Country.MALAYSIA));
                    recognizer.setReturnFaceImage(true);
                    recognizer.setReturnFullDocumentImage(true);
                    recognizer.setSaveCameraFrames(true);
                    recognizer.setFullDocumentImageDpi(this.cardConfig.isHighRes() ? 400 : 250);
                    recognizer.setAnonymizationMode(AnonymizationMode.None);

                    appendLog("setupFrontRecognizer: Setup MyKad BlinkIDCombined Recognizer -> " + recognizer.toString());
                    this.frameGrabber = new SuccessFrameGrabberRecognizer(recognizer);
                    appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                }
                break;
            }
            // The passport recognizer has no class filter. parseFrontResult instead accepts only a
            // Valid result whose MRZ document type is a passport.
            case 0: {
                final PassportConfig passportConfig = (PassportConfig)this.cardConfig;
                BlinkIdSingleSideRecognizer recognizer = new BlinkIdSingleSideRecognizer();
                recognizer.setReturnFaceImage(true);
                recognizer.setReturnFullDocumentImage(true);
                recognizer.setSaveCameraFrames(true);
                recognizer.setFullDocumentImageDpi(this.cardConfig.isHighRes() ? 400 : 250);
                recognizer.setAnonymizationMode(AnonymizationMode.None);

                appendLog("setupFrontRecognizer: Setup Passport BlinkID Recognizer -> " + recognizer.toString());
                this.frameGrabber = new SuccessFrameGrabberRecognizer(recognizer);
                appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                break;
            }
            // Scan type 2 uses a multi-side recognizer filtered to Type.MyTentera and MALAYSIA.
            // Both parsers cast to BlinkIdMultiSideRecognizer for this type.
            case 2: {
                final BlinkIdMultiSideRecognizer recognizer = new BlinkIdMultiSideRecognizer();
                recognizer.setClassFilter(new ScannerV3ClassFilter(this, Type.MyTentera, Country.MALAYSIA));
                recognizer.setReturnFaceImage(true);
                recognizer.setReturnFullDocumentImage(true);
                recognizer.setSaveCameraFrames(true);
                recognizer.setFullDocumentImageDpi(this.cardConfig.isHighRes() ? 400 : 250);
                recognizer.setAnonymizationMode(AnonymizationMode.None);

                appendLog("setupFrontRecognizer: Setup MyTentera BlinkIDCombined Recognizer -> " + recognizer.toString());
                this.frameGrabber = new SuccessFrameGrabberRecognizer(recognizer);
                appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                break;
            }
            // Scan type 4 is single-sided with a Type.DL / MALAYSIA filter. parseBackResult has no
            // branch for it.
            case 4: {
                final MyDLConfig myDLConfig = (MyDLConfig)this.cardConfig;
                BlinkIdSingleSideRecognizer recognizer = new BlinkIdSingleSideRecognizer();
                recognizer.setClassFilter(new ScannerV3ClassFilter(this, Type.DL, Country.MALAYSIA));
                recognizer.setReturnFullDocumentImage(true);
                recognizer.setReturnFaceImage(true);
                recognizer.setSaveCameraFrames(true);
                recognizer.setFullDocumentImageDpi(this.cardConfig.isHighRes() ? 400 : 250);
                recognizer.setAnonymizationMode(AnonymizationMode.None);

                appendLog("setupFrontRecognizer: Setup MyDL BlinkID Recognizer -> " + recognizer.toString());
                this.frameGrabber = new SuccessFrameGrabberRecognizer(recognizer);
                appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                break;
            }
            // Scan type 10 is single-sided with a Type.ID / INDONESIA filter. parseFrontResult
            // later rescales its document image to a fixed size.
            case 10: {
                final EKTPConfig ektpConfig = (EKTPConfig)this.cardConfig;
                BlinkIdSingleSideRecognizer recognizer = new BlinkIdSingleSideRecognizer();
                recognizer.setClassFilter(new ScannerV3ClassFilter(this, Type.ID, Country.INDONESIA));
                recognizer.setReturnFullDocumentImage(true);
                recognizer.setReturnFaceImage(true);
                recognizer.setSaveCameraFrames(true);
                recognizer.setFullDocumentImageDpi(this.cardConfig.isHighRes() ? 400 : 250);
                recognizer.setAnonymizationMode(AnonymizationMode.None);

                appendLog("setupFrontRecognizer: Setup EKTP BlinkID Recognizer -> " + recognizer.toString());
                this.frameGrabber = new SuccessFrameGrabberRecognizer(recognizer);
                appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                break;
            }
            // Scan type 14 is multi-sided with a Type.ID / JORDAN filter. Its back side is mapped
            // from the MRZ in parseBackResult.
            case 14: {
                final BlinkIdMultiSideRecognizer recognizer = new BlinkIdMultiSideRecognizer();
                recognizer.setClassFilter(new ScannerV3ClassFilter(this, Type.ID, Country.JORDAN));
                recognizer.setReturnFaceImage(true);
                recognizer.setReturnFullDocumentImage(true);
                recognizer.setSaveCameraFrames(true);
                recognizer.setFullDocumentImageDpi(this.cardConfig.isHighRes() ? 400 : 250);
                recognizer.setAnonymizationMode(AnonymizationMode.None);

                appendLog("setupFrontRecognizer: Setup Jordan BlinkIDCombined Recognizer -> " + recognizer.toString());
                this.frameGrabber = new SuccessFrameGrabberRecognizer(recognizer);
                appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                break;
            }
        }
    }

    /**
     * Resets every collection and flag to the start of a scan. It also seeds indicators with
     * defaults, so each reported key exists even when its check never runs.
     */
    private void initFields() {
        this.cardResult = new XCardResult();
        this.images = new JSONObject();
        this.indicators = new JSONObject();
        this.landmarks = new JSONObject();
        this.similarity = new JSONObject();
        this.documentImages = new ArrayList<>();
        this.cameraFrames = new ArrayList<>();
        this.frameIndexes = new ArrayList<>();
        // Example: with maxRetries 3 the list becomes [1, 2, 3], so three multi-frame captures are
        // collected before upload.
        for (int i = 1; i <= PrefsStore.maxRetries; i++) {
            this.frameIndexes.add(i);
        }
        // Cleared here and recomputed only by the full constructor, after this call.
        this.ocrChecksEnabled = false;
        this.firstFrameCapture = true;
        this.frameCount = 0;
        this.progress = 0.0;
        this.hologramDone = false;
        this.multiFrameDone = false;
        this.frontDone = false;
        this.backDone = false;
        this.ocrDone = false;
        try {
            // The hologram keys set here are the ones filterIndicators removes when the hologram
            // check is disabled.
            this.indicators.put("HologramPass", "NA");
            this.indicators.put("HologramDocumentVersion", "NA");
            this.indicators.put("HologramTimeout", "false");
            this.indicators.put("HologramMaterial", "NA");
            this.indicators.put("HologramLabelCheck", "NA");
            this.indicators.put("HologramSwap", "NA");
            this.indicators.put("HologramFacialSwap", "NA");
            this.indicators.put("HologramCloseByUser", "false");
            this.indicators.put("OCRIDNumberFormat", "NA");
            this.indicators.put("OCRDocumentCheck", "NA");
            this.indicators.put("OCRTimeout", "false");
            this.indicators.put("HologramOCRSwap", "NA");
            this.indicators.put("HologramOCRFacialSwap", "NA");
            this.indicators.put("OCRMaterial", "NA");
            this.indicators.put("OCRLabelCheck", "NA");
            this.indicators.put("OCRCloseByUser", "false");
            this.indicators.put("OCRIDCardBack", "false");
            this.indicators.put("OCRIDCardFront", "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the hologram keys from indicators itself and returns that same object. The removal
     * is therefore permanent for every later reader, not only for this report.
     */
    private JSONObject filterIndicators() {
        if (!this.cardConfig.isCheckHologram()) {
            this.indicators.remove("HologramPass");
            this.indicators.remove("HologramDocumentVersion");
            this.indicators.remove("HologramTimeout");
            this.indicators.remove("HologramMaterial");
            this.indicators.remove("HologramLabelCheck");
            this.indicators.remove("HologramSwap");
            this.indicators.remove("HologramFacialSwap");
            this.indicators.remove("HologramCloseByUser");
        }
        return this.indicators;
    }

    public final CardConfig getCardConfig() {
        return this.cardConfig;
    }

    public final Recognizer getFrameGrabber() {
        return this.frameGrabber;
    }

    /**
     * Parses cardResult's toString and adds the two IDs from PrefsStore. If parsing throws, an
     * empty object without the IDs is returned.
     */
    private JSONObject buildResultJson() {
        JSONObject results = new JSONObject();

        try {
            // A null result leaves the empty object, so only the two IDs are written.
            if (this.cardResult != null) {
                results = new JSONObject(this.cardResult.toString());
            }

            results.put("ReferenceID", PrefsStore.referenceId);
            results.put("OnBoardingID", PrefsStore.onBoardingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Reports an end-of-scan error on the UI thread. It closes the controller first, then sends
     * debug data, indicators and image metadata, and finally the result JSON with the message as
     * its error text. Callers return after calling it, so no other report follows on that path.
     */
    void showErrorAndFinish(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (scanController != null) scanController.finish();
                if (debugCallback != null) debugCallback.debugInformation(image, log);

                scannerCallback.scanIndicatorResults(filterIndicators());
                scannerCallback.scanMetaResults(images);
                scannerCallback.scanResults(buildResultJson(), message);
            }
        });
    }

    public final void setScanController(ScanController scanController) {
        this.scanController = scanController;
    }

    /**
     * Records which phase the timeout hit. If the hologram check is configured and unfinished, the
     * hologram flag is set; otherwise the OCR flag is set together with the side progress.
     * Example: frontDone true and backDone false report OCRIDCardFront "true" and OCRIDCardBack
     * "false".
     */
    public final void onScanTimeout() {
        try {
            if (this.cardConfig.isCheckHologram() && !this.hologramDone) {
                this.indicators.put("HologramTimeout", "true");
            } else {
                this.indicators.put("OCRTimeout", "true");
                this.indicators.put("OCRIDCardFront", this.frontDone ? "true" : "false");
                this.indicators.put("OCRIDCardBack", this.backDone ? "true" : "false");
            }
            // The last recognizer state is appended to the log for debugging whichever branch ran.
            appendLog(String.format("Last Processing Status: %s", describeRecognizerStatus(this.frameGrabber)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onScanTimeout but sets the close-by-user flags, using the same hologram-versus-OCR
     * choice and side-progress values.
     */
    public final void onUserClose() {
        try {
            if (this.cardConfig.isCheckHologram() && !this.hologramDone) {
                this.indicators.put("HologramCloseByUser", "true");
            } else {
                this.indicators.put("OCRCloseByUser", "true");
                this.indicators.put("OCRIDCardFront", this.frontDone ? "true" : "false");
                this.indicators.put("OCRIDCardBack", this.backDone ? "true" : "false");
            }
            appendLog(String.format("Last Processing Status: %s", describeRecognizerStatus(this.frameGrabber)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips straight to the front phase by marking the hologram and multi-frame phases done.
     * processFrame calls this when the stored hologram status is false.
     */
    public final void retryScan() {
        this.hologramDone = true;
        this.multiFrameDone = true;
        // The phase is recomputed only when one of the skipped phases was configured. Otherwise
        // the displayed step is left as it is.
        if (this.cardConfig.isCheckHologram() || this.cardConfig.isMultiFrameChecks()) updateScanPhase();
        // Rebuilds the recognizer now that the flags have changed. For scan type 1 this yields the
        // default multi-side front recognizer, if that config is on.
        setupFrontRecognizer();
        // Only one restart is issued: hologram takes precedence over multi-frame when both are
        // configured.
        if (this.cardConfig.isCheckHologram()) {
            this.scanController.restartHologram();
        } else if (this.cardConfig.isMultiFrameChecks()) {
            this.scanController.restartMultiFrame();
        }
        this.scanController.resetStep();
        this.scanController.setRetry(true);
    }

    /**
     * Shows the first unfinished configured phase. Nothing happens when both sides are done or
     * scanController is still null.
     */
    public final void updateScanPhase() {
        if (this.scanController != null) {
            if (this.cardConfig.isCheckHologram() && !this.hologramDone) {
                this.scanController.showHologramStep();
            } else if (this.cardConfig.isMultiFrameChecks() && !this.multiFrameDone) {
                this.scanController.showMultiFrameStep();
            } else if (!this.frontDone) {
                this.scanController.showFrontStep();
            } else if (!this.backDone) {
                this.scanController.showBackStep();
            }
        }
    }

    /**
     * Handles one recognizer success for the current phase. Each path ends by resuming scanning
     * via setRetry or by starting an asynchronous server step that continues the scan from its
     * callback.
     */
    public final void processFrame(final Activity context)  {
        // The hologram phase runs only for scan type 1, cast to MyKadConfig below.
        if (!this.hologramDone && this.cardConfig.isCheckHologram() && this.cardConfig.getScanType() == 1) {
            // When the stored hologram status is false, the hologram phase is skipped through
            // retryScan and this frame is dropped.
            if (!PrefsStore.getInstance(context).getBoolean("valvano_hologram_status")) {
                this.retryScan();
                return;
            }
            Log.w("ScannerV3Processor", "processHologramBitmap is running");
            XCardResult hologramResult = new XCardResult();
            final int scanType = this.cardConfig.getScanType();
            Bitmap cameraFrame = null;
            Bitmap documentImage = null;

            switch (scanType) {
                case 1: {
                    final MyKadConfig myKadConfig = (MyKadConfig)this.cardConfig;
                    // Bitmaps are taken only when the default-config flag is on. Otherwise both
                    // stay null and the frame is retried below.
                    if (myKadConfig.isScanDefaultConfig()) {
                        SuccessFrameGrabberRecognizer successGrabber = this.frameGrabber;
                        BlinkIdSingleSideRecognizer.Result recognizerResult = (BlinkIdSingleSideRecognizer.Result)successGrabber.getSlaveRecognizer().getResult().clone();
                        appendLog("processHologramBitmap: BlinkIdSingleSideRecognizerResult with State " + recognizerResult.getResultState());
                        IdCardMapper.mapBlinkIdSide(hologramResult, recognizerResult);
                        this.cardResult.mDocumentNumber = hologramResult.mDocumentNumber;
                        this.cardResult.setFrontName(hologramResult.mFrontName);
                        if (successGrabber.getResult().getSuccessFrame() != null) {
                            cameraFrame = successGrabber.getResult().getSuccessFrame().convertToBitmap();
                        }
                        if (recognizerResult.getFullDocumentImage() != null) {
                            documentImage = recognizerResult.getFullDocumentImage().convertToBitmap();
                            break;
                        }
                    }
                    break;
                }
            }
            // The hologram upload needs both the document crop and the success frame. If either is
            // absent, scanning resumes to capture another frame.
            if (documentImage != null && cameraFrame != null) {
                if (PrefsStore.debugEnabled) {
                    Bitmap rotatedFrame = ReaderHelper.rotateBitmap(cameraFrame, 90.0f);
                    // In debug mode a 90-degree-rotated success frame is handed to
                    // HologramProcessTask on the main looper, independent of the upload.
                    new Handler(Looper.getMainLooper()).post(new HologramProcessTask(context, rotatedFrame));
                }
                // HologramListener receives the upload outcome, so hologram completion is handled
                // there rather than in this method.
                ServerApiClient.getInstance(context).uploadHologram(documentImage, hologramResult, this.cardConfig, this.firstFrameCapture, new HologramListener(this, context));
            }
            else {
                this.scanController.setRetry(true);
            }
            return;
        }
        else if (!this.multiFrameDone && this.cardConfig.isMultiFrameChecks() && this.cardConfig.getScanType() == 1) {
            XCardResult multiFrameResult = new XCardResult();
            // Saving camera frames is re-enabled on every pass before the result is read.
            BlinkIdSingleSideRecognizer singleSideRecognizer = (BlinkIdSingleSideRecognizer)this.frameGrabber.getSlaveRecognizer();
            singleSideRecognizer.setSaveCameraFrames(true);
            appendLog("processMultiFrame: BlinkIdSingleSideRecognizerResult with State " + singleSideRecognizer.getResult().getResultState());
            // Only frames classified as MyKad from Malaysia are mapped and collected. Other frames
            // add nothing but still reach the progress check below.
            if (singleSideRecognizer.getResult().getClassInfo().getType() == Type.MyKad && singleSideRecognizer.getResult().getClassInfo().getCountry() == Country.MALAYSIA) {
                IdCardMapper.mapBlinkIdSide(multiFrameResult, singleSideRecognizer.getResult());
                this.cardResult.mDocumentNumber = multiFrameResult.mDocumentNumber;
                this.cardResult.setFrontName(multiFrameResult.mFrontName);
                if (singleSideRecognizer.getResult().getCameraFrame() != null && singleSideRecognizer.getResult().getFullDocumentImage() != null) {
                    Bitmap cameraFrame = singleSideRecognizer.getResult().getCameraFrame().convertToBitmap();
                    Bitmap documentImage = singleSideRecognizer.getResult().getFullDocumentImage().convertToBitmap();
                    // The rotated frame and its document crop are appended together, which keeps
                    // the two lists the same length.
                    if (cameraFrame != null && documentImage != null) {
                        cameraFrame = ReaderHelper.rotateBitmap(cameraFrame, 90.0f);
                        this.cameraFrames.add(cameraFrame);
                        this.documentImages.add(documentImage);
                    }
                }
            }
            // Progress is 1 / maxRetries times the number of collected images. Example: maxRetries
            // 4 with 2 images gives 0.5. When the count reaches the target, everything is uploaded
            // once and the method returns without resuming the scan.
            if (this.documentImages.size() <= this.frameIndexes.size()) {
                // Progress is the share of collected frames
                this.scanController.setProgress(1.0 / PrefsStore.maxRetries * this.documentImages.size());
                if (this.documentImages.size() == this.frameIndexes.size()) {
                    LoadingDialog.show(context);

                    // MultiFrameListener continues the flow after the upload, and the loading
                    // dialog shown just before is left for it.
                    ServerApiClient.getInstance(context).uploadScannerImages(this.frameIndexes, this.documentImages, this.cameraFrames, this.cardConfig, new MultiFrameListener(this, context));
                    return;
                }
            }
            this.scanController.setRetry(true);
        }
        else if (image == null) {
            // Without a frame image there is nothing to parse, so scanning resumes with its state kept.
            this.scanController.setRetry(false);
        }
        else {
            // The ordinary front/back path. result records whether the side parser accepted the
            // recognizer output.
            boolean result = false;
            // This is the front step. If both sides are done, or a one-sided config already has
            // its front, neither branch runs and the frame goes straight to the OCR-check or
            // upload step.
            if (!this.frontDone && !this.backDone) {
                if (this.parseFrontResult(context)) {
                    result = true;
                }

                // Kept even when parsing fails, and overwritten on every front attempt. The OCR
                // check sends the latest value.
                frontCameraFrame = ReaderHelper.rotateBitmap(image, 90.0f);
                Bitmap frontImage = (Bitmap)this.images.opt("idFrontImage");

                // The front counts only if the parser accepted it and stored an idFrontImage.
                // Otherwise the step is reset and scanning resumes. When the parser has already
                // reported an error through showErrorAndFinish, this still runs.
                if (!result || frontImage == null) {
                    this.frontDone = false;
                    this.scanController.resetStep();
                    this.scanController.setRetry(true);
                    return;
                }

                this.frontDone = true;
                this.scanController.setFrontImage(frontImage);

                try {
                    this.indicators.put("OCRIDCardFront", "true");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // Two-sided configs stop here after the front: the back step is shown and scanning
                // resumes without a retry flag. One-sided configs continue to the OCR check and
                // upload in this same call.
                if (!this.backDone && this.cardConfig.isScanFrontBack()) {
                    this.updateScanPhase();
                    this.scanController.setRetry(false);
                    return;
                }
            }
            else if (this.frontDone && !this.backDone && this.cardConfig.isScanFrontBack()) {
                // backDone is set before parsing and cleared again below if the back is rejected.
                this.backDone = true;
                if (this.parseBackResult(context)) result = true;
                Bitmap backImage = (Bitmap)this.images.opt("idBackImage");

                // A rejected back keeps the accepted front and shows the back step again, so the
                // user rescans only that side.
                if (!result || backImage == null) {
                    this.backDone = false;
                    this.updateScanPhase();
                    this.scanController.setRetry(false);
                    return;
                }

                this.scanController.setBackImage(backImage);
                try {
                    this.indicators.put("OCRIDCardBack", "true");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Scan type 1 with OCR checks enabled gets one server OCR check before the front
            // upload. runOcrCheck calls uploadFrontImage itself when it succeeds.
            if (!this.ocrDone && this.ocrChecksEnabled && this.cardConfig.getScanType() == 1) {
                this.runOcrCheck(context);
                return;
            }
            this.uploadFrontImage(context);
        }
    }

    /**
     * Sends the cropped front and the rotated front frame for a server OCR check. The two OCR
     * flags are cleared on the shared config during the call and restored in both callbacks, so
     * the config is left as it was.
     */
    private void runOcrCheck(final Activity context) {
        final boolean ocrMaterial = this.cardConfig.isCheckOCRMaterial();
        final boolean labelCheck = this.cardConfig.isLabelCheckOCRDetection();
        this.cardConfig.setCheckOCRMaterial(false);
        this.cardConfig.setLabelCheckOCRDetection(false);

        LoadingDialog.show(context);
        ServerApiClient.getInstance(context).uploadScannerDetailBitmaps((Bitmap)images.opt("idFrontImage"), this.frontCameraFrame, this.cardConfig, new EmptyValvanoCallback() {
            @Override
            public void onResultJson(String ref, JSONObject result) {
                LoadingDialog.dismiss();
                cardConfig.setCheckOCRMaterial(ocrMaterial);
                cardConfig.setLabelCheckOCRDetection(labelCheck);
                // The returned reference becomes referenceId, which buildResultJson reports as
                // ReferenceID.
                PrefsStore.referenceId = ref;

                try {
                    // opt yields null for an absent key, and putting null removes the key, so
                    // OCRDocumentCheck then drops out of the indicators.
                    indicators.put("OCRDocumentCheck", result.opt("OCRDocumentCheck"));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set before uploadFrontImage so that its own OCR gate does not call runOcrCheck a
                // second time.
                ocrDone = true;
                uploadFrontImage(context);
            }
            @Override
            public void onFailure(String message) {
                LoadingDialog.dismiss();
                cardConfig.setCheckOCRMaterial(ocrMaterial);
                cardConfig.setLabelCheckOCRDetection(labelCheck);

                // The message is split on "|": the first part goes to the user-facing error and
                // the last part is appended to the log. Example: "timeout|trace" shows "timeout"
                // and logs "trace".
                String[] error = message.split("\\|");
                if (error.length > 1) log = String.format("%s\n%s", log, error[error.length - 1]);
                showErrorAndFinish(context, "603-Single frame Scanner Fail" + '\n' + error[0]);
            }
        });
    }

    /**
     * Clears onBoardingId and the face-match flag. Collected logs, landmarks and image metadata
     * are reported only when logging is on, and a successful deployment is always reported with an
     * empty message.
     */
    public final void completeDeployment() {
        PrefsStore.onBoardingId = "";
        PrefsStore.faceMatchEnabled = false;
        if (PrefsStore.logEnabled) {
            if (this.debugCallback != null) debugCallback.debugInformation(this.image, this.log);
            this.scannerCallback.scanLandmarkInformation(this.landmarks);
            this.scannerCallback.scanMetaResults(this.images);
        }
        this.scannerCallback.scanCompleteDeployment(true, "");
    }

    /**
     * Ends the scan. A missing document number is an error that goes either to
     * scanCompleteDeployment(false, ...) when logging is on or to showErrorAndFinish otherwise. A
     * captured number goes either to completeDeployment or to the full result report.
     */
    void finishScan(Activity context) {
        if (this.cardResult.mDocumentNumber.isEmpty()) {
            // An earlier message, such as the one from compareFacePhoto, is kept in preference to
            // the generic 309 text.
            this.errorMessage = this.errorMessage.isEmpty() ? "309-Unable to capture IC Number. Please scan again." : this.errorMessage;
            if (PrefsStore.logEnabled) {
                if (this.debugCallback != null) debugCallback.debugInformation(this.image, this.log);
                this.scannerCallback.scanCompleteDeployment(false, this.errorMessage);
            } else {
                this.showErrorAndFinish(context, this.errorMessage);
            }
        } else {
            // Copied before completeDeployment can clear onBoardingId. Reversing these steps would
            // store an empty token.
            PrefsStore.faceMatchToken = PrefsStore.onBoardingId;
            if (PrefsStore.logEnabled) {
                this.completeDeployment();
            } else {
                // This report order matches commitResult's logging branch, except that
                // scanMetaResults and scanLandmarkInformation are used here instead of
                // scanImageResults.
                this.scanController.finish();
                if (this.debugCallback != null) debugCallback.debugInformation(this.image, this.log);
                if (this.similarity != null) this.scannerCallback.scanSimilarityResults(this.similarity);
                this.scannerCallback.scanLandmarkInformation(this.landmarks);
                this.scannerCallback.scanIndicatorResults(filterIndicators());
                this.scannerCallback.scanMetaResults(this.images);
                this.scannerCallback.scanResults(buildResultJson(), this.errorMessage);
            }
        }
    }

    /**
     * Starts the upload chain with the front image. If the front never succeeded, the result is
     * filled with temporary values and committed without any uploads. UploadCallback receives the
     * server reply on success.
     */
    public final void uploadFrontImage(final Activity context) {
        if (!this.frontDone) {
            this.cardResult.filledWithTempValues();
            this.commitResult(context);
            return;
        }
        // The same OCR gate as in processFrame. It catches callers that reach the upload before
        // the check has run.
        if (!this.ocrDone && this.ocrChecksEnabled && this.cardConfig.getScanType() == 1) {
            this.runOcrCheck(context);
            return;
        }

        ValvanoImage valvanoImage = new ValvanoImage();
        valvanoImage.APIKey = PrefsStore.getInstance(context).getString("valvano_local_api_key");
        // Scan type 0 uploads the front as file type 12; every other type uses file type 1.
        valvanoImage.fileType = (this.cardConfig.getScanType() == 0) ? 12 : 1;
        valvanoImage.onBoardingID = PrefsStore.onBoardingId;

        // A struct image is preferred over the plain cropped front when both are present. Both are
        // encoded with scaling that depends on the high-resolution setting.
        if (!images.optString("idFrontStructImage").isEmpty()) {
            valvanoImage.fileString = ReaderHelper.bitmapToBase64Scaled((Bitmap)images.opt("idFrontStructImage"), cardConfig.isHighRes());
        }
        else if (!images.optString("idFrontImage").isEmpty()) {
            valvanoImage.fileString = ReaderHelper.bitmapToBase64Scaled((Bitmap)images.opt("idFrontImage"), cardConfig.isHighRes());
        }

        // If neither front image produced any data, error 307 is reported and nothing is uploaded.
        if (valvanoImage.fileString.isEmpty()) {
            this.showErrorAndFinish(context, String.format("307-%s Image was not captured correctly. Please try again.", "Front"));
        }
        else {
            UploadingDialog.show(context);
            ServerApiClient.getInstance(context).createImage(valvanoImage, new UploadCallback(this, context));
        }
    }

    /**
     * Uploads the uncropped front frame as file type 15. Scan types 6 to 9 skip this upload and go
     * directly to the face upload.
     */
    static void uploadFrontUncrop(ScannerV3Processor processor, final Activity context) {
        if (processor.cardConfig.getScanType() == 6 || processor.cardConfig.getScanType() == 7 || processor.cardConfig.getScanType() == 8 || processor.cardConfig.getScanType() == 9) {
            processor.uploadFaceImage(context);
            return;
        }

        ValvanoImage valvanoImage = new ValvanoImage();
        valvanoImage.APIKey = PrefsStore.getInstance(context).getString("valvano_local_api_key");
        valvanoImage.fileType = 15;
        valvanoImage.onBoardingID = PrefsStore.onBoardingId;
        // Unlike the cropped images, the uncropped frame is encoded without resolution scaling.
        valvanoImage.fileString = ReaderHelper.bitmapToBase64((Bitmap)processor.images.opt("idUncropFrontImage"), 70);

        if (valvanoImage.fileString.isEmpty()) {
            processor.showErrorAndFinish(context, String.format("307-%s Image was not captured correctly. Please try again.", "Uncrop Front"));
            return;
        } else {
            UploadingDialog.show(context);
            ServerApiClient.getInstance(context).createImage(valvanoImage, new UncropFrontUploadListener(processor, context));
        }
    }

    /**
     * Uploads the face crop, preferring the struct face image when present. With no face image the
     * chain moves straight to the back upload. A successful upload stores the server reply under
     * refFace before continuing.
     */
    final void uploadFaceImage(final Activity context) {
        ValvanoImage valvanoImage = new ValvanoImage();
        valvanoImage.APIKey = PrefsStore.getInstance(context).getString("valvano_local_api_key");
        valvanoImage.fileType = 3;
        valvanoImage.onBoardingID = PrefsStore.onBoardingId;
        if (!this.images.optString("idFaceStructImage").isEmpty()) {
            valvanoImage.fileString = ReaderHelper.bitmapToBase64((Bitmap)this.images.opt("idFaceStructImage"), 70);
        }
        else if (!this.images.optString("idFaceImage").isEmpty()) {
            valvanoImage.fileString = ReaderHelper.bitmapToBase64((Bitmap)this.images.opt("idFaceImage"), 70);
        }
        if (valvanoImage.fileString.isEmpty()) {
            this.uploadBackImage(context);
        } else {
            UploadingDialog.show(context);
            ServerApiClient.getInstance(context).createImage(valvanoImage, new EmptyValvanoCallback() {
                @Override
                public void onFailure(String message) {
                    UploadingDialog.dismiss();

                    String[] msg = message.split("\\|");
                    // Only the second "|"-separated part is logged here, while the first part goes
                    // into the 306 error text.
                    if (msg.length > 1) log = String.format("%s\n%s", log, msg[1]);
                    showErrorAndFinish(context,  String.format("306-Unable to upload %s Image to server for processing.", "Face ID") + "\n" + msg[0]);
                }

                @Override
                public void onMessage(String response) {
                    UploadingDialog.dismiss();
                    try {
                        images.put("refFace", response);
                    } catch (JSONException ignored) {}

                    uploadBackImage(context);
                }
            });
        }
    }

    /**
     * Uploads the cropped back image. Without one, the chain ends with either a face comparison or
     * a direct commit, depending on the config. A success stores refBackID, which
     * checkLandmarkAndFinish later requires.
     */
    private void uploadBackImage(final Activity context) {
        if (this.images.opt("idBackImage") == null) {
            // Dismissed here because this path can follow a face upload whose dialog has already
            // closed; no dialog is shown on this branch.
            UploadingDialog.dismiss();
            if (cardConfig.isCheckFaceComparable()) {
                this.compareFacePhoto(context);
            }
            else {
                this.commitResult(context);
            }
            return;
        }
        ValvanoImage valvanoImage = new ValvanoImage();
        valvanoImage.APIKey = PrefsStore.getInstance(context).getString("valvano_local_api_key");
        valvanoImage.fileString = ReaderHelper.bitmapToBase64Scaled((Bitmap)images.opt("idBackImage"), this.cardConfig.isHighRes());
        valvanoImage.fileType = 2;
        valvanoImage.onBoardingID = PrefsStore.onBoardingId;

        UploadingDialog.show(context);
        ServerApiClient.getInstance(context).createImage(valvanoImage, new EmptyValvanoCallback() {
            @Override
            public void onFailure(String message) {
                UploadingDialog.dismiss();

                String[] msg = message.split("\\|");
                if (msg.length > 1) log = String.format("%s\n%s", log, msg[1]);
                showErrorAndFinish(context,  String.format("306-Unable to upload %s Image to server for processing.", "Back ID") + "\n" + msg[0]);
            }

            @Override
            public void onMessage(String response) {
                UploadingDialog.dismiss();
                try {
                    images.put("refBackID", response);
                } catch (JSONException ignored) {}

                uploadBackUncrop(ScannerV3Processor.this, context);
            }
        });
    }

    /**
     * Uploads the uncropped back frame as file type 16, and UncropBackIdCallback continues the
     * flow. Scan types 6 to 9 skip the upload and end with either a face comparison or a commit.
     */
    static void uploadBackUncrop(ScannerV3Processor processor, final Activity context) {
        if (processor.cardConfig.getScanType() == 6 || processor.cardConfig.getScanType() == 7 || processor.cardConfig.getScanType() == 8 || processor.cardConfig.getScanType() == 9) {
            if (processor.cardConfig.isCheckFaceComparable()) {
                processor.compareFacePhoto(context);
            }
            else {
                processor.commitResult(context);
            }
            return;
        }

        ValvanoImage valvanoImage = new ValvanoImage();
        valvanoImage.APIKey = PrefsStore.getInstance(context).getString("valvano_local_api_key");
        valvanoImage.fileString = ReaderHelper.bitmapToBase64((Bitmap)processor.images.opt("idUncropBackImage"), 70);
        valvanoImage.fileType = 16;
        valvanoImage.onBoardingID = PrefsStore.onBoardingId;

        UploadingDialog.show(context);
        ServerApiClient.getInstance(context).createImage(valvanoImage, new UncropBackIdCallback(processor, context));
    }

    /**
     * Runs the landmark check only when four conditions all hold: it is configured, the scan is
     * two-sided, the stored landmark status is true, and the back upload returned a reference.
     * Example: a one-sided scan always goes straight to finishScan.
     */
    public final void checkLandmarkAndFinish(final Activity context) {
        boolean runLandmark = this.cardConfig.isCheckLandmark() && this.cardConfig.isScanFrontBack() && PrefsStore.getInstance(context).getBoolean("valvano_landmark_status") && !this.images.optString("refBackID").isEmpty();

        if (!runLandmark) {
            this.finishScan(context);
            return;
        }

        HashMap<String, Object> landmark = new HashMap<>();
        SearchingDialog.show(context);
        SearchingDialog.setProgress(75);

        // MyKad configs with the gender/religion flag send the mapped gender and religion. Every
        // other config sends an empty landmark map.
        if (this.cardConfig.getScanType() == 1 && ((MyKadConfig)this.cardConfig).isCheckGenderReligion()) {
            ServerApiClient.getInstance(context).performLandmark2(this.cardResult.mGender, this.cardResult.mReligion, new GenderReligionLandmarkCallback(this, context));
        }
        else {
            ServerApiClient.getInstance(context).uploadLandmark(landmark, new LandmarkDetailsStepCallback(this, context));
        }
    }

    /**
     * Asks the server to compare faces using the stored refFace reference. A negative status only
     * records error 4103 and still commits, whereas a failed request ends the scan with error
     * 4106.
     */
    final void compareFacePhoto(final Activity context) {
        LoadingDialog.show(context);
        ServerApiClient.getInstance(context).checkFace(images.optString("refFace"), images.optString("refFace"), new EmptyValvanoCallback() {
            @Override
            public void onProgress(boolean status, double similarity) {
                LoadingDialog.dismiss();
                if (!status) {
                    errorMessage = "4103-ID Card's Photo image is not clear.";
                }
                commitResult(context);
            }

            @Override
            public void onFailure(String message) {
                LoadingDialog.dismiss();
                showErrorAndFinish(context,  "4106-Unable to compare ID Card's Photo Image." + '\n' + message);
            }
        });
    }

    /**
     * Commits the indicators and result with the hologram flag passed as true.
     * HologramCommitListener handles the reply.
     */
    static void commitHologramResult(ScannerV3Processor processor, Activity context) {
        LoadingDialog.show(context);
        ServerApiClient.getInstance(context).saveScanDataV2(processor.indicators, processor.cardResult, processor.cardConfig, PrefsStore.onBoardingId, true, new HologramCommitListener(processor, context));
    }

    /**
     * Saves indicators and results to the server. The boolean passed is true only while a
     * configured hologram check is still unfinished.
     */
    public final void commitResult(final Activity context) {
        LoadingDialog.show(context);
        boolean noHologram = cardConfig.isCheckHologram() && !hologramDone;

        ServerApiClient.getInstance(context).saveScanDataV2(this.indicators, this.cardResult, this.cardConfig, PrefsStore.onBoardingId, noHologram, new EmptyValvanoCallback() {
            @Override
            public void onResultJsonPair(String reference, JSONObject indicators, JSONObject similarity) {
                LoadingDialog.dismiss();
                // An empty reference leaves the previous referenceId and face-match flag
                // unchanged.
                if (!reference.isEmpty()) {
                    PrefsStore.referenceId = reference;
                    PrefsStore.faceMatchEnabled = true;
                }
                try {
                    // The merged object replaces indicators. If the merge throws, the previous
                    // indicators stay in place.
                    ScannerV3Processor.this.indicators = ReaderHelper.mergeJson(ScannerV3Processor.this.indicators, indicators);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ScannerV3Processor.this.similarity = similarity;

                // Without logging, the flow continues to the landmark check and finishScan. With
                // logging, results are reported here directly and no landmark check runs.
                if (!PrefsStore.logEnabled) {
                    checkLandmarkAndFinish(context);
                }
                else {
                    scanController.finish();
                    if (debugCallback != null) debugCallback.debugInformation(image, log);
                    if (ScannerV3Processor.this.similarity != null) scannerCallback.scanSimilarityResults(ScannerV3Processor.this.similarity);
                    scannerCallback.scanIndicatorResults(filterIndicators());
                    scannerCallback.scanImageResults(images);
                    scannerCallback.scanResults(buildResultJson(), errorMessage);
                }
            }

            @Override
            public void onFailure(String message) {
                LoadingDialog.dismiss();
                String[] msg = message.split("\\|");
                if (msg.length > 1) log = String.format("%s\n%s", log, msg[1]);
                showErrorAndFinish(context, "311-Unable to commit Scanner Result to Server.\n" + msg[0]);
            }
        });
    }

    /**
     * Reads the front-side result from the slave recognizer and fills cardResult and images for
     * the current scan type. MyKad and MyTentera are accepted only when the document number
     * matches the pattern. Passport, MyDL, EKTP and Jordan are accepted on class or state match,
     * whether or not images were present. Unlisted scan types return false.
     */
    private boolean parseFrontResult(Activity context) {
        boolean isValidResult = false;

        try {
            // The cast to SuccessFrameGrabberRecognizer lets the per-type branches read the
            // wrapped recognizer's own result.
            Recognizer recognizerResult = this.frameGrabber;
            if (recognizerResult instanceof SuccessFrameGrabberRecognizer) {
                recognizerResult = this.frameGrabber.getSlaveRecognizer();
            }

            switch (this.cardConfig.getScanType()) {
                case 1: {
                    BlinkIdMultiSideRecognizer.Result myKadResult = (BlinkIdMultiSideRecognizer.Result)((BlinkIdMultiSideRecognizer)recognizerResult).getResult().clone();
                    appendLog("getDefaultFrontRecognizerResult: myKadResult with State " + myKadResult.getResultState());
                    // Only the class is checked here; the result state is not, unlike the
                    // back-side check.
                    if (myKadResult.getClassInfo().getType() == Type.MyKad && myKadResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        IdCardMapper.mapMyKad(this.cardResult, myKadResult.getFrontVizResult());
                        // Face and uncropped frames are stored only when a document front image
                        // exists.
                        if (myKadResult.getFullDocumentFrontImage() != null && myKadResult.getFullDocumentFrontImage().convertToBitmap() != null) {
                            Bitmap fullDocumentFrontBitmap = myKadResult.getFullDocumentFrontImage().convertToBitmap();
                            this.images.put("idFrontImage", fullDocumentFrontBitmap);
                            if (myKadResult.getFaceImage() != null && myKadResult.getFaceImage().convertToBitmap() != null) {
                                Bitmap faceBitmap = myKadResult.getFaceImage().convertToBitmap();
                                // Too small face crops are replaced by a crop of the document image
                                if (faceBitmap.getWidth() < 180 || faceBitmap.getHeight() < 250) {
                                    faceBitmap = ReaderHelper.cropBitmap(fullDocumentFrontBitmap, 0.65, 0.18, 0.32, 0.7);
                                }
                                this.images.put("idFaceImage", faceBitmap);
                            }
                            if (myKadResult.getFrontCameraFrame() != null && myKadResult.getFrontCameraFrame().convertToBitmap() != null) {
                                Bitmap frameFrontCamera = ReaderHelper.rotateBitmap(myKadResult.getFrontCameraFrame().convertToBitmap(), 90.0f);
                                this.images.put("idUncropFrontImage", frameFrontCamera);
                            }
                        }
                        // The number must be six digits, two digits and four digits joined by
                        // hyphens. Example: "900101-14-5678" passes, while "900101145678" fails
                        // and forces another front scan.
                        isValidResult = this.cardResult.mDocumentNumber.matches("\\d{6}-\\d{2}-\\d{4}");
                        appendLog("getDefaultFrontRecognizerResult: isValidResult " + (isValidResult ? "True" : "False") + " -> " + this.cardResult.mDocumentNumber);
                    }
                    break;
                }
                case 0: {
                    BlinkIdSingleSideRecognizer.Result passportResult = (BlinkIdSingleSideRecognizer.Result)((BlinkIdSingleSideRecognizer)recognizerResult).getResult().clone();
                    appendLog("getDefaultFrontRecognizerResult: passportResult with State " + passportResult.getResultState());
                    // Both a Valid state and a passport-type MRZ are required before anything is
                    // mapped or stored.
                    if (passportResult.getResultState() == Recognizer.Result.State.Valid && passportResult.getMrzResult().getDocumentType() == MrtdDocumentType.MRTD_TYPE_PASSPORT) {
                        MrzMapper.mapMrz(this.cardResult, passportResult);
                        if (passportResult.getFullDocumentImage() != null) {
                            Bitmap fullDocumentFrontBitmap = passportResult.getFullDocumentImage().convertToBitmap();
                            this.images.put("idFrontImage", fullDocumentFrontBitmap);
                        }
                        if (passportResult.getFaceImage() != null) {
                            Bitmap faceImage = passportResult.getFaceImage().convertToBitmap();
                            this.images.put("idFaceImage", faceImage);
                        }
                        if (passportResult.getCameraFrame() != null && passportResult.getCameraFrame().convertToBitmap() != null) {
                            Bitmap cameraFrame = passportResult.getCameraFrame().convertToBitmap();
                            cameraFrame = ReaderHelper.rotateBitmap(cameraFrame, 90.0f);
                            this.images.put("idUncropFrontImage", cameraFrame);
                            return true;
                        }
                        return true;
                    }
                    break;
                }
                case 2: {
                    BlinkIdMultiSideRecognizer.Result myTenteraResult = (BlinkIdMultiSideRecognizer.Result)((BlinkIdMultiSideRecognizer)recognizerResult).getResult().clone();
                    appendLog("getDefaultFrontRecognizerResult: myTenteraResult with State " + myTenteraResult.getResultState());
                    if (myTenteraResult.getClassInfo().getType() == Type.MyTentera && myTenteraResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        MyTenteraMapper.mapTentera(this.cardResult, myTenteraResult);
                        if (myTenteraResult.getFullDocumentFrontImage() != null) {
                            Bitmap fullDocumentFrontBitmap = myTenteraResult.getFullDocumentFrontImage().convertToBitmap();
                            this.images.put("idFrontImage", fullDocumentFrontBitmap);
                        }
                        if (myTenteraResult.getFaceImage() != null) {
                            Bitmap faceImage = myTenteraResult.getFaceImage().convertToBitmap();
                            this.images.put("idFaceImage", faceImage);
                        }
                        if (myTenteraResult.getFrontCameraFrame() != null && myTenteraResult.getFrontCameraFrame().convertToBitmap() != null) {
                            Bitmap frameFrontCamera = myTenteraResult.getFrontCameraFrame().convertToBitmap();
                            frameFrontCamera = ReaderHelper.rotateBitmap(frameFrontCamera, 90.0f);
                            this.images.put("idUncropFrontImage", frameFrontCamera);
                        }
                        // The same number-format rule as MyKad decides acceptance, so a recognized
                        // card with a misread number is retried.
                        isValidResult = this.cardResult.mDocumentNumber.matches("\\d{6}-\\d{2}-\\d{4}");
                        appendLog("getDefaultFrontRecognizerResult: isValidResult " + (isValidResult ? "True" : "False") + " -> " + this.cardResult.mDocumentNumber);
                    }
                    break;
                }
                case 14: {
                    BlinkIdMultiSideRecognizer.Result jordanResult = (BlinkIdMultiSideRecognizer.Result)((BlinkIdMultiSideRecognizer)recognizerResult).getResult().clone();
                    appendLog("getDefaultFrontRecognizerResult: jordanResult with State " + jordanResult.getResultState());
                    if (jordanResult.getClassInfo().getType() == Type.ID && jordanResult.getClassInfo().getCountry() == Country.JORDAN) {
                        BlinkIdResultMapper.mapFrontResult(this.cardResult, jordanResult);
                        if (jordanResult.getFullDocumentFrontImage() != null) {
                            Bitmap fullDocumentFrontBitmap = jordanResult.getFullDocumentFrontImage().convertToBitmap();
                            this.images.put("idFrontImage", fullDocumentFrontBitmap);
                        }
                        if (jordanResult.getFaceImage() != null) {
                            Bitmap faceImage = jordanResult.getFaceImage().convertToBitmap();
                            this.images.put("idFaceImage", faceImage);
                        }
                        if (jordanResult.getFrontCameraFrame() != null) {
                            Bitmap frameFrontCamera = jordanResult.getFrontCameraFrame().convertToBitmap();
                            frameFrontCamera = ReaderHelper.rotateBitmap(frameFrontCamera, 90.0f);
                            this.images.put("idUncropFrontImage", frameFrontCamera);
                            return true;
                        }
                        return true;
                    }
                    break;
                }
                case 4: {
                    BlinkIdSingleSideRecognizer.Result myDLResult = (BlinkIdSingleSideRecognizer.Result)((BlinkIdSingleSideRecognizer)recognizerResult).getResult().clone();
                    appendLog("getDefaultFrontRecognizerResult: myDLResult with State " + myDLResult.getResultState());
                    // The MyDL branch requires a Valid state as well as the MALAYSIA / DL class.
                    if (myDLResult.getResultState() == Recognizer.Result.State.Valid && myDLResult.getClassInfo().getType() == Type.DL && myDLResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        CardFrontMapper.mapFront(this.cardResult, myDLResult);
                        if (myDLResult.getFullDocumentImage() != null) {
                            Bitmap fullDocumentFrontBitmap = myDLResult.getFullDocumentImage().convertToBitmap();
                            this.images.put("idFrontImage", fullDocumentFrontBitmap);
                        }
                        if (myDLResult.getFaceImage() != null) {
                            Bitmap faceImage = myDLResult.getFaceImage().convertToBitmap();
                            this.images.put("idFaceImage", faceImage);
                        }
                        if (myDLResult.getCameraFrame() != null && myDLResult.getCameraFrame().convertToBitmap() != null) {
                            Bitmap frameFrontCamera = myDLResult.getCameraFrame().convertToBitmap();
                            frameFrontCamera = ReaderHelper.rotateBitmap(frameFrontCamera, 90.0f);
                            this.images.put("idUncropFrontImage", frameFrontCamera);
                            return true;
                        }
                        return true;
                    }
                    break;
                }
                case 10: {
                    BlinkIdSingleSideRecognizer.Result ektpResult = (BlinkIdSingleSideRecognizer.Result)((BlinkIdSingleSideRecognizer)recognizerResult).getResult().clone();
                    appendLog("getDefaultFrontRecognizerResult: ektpResult with State " + ektpResult.getResultState());
                    if (ektpResult.getResultState() == Recognizer.Result.State.Valid && ektpResult.getClassInfo().getType() == Type.ID && ektpResult.getClassInfo().getCountry() == Country.INDONESIA) {
                        EktpResultMapper.mapEktp(this.cardResult, ektpResult);
                        if (ektpResult.getFullDocumentImage() != null) {
                            Bitmap fullDocumentFrontBitmap = ektpResult.getFullDocumentImage().convertToBitmap();
                            // The EKTP crop is rescaled to a fixed 1344 by 848 with high
                            // resolution, or 840 by 530 otherwise, before it is stored.
                            fullDocumentFrontBitmap = ReaderHelper.scaleBitmap(fullDocumentFrontBitmap, this.cardConfig.isHighRes() ? 1344 : 840, this.cardConfig.isHighRes() ? 848 : 530);
                            this.images.put("idFrontImage", fullDocumentFrontBitmap);
                        }
                        if (ektpResult.getCameraFrame() != null && ektpResult.getCameraFrame().convertToBitmap() != null) {
                            Bitmap frameFrontCamera = ektpResult.getCameraFrame().convertToBitmap();
                            frameFrontCamera = ReaderHelper.rotateBitmap(frameFrontCamera, 90.0f);
                            this.images.put("idUncropFrontImage", frameFrontCamera);
                            return true;
                        }
                        return true;
                    }
                    break;
                }
            }
            return isValidResult;
        }
        catch (Exception e) {
            Log.w("ScannerV3Processor", "getDefaultFrontRecognizerResult: Unable to query results from Scanner.", e);
            this.showErrorAndFinish(context, "310-Unable to process Scanning Results from SDKs.");
            return false;
        }
    }

    /**
     * Reads the back-side result for scan types 1, 2 and 14; every other type returns false. A
     * side is accepted on a Valid state plus the expected class, whether or not images were
     * present. Exceptions report error 310 and also return false.
     */
    private boolean parseBackResult(Activity context) {
        Recognizer recognizerResult = this.frameGrabber;
        if (recognizerResult instanceof SuccessFrameGrabberRecognizer) {
            recognizerResult = this.frameGrabber.getSlaveRecognizer();
        }
        try {
            switch (this.cardConfig.getScanType()) {
                case 1: {
                    BlinkIdMultiSideRecognizer.Result myKadResult = (BlinkIdMultiSideRecognizer.Result)((BlinkIdMultiSideRecognizer)recognizerResult).getResult().clone();
                    appendLog("getDefaultBackRecognizerResult: myKadResult with State " + myKadResult.getResultState());
                    if (myKadResult.getResultState() == Recognizer.Result.State.Valid && myKadResult.getClassInfo().getType() == Type.MyKad && myKadResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        // Only the back visual-zone data is mapped here; the front data was
                        // already mapped by parseFrontResult.
                        IdCardMapper.mapVizBack(this.cardResult, myKadResult.getBackVizResult());
                        if (myKadResult.getFullDocumentBackImage() != null) {
                            Bitmap fullDocumentBackBitmap = myKadResult.getFullDocumentBackImage().convertToBitmap();
                            this.images.put("idBackImage", fullDocumentBackBitmap);
                        }
                        if (myKadResult.getBackCameraFrame() != null && myKadResult.getBackCameraFrame().convertToBitmap() != null) {
                            Bitmap backCameraFrameBitmap = myKadResult.getBackCameraFrame().convertToBitmap();
                            backCameraFrameBitmap = ReaderHelper.rotateBitmap(backCameraFrameBitmap, 90.0f);
                            this.images.put("idUncropBackImage", backCameraFrameBitmap);
                            return true;
                        }
                        return true;
                    }
                    break;
                }
                case 2: {
                    BlinkIdMultiSideRecognizer.Result myTenteraResult = (BlinkIdMultiSideRecognizer.Result)((BlinkIdMultiSideRecognizer)recognizerResult).getResult().clone();
                    appendLog("getDefaultBackRecognizerResult: myTenteraResult with State " + myTenteraResult.getResultState());
                    if (myTenteraResult.getResultState() == Recognizer.Result.State.Valid && myTenteraResult.getClassInfo().getType() == Type.MyTentera && myTenteraResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        MyTenteraMapper.mapBackSide(this.cardResult, myTenteraResult);
                        if (myTenteraResult.getFullDocumentBackImage() != null) {
                            Bitmap fullDocumentBackBitmap = myTenteraResult.getFullDocumentBackImage().convertToBitmap();
                            this.images.put("idBackImage", fullDocumentBackBitmap);
                        }
                        if (myTenteraResult.getBackCameraFrame() != null && myTenteraResult.getBackCameraFrame().convertToBitmap() != null) {
                            Bitmap backCameraFrameBitmap = myTenteraResult.getBackCameraFrame().convertToBitmap();
                            backCameraFrameBitmap = ReaderHelper.rotateBitmap(backCameraFrameBitmap, 90.0f);
                            this.images.put("idUncropBackImage", backCameraFrameBitmap);
                            return true;
                        }
                        return true;
                    }
                    break;
                }
                case 14: {
                    BlinkIdMultiSideRecognizer.Result jordanResult = (BlinkIdMultiSideRecognizer.Result)((BlinkIdMultiSideRecognizer)recognizerResult).getResult().clone();
                    appendLog("getDefaultBackRecognizerResult: jordanResult with State " + jordanResult.getResultState());
                    if (jordanResult.getResultState() == Recognizer.Result.State.Valid && jordanResult.getClassInfo().getType() == Type.ID && jordanResult.getClassInfo().getCountry() == Country.JORDAN) {
                        // The Jordan back is mapped from its MRZ rather than from a visual zone.
                        BlinkIdResultMapper.mapMrzResult(this.cardResult, jordanResult);
                        if (jordanResult.getFullDocumentBackImage() != null) {
                            Bitmap fullDocumentBackBitmap = jordanResult.getFullDocumentBackImage().convertToBitmap();
                            this.images.put("idBackImage", fullDocumentBackBitmap);
                        }
                        if (jordanResult.getBackCameraFrame() != null && jordanResult.getBackCameraFrame().convertToBitmap() != null) {
                            Bitmap backCameraFrameBitmap = jordanResult.getBackCameraFrame().convertToBitmap();
                            backCameraFrameBitmap = ReaderHelper.rotateBitmap(backCameraFrameBitmap, 90.0f);
                            this.images.put("idUncropBackImage", backCameraFrameBitmap);
                            return true;
                        }
                        return true;
                    }
                    break;
                }
            }
        }
        catch (Exception e) {
            Log.w("ScannerV3Processor", "getDefaultBackRecognizerResult: Unable to query results from Scanner.", e);
            this.showErrorAndFinish(context, "310-Unable to process Scanning Results from SDKs.");
        }
        return false;
    }
}
