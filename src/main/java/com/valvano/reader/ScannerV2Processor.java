/*
 * Runs a document scan for a ScanController screen in steps: hologram check, multi-frame capture
 * and MyKad version check (MyKad only), front and back reading, an optional OCR material check,
 * then image uploads, server confirmation and reporting to the scanner callback. processResult is
 * called for each capture and uses the done flags to pick the step. Each step either asks the
 * controller for another frame with setRetry or hands off to a ServerApiClient callback that calls
 * the next method. Captured Bitmaps and server references share the imageData JSON object, and OCR
 * fields build up in cardResult. Errors either end the scan through reportError or are kept in
 * errorMessage and sent with the committed result.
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
import com.valvano.reader.Callback.ValvanoScannerCallback;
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

final public class ScannerV2Processor extends ScanResultBase {
    XCardResult cardResult;
    /**
     * Holds captured Bitmaps under keys such as idFrontImage and idBackImage, next to server
     * references such as refFace and refBackID. optString turns a stored Bitmap into its non-empty
     * toString, so an isEmpty() test on an image key means the key is missing.
     */
    JSONObject imageData;
    /**
     * Passed to scanLandmarkInformation; within this class it is only created empty in resetState.
     */
    JSONObject landmarkData;

    /**
     * Taken from the scannerConfirmation reply, which may be null, so readers check it before
     * sending the three similarity flags.
     */
    private JSONObject similarityResult;
    /**
     * Wrapper around the current step's BlinkID recognizer. setupFrontRecognizer replaces it.
     * Readers unwrap the slave and cast its result, and that cast only holds if it matches the
     * recognizer built for the step.
     */
    private SuccessFrameGrabberRecognizer frameGrabber;
    ValvanoScannerCallback callback;
    /**
     * True when the config asks for the OCR material or label check. For MyKad this puts
     * uploadFrontImage in front of the image uploads.
     */
    private boolean ocrCheckEnabled;
    /**
     * Sent to uploadHologramMaterial; resetState sets it to true.
     */
    boolean frameAccepted;
    /**
     * Within this class, frameCount and progress are only reset in resetState.
     */
    int frameCount;
    /**
     * Set by restartScanner; once true, the multi-frame step is skipped by setupFrontRecognizer,
     * advanceRecognizer and processResult.
     */
    private boolean multiFrameDone;
    /**
     * Rotated camera frames from the multi-frame step. Each is added together with its
     * full-document image in fullDocumentFrames, so both lists stay the same length.
     */
    private ArrayList<Bitmap> frontFrames;
    private ArrayList<Bitmap> fullDocumentFrames;
    /**
     * Holds the numbers 1 to PrefsStore.maxRetries. The multi-frame step uploads once
     * fullDocumentFrames reaches this length.
     */
    private ArrayList<Integer> frameIndices;
    double progress;
    ScanController scanController;
    CardConfig config;
    /**
     * Tamper detail cut from a 418 failure text; sent with scannerConfirmation.
     */
    String tamperInfo = "";
    private boolean hologramDone;
    private boolean frontDone;
    private boolean backDone;
    private boolean ocrDone;
    /**
     * The version code from uploadFrontImage, stored only while old-IC reject or warn is on; sent
     * with scannerConfirmation.
     */
    int lastErrorCode = 0;
    /**
     * super.image rotated 90 degrees when the front is read, and uploaded next to the front image
     * for the OCR material check.
     */
    private Bitmap processedBitmap = null;
    /**
     * Empty while there is no error. The status checks in commitResult set it only while it is
     * empty, but continueProcessing, compareFace and the version check overwrite it.
     */
    String errorMessage = "";

    public ScannerV2Processor(CardConfig cardConfig, ValvanoScannerCallback callback) {
        this.config = cardConfig;
        this.callback = callback;

        // resetState must run before ocrCheckEnabled is set, because it clears that flag.
        this.resetState();
        this.ocrCheckEnabled = (cardConfig.isCheckOCRMaterial() || cardConfig.isLabelCheckOCRDetection());
        // No controller is set yet, so this call changes nothing; setupFrontRecognizer then builds
        // the first recognizer.
        this.advanceRecognizer();
        this.setupFrontRecognizer();
    }

    /**
     * Builds frameGrabber for the current step. Document images use 400 DPI in high-res mode and
     * 250 otherwise, camera frames are kept and no anonymization is applied. ScannerV2ClassFilter
     * limits each recognizer to one document type and, except for passports, one country. Unknown
     * scan types, and a MyKad step with nothing left to build, keep the previous frameGrabber.
     */
    private void setupFrontRecognizer() {
        int recognizerResolution = 400;
        switch(config.getScanType()) {
            case 0:
                PassportConfig passportConfig = (PassportConfig) config;

                BlinkIdSingleSideRecognizer passportRecognizer = new BlinkIdSingleSideRecognizer();
                passportRecognizer.setClassFilter(new ScannerV2ClassFilter(this, Type.PASSPORT, null));
                passportRecognizer.setReturnFaceImage(true);
                passportRecognizer.setReturnFullDocumentImage(true);
                passportRecognizer.setSaveCameraFrames(true);
                passportRecognizer.setFullDocumentImageDpi(config.isHighRes() ? recognizerResolution : 250);
                passportRecognizer.setAnonymizationMode(AnonymizationMode.None);

                appendLog("setupFrontRecognizer: Setup Passport BlinkID Recognizer -> " + passportRecognizer.toString());

                this.frameGrabber = new SuccessFrameGrabberRecognizer(passportRecognizer);
                this.appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                break;
            case 1:
                MyKadConfig myKadConfig = (MyKadConfig) config;
                // MyKad steps come in order: hologram, then multi-frame, each with a single-side
                // recognizer without a face image. Then the multi-side recognizer for front and
                // back, which is built only before the front is read.
                if (myKadConfig.isCheckHologram() && !hologramDone) {
                    BlinkIdSingleSideRecognizer hologramRecognizer = new BlinkIdSingleSideRecognizer();
                    hologramRecognizer.setClassFilter(new ScannerV2ClassFilter(this, Type.MyKad, Country.MALAYSIA));
                    hologramRecognizer.setReturnFullDocumentImage(true);
                    hologramRecognizer.setSaveCameraFrames(true);
                    hologramRecognizer.setFullDocumentImageDpi(config.isHighRes() ? recognizerResolution : 250);
                    hologramRecognizer.setAnonymizationMode(AnonymizationMode.None);

                    appendLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + hologramRecognizer.toString());
                    this.frameGrabber = new SuccessFrameGrabberRecognizer(hologramRecognizer);
                    appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                } else if (myKadConfig.isMultiFrameChecks() && !multiFrameDone) {
                    BlinkIdSingleSideRecognizer multiFrameRecognizer = new BlinkIdSingleSideRecognizer();
                    multiFrameRecognizer.setClassFilter(new ScannerV2ClassFilter(this, Type.MyKad, Country.MALAYSIA));
                    multiFrameRecognizer.setReturnFullDocumentImage(true);
                    multiFrameRecognizer.setSaveCameraFrames(true);
                    multiFrameRecognizer.setFullDocumentImageDpi(config.isHighRes() ? recognizerResolution : 250);
                    multiFrameRecognizer.setAnonymizationMode(AnonymizationMode.None);

                    appendLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + multiFrameRecognizer.toString());
                    this.frameGrabber = new SuccessFrameGrabberRecognizer(multiFrameRecognizer);
                    appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                } else if (myKadConfig.isScanDefaultConfig() && !frontDone) {
                    BlinkIdMultiSideRecognizer myKadRecognizer = new BlinkIdMultiSideRecognizer();
                    myKadRecognizer.setClassFilter(new ScannerV2ClassFilter(this, Type.MyKad, Country.MALAYSIA));
                    myKadRecognizer.setReturnFaceImage(true);
                    myKadRecognizer.setReturnFullDocumentImage(true);
                    myKadRecognizer.setSaveCameraFrames(true);
                    myKadRecognizer.setFullDocumentImageDpi(config.isHighRes() ? recognizerResolution : 250);
                    myKadRecognizer.setAnonymizationMode(AnonymizationMode.None);

                    appendLog("setupFrontRecognizer: Setup MyKad BlinkIDCombined Recognizer -> " + myKadRecognizer.toString());
                    this.frameGrabber = new SuccessFrameGrabberRecognizer(myKadRecognizer);
                    appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                }
                break;
            case 2:
                // MyTentera and Jordan (14) use multi-side recognizers that serve both sides;
                // passport, MyDL and EKTP use single-side ones.
                BlinkIdMultiSideRecognizer mTenteraRecognizer = new BlinkIdMultiSideRecognizer();
                mTenteraRecognizer.setClassFilter(new ScannerV2ClassFilter(this, Type.MyTentera, Country.MALAYSIA));
                mTenteraRecognizer.setReturnFaceImage(true);
                mTenteraRecognizer.setReturnFullDocumentImage(true);
                mTenteraRecognizer.setSaveCameraFrames(true);
                mTenteraRecognizer.setFullDocumentImageDpi(config.isHighRes() ? recognizerResolution : 250);
                mTenteraRecognizer.setAnonymizationMode(AnonymizationMode.None);

                appendLog("setupFrontRecognizer: Setup MyTentera BlinkIDCombined Recognizer -> " + mTenteraRecognizer.toString());
                this.frameGrabber = new SuccessFrameGrabberRecognizer(mTenteraRecognizer);
                appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                break;
            case 4:
                MyDLConfig myDLConfig = (MyDLConfig) config;

                BlinkIdSingleSideRecognizer myDLRecognizer = new BlinkIdSingleSideRecognizer();
                myDLRecognizer.setClassFilter(new ScannerV2ClassFilter(this, Type.DL, Country.MALAYSIA));
                myDLRecognizer.setReturnFullDocumentImage(true);
                myDLRecognizer.setSaveCameraFrames(true);
                myDLRecognizer.setReturnFaceImage(true);
                myDLRecognizer.setFullDocumentImageDpi(config.isHighRes() ? recognizerResolution : 250);
                myDLRecognizer.setAnonymizationMode(AnonymizationMode.None);

                appendLog("setupFrontRecognizer: Setup MyDL BlinkID Recognizer -> " + myDLRecognizer.toString());

                this.frameGrabber = new SuccessFrameGrabberRecognizer(myDLRecognizer);
                this.appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                break;
            case 10:
                EKTPConfig ektpConfig = (EKTPConfig) config;

                BlinkIdSingleSideRecognizer ektpRecognizer = new BlinkIdSingleSideRecognizer();
                ektpRecognizer.setClassFilter(new ScannerV2ClassFilter(this, Type.ID, Country.INDONESIA));
                ektpRecognizer.setReturnFullDocumentImage(true);
                ektpRecognizer.setSaveCameraFrames(true);
                ektpRecognizer.setReturnFaceImage(true);
                ektpRecognizer.setFullDocumentImageDpi(config.isHighRes() ? recognizerResolution : 250);
                ektpRecognizer.setAnonymizationMode(AnonymizationMode.None);

                appendLog("setupFrontRecognizer: Setup EKTP BlinkID Recognizer -> " + ektpRecognizer.toString());

                this.frameGrabber = new SuccessFrameGrabberRecognizer(ektpRecognizer);
                this.appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                break;
            case 14:
                BlinkIdMultiSideRecognizer jordanRecognizer = new BlinkIdMultiSideRecognizer();
                jordanRecognizer.setClassFilter(new ScannerV2ClassFilter(this, Type.ID, Country.JORDAN));
                jordanRecognizer.setReturnFaceImage(true);
                jordanRecognizer.setReturnFullDocumentImage(true);
                jordanRecognizer.setSaveCameraFrames(true);
                jordanRecognizer.setFullDocumentImageDpi(config.isHighRes() ? recognizerResolution : 250);
                jordanRecognizer.setAnonymizationMode(AnonymizationMode.None);

                appendLog("setupFrontRecognizer: Setup Jordan BlinkIDCombined Recognizer -> " + jordanRecognizer.toString());
                this.frameGrabber = new SuccessFrameGrabberRecognizer(jordanRecognizer);
                appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameGrabber.toString());
                break;
        }
    }

    /**
     * Sends the front image and processedBitmap for the OCR material check. Both callers reach it
     * only with scan type 1, so the cast to MyKadConfig in the reply holds.
     */
    private void uploadFrontImage(final Activity activity) {
        LoadingDialog.show(activity);

        Bitmap frontImage = (Bitmap) this.imageData.opt("idFrontImage");
        ServerApiClient.getInstance(activity).uploadScannerBitmaps(frontImage, this.processedBitmap, this.config, new EmptyValvanoCallback() {
            @Override
            public void onStatusProfile(int processed, JSONObject response) {
                String cardError;
                LoadingDialog.dismiss();
                // ref_id from the check response replaces referenceId; a missing key stores an
                // empty string.
                PrefsStore.referenceId = response.optString("ref_id");
                MyKadConfig config = (MyKadConfig) ScannerV2Processor.this.config;
                // Version codes count only with old-IC reject or warn on: 1, 3, 4 and 5 pick a
                // message, and any other code picks none. A warning, or no message, keeps the scan
                // going with the message stored in errorMessage. In reject mode a message ends the
                // scan through handleFailure; for example, reject on and code 4 stops with 4108.
                if (config.isRejectOldIC() || config.isWarnOldIC()) {
                    ScannerV2Processor.this.lastErrorCode = processed;
                    switch (processed) {
                        case 1:
                            cardError = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
                            break;
                        case 3:
                            cardError = "4107-MyKad Version Checks show high probability of MyPOCA being detected.";
                            break;
                        case 4:
                            cardError = "4108-MyKad Version Checks show high probability of MyPR being detected.";
                            break;
                        case 5:
                            cardError = "4109-MyKad Version Checks show high probability of MyKas being detected.";
                            break;
                        default:
                            cardError = "";
                            break;
                    }
                    if (config.isWarnOldIC() || cardError.isEmpty()) {
                        if (!cardError.isEmpty()) {
                            ScannerV2Processor.this.errorMessage = cardError;
                        }
                    } else {
                        ScannerV2Processor.handleFailure(ScannerV2Processor.this, activity, cardError);
                        return;
                    }
                }
                // ocrDone is set before continueProcessing so that it uploads the front instead of
                // calling this method again.
                ScannerV2Processor.this.ocrDone = true;
                ScannerV2Processor.this.continueProcessing(activity);
            }

            @Override
            public void onFailure(String error) {
                LoadingDialog.dismiss();
                // A 418 reply is treated as a result, not a failure: the tamper detail and
                // reference id are kept, 418 becomes errorMessage and the scan goes on to the
                // uploads.
                if (error.contains("418-Scanner report high probability of tampered MyKad being detected.")) {
                    // Error text is "<message>|<tamper info>|<json with ref_id>"
                    String secondSplit = error.substring(error.indexOf("|") + 1);
                    // For "M|abc|{...}", tamperInfo becomes "abc" and refJson becomes the JSON
                    // text after the second "|".
                    ScannerV2Processor.this.tamperInfo = secondSplit.substring(0, secondSplit.indexOf("|"));
                    String refJson = secondSplit.substring(secondSplit.indexOf("|") + 1);
                    try {
                        // If the trailing JSON does not parse, referenceId keeps its previous
                        // value.
                        PrefsStore.referenceId = new JSONObject(refJson).optString("ref_id");
                    } catch (JSONException exception) {
                    }
                    ScannerV2Processor.this.errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
                    ScannerV2Processor.this.ocrDone = true;
                    ScannerV2Processor.this.continueProcessing(activity);
                    return;
                }
                // Other failures end the scan with 603. The last "|" part, not the second, is
                // logged: "bad|x|y" logs "y" and shows "bad".
                String[] parts = error.split("\\|");
                if (parts.length > 1) {
                    log = String.format("%s\n%s", log, parts[parts.length - 1]);
                }
                ScannerV2Processor.this.reportError(activity, "603-Single frame Scanner Fail\n" + parts[0]);
            }
        });
    }

    public final CardConfig getConfig() {
        return this.config;
    }

    /**
     * Sends the landmark check only for a two-sided card with the check configured, the
     * valvano_landmark_status preference on and refBackID stored; otherwise finishWithResults
     * reports at once. MyKad with the gender/religion check sends gender and religion. Other
     * configs send data with no entries.
     */
    public final void finishScanning(Activity activity) {
        boolean runLandmark = this.config.isCheckLandmark() && this.config.isScanFrontBack() && PrefsStore.getInstance(activity).getBoolean("valvano_landmark_status") && !this.imageData.optString("refBackID").isEmpty();
        if (!runLandmark) {
            finishWithResults(activity);
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        SearchingDialog.show(activity);
        SearchingDialog.setProgress(75);

        if (this.config.getScanType() == 1 && ((MyKadConfig) this.config).isCheckGenderReligion())  {
            ServerApiClient.getInstance(activity).performLandmark2(cardResult.mGender, cardResult.mReligion, new LandmarkDetailsCallback(this, activity));
        } else {
            ServerApiClient.getInstance(activity).uploadLandmark(data, new IdCardLandmarkCallback(this, activity));
        }
    }

    /**
     * Called for each capture. The done flags pick one step in order: hologram, multi-frame, a
     * retry when no image was captured, front, back. Once the front (and back, on a two-sided
     * card) is read, it runs the OCR material check for MyKad or continueProcessing.
     */
    public final void processResult(Activity activity) {
        if (!this.hologramDone && this.config.isCheckHologram() && this.config.getScanType() == 1) {
            // With the hologram preference off, restartScanner marks both pre-checks done and
            // moves to the front step.
            if (!PrefsStore.getInstance(activity).getBoolean("valvano_hologram_status")) {
                this.restartScanner();
                return;
            }
            Log.w("ScannerV2Processor", "processHologramBitmap is running");
            XCardResult tempResult = new XCardResult();
            Bitmap fullDocumentBitmap = null;
            Bitmap successFrameBitmap = null;
            // Only the MyKad default config yields images; other configs leave both bitmaps null
            // and the controller is asked for another frame.
            if (this.config.getScanType() == 1 && ((MyKadConfig) this.config).isScanDefaultConfig()) {
                SuccessFrameGrabberRecognizer recognizer = this.frameGrabber;
                BlinkIdSingleSideRecognizer.Result clone = (BlinkIdSingleSideRecognizer.Result) recognizer.getSlaveRecognizer().getResult().clone();
                this.appendLog(StringBuilders.createBuilder("processHologramBitmap: BlinkIdSingleSideRecognizerResult with State ").append(clone.getResultState()).toString());
                IdCardMapper.mapBlinkIdSide(tempResult, clone);
                // The number and name read during the hologram step are copied into cardResult
                // straight away.
                cardResult.mDocumentNumber = tempResult.mDocumentNumber;
                cardResult.setFrontName(tempResult.mFrontName);

                if (recognizer.getResult().getSuccessFrame() != null) {
                    successFrameBitmap = recognizer.getResult().getSuccessFrame().convertToBitmap();
                }

                if (clone.getFullDocumentImage() != null) {
                    fullDocumentBitmap = clone.getFullDocumentImage().convertToBitmap();
                }
            }
            if (fullDocumentBitmap == null || successFrameBitmap == null) {
                this.scanController.setRetry(true);
                return;
            }

            // In debug mode the rotated success frame is posted to the main thread for
            // UploadImageRunnable.
            if (PrefsStore.debugEnabled) {
                Bitmap rotatedFrame = ReaderHelper.rotateBitmap(successFrameBitmap, 90.0f);
                new Handler(Looper.getMainLooper()).post(new UploadImageRunnable(activity, rotatedFrame));
            }

            // HologramResultCallback receives the reply; frameAccepted goes with the upload.
            ServerApiClient.getInstance(activity).uploadHologramMaterial(fullDocumentBitmap, tempResult, this.config, this.frameAccepted, new HologramResultCallback(this, activity));
            return;
        } else if (!this.multiFrameDone && this.config.isMultiFrameChecks() && this.config.getScanType() == 1) {
            XCardResult frameResult = new XCardResult();
            // The slave is cast to the single-side recognizer built for the multi-frame step, and
            // its result is read directly.
            BlinkIdSingleSideRecognizer recognizerResult = (BlinkIdSingleSideRecognizer) this.frameGrabber.getSlaveRecognizer();
            recognizerResult.setSaveCameraFrames(true);
            this.appendLog("processMultiFrame: BlinkIdSingleSideRecognizerResult with State " + recognizerResult.getResult().getResultState());
            if (recognizerResult.getResult().getClassInfo().getType() == Type.MyKad && recognizerResult.getResult().getClassInfo().getCountry() == Country.MALAYSIA) {
                IdCardMapper.mapBlinkIdSide(frameResult, recognizerResult.getResult());
                this.cardResult.mDocumentNumber = frameResult.mDocumentNumber;
                this.cardResult.setFrontName(frameResult.mFrontName);
                if (recognizerResult.getResult().getCameraFrame() != null && recognizerResult.getResult().getFullDocumentImage() != null) {
                    Bitmap cameraFrame = recognizerResult.getResult().getCameraFrame().convertToBitmap();
                    Bitmap fullDocument = recognizerResult.getResult().getFullDocumentImage().convertToBitmap();
                    // Frames are added only in pairs, so fullDocumentFrames and frontFrames stay
                    // aligned.
                    if (cameraFrame != null && fullDocument != null) {
                        this.frontFrames.add(ReaderHelper.rotateBitmap(cameraFrame, 90.0f));
                        this.fullDocumentFrames.add(fullDocument);
                    }
                }
            }
            // With PrefsStore.maxRetries 3, the second pair sets progress to 1/3 × 2 ≈ 0.67 and
            // asks for a retry, and the third pair uploads all three with indices [1, 2, 3]. A
            // capture that adds no pair only asks for a retry.
            if (this.fullDocumentFrames.size() > this.frameIndices.size()) {
                this.scanController.setRetry(true);
            } else {
                this.scanController.setProgress((1.0d / PrefsStore.maxRetries) * this.fullDocumentFrames.size());
                if (this.fullDocumentFrames.size() != this.frameIndices.size()) {
                    this.scanController.setRetry(true);
                } else {
                    LoadingDialog.show(activity);
                    // MultiFrameCallback receives the reply for the batch upload.
                    ServerApiClient.getInstance(activity).uploadScannerImages(this.frameIndices, this.fullDocumentFrames, this.frontFrames, this.config, new MultiFrameCallback(this, activity));
                }
            }
            return;
        } else if (super.image == null) {
            this.scanController.setRetry(false);
            return;
        } else if (!this.frontDone && !this.backDone) {
            // Rotated copy of the capture, kept for the OCR material upload.
            this.processedBitmap = ReaderHelper.rotateBitmap(super.image, 90.0f);
            boolean processFrontResult = this.getDefaultFrontResult(activity);
            Bitmap frontBitmap = (Bitmap) this.imageData.opt("idFrontImage");
            // A failed read leaves frontDone false and asks the controller to reset the step and
            // retry.
            if (!processFrontResult || frontBitmap == null) {
                this.frontDone = false;
                this.scanController.resetStep();
                this.scanController.setRetry(true);
                return;
            }
            this.frontDone = true;
            this.scanController.setFrontImage(frontBitmap);
            // With MyKad reject or warn on, the version check takes the place of the rest of this
            // step. MyKadVersionCheckCallback gets the reply, and a missing front image only asks
            // for a retry; both ways return here.
            if (this.config.getScanType() == 1) {
                MyKadConfig myKadConfig = (MyKadConfig) this.config;
                if (myKadConfig.isRejectOldIC() || myKadConfig.isWarnOldIC()) {
                    Log.w("ScannerV2Processor", "processMyKadVersion is running");
                    Bitmap bitmap = null;
                    if (this.config.isScanDefaultConfig()) {
                        BlinkIdMultiSideRecognizer.Result versionResult = (BlinkIdMultiSideRecognizer.Result) this.frameGrabber.getSlaveRecognizer().getResult().clone();
                        this.appendLog(StringBuilders.createBuilder("processMyKadVersion: BlinkIdMultiSideRecognizerResult with State ").append(versionResult.getResultState()).toString());
                        if (versionResult.getClassInfo().getType() == Type.MyKad && versionResult.getClassInfo().getCountry() == Country.MALAYSIA && versionResult.getFullDocumentFrontImage() != null) {
                            bitmap = versionResult.getFullDocumentFrontImage().convertToBitmap();
                        }
                    }
                    if (bitmap != null) {
                        UploadingDialog.show(activity);
                        ServerApiClient.getInstance(activity).checkLandmarkVersion(bitmap, this.config.isHighRes(), new MyKadVersionCheckCallback(this, activity));
                    } else {
                        this.scanController.setRetry(true);
                    }
                    return;
                }
            }
            // For two-sided cards only the controller's step changes to the back; frameGrabber
            // keeps the multi-side recognizer that also reads the back.
            if (!this.backDone && this.config.isScanFrontBack()) {
                this.advanceRecognizer();
                this.scanController.setRetry(false);
                return;
            }
        } else if (this.frontDone && !this.backDone && this.config.isScanFrontBack()) {
            // backDone is set before the read and cleared if it fails; the back step is then shown
            // again with setRetry(false).
            this.backDone = true;
            boolean processBackResult = this.getDefaultBackResult(activity);

            Bitmap backBitmap = (Bitmap) this.imageData.opt("idBackImage");
            if (!processBackResult || backBitmap == null) {
                this.backDone = false;
                this.advanceRecognizer();
                this.scanController.setRetry(false);
                return;
            }
            this.scanController.setBackImage(backBitmap);
        }

        // MyKad with the OCR material check goes through uploadFrontImage first, whose reply calls
        // continueProcessing with ocrDone set.
        if (!this.ocrDone && this.ocrCheckEnabled && this.config.getScanType() == 1) {
            this.uploadFrontImage(activity);
        } else {
            this.continueProcessing(activity);
        }
    }

    /**
     * Confirms the scan with the server. The hologram flag is true only while that check is
     * configured and not done. tamperInfo and lastErrorCode are sent with the result.
     */
    public final void commitResult(final Activity activity) {
        LoadingDialog.show(activity);
        boolean isCheckHologram = config.isCheckHologram() && !hologramDone;
        ServerApiClient.getInstance(activity).scannerConfirmation(cardResult, tamperInfo, config, PrefsStore.onBoardingId, isCheckHologram, lastErrorCode, new EmptyValvanoCallback() {
            @Override
            public void onFailure(String error) {
                LoadingDialog.dismiss();
                String[] parts = error.split("\\|");
                if (parts.length > 1) {
                    log = String.format("%s\n%s", log, parts[1]);
                }

                // The server's part before "|" follows the 311 message, and the second part goes
                // into the log.
                reportError(activity, "311-Unable to commit Scanner Result to Server.\n" + parts[0]);
            }

            @Override
            public void onErrorCode(String referenceId, int scanResult, JSONObject data) {
                // An empty referenceId keeps the previous value and leaves face matching
                // unchanged.
                if (!referenceId.isEmpty()) {
                    PrefsStore.referenceId = referenceId;
                    PrefsStore.faceMatchEnabled = true;
                }

                // Status 110 or 108 gives 417 when both swap checks are on, 111 gives 418 and 112
                // gives 420 when the material or label check is on. Each is set only while no
                // error is stored; for example, 108 with both swap checks on and no earlier error
                // gives 417.
                if (config.isCheckHoloOCRSwap() && config.isCheckHoloOCRFRSwap() && (scanResult == 110 || scanResult == 108)) {
                    if (errorMessage.isEmpty()) {
                        errorMessage = "417-Scanner has detected different MyKad used in Hologram & OCR Scanning.";
                    }
                } else if ((config.isCheckOCRMaterial() || config.isLabelCheckOCRDetection()) && scanResult == 111) {
                    if (errorMessage.isEmpty()) {
                        errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
                    }
                } else if ((config.isCheckOCRMaterial() || config.isLabelCheckOCRDetection()) && scanResult == 112) {
                    if (errorMessage.isEmpty()) {
                        errorMessage = "420-Scanner report high probability of labelled MyKad being detected.";
                    }
                }

                similarityResult = data;

                // Without logging, finishScanning runs the landmark check and the final report.
                // With logging, the results go out here through scanImageResults, without landmark
                // data.
                if (!PrefsStore.logEnabled) {
                    finishScanning(activity);
                } else {
                    scanController.finish();
                    if (debugCallback != null) {
                        debugCallback.debugInformation(image, log);
                    }

                    if (similarityResult != null) {
                        callback.scanSimilarityResults(
                                similarityResult.optBoolean("name_similarity_status"),
                                similarityResult.optBoolean("document_number_similarity_status"),
                                similarityResult.optBoolean("frontback_number_similarity_status")
                        );
                    }
                    callback.scanImageResults(imageData);
                    callback.scanResults(cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, errorMessage);
                }
            }
        });
    }

    /**
     * Reads the front result into cardResult and imageData. isValidResult starts true, but every
     * case and the default set it. Passport, MyDL and EKTP need a Valid state and the right class.
     * MyKad and MyTentera check class and country and then the document number pattern. An
     * exception reports 310 and returns false.
     */
    private boolean getDefaultFrontResult(Activity activity) {
        boolean isValidResult = true;
        try {
            Recognizer recognizerResult = frameGrabber;
            if (recognizerResult instanceof SuccessFrameGrabberRecognizer) {
                recognizerResult = frameGrabber.getSlaveRecognizer();
            }
            switch (config.getScanType()) {
                case 0:
                    BlinkIdSingleSideRecognizer.Result passportResult = ((BlinkIdSingleSideRecognizer.Result) recognizerResult.getResult()).clone();
                    appendLog("getDefaultFrontRecognizerResult: passportResult with State " + passportResult.getResultState());
                    // For passports the MRZ document type must also be a passport.
                    if (passportResult.getResultState() == Recognizer.Result.State.Valid && passportResult.getClassInfo().getType() == Type.PASSPORT && passportResult.getMrzResult().getDocumentType() == MrtdDocumentType.MRTD_TYPE_PASSPORT) {
                        MrzMapper.mapMrz(cardResult, passportResult);

                        if (passportResult.getFullDocumentImage() != null) {
                            Bitmap fullDocBitmap = passportResult.getFullDocumentImage().convertToBitmap();
                            imageData.put("idFrontImage", fullDocBitmap);
                        }

                        if (passportResult.getFaceImage() != null) {
                            Bitmap faceBitmap = passportResult.getFaceImage().convertToBitmap();
                            imageData.put("idFaceImage", faceBitmap);
                        }

                        if (passportResult.getCameraFrame() != null) {
                            if (passportResult.getCameraFrame().convertToBitmap() != null) {
                                Bitmap uncropFrontBitmap = passportResult.getCameraFrame().convertToBitmap();
                                Bitmap rotateBitmap = ReaderHelper.rotateBitmap(uncropFrontBitmap, 90.0f);
                                imageData.put("idUncropFrontImage", rotateBitmap);
                            }
                        }

                        isValidResult = true;
                    } else {
                        isValidResult = false;
                    }
                    break;
                case 1:
                    BlinkIdMultiSideRecognizer.Result result = ((BlinkIdMultiSideRecognizer.Result) recognizerResult.getResult()).clone();
                    appendLog("getDefaultFrontRecognizerResult: myKadResult with State " + result.getResultState());
                    if (result.getClassInfo().getType() == Type.MyKad && result.getClassInfo().getCountry() == Country.MALAYSIA) {
                        IdCardMapper.mapMyKad(cardResult, result.getFrontVizResult());
                        if ((result.getFullDocumentFrontImage() != null) && (result.getFullDocumentFrontImage().convertToBitmap() != null)) {
                            Bitmap fullFrontBitmap = result.getFullDocumentFrontImage().convertToBitmap();
                            imageData.put("idFrontImage", fullFrontBitmap);

                            if (result.getFaceImage() != null) {
                                if (result.getFaceImage().convertToBitmap() != null) {
                                    Bitmap faceBitmap = result.getFaceImage().convertToBitmap();
                                    // A face under 180 pixels wide or 250 high counts as too
                                    // small.
                                    boolean faceTooSmall = faceBitmap.getWidth() < 180 || faceBitmap.getHeight() < 250;
                                    if (faceTooSmall) {
                                        // Crop the face region from the full front image instead
                                        faceBitmap = ReaderHelper.cropBitmap(fullFrontBitmap, 0.65d, 0.18d, 0.32d, 0.7d);
                                    }
                                    imageData.put("idFaceImage", faceBitmap);
                                }
                            }

                            if (result.getFrontCameraFrame() != null) {
                                if (result.getFrontCameraFrame().convertToBitmap() != null) {
                                    Bitmap uncropFrontBitmap = result.getFrontCameraFrame().convertToBitmap();
                                    Bitmap rotateBitmap = ReaderHelper.rotateBitmap(uncropFrontBitmap, 90.0f);
                                    imageData.put("idUncropFrontImage", rotateBitmap);
                                }
                            }
                        }
                        // "123456-12-1234" matches \d{6}-\d{2}-\d{4}, while "123456121234" fails
                        // and keeps the front step open.
                        isValidResult = cardResult.mDocumentNumber.matches("\\d{6}-\\d{2}-\\d{4}");
                        appendLog("getDefaultFrontRecognizerResult: isValidResult " + (!isValidResult ? "False" : "True") + " -> " + cardResult.mDocumentNumber);
                    } else {
                        isValidResult = false;
                    }
                    break;
                case 2:
                    BlinkIdMultiSideRecognizer.Result mTentResult = ((BlinkIdMultiSideRecognizer.Result) recognizerResult.getResult()).clone();
                    appendLog("getDefaultFrontRecognizerResult: myTenteraResult with State " + mTentResult.getResultState());
                    if (mTentResult.getClassInfo().getType() == Type.MyTentera && mTentResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        MyTenteraMapper.mapTentera(cardResult, mTentResult);

                        if (mTentResult.getFullDocumentFrontImage() != null) {
                            Bitmap fullFrontBitmap = mTentResult.getFullDocumentFrontImage().convertToBitmap();
                            imageData.put("idFrontImage", fullFrontBitmap);
                        }

                        if (mTentResult.getFaceImage() != null) {
                            Bitmap faceBitmap = mTentResult.getFaceImage().convertToBitmap();
                            imageData.put("idFaceImage", faceBitmap);
                        }

                        if (mTentResult.getFrontCameraFrame() != null) {
                            if (mTentResult.getFrontCameraFrame().convertToBitmap() != null) {
                                Bitmap uncropFrontBitmap = mTentResult.getFrontCameraFrame().convertToBitmap();
                                Bitmap rotateBitmap = ReaderHelper.rotateBitmap(uncropFrontBitmap, 90.0f);
                                imageData.put("idUncropFrontImage", rotateBitmap);
                            }
                        }
                        isValidResult = cardResult.mDocumentNumber.matches("\\d{6}-\\d{2}-\\d{4}");
                        appendLog("getDefaultFrontRecognizerResult: isValidResult " + (!isValidResult ? "False" : "True") + " -> " + cardResult.mDocumentNumber);
                    } else {
                        isValidResult = false;
                    }
                    break;
                case 4:
                    BlinkIdSingleSideRecognizer.Result myDLResult = ((BlinkIdSingleSideRecognizer.Result) recognizerResult.getResult()).clone();
                    appendLog("getDefaultFrontRecognizerResult: myDLResult with State " + myDLResult.getResultState());
                    if (myDLResult.getResultState() == Recognizer.Result.State.Valid && myDLResult.getClassInfo().getType() == Type.DL && myDLResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        CardFrontMapper.mapFront(this.cardResult, myDLResult);
                        if (myDLResult.getFullDocumentImage() != null) {
                            Bitmap fullFrontBitmap = myDLResult.getFullDocumentImage().convertToBitmap();
                            imageData.put("idFrontImage", fullFrontBitmap);
                        }

                        if (myDLResult.getFaceImage() != null) {
                            Bitmap faceBitmap = myDLResult.getFaceImage().convertToBitmap();
                            imageData.put("idFaceImage", faceBitmap);
                        }

                        if (myDLResult.getCameraFrame() != null) {
                            if (myDLResult.getCameraFrame().convertToBitmap() != null) {
                                Bitmap uncropFrontBitmap = myDLResult.getCameraFrame().convertToBitmap();
                                Bitmap rotateBitmap = ReaderHelper.rotateBitmap(uncropFrontBitmap, 90.0f);
                                imageData.put("idUncropFrontImage", rotateBitmap);
                            }
                        }

                        isValidResult = true;
                    } else {
                        isValidResult = false;
                    }
                    break;
                case 10:
                    BlinkIdSingleSideRecognizer.Result ektpResult = ((BlinkIdSingleSideRecognizer.Result) recognizerResult.getResult()).clone();
                    appendLog("getDefaultFrontRecognizerResult: ektpResult with State " + ektpResult.getResultState());
                    if (ektpResult.getResultState() == Recognizer.Result.State.Valid && ektpResult.getClassInfo().getType() == Type.ID && ektpResult.getClassInfo().getCountry() == Country.INDONESIA) {
                        EktpResultMapper.mapEktp(this.cardResult, ektpResult);

                        if (ektpResult.getFullDocumentImage() != null) {
                            // EKTP front images are scaled to 1344 by 848 in high-res mode and 840
                            // by 530 otherwise. No face image is stored for EKTP here, so
                            // uploadFace later goes straight on to the back upload.
                            Bitmap fullFrontBitmap = ReaderHelper.scaleBitmap(ektpResult.getFullDocumentImage().convertToBitmap(), this.config.isHighRes() ? 1344 : 840, this.config.isHighRes() ? 848 : 530);
                            imageData.put("idFrontImage", fullFrontBitmap);
                        }

                        if (ektpResult.getCameraFrame() != null) {
                            if (ektpResult.getCameraFrame().convertToBitmap() != null) {
                                Bitmap uncropFrontBitmap = ektpResult.getCameraFrame().convertToBitmap();
                                Bitmap rotateBitmap = ReaderHelper.rotateBitmap(uncropFrontBitmap, 90.0f);
                                imageData.put("idUncropFrontImage", rotateBitmap);
                            }
                        }

                        isValidResult = true;
                    } else {
                        isValidResult = false;
                    }
                    break;
                case 14:
                    BlinkIdMultiSideRecognizer.Result jordanResult = ((BlinkIdMultiSideRecognizer.Result) recognizerResult.getResult()).clone();
                    appendLog("getDefaultFrontRecognizerResult: jordanResult with State " + jordanResult.getResultState());
                    if (jordanResult.getClassInfo().getType() == Type.ID && jordanResult.getClassInfo().getCountry() == Country.JORDAN) {
                        BlinkIdResultMapper.mapFrontResult(this.cardResult, jordanResult);
                        if (jordanResult.getFullDocumentFrontImage() != null) {
                            Bitmap fullFrontBitmap = jordanResult.getFullDocumentFrontImage().convertToBitmap();
                            imageData.put("idFrontImage", fullFrontBitmap);
                        }

                        if (jordanResult.getFaceImage() != null) {
                            Bitmap faceBitmap = jordanResult.getFaceImage().convertToBitmap();
                            imageData.put("idFaceImage", faceBitmap);
                        }

                        if (jordanResult.getFrontCameraFrame() != null) {
                            if (jordanResult.getFrontCameraFrame().convertToBitmap() != null) {
                                Bitmap uncropFrontBitmap = jordanResult.getFrontCameraFrame().convertToBitmap();
                                Bitmap rotateBitmap = ReaderHelper.rotateBitmap(uncropFrontBitmap, 90.0f);
                                imageData.put("idUncropFrontImage", rotateBitmap);
                            }
                        }

                        isValidResult = true;
                    } else {
                        isValidResult = false;
                    }
                    break;
                default:
                    isValidResult = false;
                    break;
            }
        } catch (Exception e) {
            isValidResult = false;
            Log.w("ScannerV2Processor", "getDefaultFrontRecognizerResult: Unable to query results from Scanner.", e);
            this.reportError(activity, "310-Unable to process Scanning Results from SDKs.");
        }
        return isValidResult;
    }

    /**
     * With the front read, a missing back on a two-sided card sets 415. The front upload starts
     * once the OCR material check is done or not needed; otherwise uploadFrontImage runs first and
     * calls back here. Without a front, temporary values fill cardResult and the scan commits with
     * 4104 while the hologram check is pending, or 413.
     */
    public final void continueProcessing(final Activity activity) {
        this.appendLog(String.format("Last Processing Status: %s", this.describeRecognizerStatus(this.frameGrabber)));
        if (frontDone) {
            if (!backDone && this.config.isScanFrontBack()) {
                errorMessage = "415-Scanner unable to detect the correct structure in the back ID Card.";
            }
            if (this.ocrDone || !this.ocrCheckEnabled || this.config.getScanType() != 1) {
                ValvanoImage image = new ValvanoImage();
                image.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
                // The file type is 12 for scan type 0 and 1 for every other type.
                image.fileType = this.config.getScanType() == 0 ? 12 : 1;
                image.onBoardingID = PrefsStore.onBoardingId;

                // The struct image wins over the plain front image; both are scaled to the
                // config's resolution.
                if (!this.imageData.optString("idFrontStructImage").isEmpty()) {
                    image.fileString = ReaderHelper.bitmapToBase64Scaled((Bitmap) this.imageData.opt("idFrontStructImage"), this.config.isHighRes());
                } else if (!this.imageData.optString("idFrontImage").isEmpty()) {
                    image.fileString = ReaderHelper.bitmapToBase64Scaled((Bitmap) this.imageData.opt("idFrontImage"), this.config.isHighRes());
                }
                if (image.fileString.isEmpty()) {
                    reportError(activity, String.format("307-%s Image was not captured correctly. Please try again.", "Front"));
                } else {
                    UploadingDialog.show(activity);

                    // FrontImageUploadCallback receives the upload reply.
                    ServerApiClient.getInstance(activity).createImage(image, new FrontImageUploadCallback(this, activity));
                }
            } else {
                this.uploadFrontImage(activity);
            }
        } else {
            this.cardResult.filledWithTempValues();
            if (this.config.isCheckHologram() && !this.hologramDone) {
                errorMessage = "4104-App side decided to close the scanner for fail reason.";
            } else {
                errorMessage = "413-Scanner unable to OCR ID Card for processing.";
            }
            this.commitResult(activity);
        }
    }

    /**
     * Null when the callback-only constructor was used or the scan type has no recognizer case.
     */
    public final Recognizer getRecognizer() {
        return this.frameGrabber;
    }

    /**
     * Changes only the step the controller shows, and leaves frameGrabber to setupFrontRecognizer.
     * The order is hologram, multi-frame, front, back, and nothing happens without a controller.
     */
    public final void advanceRecognizer() {
        if (this.scanController != null) {
            if (this.config.isCheckHologram() && !this.hologramDone) {
                this.scanController.showHologramStep();
            } else if (this.config.isMultiFrameChecks() && !this.multiFrameDone) {
                this.scanController.showMultiFrameStep();
            } else if (!this.frontDone) {
                this.scanController.showFrontStep();
            } else if (!this.backDone) {
                this.scanController.showBackStep();
            }
        }
    }

    /**
     * Types 6 to 9 skip the uncropped back and go to face comparison or commit. The others upload
     * idUncropBackImage at quality 70 with file type 16, and UncropBackUploadCallback takes the
     * reply.
     */
    static void uploadUncropBack(final ScannerV2Processor processor, final Activity activity) {
        if (processor.config.getScanType() == 6 || processor.config.getScanType() == 7 || processor.config.getScanType() == 8 || processor.config.getScanType() == 9) {
            if (processor.config.isCheckFaceComparable()) {
                processor.compareFace(activity);
                return;
            } else {
                processor.commitResult(activity);
                return;
            }
        }
        final ValvanoImage image = new ValvanoImage();
        image.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
        image.fileString = ReaderHelper.bitmapToBase64((Bitmap) processor.imageData.opt("idUncropBackImage"), 70);
        image.fileType = 16;
        image.onBoardingID = PrefsStore.onBoardingId;
        UploadingDialog.show(activity);
        ServerApiClient.getInstance(activity).createImage(image, new UncropBackUploadCallback(processor, activity));
    }

    /**
     * With no back image the chain ends in compareFace or commitResult. Otherwise the back is
     * uploaded with file type 2 at the config's resolution, refBackID is stored, and the uncropped
     * back follows.
     */
    private void uploadBackImage(final Activity activity) {
        boolean backImageMissing = this.imageData.opt("idBackImage") == null;
        if (backImageMissing) {
            UploadingDialog.dismiss();
            if (this.config.isCheckFaceComparable()) {
                this.compareFace(activity);
                return;
            } else {
                this.commitResult(activity);
                return;
            }
        }
        final ValvanoImage image = new ValvanoImage();
        image.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
        image.fileString = ReaderHelper.bitmapToBase64Scaled((Bitmap) this.imageData.opt("idBackImage"), this.config.isHighRes());
        image.fileType = 2;
        image.onBoardingID = PrefsStore.onBoardingId;
        UploadingDialog.show(activity);
        ServerApiClient.getInstance(activity).createImage(image, new EmptyValvanoCallback() {
            @Override
            public void onFailure(String error) {
                UploadingDialog.dismiss();
                // The server's part before "|" follows the 306 message, and the second part is
                // appended to the log.
                String[] parts = error.split("\\|");
                if (parts.length > 1) {
                    log = String.format("%s\n%s", log, parts[1]);
                }
                reportError(activity, String.format("306-Unable to upload %s Image to server for processing.", "Back ID") + "\n" + parts[0]);
            }

            @Override
            public void onMessage(String response) {
                UploadingDialog.dismiss();
                try {
                    imageData.put("refBackID", response);
                } catch (JSONException exception) {
                }
                ScannerV2Processor.uploadUncropBack(ScannerV2Processor.this, activity);
            }
        });
    }

    /**
     * Sets every step flag back to not done and refills frameIndices. PrefsStore.maxRetries 3
     * gives [1, 2, 3].
     */
    private void resetState() {
        this.cardResult = new XCardResult();
        this.imageData = new JSONObject();
        this.landmarkData = new JSONObject();
        this.similarityResult = new JSONObject();
        this.fullDocumentFrames = new ArrayList<>();
        this.frontFrames = new ArrayList<>();
        ArrayList<Integer> frameIndices = new ArrayList<>();
        for (int i = 1; i <= PrefsStore.maxRetries; i++) {
            frameIndices.add(i);
        }
        this.frameIndices = frameIndices;
        this.ocrCheckEnabled = false;
        this.frameAccepted = true;
        this.frameCount = 0;
        this.progress = 0.0d;
        this.hologramDone = false;
        this.multiFrameDone = false;
        this.frontDone = false;
        this.backDone = false;
        this.ocrDone = false;
    }

    /**
     * Both pre-checks are marked done first, so advanceRecognizer shows the front step and
     * setupFrontRecognizer builds the front recognizer. The controller then restarts the check
     * that was configured, resets its step and retries.
     */
    public final void restartScanner() {
        this.hologramDone = true;
        this.multiFrameDone = true;

        if (this.config.isCheckHologram() || this.config.isMultiFrameChecks()) {
            this.advanceRecognizer();
        }

        this.setupFrontRecognizer();

        if (this.config.isCheckHologram()) {
            this.scanController.restartHologram();
        } else if (this.config.isMultiFrameChecks()) {
            this.scanController.restartMultiFrame();
        }

        this.scanController.resetStep();
        this.scanController.setRetry(true);
    }

    /**
     * Sends the stored refFace reference to checkFace. A false status sets 4103, replacing any
     * earlier message, and the scan commits either way. A failure ends it with 4106.
     */
    final void compareFace(final Activity activity) {
        LoadingDialog.show(activity);

        String front = imageData.optString("refFace");
        String back = imageData.optString("refFace");

        ServerApiClient.getInstance(activity).checkFace(front, back, new EmptyValvanoCallback() {
            @Override
            public void onProgress(boolean response, double score) {
                LoadingDialog.dismiss();
                if (!response) {
                    errorMessage = "4103-ID Card's Photo image is not clear.";
                }
                commitResult(activity);
            }

            @Override
            public void onFailure(String error) {
                LoadingDialog.dismiss();
                reportError(activity, "4106-Unable to compare ID Card's Photo Image.\n" + error);
            }
        });
    }

    /**
     * Reads the back from the same multi-side recognizer as the front. Only MyKad, MyTentera and
     * Jordan have a case, each needing a Valid state plus class and country. Other types return
     * false, and an exception reports 310.
     */
    private boolean getDefaultBackResult(Activity activity) {
        Recognizer recognizerResult = this.frameGrabber;
        boolean isValidResult = false;
        if (recognizerResult instanceof SuccessFrameGrabberRecognizer) {
            recognizerResult = frameGrabber.getSlaveRecognizer();
        }

        try {
            switch (this.config.getScanType()) {
                case 1:
                    BlinkIdMultiSideRecognizer.Result myKadResult = ((BlinkIdMultiSideRecognizer.Result) recognizerResult.getResult()).clone();
                    this.appendLog("getDefaultBackRecognizerResult: myKadResult with State " + myKadResult.getResultState());
                    if (myKadResult.getResultState() == Recognizer.Result.State.Valid && myKadResult.getClassInfo().getType() == Type.MyKad && myKadResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        IdCardMapper.mapVizBack(cardResult, myKadResult.getBackVizResult());
                        if (myKadResult.getFullDocumentBackImage() != null) {
                            Bitmap fullBackBitmap = myKadResult.getFullDocumentBackImage().convertToBitmap();
                            imageData.put("idBackImage", fullBackBitmap);
                        }
                        if (myKadResult.getBackCameraFrame() != null) {
                            if (myKadResult.getBackCameraFrame().convertToBitmap() != null) {
                                Bitmap uncropBackBitmap = myKadResult.getBackCameraFrame().convertToBitmap();
                                Bitmap rotateBitmap = ReaderHelper.rotateBitmap(uncropBackBitmap, 90.0f);
                                imageData.put("idUncropBackImage", rotateBitmap);
                            }
                        }

                        isValidResult = true;
                    } else {
                        isValidResult = false;
                    }
                    break;
                case 2:
                    BlinkIdMultiSideRecognizer.Result myTenteraResult = ((BlinkIdMultiSideRecognizer.Result) recognizerResult.getResult()).clone();

                    this.appendLog("getDefaultBackRecognizerResult: myTenteraResult with State " + myTenteraResult.getResultState());
                    if (myTenteraResult.getResultState() == Recognizer.Result.State.Valid && myTenteraResult.getClassInfo().getType() == Type.MyTentera && myTenteraResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        MyTenteraMapper.mapBackSide(this.cardResult, myTenteraResult);

                        if (myTenteraResult.getFullDocumentBackImage() != null) {
                            Bitmap fullBackBitmap = myTenteraResult.getFullDocumentBackImage().convertToBitmap();
                            imageData.put("idBackImage", fullBackBitmap);
                        }

                        if (myTenteraResult.getBackCameraFrame() != null) {
                            if (myTenteraResult.getBackCameraFrame().convertToBitmap() != null) {
                                Bitmap uncropBackBitmap = myTenteraResult.getBackCameraFrame().convertToBitmap();
                                Bitmap rotateBitmap = ReaderHelper.rotateBitmap(uncropBackBitmap, 90.0f);
                                imageData.put("idUncropBackImage", rotateBitmap);
                            }
                        }

                        isValidResult = true;
                    } else {
                        isValidResult = false;
                    }
                    break;
                case 14:
                    BlinkIdMultiSideRecognizer.Result jordanResult = ((BlinkIdMultiSideRecognizer.Result) recognizerResult.getResult()).clone();
                    this.appendLog("getDefaultBackRecognizerResult: jordanResult with State " + jordanResult.getResultState());
                    if (jordanResult.getResultState() == Recognizer.Result.State.Valid && jordanResult.getClassInfo().getType() == Type.ID && jordanResult.getClassInfo().getCountry() == Country.JORDAN) {
                        BlinkIdResultMapper.mapMrzResult(this.cardResult, jordanResult);

                        if (jordanResult.getFullDocumentBackImage() != null) {
                            Bitmap fullBackBitmap = jordanResult.getFullDocumentBackImage().convertToBitmap();
                            imageData.put("idBackImage", fullBackBitmap);
                        }

                        if (jordanResult.getBackCameraFrame() != null) {
                            if (jordanResult.getBackCameraFrame().convertToBitmap() != null) {
                                Bitmap uncropBackBitmap = jordanResult.getBackCameraFrame().convertToBitmap();
                                Bitmap rotateBitmap = ReaderHelper.rotateBitmap(uncropBackBitmap, 90.0f);
                                imageData.put("idUncropBackImage", rotateBitmap);
                            }
                        }

                        isValidResult = true;
                    } else {
                        isValidResult = false;
                    }
                    break;
                default:
                    isValidResult = false;
                    break;
            }
        } catch (Exception e) {
            Log.w("ScannerV2Processor", "getDefaultBackRecognizerResult: Unable to query results from Scanner.", e);
            this.reportError(activity, "310-Unable to process Scanning Results from SDKs.");
            isValidResult = false;
        }

        return isValidResult;
    }

    /**
     * Merges a saved session. imageData comes from the argument only if the current one has no
     * keys, cardResult only if the current mDocumentType is empty, and config only when a non-null
     * one is passed. The callback is always replaced.
     */
    public final void updateSession(JSONObject savedImages, XCardResult savedCardResult, CardConfig savedConfig, ValvanoScannerCallback savedCallback) {
        this.imageData = this.imageData.length() != 0 ? imageData : savedImages;
        this.cardResult = !this.cardResult.mDocumentType.isEmpty() ? cardResult : savedCardResult;
        this.config = savedConfig == null ? this.config : savedConfig;
        this.callback = savedCallback;
    }

    /**
     * Leaves config null and builds no recognizer; updateSession has to supply the config before
     * processing.
     */
    public ScannerV2Processor(ValvanoScannerCallback callback) {
        this.callback = callback;
        this.resetState();
    }

    public final void setScanController(ScanController controller) {
        this.scanController = controller;
    }

    /**
     * After the front is read, the message is stored and the scan is still committed. Before that,
     * DebugInfoNotifier runs on the UI thread.
     */
    static void handleFailure(final ScannerV2Processor processor, final Activity activity, final String message) {
        if (processor.frontDone) {
            processor.errorMessage = message;
            processor.commitResult(activity);
        } else {
            activity.runOnUiThread(new DebugInfoNotifier(processor, message));
        }
    }

    /**
     * Types 6 to 9 skip to uploadFace. The others send idUncropFrontImage at quality 70 with file
     * type 15, and an empty encoding ends with 307.
     */
    static void uploadUncropFront(final ScannerV2Processor processor, final Activity activity) {
        if (processor.config.getScanType() == 6 || processor.config.getScanType() == 7 || processor.config.getScanType() == 8 || processor.config.getScanType() == 9) {
            processor.uploadFace(activity);
            return;
        }
        ValvanoImage image = new ValvanoImage();
        image.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
        image.fileType = 15;
        image.onBoardingID = PrefsStore.onBoardingId;
        image.fileString = ReaderHelper.bitmapToBase64((Bitmap) processor.imageData.opt("idUncropFrontImage"), 70);
        if (image.fileString.isEmpty()) {
            processor.reportError(activity, String.format("307-%s Image was not captured correctly. Please try again.", "Uncrop Front"));
            return;
        }
        UploadingDialog.show(activity);
        ServerApiClient.getInstance(activity).createImage(image, new UncropFrontIdCallback(processor, activity));
    }

    /**
     * An empty document number ends the scan with the earlier error or 309, through
     * scanCompleteDeployment(false, ...) when logging is on and reportError otherwise.
     */
    private void finishWithResults(Activity activity) {
        if (this.cardResult.mDocumentNumber.isEmpty()) {
            String error;
            if (errorMessage.isEmpty()) {
                error = "309-Unable to capture IC Number. Please scan again.";
            } else {
                error = errorMessage;
            }

            errorMessage = error;
            if (PrefsStore.logEnabled) {
                if (debugCallback != null) {
                    debugCallback.debugInformation(image, log);
                }
                callback.scanCompleteDeployment(false, errorMessage);
            } else {
                reportError(activity, error);
            }
            return;
        }

        // A read card sets faceMatchToken to the onboarding id before completeScan or the full
        // report.
        PrefsStore.faceMatchToken = PrefsStore.onBoardingId;
        if (PrefsStore.logEnabled) {
            completeScan();
            return;
        }

        // Report order: controller finish, debug data, similarity flags, landmark data, imageData,
        // and scanResults last.
        scanController.finish();
        if (debugCallback != null) {
            debugCallback.debugInformation(image, log);
        }

        if (similarityResult != null) {
            callback.scanSimilarityResults(
                    similarityResult.optBoolean("name_similarity_status"),
                    similarityResult.optBoolean("document_number_similarity_status"),
                    similarityResult.optBoolean("frontback_number_similarity_status")
            );
        }

        callback.scanLandmarkInformation(landmarkData);
        callback.scanMetaResults(imageData);
        callback.scanResults(cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, errorMessage);
    }

    /**
     * Ends the scan on the UI thread with the given message, leaving errorMessage unchanged; the
     * controller is finished only if one is set.
     */
    void reportError(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scanController != null) {
                    scanController.finish();
                }
                if (debugCallback != null) {
                    debugCallback.debugInformation(image, log);
                }

                callback.scanMetaResults(imageData);
                callback.scanResults(cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, message);
            }
        });
    }

    /**
     * Clears the onboarding id and the face match flag. With logging on, it sends debug, landmark
     * and image data, and always finishes with scanCompleteDeployment(true, "").
     */
    public final void completeScan() {
        PrefsStore.onBoardingId = "";
        PrefsStore.faceMatchEnabled = false;
        if (PrefsStore.logEnabled) {
            if (debugCallback != null) {
                debugCallback.debugInformation(image, log);
            }

            callback.scanLandmarkInformation(landmarkData);
            callback.scanMetaResults(imageData);
        }

        callback.scanCompleteDeployment(true, "");
    }

    /**
     * Uploads the face with file type 3 at quality 70, preferring idFaceStructImage. A missing
     * face moves straight on to uploadBackImage.
     */
    final void uploadFace(final Activity activity) {
        ValvanoImage image = new ValvanoImage();
        image.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
        image.fileType = 3;
        image.onBoardingID = PrefsStore.onBoardingId;

        if (!this.imageData.optString("idFaceStructImage").isEmpty()) {
            image.fileString = ReaderHelper.bitmapToBase64((Bitmap) this.imageData.opt("idFaceStructImage"), 70);
        } else if (!this.imageData.optString("idFaceImage").isEmpty()) {
            image.fileString = ReaderHelper.bitmapToBase64((Bitmap) this.imageData.opt("idFaceImage"), 70);
        }

        if (image.fileString.isEmpty()) {
            uploadBackImage(activity);
        } else {
            UploadingDialog.show(activity);

            ServerApiClient.getInstance(activity).createImage(image, new EmptyValvanoCallback() {
                @Override
                public void onFailure(String error) {
                    UploadingDialog.dismiss();
                    String[] parts = error.split("\\|");
                    if (parts.length > 1) {
                        log = String.format("%s\n%s", log, parts[1]);
                    }
                    reportError(activity, String.format("306-Unable to upload %s Image to server for processing.", "Face ID") + "\n" + parts[0]);
                }

                @Override
                public void onMessage(String response) {
                    UploadingDialog.dismiss();
                    try {
                        // A JSONException is swallowed, so refFace stays absent and compareFace
                        // reads an empty string.
                        imageData.put("refFace", response);
                    } catch (JSONException exception) {
                    }
                    uploadBackImage(activity);
                }
            });
        }
    }
}
