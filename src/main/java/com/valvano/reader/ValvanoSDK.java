package com.valvano.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.scottyab.rootbeer.RootBeer;
import com.valvano.reader.Activity.XFaceMatchActivity;
import com.valvano.reader.Activity.XFaceRecordActivity;
import com.valvano.reader.Activity.XHoloScannerActivity;
import com.valvano.reader.Activity.XHoloScannerV2Activity;
import com.valvano.reader.Activity.XPassportCoverActivity;
import com.valvano.reader.Activity.XScannerActivity;
import com.valvano.reader.Activity.XScannerV2Activity;
import com.valvano.reader.Activity.XScannerV3Activity;
import com.valvano.reader.Callback.ValvanoBarcodeCallback;
import com.valvano.reader.Callback.ValvanoDebugCallback;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoGhostCallback;
import com.valvano.reader.Callback.ValvanoImageCaptureCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Callback.ValvanoPostDeployCallback;
import com.valvano.reader.Callback.ValvanoPreDeployCallback;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Callback.ValvanoScoreCardCallback;
import com.valvano.reader.Callback.ValvanoSignatureCallback;
import com.valvano.reader.Callback.ValvanoUploadImageCallback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
import com.valvano.reader.Dialog.XCustomDialog;
import com.valvano.reader.Model.AnswerKBA;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.Model.ValvanoImage;
import com.valvano.reader.Model.XendityLicense;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here and in PrefsStore is static. A flow started before the previous one finishes
 * overwrites that flow's IDs, tokens, processors and callbacks.
 */
public class ValvanoSDK {
    /**
     * When true, license refusals and a successful subscription write the current license through
     * ReaderHelper.writeLog.
     */
    public static boolean LOG_DETAILS = false;
    public static int CERT_DETAILS = -1;

    public static int ScanningSound = R.raw.modern_data_beep;
    public static int LoadingImage = R.drawable.valvano_logo_white;

    /**
     * May be null. Every direct call in this class checks for null first. The scan processors
     * receive it as is.
     */
    static ValvanoDebugCallback debugCallback;

    public static XCustomDialog SDKLoadingDialog = null;

    static ValvanoWhitelabelCallback whiteLabelCallback;
    /**
     * In-memory copy of the local attempt counter kept by PrefsStore. startScanner and
     * deployHologramScanner raise it. configureOnBoardingID and a finished face match or landmark
     * check set it to 0. The KBA and ID verification calls reload it from storage.
     */
    static int scanAttempts = 0;
    /**
     * Extra initSDK runs still allowed after a failed license request or a license without scanner
     * access; see LicenseCallback.
     */
    static int licenseRetries = 3;
    /**
     * LicenseCallback.onLicenseLoaded replaces this instance. Until then, the feature checks
     * below read the flags of this default object.
     */
    static XendityLicense license = new XendityLicense();

    /**
     * To configure the API Request API to retry if so
     * @param numRetry  number of times to retry
     * @param delayMs   time delay between retrying
     */
    public static void configureAPIDelay(int numRetry, long delayMs) {
        PrefsStore.retryCount = numRetry;
        PrefsStore.retryDelayMs = delayMs;
    }

    /**
     * To retrieve the SDK Version for view
     * @return SDK Version
     */
    public static String getSDKVersion() {
        return "1.6.7";
    }

    /**
     * Active the callback to view the debugging in the ScanViews
     * @param debugCallback callback receiving debug information
     */
    public static void setDebugCallback(ValvanoDebugCallback debugCallback) {
        ValvanoSDK.debugCallback = debugCallback;
    }

    /**
     * Set Encryption for API - Server Side
     * @param enableEncrypt - True to enable encrypt or vice-versa
     */
    public static void setAPIEncrypt(boolean enableEncrypt) {
        AppConfig.debugEnabled = enableEncrypt;
    }

    /**
     * Set OnBoardingID before the scanning process
     * @param onBoardingID OnBoardingID to use for the scanning process
     */
    public static void setOnBoardingID(String onBoardingID) {
        PrefsStore.onBoardingId = onBoardingID;
        // An empty ID turns faceMatchEnabled off and any other ID turns it on. A null ID throws
        // NullPointerException here.
        PrefsStore.faceMatchEnabled = !onBoardingID.isEmpty();
    }

    /**
     * To assign the CreateApplicant API Reference ID into SDK
     * @param referenceID CreateApplicant Reference ID
     */
    public static void setReferenceID(String referenceID) {
        // referenceId is also written by setPostDeployment, setPreDeployment and
        // completeScanDeploymentV3, so the last writer wins.
        PrefsStore.referenceId = referenceID;
    }

    /**
     * To indicate the SDK to enable taking photos for submission to server for debugging or else if required
     * @param isDebug   true or false to enable or vice-versa
     */
    public static void setCollectImage(boolean isDebug) {
        PrefsStore.debugEnabled = isDebug;
    }

    /**
     * To Change API version to accomodate the client for development or production
     * @param apiVersion API Version (Version 1 or 2)
     */
    public static void setAPIVersion(int apiVersion) {
        // This value is compared with 1 by the KBA and verification gates and with 2 by
        // setPreviewOCR. Call this before setPreviewOCR.
        AppConfig.maxRetries = apiVersion;
    }

    /**
     * Callback option for Whitelabel related actions
     * @param whiteLabelCallback callback receiving whitelabel events
     */
    public static void setWhiteLabelCallback(ValvanoWhitelabelCallback whiteLabelCallback) {
        ValvanoSDK.whiteLabelCallback = whiteLabelCallback;
    }

    /**
     * To allow previewing the front ID or back ID scanning result (only applied on API Version 2)
     * @param previewOCR true to enable the preview
     */
    public static void setPreviewOCR(boolean previewOCR) {
        // Only the value 2 keeps the requested setting; any other value forces the preview off.
        // The flag decides whether the completeScanDeployment methods preview or submit.
        if(AppConfig.maxRetries == 2) {
            PrefsStore.logEnabled = previewOCR;
        } else {
            PrefsStore.logEnabled = false;
        }
    }

    /**
     * To retrieve the scanning left over attempt by user
     * @return remaining scanning attempts.
     */
    public static int getScanningLeftOver() {
       // Example: MaxScanAttempt 3 after two launches gives 1. The result can drop below zero,
       // because startScanner only stops at the limit when a white-label callback is set.
       return license.MaxScanAttempt - scanAttempts;
    }

    /**
     * To retrieve the face match left over attempt by user
     * @return remaining face match attempts.
     */
    public static int getFaceMatchLeftOver() {
        // Counts down from MaxFaceMatchAttempt using scanAttempts, the same counter the scanners
        // raise. Example: 2 - 1 = 1.
        return license.MaxFaceMatchAttempt - scanAttempts;
    }

    /**
     * To retrieve the Status of the OCR Preview
     * @return - true means that the preview is enabled vice versa
     */
    public static boolean getPreviewOCR() {
        return PrefsStore.logEnabled;
    }

