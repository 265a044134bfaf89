/*
 * Runs one identity-document scan from camera frames to reported results. It builds a BlinkID
 * recognizer for the configured scan type and takes each frame through the hologram, MyKad
 * version, font size, front and back steps. It then uploads the captured images one after another,
 * saves the scan and reports it to the scanner callback. Progress lives in shared instance state
 * (scanState, the step flags, hologramDisabled, scanData and cardResult), and every step reads it
 * again to choose the next one, so those fields must change in the order the methods set them.
 * Network steps run through ServerApiClient callbacks that either call the next method or end the
 * scan through notifyFailure with a message that begins with a numeric code and a dash. PrefsStore
 * and AppConfig statics decide between direct reporting, a server save, billing and the landmark
 * check.
 */
package com.valvano.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.AnonymizationMode;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdMultiSideRecognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.blinkid.entities.recognizers.blinkid.mrtd.MrtdDocumentType;
import com.microblink.blinkid.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.valvano.reader.Callback.ValvanoDebugCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
import com.valvano.reader.Model.HologramScore;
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

public final class ScannerProcessor extends ScanResultBase {
    /**
     * Wrapper whose slave holds the per-side BlinkID result. setupFrontRecognizer replaces it for
     * each step. The readers unwrap it with getSlaveRecognizer and cast the result to the
     * single-side or multi-side type, and that cast only holds if it matches the recognizer the
     * current step built.
     */
    private SuccessFrameGrabberRecognizer recognizer;
    /**
     * Null until the thread started in launchScanner(int, ...) has built it. The EKTP front step
     * checks for null, but submitScanData calls it directly for the fd entry, so that path needs
     * the thread to have finished.
     */
    private FaceCropper faceDetector;
    private ValvanoWhitelabelCallback whitelabelCallback;
    /**
     * Collects the OCR fields from every step. finalizeResult treats an empty mDocumentNumber as a
     * failed scan. mergeState keeps this object once its mDocumentType is non-empty.
     */
    XCardResult cardResult;
    /**
     * Holds captured Bitmaps under keys such as idFrontImage, idFaceImage, idBackImage and their
     * uncropped or struct variants, next to server references such as refFace and refBackID.
     * optString turns a stored Bitmap into its non-empty toString, so an optString(...).isEmpty()
     * test on an image key means the key is absent.
     */
    JSONObject scanData;
    /**
     * Passed to scanLandmarkInformation on the reporting paths; within this class it is only
     * created empty in initState.
     */
    JSONObject landmarkData;
    /**
     * Takes the faceMatchResponse from saveScanData, which may be null, so every reader checks it
     * before sending the three similarity flags.
     */
    private JSONObject similarityData;
    /**
     * Scan progress marker. initState sets 0. markStateReady and processScanResult set 1 once the
     * card is read. Both saveScanData callbacks set 2. commitResult saves to the server only at 1
     * and commitScanResult does nothing otherwise, so moving to 2 keeps a finished scan from being
     * saved a second time.
     */
    int scanState;
    /**
     * Camera screen set by setScanView. Only updateScanView and notifyFailure check it for null;
     * the frame-handling and reporting steps call it directly and need it set before frames
     * arrive.
     */
    CaptureCallback scanView;
    /**
     * Sent to saveScanData by commitResult; this class starts it at 0 and never changes it.
     */
    int attemptCount = 0;
    /**
     * Empty while the scan has no error, and passed as the last argument of scanResults. The
     * server status checks in commitResult set it only while it is empty, so an earlier message
     * wins there. uploadFrontImage and compareFace overwrite it unconditionally.
     */
    String errorMessage = "";
    ValvanoScannerCallback scannerCallback;
    CardConfig cardConfig;

    /**
     * Leaves cardConfig null and builds no recognizer. mergeState has to supply a config before
     * any step that reads cardConfig runs.
     */
    public ScannerProcessor(ValvanoScannerCallback scannerCallback) {
        this.scannerCallback = scannerCallback;
        initState();
    }

    /**
     * Sets the same flag abortScan sets, but without rebuilding the recognizer or resetting the
     * view. The hologram step is therefore skipped only from the next processScanResult or
     * recognizer setup onward.
     */
    static void markHologramChecked(ScannerProcessor scanner) {
        scanner.hologramDisabled = true;
    }

    /**
     * Opens the scanner activity through the private overload. This skips the billing-domain
     * check, the FaceCropper thread and the scanCounter and keepFrames updates that
     * launchScanner(int, ...) makes.
     */
    static void startScannerActivity(ScannerProcessor scanner, Activity activity, Class<?> cls) {
        scanner.launchScanner(activity, cls);
    }

    /**
     * Starts the refFace comparison, which ends either in commitResult or in a 4106 failure.
     */
    static void startFaceComparison(ScannerProcessor scanner, Activity activity) {
        scanner.compareFace(activity);
    }

    /**
     * Clears keepFrames, which processScanResult passes to uploadHologramMaterial on the next
     * hologram frame.
     */
    static void disableKeepFrames(ScannerProcessor scanner) {
        scanner.keepFrames = false;
    }

    /**
     * Ends the scan with the given error through the UI-thread failure path.
     */
    static void deliverFailure(ScannerProcessor scanner, Activity activity, String error) {
        scanner.notifyFailure(activity, error);
    }

    /**
     * Resets the per-scan data, hologram lists and counters. The step flags (frontProcessed,
     * backProcessed, fontSizeChecked, hologramDisabled) and keepFrames keep their field values.
     * frameThreshold starts at 5, which satisfies the frameThreshold > 0 test before a hologram
     * upload.
     */
    private void initState() {
        scanState = 0;
        cardResult = new XCardResult();
        scanData = new JSONObject();
        landmarkData = new JSONObject();
        similarityData = new JSONObject();
        hologramImageIds = new ArrayList<>();
        hologramScores = new ArrayList<>();
        processStartTime = 0;
        timestamps = new ArrayList<>();
        frameThreshold = 5;
        frameCounter = 0;
        score  = 0.0;
    }


