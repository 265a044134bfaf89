/*
 * Bridges Cordova JavaScript calls to ValvanoSDK. execute maps each action name to an SDK call or
 * activity launch, passing this plugin as the listener, and the callback methods turn SDK results
 * into JSON for the saved CallbackContext. Scan results arrive in pieces: the similarity, metadata
 * and landmark callbacks cache state in fields, and scanResults merges that state into one
 * payload. Face motion stores onboarding and reference IDs so the liveness result can either
 * return the image or go on to a face match.
 */
package dratetor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.AnswerKBA;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyDLConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.PassportConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.ValvanoSDK;

import java.lang.reflect.Type;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaValvanoSDK extends CordovaPlugin implements ValvanoSDKCallback, ValvanoScannerCallback, ValvanoFaceCallback, ValvanoKBACallback, ScannerAppCallback, FaceMotionCallback {

    /**
     * Replaced by every execute call, so each SDK callback answers whichever JavaScript call came
     * last; starting a second action before the first reports sends the first action's result to
     * the second caller.
     */
    private CallbackContext mCallbackContext = null;
    private Gson gson = new Gson();
    /**
     * Cached JSON pieces of the current scan and face match, filled by separate callbacks and read
     * when the final result callback builds its payload.
     */
    private JSONObject mScanResults, mScanMetaResults, mFaceMetaResults, mLandmarkResults, mFaceResults;
    /**
     * True at the start of each scan, so a scan that gets no similarity callback is not flagged.
     * scanSimilarityResults overwrites it.
     */
    private boolean mIsSimilar = true;
    /**
     * Set by deployFaceMotion or deployOnlyFaceMotion; an empty onboarding ID tells
     * faceMotionResult to return the captured image instead of running a face match.
     */
    private String mOnBoardingID, mFaceReferenceID;

    /**
     * Resource id of the card-name string chosen by the last getCardConfig call; 0 if the name
     * resolves to no resource, since getIdentifier returns 0 then.
     */
    public static int ICCardString = 0;

    /**
     * Static, so the settings outlive this plugin instance; setScannerSettings replaces the whole
     * object, and any key it lacks reads as false in getCardConfig.
     */
    private static JSONObject mScannerSettings = new JSONObject();

    /**
     * Static handles set to this plugin just before a scanner or face-motion screen is launched,
     * so the instance can be reached through the class.
     */
    public static ScannerAppCallback mScannerAppCallback = null;
    public static FaceMotionCallback mFaceMotionCallback = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;

        Activity activity = this.cordova.getActivity();

        // Set on every call, whatever the action, before dispatch; getIdentifier yields 0 if no
        // such raw resource is bundled.
        ValvanoSDK.ScanningSound = activity.getResources().getIdentifier("modern_data_beep", "raw", activity.getPackageName());
        ValvanoSDK.SDKLoadingDialog = new LoadingScreen();

        if (action.equals("initSDK")) {
            // Slots 0 and 1 are strings and slot 2 a boolean, passed through in that order; the
            // outcome arrives later in InitSDKStatus.
            ValvanoSDK.initSDK(args.getString(0), args.getString(1), activity, args.getBoolean(2), this);
            return true;
        } else if (action.equals("setReferenceID")) {
            String referenceID = args.getString(0);
            // Checked after getString because getString reads a JSON null as text instead of
            // failing; a null argument is passed on as an empty string.
            if (args.isNull(0)) referenceID = "";
            ValvanoSDK.setReferenceID(referenceID);
            mCallbackContext.success();
            return true;
        } else if (action.equals("setOnBoardingID")) {
            String onBoardingID = args.getString(0);
            if (args.isNull(0)) onBoardingID = "";
            ValvanoSDK.setOnBoardingID(onBoardingID);
            mCallbackContext.success();
            return true;
        } else if (action.equals("setScannerSettings")) {
            // optJSONObject yields null for a missing or non-object argument, which is reported as
            // an error and leaves the old settings in place.
            JSONObject config = args.optJSONObject(0);
            if (config != null) {
                mScannerSettings = config;
                mCallbackContext.success();
            } else {
                mCallbackContext.error("Unable to get JSON Object from input param");
            }
            return true;
        } else if (action.equals("deployScanner")) {
            mScannerAppCallback = this;
            // A new scan starts without the similarity, images and landmarks of the one before.
            mIsSimilar = true;
            mScanMetaResults = null;
            mLandmarkResults = null;
            // The card type in slot 0 selects the configuration; results come back through the
            // scan callbacks below, which scanResults combines.
            ValvanoSDK.deployScanner(getCardConfig(args.getInt(0), activity), activity, CameraOCRActivity.class, this);
            return true;
        } else if (action.equals("deployScannerV2")) {
            mScannerAppCallback = this;
            mIsSimilar = true;
            mScanMetaResults = null;
            mLandmarkResults = null;
            // Same as deployScanner but with the V2 SDK entry point and screen class.
            ValvanoSDK.deployScannerV2(getCardConfig(args.getInt(0), activity), activity, CameraOCRActivityV2.class, this);
            return true;
        } else if (action.equals("completeScanDeploy")) {
            // Args: 0 onboarding ID, 1 scan results, 2 card result object, 3 card type. The card
            // type is read before the try block, so a bad value escapes as JSONException instead
            // of producing the error below.
            String onBoardingID = args.getString(0);
            CardConfig config = getCardConfig(args.getInt(3), activity);
            try {
                JSONObject scanResults = args.getJSONObject(1);
                JSONObject cardResult = args.getJSONObject(2);
                XCardResult cardResultObject = gson.fromJson(cardResult.toString(), XCardResult.class);
                // Any failure here, in parsing or in the SDK call itself, is reported with the
                // same serialisation message; otherwise the outcome comes through
                // scanCompleteDeployment.
                ValvanoSDK.completeScanDeployment(onBoardingID, scanResults, cardResultObject, config, activity, this);
            } catch (Exception e) {
                e.printStackTrace();
                mCallbackContext.error("Unable to serialise cardResult object to XCardResult");
            }
            return true;
        } else if (action.equals("completeScanDeployment")) {
            // Positional args: 0 onboarding ID, 1 front, 2 back, 3 face reference, 4 card result object.
            String onBoardingID = args.getString(0);
            String frontReferenceID = args.getString(1);
            String backReferenceID = args.getString(2);
            String faceReferenceID = args.getString(3);
            try {
                JSONObject cardResult = args.getJSONObject(4);
                XCardResult cardResultObject = gson.fromJson(cardResult.toString(), XCardResult.class);
                // The SDK takes the face reference before the back reference, so the order here
                // differs from the argument slots.
                ValvanoSDK.completeScanDeployment(onBoardingID, frontReferenceID, faceReferenceID, backReferenceID, cardResultObject, activity, this);
            } catch (Exception e) {
                e.printStackTrace();
                mCallbackContext.error("Unable to serialise cardResult object to XCardResult");
            }
            return true;
        } else if (action.equals("completeScanDeploymentV2")) {
            String onBoardingID = args.getString(0);
            // Same argument layout as completeScanDeploy, sent to the V2 completion call.
            CardConfig config = getCardConfig(args.getInt(3), activity);
            try {
                JSONObject scanResults = args.getJSONObject(1);
                JSONObject cardResult = args.getJSONObject(2);
                XCardResult cardResultObject = gson.fromJson(cardResult.toString(), XCardResult.class);
                ValvanoSDK.completeScanDeploymentV2(onBoardingID, scanResults, cardResultObject, config, activity, this);
            } catch (Exception e) {
                e.printStackTrace();
                mCallbackContext.error("Unable to serialise cardResult object to XCardResult");
            }
            return true;
        } else if (action.equals("deployFaceRecord")) {
            ValvanoSDK.deployFaceRecord(args.getString(0), activity, FaceRecordActivity.class, this);
            return true;
        } else if (action.equals("processFaceMatch")) {
            // Slot 0 is read as RID and slot 1 as OID, but the SDK receives OID first; if
            // base64ToBitmap returns null the call fails without reaching the SDK.
            String RID = args.getString(0);
            String OID = args.getString(1);
            String base64FaceImage = args.getString(2);
            Bitmap faceImage = Utilities.base64ToBitmap(base64FaceImage);
            if (faceImage != null) {
                ValvanoSDK.processFaceMatch(activity, OID, RID, faceImage, this);
            } else {
                mCallbackContext.error("Unable to serialise base64FaceImage.");
            }
            return true;
        } else if (action.equals("deployFaceMotion")) {
            mFaceMotionCallback = this;
            // Kept for faceMotionResult, which uses them to run a face match on the captured
            // image.
            mOnBoardingID = args.getString(0);
            mFaceReferenceID = args.getString(1);
            Intent i = new Intent(activity, LivenessMotion2Activity.class);
            // The liveness screen gets 3 as the motion count and 10000 as the countdown value; its
            // result comes back through faceMotionResult.
            i.putExtra("NumberOfMotion", 3);
            i.putExtra("TimeoutCountdown", 10000);
            activity.startActivity(i);
            return true;
        } else if (action.equals("deployOnlyFaceMotion")) {
            mFaceMotionCallback = this;
            // Empty IDs make faceMotionResult return the captured image as base64 instead of
            // matching it.
            mOnBoardingID = "";
            mFaceReferenceID = "";
            Intent i = new Intent(activity, LivenessMotion2Activity.class);
            i.putExtra("NumberOfMotion", 3);
            i.putExtra("TimeoutCountdown", 10000);
            activity.startActivity(i);
            return true;
        } else if (action.equals("IDVerificationForOnBoarding")) {
            // The result arrives in IDVerificationStatus.
            ValvanoSDK.IDVerificationForOnBoarding(args.getString(0), activity, this);
            return true;
        } else if (action.equals("RequestKBAForOnBoarding")) {
            // Questions come back through KBARequestStatus.
            ValvanoSDK.RequestKBAForOnBoarding(args.getString(0), args.getString(1), activity, this);
            return true;
        } else if (action.equals("VerifyKBAForOnBoarding")) {
            String OID = args.getString(0);
            String RID = args.getString(1);
            // Answers come as a JSON array string that Gson maps to AnswerKBA[]; malformed text
            // throws from Gson and is not caught here. The outcome arrives in
            // KBAVerificationStatus.
            String arrayOfAnswers = args.getString(2);
            Type listType = new TypeToken<AnswerKBA[]>() {}.getType();
            AnswerKBA[] answerObject = gson.fromJson(arrayOfAnswers, listType);
            ValvanoSDK.VerifyKBAForOnBoarding(OID, RID, answerObject, activity, this);
            return true;
        }

        // Returning false for an unknown action lets Cordova report it as invalid.
        return false;
    }

    /**
     * Builds the SDK card configuration for a numeric card type and, as a side effect, sets
     * ICCardString. Types 0 and 1 give the same MyKadConfig except for the hologram check, type 2
     * gives MyDLConfig, and 3 and every other value give PassportConfig. Only the MyKad types read
     * mScannerSettings, with each flag false when absent. For example, settings of {"IsHighRes":
     * true} call setHighRes(true) and leave every other optional flag false.
     */
    private CardConfig getCardConfig(int cardType, Activity activity) { //To get Card Type Configuration
        if (cardType == 0) { //MyKad with hologram check
            MyKadConfig myKadConfig = new MyKadConfig();
            myKadConfig.setScanDefaultConfig(true);
            myKadConfig.setScanFrontBack(true);
            myKadConfig.setScanOldICNumber(true);
            myKadConfig.setCheckLandmark(true);
            myKadConfig.setCheckHologram(true);
            // optBoolean returns false when the key is missing or cannot be read as a boolean.
            myKadConfig.setCheckHoloSwap(mScannerSettings.optBoolean("CheckHoloSwap",false));
            myKadConfig.setCheckHoloFRSwap(mScannerSettings.optBoolean("CheckHoloFRSwap",false));
            myKadConfig.setCheckHoloMaterial(mScannerSettings.optBoolean("CheckHoloMaterial",false));
            myKadConfig.setLabelCheckHoloDetection(mScannerSettings.optBoolean("LabelCheckHoloDetection",false));
            myKadConfig.setCheckHoloOCRSwap(mScannerSettings.optBoolean("CheckHoloOCRSwap",false));
            myKadConfig.setCheckHoloOCRFRSwap(mScannerSettings.optBoolean("CheckHoloOCRFRSwap",false));
            myKadConfig.setCheckOCRMaterial(mScannerSettings.optBoolean("CheckOCRMaterial",false));
            myKadConfig.setLabelCheckOCRDetection(mScannerSettings.optBoolean("LabelCheckOCRDetection",false));
            myKadConfig.setMultiFrameChecks(mScannerSettings.optBoolean("MultiFrameChecks",false));
            myKadConfig.setCheckFaceComparable(mScannerSettings.optBoolean("CheckFaceComparable",false));
            myKadConfig.setRejectOldIC(mScannerSettings.optBoolean("RejectOldIC",false));
            myKadConfig.setIsWarnOldIC(mScannerSettings.optBoolean("WarnOldIC",false));
            myKadConfig.setHighRes(mScannerSettings.optBoolean("IsHighRes",false));
            myKadConfig.setStableFrame(1);
            ICCardString = activity.getResources().getIdentifier("mykad", "string", activity.getPackageName());
            return myKadConfig;
        } else if (cardType == 1) { //MyKad without hologram check
            MyKadConfig myKadConfig = new MyKadConfig();
            myKadConfig.setScanDefaultConfig(true);
            myKadConfig.setScanFrontBack(true);
            myKadConfig.setScanOldICNumber(true);
            myKadConfig.setCheckLandmark(true);
            // The only setting that differs from type 0.
            myKadConfig.setCheckHologram(false);
            myKadConfig.setCheckHoloSwap(mScannerSettings.optBoolean("CheckHoloSwap",false));
            myKadConfig.setCheckHoloFRSwap(mScannerSettings.optBoolean("CheckHoloFRSwap",false));
            myKadConfig.setCheckHoloMaterial(mScannerSettings.optBoolean("CheckHoloMaterial",false));
            myKadConfig.setLabelCheckHoloDetection(mScannerSettings.optBoolean("LabelCheckHoloDetection",false));
            myKadConfig.setCheckHoloOCRSwap(mScannerSettings.optBoolean("CheckHoloOCRSwap",false));
            myKadConfig.setCheckHoloOCRFRSwap(mScannerSettings.optBoolean("CheckHoloOCRFRSwap",false));
            myKadConfig.setCheckOCRMaterial(mScannerSettings.optBoolean("CheckOCRMaterial",false));
            myKadConfig.setLabelCheckOCRDetection(mScannerSettings.optBoolean("LabelCheckOCRDetection",false));
            myKadConfig.setMultiFrameChecks(mScannerSettings.optBoolean("MultiFrameChecks",false));
            myKadConfig.setCheckFaceComparable(mScannerSettings.optBoolean("CheckFaceComparable",false));
            myKadConfig.setRejectOldIC(mScannerSettings.optBoolean("RejectOldIC",false));
            myKadConfig.setIsWarnOldIC(mScannerSettings.optBoolean("WarnOldIC",false));
            myKadConfig.setHighRes(mScannerSettings.optBoolean("IsHighRes",false));
            myKadConfig.setStableFrame(1);
            ICCardString = activity.getResources().getIdentifier("mykad", "string", activity.getPackageName());
            return myKadConfig;
        } else if (cardType == 3) { //Passport
            ICCardString = activity.getResources().getIdentifier("passport", "string", activity.getPackageName());
            return new PassportConfig();
        } else if (cardType == 2) { //MyDL
            ICCardString = activity.getResources().getIdentifier("mydl", "string", activity.getPackageName());
            return new MyDLConfig();
        } else { //Default to use Passport
            ICCardString = activity.getResources().getIdentifier("passport", "string", activity.getPackageName());
            return new PassportConfig();
        }
    }

    @Override
    public void InitSDKStatus(boolean isSuccess, String errorMsg) {
        if (isSuccess) {
            mCallbackContext.success();
        } else {
            mCallbackContext.error(errorMsg);
        }
    }

    @Override
    public void scannerAppResult(String errorMsg) {
        try {
            JSONObject errorObj = new JSONObject();
            // Wrapped in an object so JavaScript gets the same ErrorMessage key that scanResults
            // errors carry.
            errorObj.put("ErrorMessage", errorMsg);
            mCallbackContext.error(errorObj);
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error("JSON Exception");
        }
    }

    /**
     * Final scan callback, which merges the cached meta and landmark data with the card result.
     * errorMessage must not be null, and an empty one means success. mIsSimilar only counts if
     * scanSimilarityResults ran earlier for the same scan; a false value turns an otherwise
     * successful result into the 416 error, which still carries the card data.
     */
    @Override
    public void scanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
        try {
            if ((result != null) && !(mIsSimilar) && (errorMessage.isEmpty())) {
                errorMessage = "416-Scanner has detected front & back IC Number not matched.";
            }

            if (errorMessage.isEmpty()) {
                // The address is rewritten in place on the result as address, then postcode and
                // city, then state, one per line. For example, 12 Main St, 10000, Town and North
                // become 12 Main St, newline, 10000 Town, newline, North.
                result.mAddress = String.format(Locale.getDefault(), "%s\n%s %s\n%s", result.mAddress, result.mPostCode, result.mCity, result.mState);

                // Gson serialises the result's fields to JSON, and the two IDs are added beside
                // them.
                mScanResults = new JSONObject(gson.toJson(result));
                mScanResults.put("ReferenceID", referenceID);
                mScanResults.put("OnBoardingID", onBoardingID);

                JSONObject payload = new JSONObject();
                payload.put("ScannerResults", mScanResults);
                // If no metadata arrived, JSONObject.put with a null value leaves MetaResults out;
                // landmarks are added only when present.
                payload.put("MetaResults", mScanMetaResults);
                if (mLandmarkResults != null) {
                    payload.put("LandmarkResults", mLandmarkResults);
                }
                mCallbackContext.success(payload);
            } else { //'errorMessage' is not empty
                // The token-expiry message text is replaced with the 502 text before reporting;
                // each error path below does the same substitution.
                errorMessage = errorMessage.replace("504-Server Access Token has expired. Kindly refresh the Access Token.", "502-Decrypted Response from Server is not JSON format.");
                JSONObject payload = new JSONObject();
                // The error payload still carries any card data and both IDs, so JavaScript can
                // see what was read.
                if (result != null) {
                    result.mAddress = String.format(Locale.getDefault(), "%s\n%s %s\n%s", result.mAddress, result.mPostCode, result.mCity, result.mState);
                    mScanResults = new JSONObject(gson.toJson(result));
                } else {
                    mScanResults = new JSONObject();
                }
                mScanResults.put("ReferenceID", referenceID);
                mScanResults.put("OnBoardingID", onBoardingID);
                payload.put("ScannerResults", mScanResults);
                if (mScanMetaResults != null) {
                    payload.put("MetaResults", mScanMetaResults);
                }

                payload.put("ErrorMessage", errorMessage);
                mCallbackContext.error(payload);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error("JSON Exception");
        }
    }

    /**
     * Strips dashes from both numbers, then compares front, ignoring case, with the same-length
     * start of back. For example, 900101-14-5678 and 900101145678ABC become 900101145678 against
     * 900101145678, which gives true. A back shorter than front makes substring throw, which is
     * caught and gives false, and a null argument also gives false.
     */
    private boolean isMYIDFrontBackSame(String front, String back) {
        try {
            front = front.replaceAll("-", "");
            back = back.replaceAll("-", "");

            int length = front.length();
            String portionOfString = back.substring(0, length);
            if (front.equalsIgnoreCase(portionOfString))
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void scanMetaResults(Bitmap frontImage, String frontBase64, Bitmap backImage, String backBase64, Bitmap faceImage, String faceBase64, String errorMessage) {
        // This overload uses only the error; the images and base64 strings are ignored.
        if (!errorMessage.isEmpty()) {
            errorMessage = errorMessage.replace("504-Server Access Token has expired. Kindly refresh the Access Token.", "502-Decrypted Response from Server is not JSON format.");
            mCallbackContext.error(errorMessage);
        }
    }

    /**
     * Keeps the SDK's own JSONObject and converts it in place. Each Bitmap under an image key is
     * replaced by a base64 string at quality 100 under the matching Base64 key, so idFrontImage
     * becomes idFrontBase64. The values are cast to Bitmap, so each image key that is present must
     * hold one. scanResults later sends this object as MetaResults.
     */
    @Override
    public void scanMetaResults(JSONObject resultSet) {
        try {
            mScanMetaResults = resultSet;

            if (mScanMetaResults.opt("idFrontImage") != null) {
                mScanMetaResults.put("idFrontBase64", Utilities.getBase64String((Bitmap) mScanMetaResults.opt("idFrontImage"), 100));
                mScanMetaResults.remove("idFrontImage");
            }
            if (mScanMetaResults.opt("idUncropFrontImage") != null) {
                mScanMetaResults.put("idUncropFrontBase64", Utilities.getBase64String((Bitmap) mScanMetaResults.opt("idUncropFrontImage"), 100));
                mScanMetaResults.remove("idUncropFrontImage");
            }
            if (mScanMetaResults.opt("idFaceImage") != null) {
                mScanMetaResults.put("idFaceBase64", Utilities.getBase64String((Bitmap) mScanMetaResults.opt("idFaceImage"), 100));
                mScanMetaResults.remove("idFaceImage");
            }
            if (mScanMetaResults.opt("idBackImage") != null) {
                mScanMetaResults.put("idBackBase64", Utilities.getBase64String((Bitmap) mScanMetaResults.opt("idBackImage"), 100));
                mScanMetaResults.remove("idBackImage");
            }
            if (mScanMetaResults.opt("idUncropBackImage") != null) {
                mScanMetaResults.put("idUncropBackBase64", Utilities.getBase64String((Bitmap) mScanMetaResults.opt("idUncropBackImage"), 100));
                mScanMetaResults.remove("idUncropBackImage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error("JSON Exception");
        }
    }

    @Override
    public void scanLandmarkInformation(JSONObject landmarkResults) {
        // A null leaves the previous value, which deployScanner has already cleared for a new
        // scan.
        if (landmarkResults != null) {
            mLandmarkResults = landmarkResults;
        }
    }

    @Override
    public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
        // Outcome is decided by errorMessage alone. Cached scan results are cleared on success;
        // after an error they stay in place until the next scan starts.
        if (errorMessage.isEmpty()) {
            mScanResults = null;
            mScanMetaResults = null;
            mLandmarkResults = null;
            mCallbackContext.success();
        } else {
            errorMessage = errorMessage.replace("504-Server Access Token has expired. Kindly refresh the Access Token.", "502-Decrypted Response from Server is not JSON format.");
            mCallbackContext.error(errorMessage);
        }
    }

    /**
     * Only the IC similarity flag is kept; the name and IC match flags are not used. It must
     * arrive before scanResults to affect that result.
     */
    @Override
    public void scanSimilarityResults(boolean isNameMatched, boolean isICMatched, boolean isICSimilar) {
        this.mIsSimilar = isICSimilar;
    }

    @Override
    public void scanImageResults(JSONObject imageResults) {
//Unused method for JS.
    }

    /**
     * Decides success by comparing the returned text with the app's liveness_detection_success
     * string, so only exactly that text counts. With no onboarding ID the image is returned as
     * base64. Otherwise a success starts a face match, and a failure goes through faceMatchResult,
     * which reports result as the error message.
     */
    @Override
    public void faceMotionResult(String result, Bitmap OutputBitmap) {
        Activity activity = this.cordova.getActivity();
        boolean isSuccess = false;
        if (result.equals(activity.getString(activity.getResources().getIdentifier("liveness_detection_success", "string", activity.getPackageName())))) {
            isSuccess = true;
        }
        if (mOnBoardingID.isEmpty()) {
            if (isSuccess) {
                mCallbackContext.success(Utilities.getBase64String(OutputBitmap, 100));
            } else {
                mCallbackContext.error(result);
            }
        } else if (isSuccess) {
            ValvanoSDK.processFaceMatch(activity, mOnBoardingID, mFaceReferenceID, OutputBitmap, this);
        } else {
            // A non-empty result string sends faceMatchResult down its error branch, where the 0
            // percentage is not reported.
            faceMatchResult(false, 0, result);
        }
    }

    /**
     * Reports the face match as isMatched and percentMatched, together with whatever
     * faceMatchMetaResult last stored; if that has never run, put with null leaves MetaResults
     * out.
     */
    @Override
    public void faceMatchResult(boolean isMatched, double percentage, String errorMessage) {
        try {
            if (errorMessage.isEmpty()) {
                mFaceResults = new JSONObject();
                mFaceResults.put("isMatched", isMatched);
                mFaceResults.put("percentMatched", percentage);

                JSONObject payload = new JSONObject();
                payload.put("FaceResults", mFaceResults);
                payload.put("MetaResults", mFaceMetaResults);

                mCallbackContext.success(payload);
            } else { //errorMessage is not empty
                errorMessage = errorMessage.replace("504-Server Access Token has expired. Kindly refresh the Access Token.", "502-Decrypted Response from Server is not JSON format.");
                mCallbackContext.error(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error("JSON Exception");
        }
    }

    /**
     * Caches the matched image as base64 at quality 100, plus its reference, for faceMatchResult
     * to attach.
     */
    @Override
    public void faceMatchMetaResult(Bitmap OutputBitmap, String OutputRef) {
        try {
            mFaceMetaResults = new JSONObject();
            mFaceMetaResults.put("outputBase64", Utilities.getBase64String(OutputBitmap, 100));
            mFaceMetaResults.put("outputRef", OutputRef);
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error("JSON Exception");
        }
    }

    @Override
    public void MultifaceVerificationStatus(int totalFacesFound, JSONObject results, String errorMessage) {
//Unused method for JS.
    }

    /**
     * Sends the status number, plus the profile when the SDK supplies one.
     */
    @Override
    public void IDVerificationStatus(int iDVerificationStatus, JSONObject profileObject, String errorMessage) {
        if (errorMessage.isEmpty()) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("Status", iDVerificationStatus);
                if (profileObject != null) {
                    payload.put("ProfileObject", profileObject);
                }

                mCallbackContext.success(payload);
            } catch (JSONException e) {
                e.printStackTrace();
                mCallbackContext.error("JSON Exception");
            }
        } else {
            errorMessage = errorMessage.replace("504-Server Access Token has expired. Kindly refresh the Access Token.", "502-Decrypted Response from Server is not JSON format.");
            mCallbackContext.error(errorMessage);
        }
    }

    /**
     * A success with no questions array is still reported as the 319 error.
     */
    @Override
    public void KBARequestStatus(JSONArray questionsArray, String errorMessage) {
        if (errorMessage.isEmpty()) {
            if (questionsArray != null) {
                mCallbackContext.success(questionsArray);
            } else {
                mCallbackContext.error("319-Unable to Request KBA from the Server. Please try again later.");
            }
        } else {
            errorMessage = errorMessage.replace("504-Server Access Token has expired. Kindly refresh the Access Token.", "502-Decrypted Response from Server is not JSON format.");
            mCallbackContext.error(errorMessage);
        }
    }

    /**
     * Success returns only clientID; isSubmitted is not passed on.
     */
    @Override
    public void KBAVerificationStatus(int clientID, boolean isSubmitted, String errorMessage) {
        if (errorMessage.isEmpty()) {
            mCallbackContext.success(clientID);
        } else {
            errorMessage = errorMessage.replace("504-Server Access Token has expired. Kindly refresh the Access Token.", "502-Decrypted Response from Server is not JSON format.");
            mCallbackContext.error(errorMessage);
        }
    }

    @Override
    public void hologramScanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
        //Unused method for JS.
    }
}