    /**
     * To initialise the SDK for the Android Studio Project
     * @param apiKey    API key
     * @param sdkURL    server URL, empty to keep the current one
     * @param activity  activity instance run on
     * @param valvanoSDKCallback callback receiving the initialisation status
     */
    public static void initSDK(final String apiKey, final String sdkURL, final Activity activity, boolean faceMatch, final ValvanoSDKCallback valvanoSDKCallback) {
        SdkInitCallback sdkInitCallback;
        // The root check runs first. A rooted device gets error 525 without clearing the session
        // or contacting the server.
        RootBeer rootBeer = new RootBeer(activity);
        if (rootBeer.isRootedWithoutBusyBoxCheck()) {
            // we found indication of root
            valvanoSDKCallback.InitSDKStatus(false, "525-Possible Root Device.");
            return;
        }

        // Runs on every call, including each retry made by LicenseCallback.
        PrefsStore.getInstance(activity).clearSession();

        PrefsStore.faceMatchInProgress = faceMatch;
        // An empty URL keeps the current base URL. The raw sdkURL, not the resolved one, goes into
        // SdkInitCallback, so a retry with an empty URL also keeps it.
        AppConfig.baseUrl = sdkURL.isEmpty() ? AppConfig.baseUrl : sdkURL;
        sdkInitCallback = new SdkInitCallback(activity, apiKey, valvanoSDKCallback, sdkURL, faceMatch);
        // Initialisation is asynchronous. valvanoSDKCallback is answered only from
        // SdkInitCallback or LicenseCallback.
        ServerApiClient.getInstance(activity).requestAccessToken(apiKey, AppConfig.baseUrl, sdkInitCallback);
    }

    /**
     * To configure the API Key at the local side and reset the local scanning counter.
     * @param apiKey    API Key, empty to keep the current one
     * @param onBoardingID  scanning OnBoardingID
     * @param activityRef   activity instance run on
     */
    public static void configureOnBoardingID(String apiKey, String onBoardingID, Activity activityRef) {
        // Resets both the stored and the in-memory counter, so the next startScanner launch counts
        // as attempt 1. An empty apiKey keeps the cached key.
        PrefsStore.getInstance(activityRef).putLocalCounter(0);
        scanAttempts = 0;
        PrefsStore.apiKeyCache = apiKey.isEmpty() ? PrefsStore.apiKeyCache : apiKey;
        PrefsStore.onBoardingId = onBoardingID;
    }

    /**
     * To deploy the Main Scanner for Official SDK
     * @param activityRef   activity instance run on
     * @param xScannerClass XScannerActivity class
     * @param valvanoScannerCallback   callback option for get results after completing scanning process
     */
    public static void deployScanner(final CardConfig config, final Activity activityRef, final Class xScannerClass, final ValvanoScannerCallback valvanoScannerCallback) {
        // A class outside the XScannerActivity hierarchy is refused with error 400 through the
        // callback, not with an exception.
        if(!XScannerActivity.class.isAssignableFrom(xScannerClass)) {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XScannerActivity");
            valvanoScannerCallback.scanResults(null, "", "", String.format("400-Inputted Class is not Instance of %s.", "XScannerActivity"));
            return;
        }

        startScanner(config, activityRef, xScannerClass, valvanoScannerCallback);
    }

    /**
     * To deploy the Direct Scanner for SDK
     * @param activityRef   activity instance run on
     * @param xScannerClass ScannerDirectActivity class
     * @param valvanoScannerCallback   callback option for retrieve results after completing scanning process
     */
    public static void deployScannerDirect(final CardConfig config, final Activity activityRef, final Class xScannerClass, final ValvanoScannerCallback valvanoScannerCallback) {
        // Only ScannerDirectActivity subclasses pass. From here on this path is the same as
        // deployScanner, through startScanner.
        if(!ScannerDirectActivity.class.isAssignableFrom(xScannerClass)) {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XScannerDirectActivity");
            valvanoScannerCallback.scanResults(null, "", "", String.format("400-Inputted Class is not Instance of %s.", "XScannerActivity"));
            return;
        }

        startScanner(config, activityRef, xScannerClass, valvanoScannerCallback);
    }

    /**
     * Shared launch path for deployScanner and deployScannerDirect. Each launch takes one attempt:
     * the stored counter plus 1. Example: stored 2 with MaxScanAttempt 3 gives attempt 3, which
     * launches. Stored 3 gives attempt 4, which stops only if a white-label callback is set.
     */
    private static void startScanner(final CardConfig config, final Activity activityRef, final Class xScannerClass, final ValvanoScannerCallback valvanoScannerCallback) {
        if(license.ScannerStatus) {
            scanAttempts = PrefsStore.getInstance(activityRef).getLocalCounter() + 1;
            // The limit check comes before the counter is written back, so a refused launch leaves
            // the stored counter unchanged.
            if(scanAttempts > license.MaxScanAttempt && whiteLabelCallback != null) {
                whiteLabelCallback.maxRetryReached();
                return;
            }

            // A new onboarding ID is made only when none is set. It is the MD5 in Base64 of 12
            // random characters plus the UTC time, with every '\' and '/' removed. An ID from
            // setOnBoardingID or an earlier flow is kept.
            if(PrefsStore.onBoardingId.isEmpty()) {
                String onBoardingID = ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date());
                PrefsStore.onBoardingId = ReaderHelper.md5Base64(onBoardingID);
                PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("\\", "");
                PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("/", "");
            }

            // Stored before the activity starts, so the attempt counts even if the user leaves the
            // scanner without a result.
            PrefsStore.getInstance(activityRef).putLocalCounter(scanAttempts);

            // A fresh token is built the same way on every launch and replaces the previous one.
            String randomToken = ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date());
            PrefsStore.tokenCache = ReaderHelper.md5Base64(randomToken);
            PrefsStore.tokenCache = PrefsStore.tokenCache.replace("\\", "");
            PrefsStore.tokenCache = PrefsStore.tokenCache.replace("/", "");