    /**
     * Copied into the ScanCounter extra only on the maxRetries == 2 path of the private
     * launchScanner.
     */
    private int scanCounter = 0;
    /**
     * counter is stored as the activity's ScanCounter extra, and frames are kept only when it is
     * above zero. FaceCropper is built on a separate thread, so faceDetector stays null until that
     * thread finishes, and the EKTP front step skips its face crop in that case.
     */
    public final void launchScanner(int counter, final Activity activity, final Class<?> cls) {
        scanCounter = counter;
        keepFrames = counter > 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                faceDetector = new FaceCropper(activity);
            }
        }).start();
        // The billing domain is the stored valvano_local_billing_domain value, or
        // AppConfig.baseUrl when nothing is stored.
        String billingDomain;
        if (PrefsStore.getInstance(activity).getString("valvano_local_billing_domain").isEmpty())
            billingDomain = AppConfig.baseUrl;
        else
            billingDomain = PrefsStore.getInstance(activity).getString("valvano_local_billing_domain");
        // The loading dialog stays up while a token is requested. On the matching-domain branch it
        // is dismissed before the activity is opened.
        LoadingDialog.show(activity);
        if (billingDomain.replace("https", "http").equalsIgnoreCase(AppConfig.baseUrl.replace("https", "http"))) {
            LoadingDialog.dismiss();
            launchScanner(activity, cls);
        }
        else {
            ServerApiClient.getInstance(activity).requestAccessToken(
                    PrefsStore.getInstance(activity).getString("valvano_local_api_key"),
                    billingDomain,
                    new StartCallback(this, activity, billingDomain, cls)
            );
        }
    }

    private void launchScanner(final Activity activity, final Class<?> cls) {
        // With maxRetries 2, the activity opens at once and receives the ScanCounter extra.
        // Otherwise billing is recorded first, and the activity opens only on onReset, without
        // that extra.
        if (AppConfig.maxRetries == 2) {
            LoadingDialog.dismiss();
            Intent intent = new Intent(activity, cls);
            intent.putExtra("ScanCounter", scanCounter);
            activity.startActivity(intent);
        } else {
            // Billing is recorded against AppConfig.baseUrl with the stored valvano_local_token. A
            // failure ends the scan with the 407 message, with the server's text on a new line.
            ServerApiClient.getInstance(activity).initialBilling(AppConfig.baseUrl, PrefsStore.getInstance(activity).getString("valvano_local_token"), new EmptyValvanoCallback() {
                @Override
                public void onFailure(String errorMessage) {
                    LoadingDialog.dismiss();
                    notifyFailure(activity, String.format("407-Unable to record %s Transaction. Please try again later.", "Scanner") + "\n" + errorMessage);
                }

                @Override
                public void onReset() {
                    // The activity opens only after billing succeeds, and no ScanCounter extra is
                    // added on this path.
                    LoadingDialog.dismiss();
                    Intent intent = new Intent(activity, cls);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Within this class these lists are only created in initState and serialized by submitScanData
     * into the landmark request.
     */
    ArrayList<String> hologramImageIds;
    ArrayList<HologramScore> hologramScores;

    /**
     * Builds the first recognizer right away. scanView is still null here, so the updateScanView
     * call inside setupFrontRecognizer changes nothing until setScanView is called.
     */
    public ScannerProcessor(CardConfig cardConfig, ValvanoScannerCallback scannerCallback) {
        this.cardConfig = cardConfig;
        this.scannerCallback = scannerCallback;
        initState();
        setupFrontRecognizer();
    }
    /**
     * Allows the server save in commitResult and commitScanResult without a front/back read in
     * this instance.
     */
    public final void markStateReady() {
        scanState = 1;
    }
    /**
     * Merges a saved session into this instance. scanData is taken from the argument only if the
     * current one has no keys. cardResult is taken only if the current one has an empty
     * mDocumentType. cardConfig is taken only when a non-null one is passed. The callback is
     * always replaced. For an instance from the callback-only constructor, scanData and cardConfig
     * both come from the arguments.
     */
    public final void mergeState(JSONObject scanData, XCardResult cardResult, CardConfig cardConfig, ValvanoScannerCallback scannerCallback){
        this.scanData = this.scanData.length() == 0 ? scanData : this.scanData;
        this.cardResult = !this.cardResult.mDocumentType.isEmpty() ? this.cardResult : cardResult;
        this.cardConfig = cardConfig == null ? this.cardConfig : cardConfig;
        this.scannerCallback = scannerCallback;
    }

    /**
     * Defaults to true. launchScanner(int, ...) sets it to counter > 0, and disableKeepFrames
     * clears it; it is sent with each hologram upload.
     */
    boolean keepFrames = true;
    /**
     * Once true, updateScanView, setupFrontRecognizer and processScanResult skip the hologram
     * step. A front that was never read then reports 413 instead of 4104.
     */
    boolean hologramDisabled = false;
    /**
     * The flag must be set before setupFrontRecognizer, so that the rebuilt recognizer and the
     * step shown by updateScanView are the non-hologram ones. The view is then reset, its frames
     * are cleared and capture resumes.
     */
    public final void abortScan() {
        hologramDisabled = true;
        setupFrontRecognizer();
        scanView.resetScanner();
        scanView.clearFrames();
        scanView.setCapturing(true);
    }
    /**
     * Set once processScanResult has shown the font size tip, so that step runs only once per
     * instance.
     */
    private boolean fontSizeChecked = false;
    /**
     * Set before the front is read and cleared again if the read fails. Once true, reportError
     * sends errors through commitResult, and setupFrontRecognizer stops building the MyKad
     * multi-side recognizer.
     */
    private boolean frontProcessed = false;
    /**
     * Back-side counterpart of frontProcessed; it is only set when the config scans both sides.
     */
    private boolean backProcessed = false;
    /**
     * Entry to the upload chain. If the front was read, a missing back on a two-sided config
     * becomes the 415 error, but the front is still uploaded. If the front was not read, temporary
     * values fill cardResult and the scan is committed with 4104 or 413.
     */
    public final void uploadFrontImage(final Activity activity) {
        appendLog(String.format("Last Processing Status: %s", describeRecognizerStatus(recognizer)));
        if (frontProcessed) {
            if (!backProcessed && cardConfig.isScanFrontBack())
                errorMessage = "415-Scanner unable to detect the correct structure in the back ID Card.";
            UploadingDialog.dismiss();
            ValvanoImage valvanoImage = new ValvanoImage();
            valvanoImage.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
            // The file type is 12 for scan type 0 and 1 for every other type.
            valvanoImage.fileType = cardConfig.getScanType() == 0 ? 12 : 1;
            valvanoImage.onBoardingID = PrefsStore.onBoardingId;
            // The struct image wins over the plain front image when both are stored. Either one is
            // encoded by bitmapToBase64Scaled at the config's resolution.
            if (!scanData.optString("idFrontStructImage").isEmpty())
                valvanoImage.fileString = ReaderHelper.bitmapToBase64Scaled((Bitmap) scanData.opt("idFrontStructImage"), cardConfig.isHighRes());
            else if (!scanData.optString("idFrontImage").isEmpty())
                valvanoImage.fileString = ReaderHelper.bitmapToBase64Scaled((Bitmap) scanData.opt("idFrontImage"), cardConfig.isHighRes());
            // An empty encoding ends the scan with the 307 message and nothing is uploaded.
            if (valvanoImage.fileString.isEmpty())
                notifyFailure(activity, String.format("307-%s Image was not captured correctly. Please try again.", "Front"));
            else {
                UploadingDialog.show(activity);
                // FrontIdCallback receives the upload reply for the front image.
                ServerApiClient.getInstance(activity).createImage(valvanoImage, new FrontIdCallback(this, activity));
            }
        }
        else {
            // Temporary values are filled in so that commitResult still has a result object to
            // send and report.
            cardResult.filledWithTempValues();
            // 4104 is used while the hologram check is still active (configured and not disabled),
            // and 413 otherwise.
            errorMessage = cardConfig.isCheckHologram() && !hologramDisabled ? "4104-App side decided to close the scanner for fail reason." : "413-Scanner unable to OCR ID Card for processing.";
            commitResult(activity);
        }
    }

    /**
     * Scan types 6, 7, 8 and 9 have no uncropped front upload and go straight to uploadFaceImage.
     * The other types send idUncropFrontImage, unscaled at quality 70 with file type 15, and
     * UncropFrontIdStepCallback takes the reply.
     */
    static void uploadUncropFront(final ScannerProcessor scanner, final Activity activity) {
        if (scanner.cardConfig.getScanType() != 6 && scanner.cardConfig.getScanType() != 7 && scanner.cardConfig.getScanType() != 8 && scanner.cardConfig.getScanType() != 9) {
            ValvanoImage valvanoImage = new ValvanoImage();
            valvanoImage.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
            valvanoImage.fileType = 15;
            valvanoImage.onBoardingID = PrefsStore.onBoardingId;
            valvanoImage.fileString = ReaderHelper.bitmapToBase64((Bitmap) scanner.scanData.opt("idUncropFrontImage"), 70);
            // Same empty-encoding guard as the front image, with "Uncrop Front" in the 307
            // message.
            if (valvanoImage.fileString.isEmpty())
                scanner.notifyFailure(activity, String.format("307-%s Image was not captured correctly. Please try again.", "Uncrop Front"));
            else {
                UploadingDialog.show(activity);
                ServerApiClient.getInstance(activity).createImage(valvanoImage, new UncropFrontIdStepCallback(scanner, activity));
            }
        } else
            scanner.uploadFaceImage(activity);
    }

    /**
     * Uploads the face with file type 3 at quality 70, preferring idFaceStructImage over
     * idFaceImage. A missing face is not an error: the chain moves straight on to uploadBackImage.
     */
    final void uploadFaceImage(final Activity activity) {
        ValvanoImage valvanoImage = new ValvanoImage();
        valvanoImage.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
        valvanoImage.fileType = 3;
        valvanoImage.onBoardingID = PrefsStore.onBoardingId;
        if (!scanData.optString("idFaceStructImage").isEmpty())
            valvanoImage.fileString = ReaderHelper.bitmapToBase64((Bitmap) scanData.opt("idFaceStructImage"), 70);
        else if (!scanData.optString("idFaceImage").isEmpty())
            valvanoImage.fileString = ReaderHelper.bitmapToBase64((Bitmap) scanData.opt("idFaceImage"), 70);
        if (valvanoImage.fileString.isEmpty()) {
            uploadBackImage(activity);
        } else {
            UploadingDialog.show(activity);
            ServerApiClient.getInstance(activity).createImage(valvanoImage, new EmptyValvanoCallback() {
                @Override
                public void onMessage(final String imageUrl) {
                    UploadingDialog.dismiss();
                    try {
                        // A JSONException from put is swallowed, so refFace stays absent and later
                        // steps read it as an empty string.
                        scanData.put("refFace", imageUrl);
                    } catch (JSONException e) {}
                    uploadBackImage(activity);
                }

                @Override
                public void onFailure(String errorMessage) {
                    UploadingDialog.dismiss();
                    // Failure texts may carry detail after a "|". For "timeout|trace", "timeout"
                    // goes into the 306 message and "trace" is appended to the log on a new line;
                    // only the second part is logged.
                    String[] response = errorMessage.split("\\|");
                    if (response.length > 1)
                        log = String.format("%s\n%s", log, response[1]);
                    notifyFailure(activity, String.format("306-Unable to upload %s Image to server for processing.", "Face ID") + "\n" + response[0]);
                }
            });
        }
    }

    /**
     * With no back image (a one-sided card, or a back that was never read), the chain ends here:
     * compareFace runs when face comparison is configured, and commitResult runs otherwise.
     * Otherwise the back is uploaded with file type 2 at the config's resolution, its reference is
     * stored as refBackID, and the uncropped back follows.
     */
    private void uploadBackImage(final Activity activity) {
        if (scanData.opt("idBackImage") == null) {
            UploadingDialog.dismiss();
            if (cardConfig.isCheckFaceComparable())
                compareFace(activity);
            else
                commitResult(activity);
        } else {
            ValvanoImage valvanoImage = new ValvanoImage();
            valvanoImage.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
            valvanoImage.fileString = ReaderHelper.bitmapToBase64Scaled((Bitmap) scanData.opt("idBackImage"), cardConfig.isHighRes());
            valvanoImage.fileType = 2;
            valvanoImage.onBoardingID = PrefsStore.onBoardingId;
            UploadingDialog.show(activity);
            ServerApiClient.getInstance(activity).createImage(valvanoImage, new EmptyValvanoCallback() {
                @Override
                public void onMessage(final String imageUrl) {
                    UploadingDialog.dismiss();
                    try {
                        scanData.put("refBackID", imageUrl);
                    } catch (JSONException e) {}
                    // The next upload is the static helper, called with this instance.
                    uploadUncropBack(ScannerProcessor.this, activity);
                }

                @Override
                public void onFailure(String errorMessage) {
                    UploadingDialog.dismiss();
                    String[] response = errorMessage.split("\\|");
                    if (response.length > 1)
                        log = String.format("%s\n%s", log, response[1]);
                    notifyFailure(activity, String.format("306-Unable to upload %s Image to server for processing.", "Back ID") + "\n" + response[0]);
                }
            });
        }
    }

    /**
     * Last upload in the chain. Types 6 to 9 skip it and go to face comparison or commit. The
     * other types upload idUncropBackImage at quality 70 with file type 16, and
     * UncropBackUploadListener handles the reply.
     */
    static void uploadUncropBack(final ScannerProcessor scanner, final Activity activity) {
        if (scanner.cardConfig.getScanType() != 6 && scanner.cardConfig.getScanType() != 7 && scanner.cardConfig.getScanType() != 8 && scanner.cardConfig.getScanType() != 9) {
            ValvanoImage valvanoImage = new ValvanoImage();
            valvanoImage.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
            valvanoImage.fileString = ReaderHelper.bitmapToBase64((Bitmap) scanner.scanData.opt("idUncropBackImage"), 70);
            valvanoImage.fileType = 16;
            valvanoImage.onBoardingID = PrefsStore.onBoardingId;
            UploadingDialog.show(activity);
            ServerApiClient.getInstance(activity).createImage(valvanoImage, new UncropBackUploadListener(scanner, activity));
        } else {
            if (scanner.cardConfig.isCheckFaceComparable())
                scanner.compareFace(activity);
            else
                scanner.commitResult(activity);
        }
    }

    /**
     * Sends the stored refFace reference to checkFace. A false status sets the 4103 error,
     * replacing any earlier message, and the scan is committed either way; the score is not used.
     * A request failure ends the scan with 4106 and the server text.
     */
    private void compareFace(final Activity activity) {
        LoadingDialog.show(activity);
        ServerApiClient.getInstance(activity).checkFace(scanData.optString("refFace"), scanData.optString("refFace"), new EmptyValvanoCallback() {
            @Override
            public void onProgress(boolean status, double score) {
                LoadingDialog.dismiss();
                if (!status)
                    errorMessage = "4103-ID Card's Photo image is not clear.";
                commitResult(activity);
            }

            @Override
            public void onFailure(String errorMessage) {
                LoadingDialog.dismiss();
                notifyFailure(activity, "4106-Unable to compare ID Card's Photo Image.\n" + errorMessage);
            }
        });
    }

    /**
     * Saves to the server only when PrefsStore.faceMatchInProgress is set and scanState is 1.
     * Otherwise it reports the local result straight to the callback, without similarity flags.
     * The hologram flag sent is true only while the hologram check is configured and not disabled.
     */
    final void commitResult(final Activity activity) {
        if (PrefsStore.faceMatchInProgress && scanState == 1) {
            LoadingDialog.show(activity);
            final boolean checkHologram = cardConfig.isCheckHologram() && !hologramDisabled;
            ServerApiClient.getInstance(activity).saveScanData(cardResult, scanData, cardConfig, PrefsStore.onBoardingId, checkHologram, attemptCount, new EmptyValvanoCallback() {
                @Override
                public void onErrorCode(final String faceMatchToken, int verificationStatus, final JSONObject faceMatchResponse) {
                    LoadingDialog.dismiss();
                    // scanState moves to 2 before anything else. A later commitResult call, such
                    // as the one made by recordTransaction, then takes the local branch instead of
                    // saving again.
                    scanState = 2;
                    PrefsStore.faceMatchEnabled = true;
                    PrefsStore.referenceId = faceMatchToken;
                    similarityData = faceMatchResponse;
                    // A status only sets an error when none is set yet. Status 110 or 108 gives
                    // 417 if both swap checks are on. Status 111 gives 418 and 112 gives 420 if
                    // the material or label check is on. For example, status 111 after an earlier
                    // 4103 keeps 4103.
                    boolean checkMaterial = cardConfig.isCheckOCRMaterial() || cardConfig.isLabelCheckOCRDetection();
                    if (cardConfig.isCheckHoloOCRSwap() && cardConfig.isCheckHoloOCRFRSwap() && (verificationStatus == 110 || verificationStatus == 108) && errorMessage.isEmpty())
                        errorMessage = "417-Scanner has detected different MyKad used in Hologram & OCR Scanning.";
                    else if (checkMaterial && verificationStatus == 111 && errorMessage.isEmpty())
                        errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
                    else if (checkMaterial && verificationStatus == 112 && errorMessage.isEmpty())
                        errorMessage = "420-Scanner report high probability of labelled MyKad being detected.";
                    // With maxRetries 1 the full result set goes out now. With logging on, the
                    // image results and the scan result go out without landmark data. Otherwise
                    // submitScanData runs the landmark check when it applies and then
                    // finalizeResult, which reports later.
                    if (AppConfig.maxRetries == 1) {
                        scanView.closeScanner();
                        if (debugCallback != null)
                            debugCallback.debugInformation(image, log);
                        // Callback order: landmark data, similarity flags, the seven-argument
                        // image and reference call, the whole scanData, and scanResults last with
                        // the final errorMessage.
                        scannerCallback.scanLandmarkInformation(landmarkData);
                        if (similarityData != null)
                            scannerCallback.scanSimilarityResults(similarityData.optBoolean("name_similarity_status"), similarityData.optBoolean("document_number_similarity_status"), similarityData.optBoolean("frontback_number_similarity_status"));
                        scannerCallback.scanMetaResults((Bitmap) scanData.opt("idFrontImage"), scanData.optString("refFrontID"), (Bitmap) scanData.opt("idBackImage"), scanData.optString("refBackID"), (Bitmap) scanData.opt("idFaceImage"), scanData.optString("refFace"), "");
                        scannerCallback.scanMetaResults(scanData);
                        scannerCallback.scanResults(cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, errorMessage);
                    } else if (PrefsStore.logEnabled) {
                        scanView.closeScanner();
                        if (debugCallback != null)
                            debugCallback.debugInformation(image, log);
                        if (similarityData != null)
                            scannerCallback.scanSimilarityResults(similarityData.optBoolean("name_similarity_status"), similarityData.optBoolean("document_number_similarity_status"), similarityData.optBoolean("frontback_number_similarity_status"));
                        scannerCallback.scanImageResults(scanData);
                        scannerCallback.scanResults(cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, errorMessage);
                    } else
                        submitScanData(activity);
                }

                @Override
                public void onFailure(String errorMessage) {
                    LoadingDialog.dismiss();
                    // scanState also moves to 2 on failure, so the failed scan is not sent again
                    // by a later commitResult.
                    scanState = 2;
                    String[] response = errorMessage.split("\\|");
                    if (response.length > 1)
                        log = String.format("%s\n%s", log, response[1]);
                    notifyFailure(activity, "311-Unable to commit Scanner Result to Server.\n" + response[0]);
                }
            });
        } else {
            // Local path: the scanner closes and results are reported without a server save, so no
            // similarity flags are sent from here.
            scanView.closeScanner();
            if (debugCallback != null)
                debugCallback.debugInformation(image, log);
            scannerCallback.scanLandmarkInformation(landmarkData);
            scannerCallback.scanMetaResults((Bitmap) scanData.opt("idFrontImage"), scanData.optString("refFrontID"), (Bitmap) scanData.opt("idBackImage"), scanData.optString("refBackID"), (Bitmap) scanData.opt("idFaceImage"), scanData.optString("refFace"), "");
            scannerCallback.scanMetaResults(scanData);
            scannerCallback.scanResults(cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, errorMessage);
        }
    }


    /**
     * Saves cardResult without scanData, with the hologram flag fixed to true and the count
     * argument fixed to 2 instead of values from the config and attemptCount. It runs only while
     * scanState is 1, and HologramCommitCallback takes the reply.
     */
    static void commitScanResult(final ScannerProcessor scanner, final Activity activity) {
        if (scanner.scanState == 1) {
            LoadingDialog.show(activity);
            ServerApiClient.getInstance(activity).saveScanData(
                    scanner.cardResult,
                    null,
                    scanner.cardConfig,
                    PrefsStore.onBoardingId,
                    true,
                    2, new HologramCommitCallback(scanner, activity));
        }
    }

    /**
     * Once the front has been read, the error is stored and the scan is still committed, so the
     * partial result reaches the server. Before that, ScanResultRunnable runs on the UI thread
     * instead.
     */
    static void reportError(final ScannerProcessor scanner, final Activity activity, String error) {
        if (scanner.frontProcessed) {
            scanner.errorMessage = error;
            scanner.commitResult(activity);
        } else {
            activity.runOnUiThread(new ScanResultRunnable(scanner, error));
        }
    }

    /**
     * Builds the recognizer for the next step after updateScanView has shown that step. Every
     * recognizer keeps camera frames and unmasked images (AnonymizationMode.None) and uses 400 DPI
     * document images in high-res mode and 250 otherwise. CardClassFilter limits each one to one
     * document type and, except for passports, one country. A scan type without a case, or a MyKad
     * step with nothing left to build, keeps the previous recognizer.
     */
    final void setupFrontRecognizer() {
        updateScanView();
        switch (cardConfig.getScanType()) {
            case 1:
                MyKadConfig myKadConfig = (MyKadConfig) cardConfig;
                // With the hologram check active, MyKad uses a single-side recognizer without a
                // face image. Otherwise the multi-side recognizer is built only for the default
                // config and only before the front is read.
                if (!myKadConfig.isCheckHologram() || hologramDisabled) {
                    if (myKadConfig.isScanDefaultConfig() && !frontProcessed) {
                        final BlinkIdMultiSideRecognizer blinkIdRecognizer = new BlinkIdMultiSideRecognizer();
                        blinkIdRecognizer.setClassFilter(new CardClassFilter(this, Type.MyKad, Country.MALAYSIA));
                        blinkIdRecognizer.setReturnFaceImage(true);
                        blinkIdRecognizer.setReturnFullDocumentImage(true);
                        blinkIdRecognizer.setSaveCameraFrames(true);
                        blinkIdRecognizer.setFullDocumentImageDpi(cardConfig.isHighRes() ? 400 : 250);
                        blinkIdRecognizer.setAnonymizationMode(AnonymizationMode.None);
                        appendLog(String.format("%s: Setup MyKad BlinkIDCombined Recognizer -> %s", "setupFrontRecognizer", blinkIdRecognizer.toString()));
                        recognizer = new SuccessFrameGrabberRecognizer(blinkIdRecognizer);
                        appendLog(String.format("%s: Setup Success Frame Grabber Recognizer -> %s", "setupFrontRecognizer", recognizer.toString()));
                    }
                } else {
                    final BlinkIdSingleSideRecognizer blinkIdRecognizer = new BlinkIdSingleSideRecognizer();
                    blinkIdRecognizer.setClassFilter(new CardClassFilter(this, Type.MyKad, Country.MALAYSIA));
                    blinkIdRecognizer.setReturnFullDocumentImage(true);
                    blinkIdRecognizer.setSaveCameraFrames(true);
                    blinkIdRecognizer.setFullDocumentImageDpi(cardConfig.isHighRes() ? 400 : 250);
                    blinkIdRecognizer.setAnonymizationMode(AnonymizationMode.None);
                    appendLog(String.format("%s: Setup MyKad BlinkID Recognizer -> %s", "setupFrontRecognizer", blinkIdRecognizer.toString()));
                    recognizer = new SuccessFrameGrabberRecognizer(blinkIdRecognizer);
                    appendLog(String.format("%s: Setup Success Frame Grabber Recognizer -> %s", "setupFrontRecognizer", recognizer.toString()));
                }
                break;
            case 0:
                PassportConfig passportConfig = (PassportConfig) cardConfig;
                // Passports use a single-side recognizer with a face image and no country filter.
                final BlinkIdSingleSideRecognizer blinkIdRecognizer = new BlinkIdSingleSideRecognizer();
                blinkIdRecognizer.setClassFilter(new CardClassFilter(this, Type.PASSPORT, null));
                blinkIdRecognizer.setReturnFaceImage(true);
                blinkIdRecognizer.setReturnFullDocumentImage(true);
                blinkIdRecognizer.setSaveCameraFrames(true);
                blinkIdRecognizer.setFullDocumentImageDpi(cardConfig.isHighRes() ? 400 : 250);
                blinkIdRecognizer.setAnonymizationMode(AnonymizationMode.None);
                appendLog(String.format("%s: Setup Passport BlinkID Recognizer -> %s", "setupFrontRecognizer", blinkIdRecognizer.toString()));
                recognizer = new SuccessFrameGrabberRecognizer(blinkIdRecognizer);
                appendLog(String.format("%s: Setup Success Frame Grabber Recognizer -> %s", "setupFrontRecognizer", recognizer.toString()));
                break;
            case 2:
                // MyTentera and Jordan (case 14) use multi-side recognizers. The back step reads
                // from this same object, so no rebuild happens between the sides.
                final BlinkIdMultiSideRecognizer blinkIdRecognizer4 = new BlinkIdMultiSideRecognizer();
                blinkIdRecognizer4.setClassFilter(new CardClassFilter(this, Type.MyTentera, Country.MALAYSIA));
                blinkIdRecognizer4.setReturnFaceImage(true);
                blinkIdRecognizer4.setReturnFullDocumentImage(true);
                blinkIdRecognizer4.setSaveCameraFrames(true);
                blinkIdRecognizer4.setFullDocumentImageDpi(cardConfig.isHighRes() ? 400 : 250);
                blinkIdRecognizer4.setAnonymizationMode(AnonymizationMode.None);
                appendLog(String.format("%s: Setup MyTentera BlinkIDCombined Recognizer -> %s", "setupFrontRecognizer", blinkIdRecognizer4.toString()));
                recognizer = new SuccessFrameGrabberRecognizer(blinkIdRecognizer4);
                appendLog(String.format("%s: Setup Success Frame Grabber Recognizer -> %s", "setupFrontRecognizer", recognizer.toString()));
                break;
            case 4:
                MyDLConfig myDLConfig = (MyDLConfig) cardConfig;
                // MyDL and EKTP use single-side recognizers with face images; getDefaultBackResult
                // has no case for either.
                final BlinkIdSingleSideRecognizer blinkIdRecognizer5 = new BlinkIdSingleSideRecognizer();
                blinkIdRecognizer5.setClassFilter(new CardClassFilter(this, Type.DL, Country.MALAYSIA));
                blinkIdRecognizer5.setReturnFullDocumentImage(true);
                blinkIdRecognizer5.setSaveCameraFrames(true);
                blinkIdRecognizer5.setReturnFaceImage(true);
                blinkIdRecognizer5.setFullDocumentImageDpi(cardConfig.isHighRes() ? 400 : 250);
                blinkIdRecognizer5.setAnonymizationMode(AnonymizationMode.None);
                appendLog(String.format("%s: Setup MyDL BlinkID Recognizer -> %s", "setupFrontRecognizer", blinkIdRecognizer5.toString()));
                recognizer = new SuccessFrameGrabberRecognizer(blinkIdRecognizer5);
                appendLog(String.format("%s: Setup Success Frame Grabber Recognizer -> %s", "setupFrontRecognizer", recognizer.toString()));
                break;
            case 10:
                EKTPConfig ektpConfig = (EKTPConfig) cardConfig;
                final BlinkIdSingleSideRecognizer blinkIdRecognizer6 = new BlinkIdSingleSideRecognizer();
                blinkIdRecognizer6.setClassFilter(new CardClassFilter(this, Type.ID, Country.INDONESIA));
                blinkIdRecognizer6.setReturnFullDocumentImage(true);
                blinkIdRecognizer6.setSaveCameraFrames(true);
                blinkIdRecognizer6.setReturnFaceImage(true);
                blinkIdRecognizer6.setFullDocumentImageDpi(cardConfig.isHighRes() ? 400 : 250);
                blinkIdRecognizer6.setAnonymizationMode(AnonymizationMode.None);
                appendLog(String.format("%s: Setup EKTP BlinkID Recognizer -> %s", "setupFrontRecognizer", blinkIdRecognizer6.toString()));
                recognizer = new SuccessFrameGrabberRecognizer(blinkIdRecognizer6);
                appendLog(String.format("%s: Setup Success Frame Grabber Recognizer -> %s", "setupFrontRecognizer", recognizer.toString()));
                break;
            case 14:
                final BlinkIdMultiSideRecognizer blinkIdRecognizer7 = new BlinkIdMultiSideRecognizer();
                blinkIdRecognizer7.setClassFilter(new CardClassFilter(this, Type.ID, Country.JORDAN));
                blinkIdRecognizer7.setReturnFaceImage(true);
                blinkIdRecognizer7.setReturnFullDocumentImage(true);
                blinkIdRecognizer7.setSaveCameraFrames(true);
                blinkIdRecognizer7.setFullDocumentImageDpi(cardConfig.isHighRes() ? 400 : 250);
                blinkIdRecognizer7.setAnonymizationMode(AnonymizationMode.None);
                appendLog(String.format("%s: Setup Jordan BlinkIDCombined Recognizer -> %s", "setupFrontRecognizer", blinkIdRecognizer7.toString()));
                recognizer = new SuccessFrameGrabberRecognizer(blinkIdRecognizer7);
                appendLog(String.format("%s: Setup Success Frame Grabber Recognizer -> %s", "setupFrontRecognizer", recognizer.toString()));
                break;
        }
    }

    /**
     * Shows one step, checked in this order: hologram (unless disabled), font size (until
     * checked), front, back. With no view set, or once both sides are read, nothing changes.
     */
    public final void updateScanView() {
        if (scanView != null) {
            if (cardConfig.isCheckHologram() && !hologramDisabled)
                scanView.showHologramStep();
            else if (cardConfig.isCheckFontSize() && !fontSizeChecked)
                scanView.showFontSizeStep();
            else if (!frontProcessed)
                scanView.showFrontStep();
            else if (!backProcessed)
                scanView.showBackStep();
        }
    }

    public final void setScanView(CaptureCallback captureCallback) {
        scanView = captureCallback;
    }
    /**
     * Null until setupFrontRecognizer has built one, so an instance made with the callback-only
     * constructor returns null here.
     */
    public final Recognizer getRecognizer() {
        return recognizer;
    }

    public final CardConfig getCardConfig() {
        return cardConfig;
    }
    /**
     * Reads the front result from the current recognizer into cardResult and scanData and reports
     * whether it is usable. Passport, MyDL and EKTP need a Valid state and the right class. MyKad
     * and MyTentera check only class and country and then need a document number matching
     * \d{6}-\d{2}-\d{4}: "123456-12-1234" passes and "123456121234" fails. Any exception reports
     * the 310 failure and returns false.
     */
    private boolean getDefaultFrontResult(final Activity activity) {
        Recognizer successFrameResult = recognizer;
        if (recognizer instanceof SuccessFrameGrabberRecognizer) {
            successFrameResult = recognizer.getSlaveRecognizer();
        }
        boolean isValidResult = false;
        try {
            switch (cardConfig.getScanType()) {
                case 0:
                    final BlinkIdSingleSideRecognizer.Result passportResult = (BlinkIdSingleSideRecognizer.Result) successFrameResult.getResult().clone();
                    appendLog(String.format("%s: passportResult with State %s", "getDefaultFrontRecognizerResult", passportResult.getResultState()));
                    // For passports the MRZ document type must also be a passport, not just the
                    // class.
                    if (passportResult.getResultState() == Recognizer.Result.State.Valid && passportResult.getClassInfo().getType() == Type.PASSPORT && passportResult.getMrzResult().getDocumentType() == MrtdDocumentType.MRTD_TYPE_PASSPORT) {
                        MrzMapper.mapMrz(cardResult, passportResult);
                        if (passportResult.getFullDocumentImage() != null) {
                            Bitmap fullDocumentImage = passportResult.getFullDocumentImage().convertToBitmap();
                            scanData.put("idFrontImage", fullDocumentImage);
                        }
                        if (passportResult.getFaceImage() != null) {
                            Bitmap faceImage = passportResult.getFaceImage().convertToBitmap();
                            scanData.put("idFaceImage", faceImage);
                        }
                        // Every uncropped camera frame is rotated 90 degrees before it is stored.
                        if (passportResult.getCameraFrame() != null && passportResult.getCameraFrame().convertToBitmap() != null) {
                            Bitmap cameraFrame = ReaderHelper.rotateBitmap(passportResult.getCameraFrame().convertToBitmap(), 90);
                            scanData.put("idUncropFrontImage", cameraFrame);
                        }
                        isValidResult = true;
                        break;
                    } else {
                        break;
                    }
                case 1:
                    BlinkIdMultiSideRecognizer.Result blinkIdResult = (BlinkIdMultiSideRecognizer.Result) successFrameResult.getResult().clone();
                    appendLog(String.format("%s: myKadResult with State %s", "getDefaultFrontRecognizerResult", blinkIdResult.getResultState()));
                    if (blinkIdResult.getClassInfo().getType() == Type.MyKad && blinkIdResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        IdCardMapper.mapMyKad(cardResult, blinkIdResult.getFrontVizResult());
                        if (blinkIdResult.getFullDocumentFrontImage() != null && blinkIdResult.getFullDocumentFrontImage().convertToBitmap() != null) {
                            Bitmap frontImage = blinkIdResult.getFullDocumentFrontImage().convertToBitmap();
                            scanData.put("idFrontImage", frontImage);
                            // The face is stored only when the front image exists, because a face
                            // that is too small is replaced by a crop of that image.
                            if (blinkIdResult.getFaceImage() != null && blinkIdResult.getFaceImage().convertToBitmap() != null) {
                                Bitmap faceImage = blinkIdResult.getFaceImage().convertToBitmap();
                                // A too small face image is replaced by a crop of the front image
                                if (faceImage.getWidth() < 180 || faceImage.getHeight() < 250)
                                    faceImage = ReaderHelper.cropBitmap(frontImage, 0.65, 0.18, 0.32, 0.70);
                                scanData.put("idFaceImage", faceImage);
                            }
                        }
                        if (blinkIdResult.getFrontCameraFrame() != null && blinkIdResult.getFrontCameraFrame().convertToBitmap() != null) {
                            Bitmap cameraFrame = ReaderHelper.rotateBitmap(blinkIdResult.getFrontCameraFrame().convertToBitmap(), 90);
                            scanData.put("idUncropFrontImage", cameraFrame);
                        }
                        isValidResult = cardResult.mDocumentNumber.matches("\\d{6}-\\d{2}-\\d{4}");
                        appendLog(String.format("%s: isValidResult %s -> %s", "getDefaultFrontRecognizerResult", (!isValidResult ? "False" : "True"), cardResult.mDocumentNumber));
                        break;
                    }
                    break;
                case 2:
                    final BlinkIdMultiSideRecognizer.Result myTenteraResult = (BlinkIdMultiSideRecognizer.Result) successFrameResult.getResult().clone();
                    appendLog(String.format("%s: myTenteraResult with State %s", "getDefaultFrontRecognizerResult", myTenteraResult.getResultState()));
                    if (myTenteraResult.getClassInfo().getType() == Type.MyTentera && myTenteraResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        MyTenteraMapper.mapTentera(cardResult, myTenteraResult);
                        if (myTenteraResult.getFullDocumentFrontImage() != null) {
                            Bitmap myTenteraFrontImage = myTenteraResult.getFullDocumentFrontImage().convertToBitmap();
                            scanData.put("idFrontImage", myTenteraFrontImage);
                        }
                        if (myTenteraResult.getFaceImage() != null) {
                            Bitmap myTenteraFaceImage = myTenteraResult.getFaceImage().convertToBitmap();
                            scanData.put("idFaceImage", myTenteraFaceImage);
                        }
                        if (myTenteraResult.getFrontCameraFrame() != null && myTenteraResult.getFrontCameraFrame().convertToBitmap() != null) {
                            Bitmap myTenteraCameraFrame = ReaderHelper.rotateBitmap(myTenteraResult.getFrontCameraFrame().convertToBitmap(), 90);
                            scanData.put("idUncropFrontImage", myTenteraCameraFrame);
                        }
                        isValidResult = cardResult.mDocumentNumber.matches("\\d{6}-\\d{2}-\\d{4}");
                        appendLog(String.format("%s: isValidResult %s -> %s", "getDefaultFrontRecognizerResult", (!isValidResult ? "False" : "True"), cardResult.mDocumentNumber));
                        break;
                    }
                    break;
                case 4:
                    final BlinkIdSingleSideRecognizer.Result myDLResult = (BlinkIdSingleSideRecognizer.Result) successFrameResult.getResult().clone();
                    appendLog(String.format("%s: myDLResult with State %s", "getDefaultFrontRecognizerResult", myDLResult.getResultState()));
                    if (myDLResult.getResultState() == Recognizer.Result.State.Valid && myDLResult.getClassInfo().getType() == Type.DL && myDLResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        CardFrontMapper.mapFront(cardResult, myDLResult);
                        if (myDLResult.getFullDocumentImage() != null) {
                            Bitmap myDLFrontImage = myDLResult.getFullDocumentImage().convertToBitmap();
                            scanData.put("idFrontImage", myDLFrontImage);
                        }
                        if (myDLResult.getFaceImage() != null) {
                            Bitmap myDLFaceImage = myDLResult.getFaceImage().convertToBitmap();
                            scanData.put("idFaceImage", myDLFaceImage);
                        }
                        if (myDLResult.getCameraFrame() != null && myDLResult.getCameraFrame().convertToBitmap() != null) {
                            Bitmap myDLCameraFrame = ReaderHelper.rotateBitmap(myDLResult.getCameraFrame().convertToBitmap(), 90);
                            scanData.put("idUncropFrontImage", myDLCameraFrame);
                        }
                        isValidResult = true;
                        break;
                    }
                    break;
                case 10:
                    final BlinkIdSingleSideRecognizer.Result ektpResult = (BlinkIdSingleSideRecognizer.Result) successFrameResult.getResult().clone();
                    appendLog(String.format("%s: ektpResult with State %s", "getDefaultFrontRecognizerResult", ektpResult.getResultState()));
                    if (ektpResult.getResultState() == Recognizer.Result.State.Valid && ektpResult.getClassInfo().getType() == Type.ID && ektpResult.getClassInfo().getCountry() == Country.INDONESIA) {
                        EktpResultMapper.mapEktp(cardResult, ektpResult);
                        if (ektpResult.getFullDocumentImage() != null) {
                            // EKTP front images are scaled to 1344 by 848 in high-res mode and 840
                            // by 530 otherwise. The face crop below is taken from the scaled
                            // image.
                            Bitmap ektpFrontImage = ReaderHelper.scaleBitmap(ektpResult.getFullDocumentImage().convertToBitmap(), cardConfig.isHighRes() ? 1344 : 840,   cardConfig.isHighRes() ? 848 : 530);
                            scanData.put("idFrontImage", ektpFrontImage);
                        }
                        if (scanData.opt("idFrontImage") != null && faceDetector != null)
                            scanData.put("idFaceImage", faceDetector.cropFace((Bitmap) scanData.opt("idFrontImage")));
                        if (ektpResult.getCameraFrame() != null && ektpResult.getCameraFrame().convertToBitmap() != null) {
                            Bitmap ektpCameraFrame = ReaderHelper.rotateBitmap(ektpResult.getCameraFrame().convertToBitmap(), 90);
                            scanData.put("idUncropFrontImage", ektpCameraFrame);
                        }
                        isValidResult = true;
                        break;
                    }
                    break;
                case 14:
                    final BlinkIdMultiSideRecognizer.Result jordanResult = (BlinkIdMultiSideRecognizer.Result) successFrameResult.getResult().clone();
                    appendLog(String.format("%s: jordanResult with State %s", "getDefaultFrontRecognizerResult", jordanResult.getResultState()));
                    if (jordanResult.getClassInfo().getType() == Type.ID && jordanResult.getClassInfo().getCountry() == Country.JORDAN) {
                        // The Jordan front is mapped by mapFrontResult; the back uses
                        // mapMrzResult.
                        BlinkIdResultMapper.mapFrontResult(cardResult, jordanResult);
                        if (jordanResult.getFullDocumentFrontImage() != null) {
                            Bitmap fullDocumentFrontImage = jordanResult.getFullDocumentFrontImage().convertToBitmap();
                            scanData.put("idFrontImage", fullDocumentFrontImage);
                        }
                        if (jordanResult.getFaceImage() != null) {
                            Bitmap jordanFaceImage = jordanResult.getFaceImage().convertToBitmap();
                            scanData.put("idFaceImage", jordanFaceImage);
                        }
                        if (jordanResult.getFrontCameraFrame() != null && jordanResult.getFrontCameraFrame().convertToBitmap() != null) {
                            Bitmap jordanCameraFrame = ReaderHelper.rotateBitmap(jordanResult.getFrontCameraFrame().convertToBitmap(), 90);
                            scanData.put("idUncropFrontImage", jordanCameraFrame);
                        }
                        isValidResult = true;
                        break;
                    }
                    break;
                // Scan types without a case return false, so processScanResult keeps asking for
                // frames.
                default:
                    break;
            }
        } catch (Exception e) {
            Log.w("ScannerProcessor", "getDefaultFrontRecognizerResult: Unable to query results from Scanner.", e);
            notifyFailure(activity, "310-Unable to process Scanning Results from SDKs.");
        }
        return isValidResult;
    }

    /**
     * Reads the back side from the same multi-side recognizer used for the front. Only MyKad,
     * MyTentera and Jordan have a case, and each needs a Valid state plus the matching class and
     * country. Other types return false, and an exception reports 310 and returns false.
     */
    private boolean getDefaultBackResult(final Activity activity) {
        Recognizer successFrameResult = recognizer;
        if (recognizer instanceof SuccessFrameGrabberRecognizer) {
            successFrameResult = recognizer.getSlaveRecognizer();
        }
        boolean isValidResult = false;
        try {
            switch (cardConfig.getScanType()) {
                case 1:
                    final BlinkIdMultiSideRecognizer.Result myKadResult = (BlinkIdMultiSideRecognizer.Result) successFrameResult.getResult().clone();
                    appendLog(String.format("%s: myKadResult with State %s", "getDefaultBackRecognizerResult", myKadResult.getResultState()));
                    if (myKadResult.getResultState() == Recognizer.Result.State.Valid && myKadResult.getClassInfo().getType() == Type.MyKad && myKadResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        IdCardMapper.mapVizBack(cardResult, myKadResult.getBackVizResult());
                        if (myKadResult.getFullDocumentBackImage() != null) {
                            Bitmap fullDocumentBackImage = myKadResult.getFullDocumentBackImage().convertToBitmap();
                            scanData.put("idBackImage", fullDocumentBackImage);
                        }
                        if (myKadResult.getBackCameraFrame() != null && myKadResult.getBackCameraFrame().convertToBitmap() != null) {
                            Bitmap backCameraFrame = ReaderHelper.rotateBitmap(myKadResult.getBackCameraFrame().convertToBitmap(), 90);
                            scanData.put("idUncropBackImage", backCameraFrame);
                        }
                        isValidResult = true;
                    }
                    break;
                case 2:
                    final BlinkIdMultiSideRecognizer.Result myTenteraResult = (BlinkIdMultiSideRecognizer.Result) successFrameResult.getResult().clone();
                    appendLog(String.format("%s: myTenteraResult with State %s", "getDefaultBackRecognizerResult", myTenteraResult.getResultState()));
                    if (myTenteraResult.getResultState() == Recognizer.Result.State.Valid && myTenteraResult.getClassInfo().getType() == Type.MyTentera && myTenteraResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        MyTenteraMapper.mapBackSide(cardResult, myTenteraResult);
                        if (myTenteraResult.getFullDocumentBackImage() != null) {
                            Bitmap myTenteraBackImage = myTenteraResult.getFullDocumentBackImage().convertToBitmap();
                            scanData.put("idBackImage", myTenteraBackImage);
                        }
                        if (myTenteraResult.getBackCameraFrame() != null && myTenteraResult.getBackCameraFrame().convertToBitmap() != null) {
                            Bitmap myTenteraBackFrame = ReaderHelper.rotateBitmap(myTenteraResult.getBackCameraFrame().convertToBitmap(), 90);
                            scanData.put("idUncropBackImage", myTenteraBackFrame);
                        }
                        isValidResult = true;
                    }
                    break;
                case 14:
                    final BlinkIdMultiSideRecognizer.Result jordanResult = (BlinkIdMultiSideRecognizer.Result) successFrameResult.getResult().clone();
                    appendLog(String.format("%s: jordanResult with State %s", "getDefaultBackRecognizerResult", jordanResult.getResultState()));
                    if (jordanResult.getResultState() == Recognizer.Result.State.Valid && jordanResult.getClassInfo().getType() == Type.ID && jordanResult.getClassInfo().getCountry() == Country.JORDAN) {
                        BlinkIdResultMapper.mapMrzResult(cardResult, jordanResult);
                        if (jordanResult.getFullDocumentBackImage() != null) {
                            Bitmap jordanBackImage = jordanResult.getFullDocumentBackImage().convertToBitmap();
                            scanData.put("idBackImage", jordanBackImage);
                        }
                        if (jordanResult.getBackCameraFrame() != null && jordanResult.getBackCameraFrame().convertToBitmap() != null) {
                            Bitmap jordanBackFrame = ReaderHelper.rotateBitmap(jordanResult.getBackCameraFrame().convertToBitmap(), 90);
                            scanData.put("idUncropBackImage", jordanBackFrame);
                        }
                        isValidResult = true;
                    }
                    break;
            }
        } catch (Exception e) {
            Log.w("ScannerProcessor", "getDefaultBackRecognizerResult: Unable to query results from Scanner.", e);
            notifyFailure(activity, "310-Unable to process Scanning Results from SDKs.");
        }
        return isValidResult;
    }

    /**
     * Ends the scan with the given error on the UI thread. It closes the view if one is set, then
     * sends debug information, the whole scanData and finally scanResults with the given error;
     * errorMessage is left unchanged.
     */
    private void notifyFailure(final Activity activity, final String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scanView != null)
                    scanView.closeScanner();
                if (debugCallback != null)
                    debugCallback.debugInformation(image, log);
                scannerCallback.scanMetaResults(scanData);
                scannerCallback.scanResults(cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, error);
            }
        });
    }

    /**
     * Last check before billing. An empty document number ends the scan with the earlier error, or
     * with 309 if there is none, through scanCompleteDeployment(false, ...) when logging is on and
     * notifyFailure otherwise.
     */
    final void finalizeResult(final Activity activity) {
        if (cardResult.mDocumentNumber.isEmpty()) {
            errorMessage = errorMessage.isEmpty() ? "309-Unable to capture IC Number. Please scan again." : errorMessage;
            if (PrefsStore.logEnabled) {
                if (debugCallback != null)
                    debugCallback.debugInformation(image, log);
                scannerCallback.scanCompleteDeployment(false, errorMessage);
            } else
                notifyFailure(activity, errorMessage);
        } else {
            String billingDomain;
            if (PrefsStore.getInstance(activity).getString("valvano_local_billing_domain").isEmpty())
                billingDomain = AppConfig.baseUrl;
            else
                billingDomain = PrefsStore.getInstance(activity).getString("valvano_local_billing_domain");
            // Same domain rule as in launchScanner: another billing domain needs a token first,
            // and TokenCallback continues from there.
            if (billingDomain.replace("https", "http").equalsIgnoreCase(AppConfig.baseUrl.replace("https", "http")))
                recordTransaction(activity);
            else {
                LoadingDialog.show(activity);
                ServerApiClient.getInstance(activity).requestAccessToken(
                        PrefsStore.getInstance(activity).getString("valvano_local_api_key"),
                        billingDomain,
                        new TokenCallback(this, activity, billingDomain)
                );
            }
        }
    }

    /**
     * With maxRetries 2 no billing is recorded: the result is reported at once, or
     * completeDeployment runs when logging is on. Otherwise billOcrTransaction is sent with the
     * front and face references, and faceMatchToken takes the onboarding id only after it
     * completes.
     */
    final void recordTransaction(final Activity activity) {
        LoadingDialog.show(activity);
        if (AppConfig.maxRetries == 2) {
            LoadingDialog.dismiss();
            PrefsStore.faceMatchToken = PrefsStore.onBoardingId;
            if (PrefsStore.logEnabled) {
                completeDeployment(activity);
            } else {
                scanView.closeScanner();
                if (debugCallback != null)
                    debugCallback.debugInformation(image, log);
                scannerCallback.scanLandmarkInformation(landmarkData);
                if (similarityData != null)
                    scannerCallback.scanSimilarityResults(similarityData.optBoolean("name_similarity_status"), similarityData.optBoolean("document_number_similarity_status"), similarityData.optBoolean("frontback_number_similarity_status"));
                scannerCallback.scanMetaResults((Bitmap) scanData.opt("idFrontImage"), scanData.optString("refFrontID"), (Bitmap) scanData.opt("idBackImage"), scanData.optString("refBackID"), (Bitmap) scanData.opt("idFaceImage"), scanData.optString("refFace"), "");
                scannerCallback.scanMetaResults(scanData);
                scannerCallback.scanResults(cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, errorMessage);
            }
        } else {
            ServerApiClient.getInstance(activity).billOcrTransaction(scanData.optString("refFrontID"), scanData.optString("refFace"), AppConfig.baseUrl, PrefsStore.getInstance(activity).getString("valvano_local_token"), new EmptyValvanoCallback() {
                @Override
                public void onFailure(String errorMessage) {
                    LoadingDialog.dismiss();
                    Log.w("ScannerProcessor", "completeTransaction: " + errorMessage);
                    if (PrefsStore.logEnabled) {
                        // With logging on, a billing failure ends through
                        // scanCompleteDeployment(false, ...) instead of scanResults.
                        scannerCallback.scanCompleteDeployment(false, String.format("407-Unable to record %s Transaction. Please try again later.", "Complete Scanner") + "\n" + errorMessage);
                    } else
                        notifyFailure(activity, String.format("407-Unable to record %s Transaction. Please try again later.", "Complete Scanner") + "\n" + errorMessage);
                }

                @Override
                public void onComplete() {
                    LoadingDialog.dismiss();
                    PrefsStore.faceMatchToken = PrefsStore.onBoardingId;
                    // With logging on, completeDeployment ends the scan. With maxRetries 1,
                    // commitResult runs again and takes its local branch once saveScanData's
                    // callback has set scanState to 2. Otherwise the full result set is reported
                    // here.
                    if (PrefsStore.logEnabled)
                        completeDeployment(activity);
                    else if (AppConfig.maxRetries == 1)
                        commitResult(activity);
                    else {
                        scanView.closeScanner();
                        if (debugCallback != null)
                            debugCallback.debugInformation(image, log);
                        scannerCallback.scanLandmarkInformation(landmarkData);
                        if (similarityData != null)
                            scannerCallback.scanSimilarityResults(similarityData.optBoolean("name_similarity_status"), similarityData.optBoolean("document_number_similarity_status"), similarityData.optBoolean("frontback_number_similarity_status"));
                        scannerCallback.scanMetaResults((Bitmap) scanData.opt("idFrontImage"), scanData.optString("refFrontID"), (Bitmap) scanData.opt("idBackImage"), scanData.optString("refBackID"), (Bitmap) scanData.opt("idFaceImage"), scanData.optString("refFace"), "");
                        scannerCallback.scanMetaResults(scanData);
                        scannerCallback.scanResults(cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Sends the landmark check only when it is configured, the card is two-sided, the
     * valvano_landmark_status preference is on and refBackID is stored; otherwise it goes straight
     * to finalizeResult. The request map is filled only when AppConfig.maxRetries is 1. MyKad with
     * the gender/religion check sends those two fields instead of the map.
     */
    public final void submitScanData(Activity activity) {
        if (!(cardConfig.isCheckLandmark() && cardConfig.isScanFrontBack()
                && PrefsStore.getInstance(activity).getBoolean("valvano_landmark_status")
                && !scanData.optString("refBackID").isEmpty())) {
            finalizeResult(activity);
            return;
        }
        SearchingDialog.show(activity);
        HashMap<String, Object> map = new HashMap<>();
        if (AppConfig.maxRetries == 1) {
            map.put("onboarding_id", PrefsStore.onBoardingId);
            // Regions of the front and back images sent for landmark verification
            map.put("f1", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idFrontImage"), 0.05, 0.03, 0.54, 0.19), 75));
            map.put("f2", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idFrontImage"), 0.59, 0.02, 0.16, 0.23), 75));
            map.put("f3", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idFrontImage"), 0.75, 0.02, 0.21, 0.17), 75));
            map.put("f4", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idFrontImage"), 0.1, 0.34, 0.15, 0.22), 75));
            map.put("f5", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idFrontImage"), 0.35, 0.21, 0.14, 0.29), 75));
            map.put("f6", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idFrontImage"), 0.44, 0.7, 0.21, 0.3), 75));
            map.put("f7", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.03, 0.04, 0.2, 0.26), 75));
            map.put("f8", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.15, 0.3, 0.09, 0.37), 75));
            map.put("f9", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.34, 0.3, 0.36, 0.31), 75));
            map.put("f10", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.81, 0.42, 0.14, 0.37), 75));
            map.put("f11", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.05, 0.76, 0.16, 0.17), 75));
            map.put("f12", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.23, 0.76, 0.1, 0.13), 75));
            map.put("f13", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.16, 0.81, 0.53, 0.15), 75));
            map.put("f14", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.67, 0.77, 0.11, 0.15), 75));
            map.put("f15", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idFrontImage"), 0.46, 0.22, 0.23, 0.38), 75));
            map.put("f16", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.28, 0.6, 0.42, 0.08), 75));
            map.put("f17", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.6699762573, 0.9, 0.23, 0.1), 75));
            map.put("f18", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.66997625728, 0.76635670685, 0.11223829052, 0.15239382999), 75));
            map.put("f20", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idFrontImage"), 0.69, 0.8661870504, 0.2282608696, 0.03741007194), 75));
            map.put("f21", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idFrontImage"), 0.655, 0.8975, 0.1, 0.03741007194), 75));
            map.put("f22", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idFrontImage"), 0.79, 0.8975, 0.12, 0.0375), 75));
            map.put("f23", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idFrontImage"), 0.8, 0.8975, 0.18, 0.0375), 75));
            map.put("f24", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.28, 0.59, 0.42, 0.04), 75));
            map.put("f25", ReaderHelper.bitmapToBase64(ReaderHelper.cropBitmap((Bitmap) scanData.opt("idBackImage"), 0.28, 0.63, 0.42, 0.04), 75));
            // Progress reaches 50 after the crops and 75 just before the request.
            SearchingDialog.setProgress(50);
            map.put("front_img", scanData.optString("refFrontID"));
            map.put("back_img", scanData.optString("refBackID"));
            // Each ocr entry is "True" when the matching cardResult field was read and "False"
            // when it is empty.
            map.put("ocr1", cardResult.mFrontName.isEmpty() ? "False" : "True");
            map.put("ocr2", cardResult.mDocumentNumber.isEmpty() ? "False" : "True");
            map.put("ocr3", cardResult.mAddress.isEmpty() ? "False" : "True");
            map.put("ocr4", cardResult.mReligion.isEmpty() ? "False" : "True");
            map.put("ocr5", cardResult.mCitizenship.isEmpty() ? "False" : "True");
            map.put("ocr6", cardResult.mGender.isEmpty() ? "False" : "True");
            map.put("ocr7", cardResult.mBackDocumentNumber.isEmpty() ? "False" : "True");
            // fd tells whether a face could be cropped from the front image. rbg1 and rbg2 carry
            // the gray pixel ratios of the front and back as float strings.
            map.put("fd", faceDetector.cropFace((Bitmap) scanData.opt("idFrontImage")) != null ? "True" : "False");
            map.put("rbg1", Float.toString(ReaderHelper.grayPixelRatio((Bitmap) scanData.opt("idFrontImage"))));
            map.put("rbg2", Float.toString(ReaderHelper.grayPixelRatio((Bitmap) scanData.opt("idBackImage"))));
            Gson gson = new Gson();
            // Gson turns both hologram lists into JSON array strings.
            map.put("hologramImageID", gson.toJson(hologramImageIds));
            map.put("hologram_score", gson.toJson(hologramScores));
        }
        SearchingDialog.setProgress(75);
        if (cardConfig.getScanType() == 1 && ((MyKadConfig) cardConfig).isCheckGenderReligion()) {
            // LandmarkDetailsListener, or LandmarkListener on the map path, receives the reply.
            ServerApiClient.getInstance(activity).performLandmark2(cardResult.mGender, cardResult.mReligion, new LandmarkDetailsListener(this, activity));
        } else {
            ServerApiClient.getInstance(activity).uploadLandmark(map, new LandmarkListener(this, activity));
        }
    }

    /**
     * Clears the onboarding id, the face match flag and the local counter before reporting
     * success. With logging on, debug, landmark and meta data go out first;
     * scanCompleteDeployment(true, "") is always the last call.
     */
    public final void completeDeployment(Activity activity) {
        PrefsStore.onBoardingId = "";
        PrefsStore.faceMatchEnabled = false;
        PrefsStore.getInstance(activity).putLocalCounter(0);
        if (PrefsStore.logEnabled) {
            if (debugCallback != null)
                debugCallback.debugInformation(image, log);
            scannerCallback.scanLandmarkInformation(landmarkData);
            scannerCallback.scanMetaResults(scanData);
        }
        scannerCallback.scanCompleteDeployment(true, "");
    }

    /**
     * Set to the current time just before the hologram material upload.
     */
    long processStartTime;
    /**
     * Within this class, timestamps, frameCounter and score are only reset in initState.
     */
    ArrayList<Long> timestamps;
    /**
     * Stays at the value initState gives it; a hologram upload happens only while it is above
     * zero.
     */
    private int frameThreshold;
    int frameCounter;
    double score  = 0.0;
    /**
     * Handles each captured frame and picks one step in priority order: hologram check, MyKad
     * version check, font size tip, then front and back reading. Steps that need another frame
     * call setCapturing(true). Steps that send a request hand over to their callback.
     */
    public final void processScanResult(final Activity activity) {
        if (!hologramDisabled && cardConfig.isCheckHologram()) {
            // With the hologram feature off in preferences, abortScan disables the check and
            // restarts on the next step.
            boolean hologramStatus = PrefsStore.getInstance(activity).getBoolean("valvano_hologram_status");
            if (!hologramStatus)
                abortScan();
            else {
                Log.w("ScannerProcessor", "processHologramBitmap is running");
                XCardResult xCard = new XCardResult();
                Bitmap cameraBitmap = null;
                Bitmap cropBitmap = null;
                    // Only the MyKad default config yields images here; other configs leave both
                    // bitmaps null and capture resumes. The cast matches the single-side
                    // recognizer built while the hologram check is active.
                    if (cardConfig.getScanType() == 1 && ((MyKadConfig) cardConfig).isScanDefaultConfig()) {
                        final BlinkIdSingleSideRecognizer.Result blinkIdResult = (BlinkIdSingleSideRecognizer.Result) recognizer.getSlaveRecognizer().getResult().clone();
                        appendLog(String.format("%s: BlinkIdRecognizerResult with State %s", "processHologramBitmap", blinkIdResult.getResultState()));
                        IdCardMapper.mapBlinkIdSide(xCard, blinkIdResult);
                        // The document number and name read during the hologram step are copied
                        // into cardResult straight away.
                        cardResult.mDocumentNumber = xCard.mDocumentNumber;
                        cardResult.setFrontName(xCard.mFrontName);
                        if (recognizer.getResult().getSuccessFrame() != null)
                            cameraBitmap = recognizer.getResult().getSuccessFrame().convertToBitmap();
                        if (blinkIdResult.getFullDocumentImage() != null)
                            cropBitmap = blinkIdResult.getFullDocumentImage().convertToBitmap();
                    }
                // The upload needs both the cropped document and the success frame; otherwise
                // another frame is requested.
                if (cropBitmap != null && cameraBitmap != null && frameThreshold > 0) {
                    // In debug mode the success frame is rotated and posted to the main thread for
                    // HologramUploadTask.
                    if (PrefsStore.debugEnabled) {
                        cameraBitmap = ReaderHelper.rotateBitmap(cameraBitmap, 90);
                        (new Handler(Looper.getMainLooper())).post(new HologramUploadTask(activity, cameraBitmap));
                    }
                    processStartTime = System.currentTimeMillis();
                    // HologramStepCallback receives xCard together with the upload reply.
                    ServerApiClient.getInstance(activity).uploadHologramMaterial(cropBitmap, xCard, cardConfig, keepFrames, new HologramStepCallback(this, activity, xCard));
                } else
                    scanView.setCapturing(true);
            }
        } else if (!hologramDisabled && AppConfig.maxRetries == 2 && cardConfig.getScanType() == 1 && (((MyKadConfig) cardConfig).isRejectOldIC() || ((MyKadConfig) cardConfig).isWarnOldIC())) {
            // Runs only with maxRetries 2, a MyKad card and old-IC rejection or warning on. It is
            // chosen while hologramDisabled is false, so it repeats on each frame until that flag
            // is set.
            Log.w("ScannerProcessor", "processMyKadVersion is running");
            Bitmap cropBitmap = null;
                if (((MyKadConfig) cardConfig).isScanDefaultConfig()){
                    final BlinkIdMultiSideRecognizer.Result blinkIdResult = (BlinkIdMultiSideRecognizer.Result) recognizer.getSlaveRecognizer().getResult().clone();
                    appendLog(String.format("%s: BlinkIdMultiSideRecognizer with State %s", "processMyKadVersion", blinkIdResult.getResultState()));
                    if (blinkIdResult.getClassInfo().getType() == Type.MyKad && blinkIdResult.getClassInfo().getCountry() == Country.MALAYSIA && blinkIdResult.getFullDocumentFrontImage() != null)
                        cropBitmap = blinkIdResult.getFullDocumentFrontImage().convertToBitmap();
                }
            // Only a MyKad front image is sent to checkLandmarkVersion, and VersionCheckListener
            // takes the reply; without one, capture resumes for another frame.
            if (cropBitmap != null) {
                UploadingDialog.show(activity);
                ServerApiClient.getInstance(activity).checkLandmarkVersion(cropBitmap, cardConfig.isHighRes(), new VersionCheckListener(this, activity));
            } else
                scanView.setCapturing(true);
        } else if (!fontSizeChecked && cardConfig.isCheckFontSize()) {
            LoadingDialog.dismiss();
            UploadingDialog.dismiss();
            // Marked before the rebuild, so setupFrontRecognizer and its updateScanView move past
            // the font size step.
            fontSizeChecked = true;
            setupFrontRecognizer();
            scanView.showFontSizeTip();
            scanView.clearFrames();
            scanView.setCapturing(true);
        } else {
            if (!frontProcessed && !backProcessed) {
                // Set before the read and cleared again if the read fails or no front image was
                // stored, so the next frame retries the front.
                frontProcessed = true;
                boolean isValidFront = getDefaultFrontResult(activity);
                Bitmap frontBitmap = (Bitmap) scanData.opt("idFrontImage");
                if (!isValidFront || frontBitmap == null) {
                    frontProcessed = false;
                    scanView.clearFrames();
                    scanView.setCapturing(true);
                    return;
                }
                scanView.showFrontImage(frontBitmap);
                // Front/back cards show the back step and resume capture, keeping the front result.
                if (!backProcessed && cardConfig.isScanFrontBack()) {
                    updateScanView();
                    scanView.setCapturing(false);
                    return;
                }
            } else if (frontProcessed && !backProcessed && cardConfig.isScanFrontBack()) {
                // Reset on an invalid back, which shows the back step again and resumes capture
                // with the front result kept.
                backProcessed = true;
                boolean isValidBack = getDefaultBackResult(activity);
                Bitmap backBitmap = (Bitmap) scanData.opt("idBackImage");
                if (!isValidBack || backBitmap == null) {
                    backProcessed = false;
                    updateScanView();
                    scanView.setCapturing(false);
                    return;
                }
                scanView.showBackImage(backBitmap);
            }
            // Reached with the front read on a one-sided card, or with both sides read. scanState
            // 1 allows the server save in commitResult.
            scanState = 1;
            uploadFrontImage(activity);
        }
    }
}
