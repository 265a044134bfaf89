/*
 * Runs the MyKad hologram scan. A BlinkID single-side recognizer, wrapped in a success-frame
 * grabber, picks a frame and a full document image. processHologramBitmap uploads the document
 * image for scoring through HologramApiCallback, and commitResult saves the collected indicators
 * and card fields before calling back. hologramInfo starts with NA or false defaults and is
 * updated by scoring replies, timeouts and user closes. The status value decides the ending:
 * ready-to-commit saves to the server first, and any other value returns the results straight
 * away.
 */
package com.valvano.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.AnonymizationMode;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.blinkid.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class HologramProcessor extends ScanResultBase {

    /**
     * Status 0, set by initFields, means not ready. Status 1 makes commitResult save to the
     * server. Status 2 is set when that save fails.
     */
    static final int STATUS_READY_TO_COMMIT = 1;
    static final int STATUS_FAIL = 2;

    final CardConfig config;
    final ValvanoScannerV2Callback callback;
    private XCardResult cardResult;
    int status;
    ScanController scanController;
    /**
     * The indicator map is sent on commit and returned to the callback; its values are the strings
     * "NA", "true" or "false", not JSON booleans.
     */
    JSONObject hologramInfo;
    /**
     * Stays true until the first scoring reply arrives, and is passed along with each upload.
     */
    boolean firstPass;
    int attempts;
    /**
     * The highest progress score reached so far; both scoring branches only ever raise it.
     */
    double maxScore;
    /**
     * Set once a label passes, so pauseCapture and setupRecognizer leave a finished scan alone.
     */
    boolean finished;
    private SuccessFrameGrabberRecognizer frameRecognizer;

    public HologramProcessor(CardConfig cardConfig, ValvanoScannerV2Callback callback){
        this.config = cardConfig;
        this.callback = callback;
        // scanController is still null at this point, so the pause step in setupRecognizer does
        // nothing during construction.
        initFields();
        setupRecognizer();
    }

    public void setScanController(ScanController controller){
        this.scanController = controller;
    }

    public Recognizer getRecognizer(){
        return this.frameRecognizer;
    }

    private void setupRecognizer(){
        BlinkIdSingleSideRecognizer recognizer = new BlinkIdSingleSideRecognizer();

        if (this.scanController != null && !this.finished){
            this.scanController.pauseCapture();
        }

        // Only scan type 1 with the default MyKad config builds a recognizer; for any other
        // config, frameRecognizer stays null and getRecognizer returns null. The full document
        // image is kept at 400 DPI in high-res mode or 250 otherwise, and it is not anonymized.
        if (this.config.getScanType() == 1) {
            MyKadConfig idConfig = (MyKadConfig)this.config;
            if (idConfig.isScanDefaultConfig()){
                recognizer.setClassFilter(new HologramClassFilter(this, Type.MyKad, Country.MALAYSIA));
                recognizer.setReturnFullDocumentImage( true);
                recognizer.setFullDocumentImageDpi(this.config.isHighRes() ? 400 : 250);
                recognizer.setAnonymizationMode(AnonymizationMode.None);
                this.appendLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + recognizer.toString());

                this.frameRecognizer = new SuccessFrameGrabberRecognizer(recognizer);
                this.appendLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.frameRecognizer.toString());
            }
        }
    }

    public void processHologramBitmap(Activity activity) {
        Log.w("HologramProcessor","processHologramBitmap is running");
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("Start Process Hologram Bitmap");
        }

        XCardResult temp = new XCardResult();
        Bitmap hologramBitmap = null, documentBitmap = null;

        if (config.getScanType() == 1 && this.config.isScanDefaultConfig()) {
            // A clone of the inner BlinkID result is mapped; only the document number and front
            // name are copied into cardResult.
            BlinkIdSingleSideRecognizer.Result slaveResult = (BlinkIdSingleSideRecognizer.Result) this.frameRecognizer.getSlaveRecognizer().getResult().clone();
            this.appendLog("processHologramBitmap: BlinkIdRecognizerResult with State " + slaveResult.getResultState());
            IdCardMapper.mapBlinkIdSide(temp, slaveResult);
            this.cardResult.mDocumentNumber = temp.mDocumentNumber;
            this.cardResult.setFrontName(temp.mFrontName);

            // Both bitmaps must exist to go on, although only documentBitmap is uploaded.
            if (this.frameRecognizer.getResult().getSuccessFrame() != null) {
                hologramBitmap = this.frameRecognizer.getResult().getSuccessFrame().convertToBitmap();
            }

            if (slaveResult.getFullDocumentImage() != null) {
                documentBitmap = slaveResult.getFullDocumentImage().convertToBitmap();
            }
        }

        // If either image is missing, including when the config isn't the default MyKad one,
        // capture is flagged for retry and nothing is uploaded.
        if (documentBitmap == null || hologramBitmap == null) {
            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("Hologram Resume Capture. Reason: No Image Cropped");
            }
            this.scanController.setRetry(true);
            return;
        }

        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("Prepare Hologram API Call");
        }
        // The reply arrives in HologramApiCallback, which updates progress and may call
        // commitResult.
        ServerApiClient.getInstance(activity).uploadHologram(documentBitmap, temp, this.config, this.firstPass, new HologramApiCallback(this, activity));
    }

    public void pauseCapture(){
        if (this.scanController == null || this.finished){
            return;
        }
        this.scanController.pauseCapture();
    }

    /**
     * Only flags the timeout and logs the recognizer's last state; committing needs a separate
     * commitResult call.
     */
    public void onTimeout(){
        try {
            this.hologramInfo.put("HologramTimeout", "true");
            this.appendLog(String.format("Last Processing Status: %s",this.describeRecognizerStatus(this.frameRecognizer)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onCloseByUser(){
        try {
            this.hologramInfo.put("HologramCloseByUser", "true");
            this.appendLog(String.format("Last Processing Status: %s",this.describeRecognizerStatus(this.frameRecognizer)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void markCompleted(){
        this.status = HologramProcessor.STATUS_READY_TO_COMMIT;
    }

    public void commitResult(Activity activity){
        // In the ready state, hologramInfo and cardResult are saved with the onboarding id first,
        // and the callback gets results only after the server returns a reference.
        if (this.status == HologramProcessor.STATUS_READY_TO_COMMIT){
            LoadingDialog.show(activity);
            ServerApiClient.getInstance(activity).saveScanDataV2(this.hologramInfo, this.cardResult, this.config, PrefsStore.onBoardingId, true, new EmptyValvanoCallback() {

                @Override
                public void onResultJsonPair(String refId, JSONObject meta, JSONObject payload) {
                    LoadingDialog.dismiss();

                    // The reference id is stored before buildResultJson reads it, so the returned
                    // results include it, and face match is enabled only after a successful save.
                    PrefsStore.referenceId = refId;

                    PrefsStore.faceMatchEnabled = true;
                    scanController.finish();
                    if (debugCallback != null){
                        debugCallback.debugInformation(image, log);
                    }
                    callback.scanIndicatorResults(indicatorResults());
                    callback.hologramScanResults(buildResultJson(), "");
                }

                @Override
                public void onFailure(String message) {
                    LoadingDialog.dismiss();
                    // A failed save sets STATUS_FAIL and reports a 311 error with the display
                    // part, adding the detail part to the log.
                    status = HologramProcessor.STATUS_FAIL;
                    String[] errArr = message.split("\\|");
                    if (errArr.length > 1){
                        log = String.format("%s\n%s", log, errArr[1]);
                    }

                    String error = "311-Unable to commit Scanner Result to Server.\n" + errArr[0];
                    activity.runOnUiThread(new ProcessorErrorRunnable(HologramProcessor.this, error));
                }
            });
        }else{
            // Without the ready status nothing is saved: the controller finishes and the current
            // indicators and card fields are returned with an empty error.
            this.scanController.finish();
            if (this.debugCallback != null){
                this.debugCallback.debugInformation(this.image, this.log);
            }
            this.callback.scanIndicatorResults(this.indicatorResults());
            this.callback.hologramScanResults(this.buildResultJson(), "");
        }
    }

    /**
     * Every indicator starts as "NA" or "false", so the map has each key before any scoring reply
     * arrives.
     */
    private void initFields(){
        this.status = 0;
        this.cardResult = XCardResult.initWithTempValue();
        this.hologramInfo = new JSONObject();
        this.firstPass = true;
        this.attempts = 0;
        this.maxScore = 0;
        this.finished = false;

        try {
            this.hologramInfo.put("HologramPass","NA");
            this.hologramInfo.put("HologramDocumentVersion","NA");
            this.hologramInfo.put("HologramTimeout","false");
            this.hologramInfo.put("HologramMaterial","NA");
            this.hologramInfo.put("HologramLabelCheck","NA");
            this.hologramInfo.put("HologramSwap","NA");
            this.hologramInfo.put("HologramFacialSwap","NA");
            this.hologramInfo.put("HologramCloseByUser","false");
            this.hologramInfo.put("OCRIDNumberFormat","NA");
            this.hologramInfo.put("OCRDocumentCheck","NA");
            this.hologramInfo.put("OCRTimeout","false");
            this.hologramInfo.put("HologramOCRSwap","NA");
            this.hologramInfo.put("HologramOCRFacialSwap","NA");
            this.hologramInfo.put("OCRMaterial","NA");
            this.hologramInfo.put("OCRLabelCheck","NA");
            this.hologramInfo.put("OCRCloseByUser","false");
            this.hologramInfo.put("OCRIDCardBack","false");
            this.hologramInfo.put("OCRIDCardFront","false");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the ten OCR related keys from hologramInfo itself rather than from a copy, so those
     * keys are also gone from any later use of the map.
     */
    private JSONObject indicatorResults(){
        hologramInfo.remove("OCRIDNumberFormat");
        hologramInfo.remove("OCRDocumentCheck");
        hologramInfo.remove("OCRTimeout");
        hologramInfo.remove("HologramOCRSwap");
        hologramInfo.remove("HologramOCRFacialSwap");
        hologramInfo.remove("OCRMaterial");
        hologramInfo.remove("OCRLabelCheck");
        hologramInfo.remove("OCRCloseByUser");
        hologramInfo.remove("OCRIDCardBack");
        hologramInfo.remove("OCRIDCardFront");

        return this.hologramInfo;
    }

    /**
     * The result is built by reparsing cardResult's string form as JSON and then adding the stored
     * reference and onboarding ids. If that parse throws, the ids are skipped and an empty object
     * is returned.
     */
    private JSONObject buildResultJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            if (this.cardResult != null) {
                jsonObject = new JSONObject(this.cardResult.toString());
            }
            jsonObject.put("ReferenceID", PrefsStore.referenceId);
            jsonObject.put("OnBoardingID", PrefsStore.onBoardingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