            // Kept in scannerProcessor so completeScanDeployment can reuse it. A new launch replaces
            // it.
            PrefsStore.scannerProcessor = new ScannerProcessor(config, valvanoScannerCallback);
            PrefsStore.scannerProcessor.setDebugCallback(debugCallback);
            PrefsStore.scannerProcessor.launchScanner(scanAttempts, activityRef, xScannerClass);

        } else {
            if(LOG_DETAILS) {
                String logMessage = "deployMainScanner => " + license.toString();
                ReaderHelper.writeLog(logMessage);
            }

            // Reported whenever license.ScannerStatus is false.
            valvanoScannerCallback.scanResults(null, "", "", String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "ID Scanner Feature"));
        }
    }

    /**
     * To deploy Scanner V2 for SDK
     * @param activityRef   activity instance run on
     * @param xScannerClass XScannerV2Activity class
     * @param valvanoScannerCallback   callback option for retrieve results after complete scanning process
     */
    public static void deployScannerV2(final CardConfig config, final Activity activityRef, final Class xScannerClass, final ValvanoScannerCallback valvanoScannerCallback) {
        if(!XScannerV2Activity.class.isAssignableFrom(xScannerClass)) {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XScannerV2Activity");
            valvanoScannerCallback.scanResults(null, "", "", String.format("400-Inputted Class is not Instance of %s.", "XScannerV2Activity"));
            return;
        }

        // Unlike startScanner, this path neither checks license.ScannerStatus nor counts attempts.
        // It only sets the IDs and starts the activity.
        if(PrefsStore.onBoardingId.isEmpty()) {
            String onBoardingID = ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date());
            PrefsStore.onBoardingId = ReaderHelper.md5Base64(onBoardingID);
            PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("\\", "");
            PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("/", "");
        }

        String randomToken = ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date());
        PrefsStore.tokenCache = ReaderHelper.md5Base64(randomToken);
        PrefsStore.tokenCache = PrefsStore.tokenCache.replace("\\", "");
        PrefsStore.tokenCache = PrefsStore.tokenCache.replace("/", "");

        // Kept in scannerV2Processor for completeScanDeploymentV2.
        PrefsStore.scannerV2Processor = new ScannerV2Processor(config, valvanoScannerCallback);
        PrefsStore.scannerV2Processor.setDebugCallback(debugCallback);
        activityRef.startActivity(new Intent(activityRef, xScannerClass));
    }

    /**
     * To deploy Scanner for SDK - The returned result will be in JSONObject parameter
     * @param activityRef   activity instance run on
     * @param xScannerClass XScannerV3Activity class
     * @param valvanoScannerCallback   callback option for get results after completing scanning process
     */
    public static void deployScannerV3(final CardConfig config, final Activity activityRef, final Class xScannerClass, final ValvanoScannerV2Callback valvanoScannerCallback) {
        if(!XScannerV3Activity.class.isAssignableFrom(xScannerClass)) {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XScannerV3Activity");
            valvanoScannerCallback.scanResults(null, String.format("400-Inputted Class is not Instance of %s.", "XScannerV3Activity"));
            return;
        }

        // Same ID and token setup as deployScannerV2, again with no license check or attempt
        // counting.
        if(PrefsStore.onBoardingId.isEmpty()) {
            String onBoardingID = ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date());
            PrefsStore.onBoardingId = ReaderHelper.md5Base64(onBoardingID);
            PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("\\", "");
            PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("/", "");
        }

        String randomToken = ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date());
        PrefsStore.tokenCache = ReaderHelper.md5Base64(randomToken);
        PrefsStore.tokenCache = PrefsStore.tokenCache.replace("\\", "");
        PrefsStore.tokenCache = PrefsStore.tokenCache.replace("/", "");

        // Kept in scannerV3Processor for completeScanDeploymentV3, which reports through the
        // JSONObject-based callback.
        PrefsStore.scannerV3Processor = new ScannerV3Processor(config, valvanoScannerCallback);
        PrefsStore.scannerV3Processor.setDebugCallback(debugCallback);
        activityRef.startActivity(new Intent(activityRef, xScannerClass));
    }

    /**
     * To deploy the Official Hologram Scanner for SDK
     * @param activityRef   activity instance run on
     * @param xHologramClass XHoloScannerActivity class
     * @param valvanoScannerCallback   callback option for retrieve results after completing scanning process
     */
    public static void deployHologramScanner(final CardConfig config, final Activity activityRef, final Class xHologramClass, final ValvanoScannerCallback valvanoScannerCallback) {
        if(!XHoloScannerActivity.class.isAssignableFrom(xHologramClass)) {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XHologramScannerActivity");
            valvanoScannerCallback.hologramScanResults(null, "", "", String.format("400-Inputted Class is not Instance of %s.", "XHologramScannerActivity"));
            return;
        }

        if(license.ScannerStatus) {
            // Attempts are counted as in startScanner: stored counter plus 1, checked against
            // MaxScanAttempt before being written back.
            scanAttempts = PrefsStore.getInstance(activityRef).getLocalCounter() + 1;

            /*Callback for White Label User to know when to execute reach max counting remaining*/
            if(scanAttempts > license.MaxScanAttempt && whiteLabelCallback != null) {
                whiteLabelCallback.maxRetryReached();
                return;
            }

            // Every hologram launch turns face match off, overriding setOnBoardingID.
            PrefsStore.faceMatchEnabled = false;

            if(PrefsStore.onBoardingId.isEmpty()) {
                String onBoardingID = ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date());
                PrefsStore.onBoardingId = ReaderHelper.md5Base64(onBoardingID);
                PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("\\", "");
                PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("/", "");
            }

            PrefsStore.getInstance(activityRef).putLocalCounter(scanAttempts);

            String randomToken = ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date());
            PrefsStore.tokenCache = ReaderHelper.md5Base64(randomToken);
            PrefsStore.tokenCache = PrefsStore.tokenCache.replace("\\", "");
            PrefsStore.tokenCache = PrefsStore.tokenCache.replace("/", "");

            // Kept in hologramScanner. The processor receives the attempt number along with the
            // activity.
            PrefsStore.hologramScanner = new HologramScanner(config, valvanoScannerCallback);
            PrefsStore.hologramScanner.setDebugCallback(debugCallback);
            PrefsStore.hologramScanner.startScanActivity(scanAttempts, activityRef, xHologramClass);
        } else {
            if(LOG_DETAILS) {
                String logMessage = "deployHologramScanner => " + license.toString();
                ReaderHelper.writeLog(logMessage);
            }

            valvanoScannerCallback.hologramScanResults(null, "", "", String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Hologram Scanner Feature"));
        }
    }

    /**
     * To deploy the Hologram Scanner V2 for SDK
     * @param activityRef   activity instance run on
     * @param xHologramClass XHoloScannerV2Activity class
     * @param valvanoScannerCallback   callback option for retrieve results after completing scanning process
     */
    public static void deployHoloScannerV2(final CardConfig config, final Activity activityRef, final Class xHologramClass, final ValvanoScannerV2Callback valvanoScannerCallback) {
        if(!XHoloScannerV2Activity.class.isAssignableFrom(xHologramClass)) {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XHoloScannerV2Activity");
            valvanoScannerCallback.hologramScanResults(null, String.format("400-Inputted Class is not Instance of %s.", "XHoloScannerV2Activity"));
            return;
        }

        // Checks the scanner license but, unlike deployHologramScanner, does not count attempts or
        // turn face match off.
        if(license.ScannerStatus) {
            if(PrefsStore.onBoardingId.isEmpty()) {
                String onBoardingID = ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date());
                PrefsStore.onBoardingId = ReaderHelper.md5Base64(onBoardingID);
                PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("\\", "");
                PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("/", "");
            }

            String randomToken = ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date());
            PrefsStore.tokenCache = ReaderHelper.md5Base64(randomToken);
            PrefsStore.tokenCache = PrefsStore.tokenCache.replace("\\", "");
            PrefsStore.tokenCache = PrefsStore.tokenCache.replace("/", "");

            PrefsStore.hologramProcessor = new HologramProcessor(config, valvanoScannerCallback);
            PrefsStore.hologramProcessor.setDebugCallback(debugCallback);
            activityRef.startActivity(new Intent(activityRef, xHologramClass));
        } else {
            if(LOG_DETAILS) {
                String logMessage = "deployHologramScanner => " + license.toString();
                ReaderHelper.writeLog(logMessage);
            }

            valvanoScannerCallback.hologramScanResults(null, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Hologram Scanner Feature"));
        }
    }

    /**
     * To deploy the Face Match Scanner for SDK
     * @param onBoardingID  inputted OnBoardingID
     * @param imageRef      image reference passed to the face match screen
     * @param activityRef   activity instance run on
     * @param xFaceClass    XFaceMatchActivity class
     * @param valvanoFaceCallback  callback option for retrieve results after completing scanning process
     */
    public static void deployFaceMatch(final String onBoardingID, final String imageRef, final Activity activityRef, final Class xFaceClass, final ValvanoFaceCallback valvanoFaceCallback) {
        if(!XFaceMatchActivity.class.isAssignableFrom(xFaceClass)) {
            Log.w("ValvanoSDK", "deployBarcodeScanner: Inputted Class is not Instance of XFaceMatchActivity");
            valvanoFaceCallback.faceMatchResult(false, 0.0, String.format("400-Inputted Class is not Instance of %s.", "XFaceMatchActivity"));
            return;
        }

        // Gated on FaceDetectionStatus, not on ScannerStatus.
        if(license.FaceDetectionStatus) {
            // Writes the in-memory count back without adding one, so a face match does not use up
            // a scan attempt.
            PrefsStore.getInstance(activityRef).putLocalCounter(scanAttempts);
            // Held weakly, so the reference can be cleared once the activity is gone.
            PrefsStore.activityRef = new WeakReference<>(activityRef);

            // The given ID is used only when no face match token is set. commitFaceMatch and
            // commitGhostMatch overwrite the token, and a finished match clears it.
            PrefsStore.faceMatchToken = PrefsStore.faceMatchToken.isEmpty() ? onBoardingID : PrefsStore.faceMatchToken;
            PrefsStore.faceCallback = valvanoFaceCallback;
            Intent startIntent = new Intent(activityRef, xFaceClass);
            startIntent.putExtra("image_ref", imageRef);
            startIntent.putExtra("allowed_access", license.FaceDetectionStatus);
            // The screen always starts at face match attempt 1.
            startIntent.putExtra("face_match_attempt", 1);
            startIntent.putExtra("ScanningCounter", scanAttempts);
            activityRef.startActivity(startIntent);
        } else {
            valvanoFaceCallback.faceMatchResult(false, 0.0, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Face Match Feature"));
        }
    }

    /**
     * To deploy the Face Liveness Recorder for SDK
     * @param onBoardingID  inputted OnBoardingID
     * @param activityRef   activity instance run on
     * @param xFaceClass    XFaceRecordActivity class
     * @param valvanoFaceCallback  callback option for retrieve results after completing recording process
     */
    public static void deployFaceRecord(final String onBoardingID, final Activity activityRef, final Class xFaceClass, final ValvanoFaceCallback valvanoFaceCallback) {
        if(!XFaceRecordActivity.class.isAssignableFrom(xFaceClass)) {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XFaceRecordActivity");
            valvanoFaceCallback.faceMatchResult(false, 0.0, String.format("400-Inputted Class is not Instance of %s.", "XFaceRecordActivity"));
            return;
        }

        if(license.FaceDetectionStatus) {
            // Same steps as deployFaceMatch, but without the image reference, the access flag or
            // the weak activity reference.
            PrefsStore.getInstance(activityRef).putLocalCounter(scanAttempts);

            PrefsStore.faceMatchToken = PrefsStore.faceMatchToken.isEmpty() ? onBoardingID : PrefsStore.faceMatchToken;
            PrefsStore.faceCallback = valvanoFaceCallback;
            Intent startIntent = new Intent(activityRef, xFaceClass);
            startIntent.putExtra("ScanningCounter", scanAttempts);
            activityRef.startActivity(startIntent);
        } else {
            valvanoFaceCallback.faceMatchResult(false, 0.0, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Face Liveness Feature"));
        }
    }

    /**
     * To deploy the Barcode Scanner for SDK
     * @param onBoardingID  inputted OnBoardingID
     * @param activityRef   activity instance run on
     * @param xBarcodeClass XBarcodeActivity class
     * @param valvanoBarcodeCallback   callback option for retrieve results after completing scanning process
     */
    public static void deployBarcodeScanner(final String onBoardingID, final Activity activityRef, final Class xBarcodeClass, final ValvanoBarcodeCallback valvanoBarcodeCallback) {
        if(!BarcodeScanActivity.class.isAssignableFrom(xBarcodeClass)) {
            Log.w("ValvanoSDK", "deployBarcodeScanner: Inputted Class is not Instance of XBarcodeActivity");
            valvanoBarcodeCallback.barcodeResults("", null, "", String.format("400-Inputted Class is not Instance of %s.", "XBarcodeActivity"));
            return;
        }

        if(license.ScannerStatus) {
            // An existing onboarding ID is kept; the given one fills in only when none is set. No
            // attempts are counted here.
            PrefsStore.onBoardingId = PrefsStore.onBoardingId.isEmpty() ? onBoardingID : PrefsStore.onBoardingId;
            // Static field on the activity class, so each call replaces the previous listener.
            BarcodeScanActivity.barcodeListener = valvanoBarcodeCallback;
            Intent startIntent = new Intent(activityRef, xBarcodeClass);
            activityRef.startActivity(startIntent);
        } else {
            valvanoBarcodeCallback.barcodeResults("", null, "", String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Barcode Scanner Feature"));
        }
    }

    /**
     * To deploy the Official Signature Capture Scanner for SDK
     * @param onBoardingID  OnBoardingID for Signature Capture Process
     * @param activityRef   activity instance run on
     * @param xSignatureClass   XSignatureActivity class
     * @param valvanoSignatureCallback callback option for retrieve results after completing scanning process
     */
    public static void deploySignatureScanner(final String onBoardingID, final Activity activityRef, final Class xSignatureClass, final ValvanoSignatureCallback valvanoSignatureCallback) {
        if(!SignatureActivity.class.isAssignableFrom(xSignatureClass)) {
            Log.w("ValvanoSDK", "deploySignatureScanner: Inputted Class is not Instance of XSignatureActivity");
            valvanoSignatureCallback.signatureResult(null, "", String.format("400-Inputted Class is not Instance of %s.", "XSignatureActivity"));
            return;
        }

        if(license.ScannerStatus) {
            PrefsStore.onBoardingId = PrefsStore.onBoardingId.isEmpty() ? onBoardingID : PrefsStore.onBoardingId;
            // Static field on the activity class, so each call replaces the previous callback.
            SignatureActivity.signatureCallback = valvanoSignatureCallback;
            Intent startIntent = new Intent(activityRef, xSignatureClass);
            activityRef.startActivity(startIntent);
        } else {
            valvanoSignatureCallback.signatureResult(null, "", String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Signature Capture Feature"));
        }
    }

    /**
     * To upload the selfie and commit the face match result to the server
     * @param activityRef   activity instance run on
     * @param referenceID   reference ID used for the selfie upload
     * @param selfie   selfie bitmap
     * @param imageRef    image reference to match against
     */
    public static void commitFaceMatch(final Activity activityRef, String referenceID, final Bitmap selfie, final String imageRef, final boolean ocrResult, final double fuzzScore, final ValvanoFaceCallback valvanoFaceCallback) {
        // Unlike processFaceMatch, the reference ID always replaces the face match token.
        PrefsStore.faceMatchToken = referenceID;
        ValvanoImage valvanoImage = new ValvanoImage();
        // The key is the one SdkInitCallback stored after a successful token request.
        valvanoImage.APIKey = PrefsStore.getInstance(activityRef).getString("valvano_local_api_key");
        valvanoImage.fileString = ReaderHelper.bitmapToBase64(selfie, 100);
        valvanoImage.fileType = 4;
        valvanoImage.onBoardingID = PrefsStore.faceMatchToken;

        EmptyValvanoCallback callback = new FaceMatchCommitSession(ocrResult, fuzzScore, valvanoFaceCallback) {
            @Override
            public void onMessage(String referenceFaceID) {
                // faceMatchInProgress comes from the faceMatch flag given to initSDK. When it is
                // off, nothing is committed. The token and attempt count are reset, and the
                // caller's own OCR result and score are returned unchanged.
                if(PrefsStore.faceMatchInProgress) {
                    FaceMatchCommitCallback faceMatchCommitCallback = new FaceMatchCommitCallback(this);
                    ServerApiClient.getInstance(activityRef).saveFace(imageRef, referenceFaceID, ocrResult, fuzzScore, faceMatchCommitCallback);
                } else {
                    PrefsStore.faceMatchToken = "";
                    scanAttempts = 0;
                    valvanoFaceCallback.faceMatchResult(ocrResult, fuzzScore, "");
                }
            }

            @Override
            public void onFailure(String message) {
                // Failure text holds the caller-facing part before '|' and debug detail after it.
                // Example: "Timeout|HTTP 504" gives the caller "...\nTimeout" and the debug
                // callback "HTTP 504". A message without '|' skips the debug callback.
                String[] messageList = message.split("\\|");
                if(debugCallback != null && messageList.length > 1) {
                    debugCallback.debugInformation(null, messageList[1]);
                }

                valvanoFaceCallback.faceMatchResult(false, 0.0, String.format("306-Unable to upload %s Image to server for processing.", "Selfie") + "\n" + messageList[0]);
            }
        };

        ServerApiClient.getInstance(activityRef).createImage(valvanoImage, callback);
    }

    /**
     * To process and upload selfie for face matching
     * @param referenceID inputted referenceID for processing selfie into API
     * @param imageRef  image reference to match against
     * @param selfie  selfie bitmap
     * @param activityRef   activity instance run on
     * @param valvanoFaceCallback  callback option for retrieve results after completing scanning process
     */
    public static void processFaceMatch(final Activity activityRef, String referenceID, final String imageRef, Bitmap selfie, final ValvanoFaceCallback valvanoFaceCallback) {
        // Keeps an existing face match token and stores the in-memory count without adding one.
        // Differs from processFaceMatch2 only in passing false as the batch flag.
        if(license.FaceDetectionStatus) {
            PrefsStore.getInstance(activityRef).putLocalCounter(scanAttempts);

            PrefsStore.faceMatchToken = PrefsStore.faceMatchToken.isEmpty() ? referenceID : PrefsStore.faceMatchToken;
            uploadSelfieForMatch(activityRef, imageRef, selfie, false, valvanoFaceCallback);
        } else {
            valvanoFaceCallback.faceMatchResult(false, 0.0, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Face Match Feature"));
        }
    }

    /**
     * Same as processFaceMatch, but passes true as the batch flag to uploadFaceMatch.
     */
    public static void processFaceMatch2(final Activity activityRef, String referenceID, final String imageRef, Bitmap selfie, final ValvanoFaceCallback valvanoFaceCallback) {
        if(license.FaceDetectionStatus) {
            PrefsStore.getInstance(activityRef).putLocalCounter(scanAttempts);

            PrefsStore.faceMatchToken = PrefsStore.faceMatchToken.isEmpty() ? referenceID : PrefsStore.faceMatchToken;
            uploadSelfieForMatch(activityRef, imageRef, selfie, true, valvanoFaceCallback);
        } else {
            valvanoFaceCallback.faceMatchResult(false, 0.0, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Face Match Feature"));
        }
    }

    /**
     * Two server steps in order: saveGhost commits the result, then uploadLandmark runs with an
     * empty map. The token and attempt count are reset only once the landmark result arrives. A
     * saveGhost failure passes its message through without the '|' split.
     */
    public static void commitGhostMatch(final Activity activityRef, String referenceID, boolean ocrResult, double fuzzScore, final ValvanoGhostCallback valvanoGhostCallback) {
        PrefsStore.faceMatchToken = referenceID;

        EmptyValvanoCallback ghostCommitCallback = new EmptyValvanoCallback() {
            @Override
            public void onComplete() {
                EmptyValvanoCallback checkLandMarkCallback = new EmptyValvanoCallback() {
                    @Override
                    public void onSuccess(JSONObject deploymentData) {
                        PrefsStore.faceMatchToken = "";
                        scanAttempts = 0;
                        valvanoGhostCallback.scanLandmarkInformation(deploymentData, "");
                    }

                    @Override
                    public void onFailure(String message) {
                        String[] messageList = message.split("\\|");
                        if(debugCallback != null && messageList.length > 1) {
                            debugCallback.debugInformation(null, messageList[1]);
                        }

                        valvanoGhostCallback.scanLandmarkInformation(null, "308-Unable to process Landmark Details from ID Card.\n" + messageList[0]);
                    }
                };

                ServerApiClient.getInstance(activityRef).uploadLandmark(new HashMap<String, Object>(), checkLandMarkCallback);
            }

            @Override
            public void onFailure(String message) {
                valvanoGhostCallback.scanLandmarkInformation(null, "315-Unable to commit Face Match Result to Server.\n" + message);
            }
        };

        ServerApiClient.getInstance(activityRef).saveGhost(ocrResult, fuzzScore, ghostCommitCallback);
    }

    /**
     * To submit the post deployment data for text similarity
     * @param scannerResult scanning result data to submit
     * @param onBoardingID  inputted OnBoardingID
     * @param referenceID   inputted referenceID
     * @param activityRef   activity instance run on
     * @param postDeployCallback    callback option for retrieve the similarity results
     */
    public static void setPostDeployment(final JSONObject scannerResult, final String onBoardingID, final String referenceID, final Activity activityRef, final ValvanoPostDeployCallback postDeployCallback) {
        // Both IDs are overwritten unconditionally, unlike the completeScanDeployment methods,
        // which keep existing ones.
        PrefsStore.onBoardingId = onBoardingID;
        PrefsStore.referenceId = referenceID;
        EmptyValvanoCallback postCloudDeployCallback = new EmptyValvanoCallback() {
            @Override
            public void onLivenessScores(double textScore, boolean textBool, double photoScore, boolean photoBool, double fileScore, boolean fileBool) {
                postDeployCallback.completePostDeployment(textScore, textBool, photoScore, photoBool, fileScore, fileBool, "");
            }

            @Override
            public void onFailure(String message) {
                postDeployCallback.completePostDeployment(0, false, 0, false, 0, false, "322-Unable to submit post data for text similarity.\n" + message);
            }
        };

        // Sends the onboarding ID as given rather than the cached one.
        ServerApiClient.getInstance(activityRef).submitOcrRectification(scannerResult, onBoardingID, postCloudDeployCallback);
    }

    /**
     * To verify the multiple faces linked to the ReferenceID
     * @param referenceID inputted referenceID from SDK / CreateApplicant
     * @param activityRef activity instance run on
     * @param valvanoKBACallback callback to retrieve back the verification results
     */
    public static void multifaceVerification(String referenceID, final Activity activityRef, final ValvanoKBACallback valvanoKBACallback) {
        // Allowed by the ID verification license or, when the API version value is 1, by the
        // scanner license alone.
        if(license.IDVerificationStatus || (AppConfig.maxRetries == 1 && license.ScannerStatus)) {
            EmptyValvanoCallback faceScoreCallback = new EmptyValvanoCallback() {
                @Override
                public void onSuccessJson(int httpStatus, JSONObject scoreCard) {
                    valvanoKBACallback.MultifaceVerificationStatus(httpStatus, scoreCard, "");
                }

                @Override
                public void onFailure(String message) {
                    String[] messageList = message.split("\\|");
                    if(debugCallback != null && messageList.length > 1) {
                        debugCallback.debugInformation(null, messageList[1]);
                    }

                    valvanoKBACallback.MultifaceVerificationStatus(-1, null, "324-Unable to Verify MultifaceID in the Server. Please try again later.\n" + messageList[0]);
                }
            };
            ServerApiClient.getInstance(activityRef).verifyFace(referenceID, faceScoreCallback);
        } else {
            valvanoKBACallback.MultifaceVerificationStatus(-1, null, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Multiface Verification Feature"));
        }
    }

    /**
     * To pull the scorecard results previously after processing
     * @param identityID    identity to pull the score card for
     * @param activityRef   activity instance run on
     * @param valvanoScoreCardCallback callback receiving the score card
     */
    public static void pullScoreCard(String identityID, Activity activityRef, final ValvanoScoreCardCallback valvanoScoreCardCallback) {
        // No license flag is checked here.
        EmptyValvanoCallback scoreboardCallback = new EmptyValvanoCallback() {
            @Override
            public void onJsonResult(JSONObject scoreCard) {
                valvanoScoreCardCallback.scoreCardResult(scoreCard, "");
            }

            @Override
            public void onFailure(String message) {
                String[] messageList = message.split("\\|");
                if(debugCallback != null && messageList.length > 1) {
                    debugCallback.debugInformation(null, messageList[1]);
                }

                valvanoScoreCardCallback.scoreCardResult(null, "323-Unable pull score card results from server.\n" + messageList[0]);
            }
        };
        ServerApiClient.getInstance(activityRef).requestScoreboardResult(identityID, scoreboardCallback);
    }

    public static void VerifyKBAForOnBoarding(String targetIdentityID, String referenceID, final AnswerKBA[] confirmedAnswers, final Activity activityRef, final ValvanoKBACallback valvanoKBACallback) {
        // Same gate as multifaceVerification, but keyed on KBAStatus.
        if(license.KBAStatus || (AppConfig.maxRetries == 1 && license.ScannerStatus)) {
            EmptyValvanoCallback kbaCallback = new EmptyValvanoCallback() {
                @Override
                public void onStatusFlag(int KBAStatus, boolean eKYCCheck) {
                    // Reloads the in-memory count from storage, dropping any in-memory change made
                    // since the last write.
                    scanAttempts = PrefsStore.getInstance(activityRef).getLocalCounter();
                    valvanoKBACallback.KBAVerificationStatus(KBAStatus, eKYCCheck, "");
                }

                @Override
                public void onFailure(String message) {
                    String[] messageList = message.split("\\|");
                    if(debugCallback != null && messageList.length > 1) {
                        debugCallback.debugInformation(null, messageList[1]);
                    }

                    valvanoKBACallback.KBAVerificationStatus(0, false, "320-Unable to Verify KBA in the Server. Please try again later.\n" + messageList[0]);
                }
            };
            ServerApiClient.getInstance(activityRef).verifyKba(targetIdentityID, referenceID, confirmedAnswers, kbaCallback);
        } else {
            valvanoKBACallback.KBAVerificationStatus(0, false, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "KBA Verification Feature"));
        }
    }

    /**
     * To request the KBA questions from the server
     * @param targetIdentityID  inputted OnboardingID
     * @param activityRef   activity instance run on
     * @param valvanoKBACallback   callback option for result of KBA Request from the server.
     */
    public static void RequestKBAForOnBoarding(String targetIdentityID, String referenceID, final Activity activityRef, final ValvanoKBACallback valvanoKBACallback) {
        if(license.KBAStatus || (AppConfig.maxRetries == 1 && license.ScannerStatus)) {
            // Reloads the in-memory count from storage before the request.
            scanAttempts = PrefsStore.getInstance(activityRef).getLocalCounter();
            ServerApiClient.getInstance(activityRef).requestKba(targetIdentityID, referenceID, new KbaRequestCallback(valvanoKBACallback));
        } else {
            valvanoKBACallback.KBARequestStatus(null, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "KBA Request Feature"));
        }
    }

    /**
     * Overload that sends an empty manual value.
     */
    public static void IDVerificationForOnBoarding(final String targetIdentityID, final Activity activityRef, final ValvanoKBACallback valvanoKBACallback) {
        IDVerificationForOnBoarding(targetIdentityID, "", activityRef, valvanoKBACallback);
    }

    public static void IDVerificationForOnBoarding(final String targetIdentityID, String manualValue, final Activity activityRef, final ValvanoKBACallback valvanoKBACallback) {
        if(license.IDVerificationStatus || (AppConfig.maxRetries == 1 && license.ScannerStatus)) {
            scanAttempts = PrefsStore.getInstance(activityRef).getLocalCounter();
            // Surrounding whitespace is dropped. A null value throws NullPointerException here.
            manualValue = manualValue.trim();
            EmptyValvanoCallback idVerifyCallback = new EmptyValvanoCallback() {

                @Override
                public void onStatusResult(int statusCode, JSONObject verifyCase) {
                    scanAttempts = PrefsStore.getInstance(activityRef).getLocalCounter();
                    // Status 109, or a null case with any status, reaches the caller as an object
                    // holding only isIDVCheckPass=false. A server reply therefore never yields a
                    // null case.
                    if(statusCode != 109 && verifyCase != null) {
                        valvanoKBACallback.IDVerificationStatus(statusCode, verifyCase, "");
                    } else {
                        JSONObject deploymentResult = new JSONObject();
                        try {
                            deploymentResult.put("isIDVCheckPass", false);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        valvanoKBACallback.IDVerificationStatus(statusCode, deploymentResult, "");
                    }
                }

                @Override
                public void onFailure(String message) {
                    String[] messageList = message.split("\\|");
                    if(debugCallback != null && messageList.length > 1) {
                        debugCallback.debugInformation(null, messageList[1]);
                    }

                    // On failure the status is -1 with the same single-field object. Only the 401
                    // refusal below passes null.
                    JSONObject deploymentResult = new JSONObject();
                    try {
                        deploymentResult.put("isIDVCheckPass", false);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    valvanoKBACallback.IDVerificationStatus(-1, deploymentResult, "318-Unable to Verify ID in the Server. Please try again later.\n" + messageList[0]);
                }
            };
            ServerApiClient.getInstance(activityRef).verifyIdentity(targetIdentityID, manualValue, idVerifyCallback);
        } else {
            valvanoKBACallback.IDVerificationStatus(-1, null, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "ID Verification Feature"));
        }
    }

    /**
     * To complete the main scanning process with the given scanning data
     * @param onBoardingID  OnBoardingID used when none is set yet
     * @param scanData  scanning data to submit
     * @param cardResult    card scanning result
     * @param activityRef   activity instance run on
     * @param scannerCallback   callback option for retrieve the scanning results
     */
    public static void completeScanDeployment(String onBoardingID, JSONObject scanData, XCardResult cardResult, CardConfig config, final Activity activityRef, final ValvanoScannerCallback scannerCallback) {
        // Created here when no deployScanner launch set one up. This constructor takes no
        // CardConfig; the config arrives through mergeState.
        if(PrefsStore.scannerProcessor == null) {
            PrefsStore.scannerProcessor = new ScannerProcessor(scannerCallback);
        }

        // The given ID fills in only when none is set.
        PrefsStore.onBoardingId = PrefsStore.onBoardingId.isEmpty() ? onBoardingID : PrefsStore.onBoardingId;

        PrefsStore.scannerProcessor.setDebugCallback(debugCallback);
        PrefsStore.scannerProcessor.mergeState(scanData, cardResult, config, scannerCallback);
        // logEnabled is the preview flag from setPreviewOCR: preview when set, completeDeployment
        // otherwise.
        if(PrefsStore.logEnabled) {
            PrefsStore.scannerProcessor.submitScanData(activityRef);
        } else {
            PrefsStore.scannerProcessor.completeDeployment(activityRef);
        }
    }

    /**
     * To complete the V2 scanning process with the given scanning data
     * @param onBoardingID  OnBoardingID used when none is set yet
     * @param scanData  scanning data to submit
     * @param cardResult    card scanning result
     * @param activityRef   activity instance run on
     * @param scannerCallback   callback option for retrieve the scanning results
     */
    public static void completeScanDeploymentV2(String onBoardingID, JSONObject scanData, XCardResult cardResult, CardConfig config, final Activity activityRef, final ValvanoScannerCallback scannerCallback) {
        if(PrefsStore.scannerV2Processor == null) {
            PrefsStore.scannerV2Processor = new ScannerV2Processor(scannerCallback);
        }

        PrefsStore.onBoardingId = PrefsStore.onBoardingId.isEmpty() ? onBoardingID : PrefsStore.onBoardingId;

        PrefsStore.scannerV2Processor.setDebugCallback(debugCallback);
        PrefsStore.scannerV2Processor.updateSession(scanData, cardResult, config, scannerCallback);
        if(PrefsStore.logEnabled) {
            PrefsStore.scannerV2Processor.finishScanning(activityRef);
        } else {
            // Without the preview, completeScan only ends the session and reports it complete.
            PrefsStore.scannerV2Processor.completeScan();
        }
    }

    /**
     * To complete the V3 scanning process with the given scanning data
     * @param scanData  scanning data to submit
     * @param deploymentData    data holding the ReferenceID and OnBoardingID used when none is set yet
     * @param activityRef   activity instance run on
     * @param scannerCallback   callback option for retrieve the scanning results
     */
    public static void completeScanDeploymentV3(JSONObject scanData, JSONObject deploymentData, CardConfig config, final Activity activityRef, final ValvanoScannerV2Callback scannerCallback) {
        if(PrefsStore.scannerV3Processor == null) {
            PrefsStore.scannerV3Processor = new ScannerV3Processor(scannerCallback);
        }

        // optString returns an empty string for an absent key, so a missing ReferenceID or
        // OnBoardingID leaves an empty cache empty.
        PrefsStore.referenceId = PrefsStore.referenceId.isEmpty() ? deploymentData.optString("ReferenceID") : PrefsStore.referenceId;
        PrefsStore.onBoardingId = PrefsStore.onBoardingId.isEmpty() ? deploymentData.optString("OnBoardingID") : PrefsStore.onBoardingId;

        PrefsStore.scannerV3Processor.setDebugCallback(debugCallback);
        PrefsStore.scannerV3Processor.restoreState(scanData, deploymentData, config, scannerCallback);
        if(PrefsStore.logEnabled) {
            PrefsStore.scannerV3Processor.checkLandmarkAndFinish(activityRef);
        } else {
            PrefsStore.scannerV3Processor.completeDeployment();
        }
    }

    /**
     * @param onBoardingId OnBoardingID used when none is set yet
     * @param frontReferenceID  referenceID for frontImage Attachment
     * @param referenceID referenceID for Selfie Attachment
     * @param backReferenceID  for backAttachment
     * @param cardResult card scanning result
     * @param activityRef   activity instance run on
     */
    @Deprecated
    public static void completeScanDeployment(String onBoardingId, String frontReferenceID, String referenceID, String backReferenceID, XCardResult cardResult, final Activity activityRef, final ValvanoScannerCallback scannerCallback) {
        // Older entry point. It wraps the three references as refFrontID, refFace and refBackID,
        // passes a null config, and always completes without checking the preview flag.
        if(PrefsStore.scannerProcessor == null) {
            PrefsStore.scannerProcessor = new ScannerProcessor(scannerCallback);
        }

        JSONObject scanData = new JSONObject();
        try {
            scanData.put("refFrontID", frontReferenceID);
            scanData.put("refFace", referenceID);
            scanData.put("refBackID", backReferenceID);
        }catch (JSONException ex) {

        }

        PrefsStore.onBoardingId = PrefsStore.onBoardingId.isEmpty() ? onBoardingId : PrefsStore.onBoardingId;

        PrefsStore.scannerProcessor.setDebugCallback(debugCallback);
        PrefsStore.scannerProcessor.mergeState(scanData, cardResult, null, scannerCallback);
        PrefsStore.scannerProcessor.completeDeployment(activityRef);
    }

    /**
     * To submit the initial applicant data for text similarity
     * @param sessionID API key to cache locally
     * @param userData  user data holding documentNumber and fullName
     * @param activityRef   activity instance run on
     * @param scannerCallback   callback option for retrieve the ReferenceID and OnBoardingID
     */
    public static void setPreDeployment(final String sessionID, final JSONObject userData, final Activity activityRef, final ValvanoPreDeployCallback scannerCallback) {
        // The session ID becomes the cached API key.
        PrefsStore.apiKeyCache = sessionID;
        PrefsStore.getInstance(activityRef).putLocalCounter(scanAttempts);

        // Only the document number and front name come from userData; all other fields keep the
        // temporary values.
        XCardResult fakeCardResult = XCardResult.initWithTempValue();
        fakeCardResult.mDocumentNumber = userData.optString("documentNumber");
        fakeCardResult.setFrontName(userData.optString("fullName"));
        char[] domLetters = "0123456789".toCharArray();
        char[] dom = new char[24];
        Random random = new Random();

        // Pick from whichever letters we want at random.
        for (int i = 0; i < 24; i++) {
            dom[i] = domLetters[random.nextInt(domLetters.length)];
        }

        String requestID = new String(dom);

        EmptyValvanoCallback emptyValvanoCallback = new EmptyValvanoCallback() {

            @Override
            public void onMessagePair(String referenceID, String onboardingID) {
                // The server-issued IDs replace any cached ones before the caller is told.
                PrefsStore.referenceId = referenceID;
                PrefsStore.onBoardingId = onboardingID;
                scannerCallback.completePreDeployment(referenceID, onboardingID, "");
            }

            @Override
            public void onFailure(String message) {
                scannerCallback.completePreDeployment("", "", "305-Unable to submit initial data for text similarity.\n" + message);
            }
        };
        ServerApiClient.getInstance(activityRef).newApplicant(fakeCardResult, requestID, emptyValvanoCallback);
    }

    /**
     * Uploads without checking any license flag, under the given onboarding ID rather than the
     * cached one.
     */
    public static void uploadDebugImage(String onBoardingID, Bitmap trialBitmap, final Activity activityRef, final ValvanoUploadImageCallback valvanoUploadImageCallback) {
        ValvanoImage valvanoImage = new ValvanoImage();
        valvanoImage.APIKey = PrefsStore.getInstance(activityRef).getString("valvano_local_api_key");
        valvanoImage.fileString = ReaderHelper.bitmapToBase64(trialBitmap, 100);
        valvanoImage.fileType = 14;
        valvanoImage.onBoardingID = onBoardingID;

        EmptyValvanoCallback callback = new EmptyValvanoCallback() {
            @Override
            public void onMessage(String referenceID) {
                valvanoUploadImageCallback.uploadImageResult(referenceID, "");
            }

            @Override
            public void onFailure(String message) {
                String[] messageList = message.split("\\|");
                if(debugCallback != null && messageList.length > 1) {
                    debugCallback.debugInformation(null, messageList[1]);
                }

                valvanoUploadImageCallback.uploadImageResult("", String.format("306-Unable to upload %s Image to server for processing.", "Debug Image") + "\n" + messageList[0]);
            }
        };

        ServerApiClient.getInstance(activityRef).createImage(valvanoImage, callback);
    }

    /**
     * To deploy the Image Capturer for OnBoarding
     * @param activityRef   activity instance run on
     * @param xCaptureClass XPassportCoverActivity class
     * @param valvanoImageCaptureCallback  callback option for retrieve image results from camera after completing scanning process
     */
    public static void deployImageCapture(final Activity activityRef, final Class xCaptureClass, final ValvanoImageCaptureCallback valvanoImageCaptureCallback) {
        if(!XPassportCoverActivity.class.isAssignableFrom(xCaptureClass)) {
            Log.w("ValvanoSDK", "deployImageCapture: Inputted Class is not Instance of XPassportCoverActivity");
            valvanoImageCaptureCallback.captureResult("", null, null, String.format("400-Inputted Class is not Instance of %s.", "XPassportCoverActivity"));
            return;
        }

        // No license check. Only the onboarding ID is set up; the token is left as it is.
        if(PrefsStore.onBoardingId.isEmpty()) {
            String onBoardingID = ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date());
            PrefsStore.onBoardingId = ReaderHelper.md5Base64(onBoardingID);
            PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("\\", "");
            PrefsStore.onBoardingId = PrefsStore.onBoardingId.replace("/", "");
        }

        PrefsStore.imageCapturer = new ImageCapturer(valvanoImageCaptureCallback);
        Intent startIntent = new Intent(activityRef, xCaptureClass);
        activityRef.startActivity(startIntent);
    }

    /**
     * Shared by processFaceMatch and processFaceMatch2. It uploads selfie under the face match
     * token, then requests a match against imageRef with counter 0. batchEnabled picks the
     * face-match2 endpoint.
     */
    private static void uploadSelfieForMatch(final Activity activityRef, final String imageRef, Bitmap selfie, final boolean batchEnabled, final ValvanoFaceCallback valvanoFaceCallback) {
        ValvanoImage valvanoImage = new ValvanoImage();
        valvanoImage.APIKey = PrefsStore.getInstance(activityRef).getString("valvano_local_api_key");
        valvanoImage.fileString = ReaderHelper.bitmapToBase64(selfie, 100);
        valvanoImage.fileType = 4;
        valvanoImage.onBoardingID = PrefsStore.faceMatchToken;

        EmptyValvanoCallback callback = new FaceMatchSession(activityRef, valvanoFaceCallback, selfie) {
            @Override
            public void onMessage(String referenceFaceID) {
                FaceMatchCallback faceMatchCallback = new FaceMatchCallback(this, referenceFaceID);
                ServerApiClient.getInstance(activityRef).uploadFaceMatch(imageRef, referenceFaceID, batchEnabled, 0, faceMatchCallback);
            }

            @Override
            public void onFailure(String message) {
                String[] messageList = message.split("\\|");
                if(debugCallback != null && messageList.length > 1) {
                    debugCallback.debugInformation(null, messageList[1]);
                }

                valvanoFaceCallback.faceMatchResult(false, 0.0, String.format("306-Unable to upload %s Image to server for processing.", "Selfie") + "\n" + messageList[0]);
            }
        };

        ServerApiClient.getInstance(activityRef).createImage(valvanoImage, callback);
    }

    /**
     * The selfie upload of processFaceMatch and processFaceMatch2. FaceMatchCallback reports the
     * match of this selfie to the session's callback.
     */
    static class FaceMatchSession extends EmptyValvanoCallback {
        final Activity activity;
        final ValvanoFaceCallback callback;
        final Bitmap selfie;

        FaceMatchSession(Activity activity, ValvanoFaceCallback callback, Bitmap selfie) {
            this.activity = activity;
            this.callback = callback;
            this.selfie = selfie;
        }
    }

    /**
     * The selfie upload of commitFaceMatch. FaceMatchCommitCallback reports the caller's OCR result
     * and fuzz score once the server has saved them.
     */
    static class FaceMatchCommitSession extends EmptyValvanoCallback {
        final boolean ocrResult;
        final double fuzzScore;
        final ValvanoFaceCallback callback;

        FaceMatchCommitSession(boolean ocrResult, double fuzzScore, ValvanoFaceCallback callback) {
            this.ocrResult = ocrResult;
            this.fuzzScore = fuzzScore;
            this.callback = callback;
        }
    }
}
