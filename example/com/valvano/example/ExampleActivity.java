package com.valvano.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import androidx.activity.result.ActivityResultLauncher;
import com.megvii.kas.livenessdetection.DetectionFrame;
import com.megvii.kas.livenessdetection.Detector;
import com.megvii.kas.livenessdetection.Detector.DetectionType;
import com.megvii.kas.livenessdetection.bean.FaceInfo;
import com.microblink.blinkid.activity.result.contract.OneSideDocumentScan;
import com.microblink.blinkid.activity.result.contract.TwoSideDocumentScan;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.valvano.device.ShadowBarcodeCamera;
import com.valvano.device.ShadowFaceDetector;
import com.valvano.device.ShadowHardwareCamera;
import com.valvano.device.ShadowImageCapture;
import com.valvano.device.ShadowVideoRecording;
import com.valvano.reader.BarcodeScanActivity;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
import com.valvano.reader.GatedCalls;
import com.valvano.reader.HologramProcessor;
import com.valvano.reader.HologramScanner;
import com.valvano.reader.Model.AnswerKBA;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyDLConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.PassportConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.R;
import com.valvano.reader.ReaderHelper;
import com.valvano.reader.ScannerProcessor;
import com.valvano.reader.SignatureActivity;
import com.valvano.reader.ValvanoSDK;

import dratetor.CameraLivenessPreview;
import dratetor.CameraOCRActivity;
import dratetor.CameraOCRActivityV2;
import dratetor.CordovaValvanoSDK;
import dratetor.FaceRecordActivity;
import dratetor.LivenessMotion2Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's part of the example: one screen that initialises the SDK, then runs a ValvanoSDK job and prints every
 * callback with its arguments. The job's name and input come from {@link ExampleStart}. It is a Cordova app too,
 * whose page's JavaScript calls the plugins of res/xml/config.xml (the job "plugin").
 */
public class ExampleActivity extends CordovaActivity implements ValvanoSDKCallback {

    /** Where the face is in the pictures of the faceMatch job: fractions of the upright picture. */
    private static final RectF FACE = new RectF(0.25f, 0.2f, 0.75f, 0.55f);
    /** The last line printed. */
    private static volatile String last = "";
    /** Set by the callback that ends the job. */
    public volatile boolean done;
    /** The user, who acts on each screen that the job opens. */
    public Consumer<Activity> user;
    private String job;
    private JSONObject input;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActivityResultLauncher<Void> oneSideScan;
    private ActivityResultLauncher<Void> twoSideScan;

    /** Sets up the web view and its plugins; its page, which would call them, is not loaded: the start sends its calls. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        oneSideScan = registerForActivityResult(new OneSideDocumentScan(), scan -> {
            print("OneSideScanResult(" + scan.getResultStatus() + ", " + (scan.getResult() == null ? null
                    : scan.getResult().getFullName() + ", " + scan.getResult().getDocumentNumber()) + ")");
            done = true;
        });
        twoSideScan = registerForActivityResult(new TwoSideDocumentScan(), scan -> {
            print("TwoSideScanResult(" + scan.getResultStatus() + ", " + (scan.getResult() == null ? null
                    : scan.getResult().getFullName() + ", " + scan.getResult().getDocumentNumber()) + ")");
            done = true;
        });
    }

    /** The web view, which prints each PluginResult that its page's JavaScript gets. */
    @Override
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine()) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                super.sendPluginResult(result, callbackId);
                Object message = result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
                try {
                    message = shown(result.getMessageType() == PluginResult.MESSAGE_TYPE_JSON ? new JSONObject((String) message) : message);
                } catch (JSONException array) {
                    // a JSON array, as it is
                }
                print("PluginResult(" + callbackId + ", " + PluginResult.Status.values()[result.getStatus()] + ", " + text(message) + ")");
                handler.post(() -> answered(callbackId, String.valueOf(result.getMessage())));
            }
        };
    }

    /** Initialises the SDK against the backend at {@code url}, then runs the job. */
    public void run(String job, JSONObject input, String url) {
        this.job = job;
        this.input = input;
        if (job.equals("plugin")) {
            // as the page's JavaScript does: the SDK's plugin is initialised first
            send(input.optString("service", "CordovaValvanoSDK").equals("CordovaValvanoSDK") ? "initSDK" : input.optString("action"),
                    new JSONArray().put(input.optString("apiKey", "example-key")).put(url).put(input.optBoolean("faceMatch", true)));
            return;
        }
        ValvanoSDK.initSDK(input.optString("apiKey", "example-key"), url, this, input.optBoolean("faceMatch", true), this);
    }

    @Override
    public void InitSDKStatus(boolean isSuccess, String errorMessage) {
        print("InitSDKStatus(" + isSuccess + ", " + errorMessage + ")");
        configure();
        switch (job) {
            case "initSDK":
                done = true;
                break;
            case "deployScannerV2":
                deployScannerV2();
                break;
            case "scanV3":
                scanV3();
                break;
            case "settings":
                settings();
                break;
            case "uploadDebugImage":
                uploadDebugImage();
                break;
            case "setPreDeployment":
                applicant((ref, onBoarding) -> done = true);
                break;
            case "setPostDeployment":
                postDeployment();
                break;
            case "KBA":
                kba();
                break;
            case "IDVerificationForOnBoarding":
                idVerification();
                break;
            case "multifaceVerification":
                multiface();
                break;
            case "pullScoreCard":
                scoreCard();
                break;
            case "completeScanDeployment":
            case "completeScanDeploymentV2":
            case "completeScanDeploymentV3":
                completeScan();
                break;
            case "processFaceMatch":
            case "processFaceMatch2":
            case "commitFaceMatch":
            case "commitGhostMatch":
                uploadReference();
                break;
            case "deployHologramScanner":
                deployHologramScanner();
                break;
            case "deployHoloScannerV2":
                deployHoloScannerV2();
                break;
            case "deployScanner":
                deployScanner(CameraOCRActivity.class);
                break;
            case "deployScannerDirect":
                deployScanner(ExampleDirectScanner.class);
                break;
            case "faceMatch":
                faceMatch();
                break;
            case "faceRecord":
                faceRecord(input.optString("onBoardingID", "example-onboarding"), faceCallback(true));
                break;
            case "imageCapture":
                imageCapture();
                break;
            case "barcode":
                barcode();
                break;
            case "signature":
                signature();
                break;
            case "documentScan":
                documentScan();
                break;
            default:
                print("unknown job " + job);
                done = true;
        }
    }

    /** Sends the page's call of a plugin's action (the input's "service", by default the SDK's), its id the action's name. */
    private void send(String action, JSONArray args) {
        appView.getPluginManager().exec(input.optString("service", "CordovaValvanoSDK"), action, action, args.toString());
    }

    /**
     * What the page does when a call is answered: once initSDK is, it sends the input's "action" with its "args"; a
     * licence-gated action that the licence refuses goes on behind the gate; any other answer ends the job.
     */
    private void answered(String callbackId, String message) {
        String action = input.optString("action");
        if (callbackId.equals("initSDK") && !action.equals("initSDK")) {
            configure();
            pluginAction(action, input.optJSONArray("args") == null ? new JSONArray() : input.optJSONArray("args"));
        } else if (callbackId.equals(action) && message.contains("401-No Access") && List.of("deployScanner", "deployFaceRecord", "processFaceMatch", "deployFaceMotion").contains(action)) {
            behindGate(action);
        } else {
            done |= callbackId.equals(action);
        }
    }

    /**
     * The plugin's action with the device and the user that its screens meet: the input's document (ExampleDocument)
     * before the cameras, its face before the front camera, and, on the liveness screen, the user's "motions" (see
     * {@link #faceMotionUser}). With a "reference" (an image file or a text to draw), that photo is uploaded first, as a
     * scan uploads the ID's face, and its reference is the action's argument that names the photo.
     */
    private void pluginAction(String action, JSONArray args) {
        RecognizerRunnerView.Document document = ExampleDocument.read(input);
        RecognizerRunnerView.showDocument(document);
        ShadowHardwareCamera.show(action.contains("FaceMotion") ? document.face : document.front.image);
        Detector.initFails = input.optBoolean("initFails");
        user = screen -> {
            if (screen instanceof LivenessMotion2Activity) {
                faceMotionUser((LivenessMotion2Activity) screen, document.face);
            }
        };
        if (!input.has("reference")) {
            send(action, args);
            return;
        }
        // the argument that names the photo: processFaceMatch's first, deployFaceMotion's second
        int reference = action.equals("processFaceMatch") ? 0 : 1;
        ValvanoSDK.uploadDebugImage(args.optString(1 - reference), bitmap(input.optString("reference")), this, (imageRef, error) -> {
            print("uploadImageResult(" + imageRef + ", " + error + ")");
            try {
                send(action, args.put(reference, imageRef));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The app launches a document-scan contract (the input's "sides": 1 or 2) on the input's document, handed to the
     * BlinkID stand-in; with "cancel": true the user shows nothing and backs out of the scan screen after a second.
     */
    private void documentScan() {
        RecognizerRunnerView.showDocument(input.optBoolean("cancel") ? null : ExampleDocument.read(input));
        if (input.optBoolean("cancel")) {
            user = screen -> handler.postDelayed(screen::onBackPressed, 1000);
        }
        (input.optInt("sides", 1) == 2 ? twoSideScan : oneSideScan).launch(null);
    }

    /**
     * What the plugin's licence-gated actions start once the licence lets them through, the plugin answering the same
     * JavaScript call: the scanner with the plugin's card configuration, the face recording, or the face match (after
     * deployFaceMotion's liveness screen, of the face before the camera).
     */
    private void behindGate(String action) {
        print("the licence refuses " + action + ": the action goes on behind its check");
        CordovaValvanoSDK plugin = (CordovaValvanoSDK) appView.getPluginManager().getPlugin("CordovaValvanoSDK");
        ReflectionHelpers.setField(plugin, "mCallbackContext", new CallbackContext(action, appView));
        JSONArray args = input.optJSONArray("args");
        if (action.equals("deployScanner")) {
            startScanner(ReflectionHelpers.callInstanceMethod(plugin, "getCardConfig", ReflectionHelpers.ClassParameter.from(int.class, args.optInt(0)),
                    ReflectionHelpers.ClassParameter.from(Activity.class, this)), CameraOCRActivity.class, plugin);
        } else if (action.equals("deployFaceRecord")) {
            faceRecord(args.optString(0), plugin);
        } else if (action.equals("deployFaceMotion")) {
            // the face that the liveness screen saw
            matchSelfie(args.optString(0), args.optString(1), ExampleDocument.read(input).face, false, plugin);
        } else {
            byte[] selfie = Base64.decode(args.optString(2), Base64.DEFAULT);
            matchSelfie(args.optString(1), args.optString(0), BitmapFactory.decodeByteArray(selfie, 0, selfie.length), false, plugin);
        }
    }

    /**
     * The user in front of the liveness screen's camera, showing the face of the input ("face": an image file; else a
     * drawn one), which the liveness detector finds in each preview frame. At each prompt the user does the next of
     * the input's "motions": "asked" (what the prompt asks), "other" (another motion) or "none"; when the list runs
     * out, nothing. With no list the user follows every prompt.
     */
    private void faceMotionUser(LivenessMotion2Activity screen, Bitmap face) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        JSONArray motions = input.optJSONArray("motions");
        handler.post(new Runnable() {
            private int prompt;

            @Override
            public void run() {
                Camera camera = ((CameraLivenessPreview) screen.findViewById(R.id.liveness_motion_2_textureview)).mCamera;
                if (done || camera == null) {
                    return;
                }
                DetectionType asked = Detector.askedMotion();
                DetectionType motion = null;
                if (asked != null) {
                    String does = motions == null ? "asked" : motions.optString(prompt, "none");
                    motion = does.equals("asked") ? asked : does.equals("other") ? (asked == DetectionType.BLINK ? DetectionType.MOUTH : DetectionType.BLINK) : null;
                    if (motion != null) {
                        print("prompt " + asked + ", user does " + motion);
                        prompt++;
                    }
                }
                // what the detector finds in the camera's next frame
                Detector.handIn(new DetectionFrame(new FaceInfo(), motion, jpeg.toByteArray()));
                handler.postDelayed(this, ShadowHardwareCamera.FRAME_MILLIS);
            }
        });
    }

    /**
     * Scan V2 on the plugin's scanner screen, with the input's document in front of the camera; the user taps the
     * input's "taps" (see {@link ExampleStart}).
     */
    private void deployScannerV2() {
        final MyKadConfig config = new MyKadConfig();
        config.setScanDefaultConfig(true);
        config.setScanFrontBack(true);
        config.setCheckHologram(input.optBoolean("hologram", true));
        config.setMultiFrameChecks(input.optBoolean("frames"));
        RecognizerRunnerView.showDocument(ExampleDocument.read(input));
        // what the plugin sets before it opens its screen: the card's name, and where a close or a timeout goes
        CordovaValvanoSDK.ICCardString = getResources().getIdentifier("mykad", "string", getPackageName());
        CordovaValvanoSDK.mScannerAppCallback = result -> {
            print("scannerAppResult(" + result + ")");
            done = true;
        };
        ValvanoSDK.deployScannerV2(config, this, CameraOCRActivityV2.class, new ScanPrinter("scanCompleteDeployment") {
            JSONObject scanData = new JSONObject();

            @Override
            public void scanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
                super.scanResults(result, referenceID, onBoardingID, errorMessage);
                if (errorMessage.isEmpty()) {
                    ValvanoSDK.completeScanDeploymentV2(onBoardingID, scanData, result, config, ExampleActivity.this, this);
                } else {
                    done = true;
                }
            }

            @Override
            public void scanMetaResults(JSONObject resultSet) {
                super.scanMetaResults(scanData = resultSet);
            }
        });
    }

    /**
     * Scan V3 of the input's card (see {@link ExampleDocument}) with the input's "config" (a class of Model.ScanConfig)
     * and its "settings" (setter names without "set"), previewed first if "preview"; a result without error is then
     * completed.
     */
    private void scanV3() {
        RecognizerRunnerView.showDocument(ExampleDocument.read(input));
        user = screen -> ((ExampleScannerV3) screen).act(input);
        ValvanoSDK.setPreviewOCR(input.optBoolean("preview"));
        CardConfig config = config();
        ValvanoSDK.deployScannerV3(config, this, ExampleScannerV3.class, new ScanV2Printer("scanCompleteDeployment") {
            JSONObject images = new JSONObject();

            @Override
            public void scanResults(JSONObject result, String errorMessage) {
                super.scanResults(result, errorMessage);
                if (errorMessage.isEmpty()) {
                    ValvanoSDK.completeScanDeploymentV3(images, result, config, ExampleActivity.this, this);
                } else {
                    done = true;
                }
            }

            @Override
            public void scanMetaResults(JSONObject resultSet) {
                images = resultSet;
                super.scanMetaResults(resultSet);
            }

            @Override
            public void scanImageResults(JSONObject imageResults) {
                images = imageResults;
                super.scanImageResults(imageResults);
            }
        });
    }

    private CardConfig config() {
        try {
            CardConfig config = (CardConfig) Class.forName(CardConfig.class.getPackage().getName() + "."
                    + input.optString("config", "MyKadConfig")).getConstructor().newInstance();
            JSONObject settings = input.has("settings") ? input.getJSONObject("settings") : new JSONObject();
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.getClass().getMethod("set" + key, boolean.class).invoke(config, settings.getBoolean(key));
            }
            return config;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalArgumentException("config, settings: " + e, e);
        }
    }

    /** A plugin's reply with each picture in it (a base64 JPEG, maybe as a data URL) as a Bitmap. */
    private static Object shown(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject shown = new JSONObject();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                shown.put(key, shown(((JSONObject) value).get(key)));
            }
            return shown;
        }
        try {
            byte[] jpeg = value instanceof String && ((String) value).length() > 200 ? Base64.decode(((String) value).substring(((String) value).indexOf(',') + 1), Base64.DEFAULT) : new byte[0];
            Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            return picture == null ? value : picture;
        } catch (IllegalArgumentException text) {
            return value;
        }
    }

    /** A value as printed: a Bitmap as WxH, JSON as its text with its Bitmaps so. */
    static String text(Object value) {
        if (value instanceof Bitmap) {
            return ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight();
        }
        if (!(value instanceof JSONObject) || ((JSONObject) value).length() == 0) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder("{");
        for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
            String key = keys.next();
            text.append(key).append('=').append(text(((JSONObject) value).opt(key))).append(keys.hasNext() ? ", " : "}");
        }
        return text.toString();
    }

    static void print(String line) {
        last = line;
        System.out.println("[example] " + line);
    }
    /** The settings given in the input, and the debug and white-label callbacks, which print what they get. */
    private void configure() {
        if (input.has("retries")) {
            ValvanoSDK.configureAPIDelay(input.optInt("retries"), input.optLong("delayMs", 1500));
        }
        if (input.has("apiVersion")) {
            ValvanoSDK.setAPIVersion(input.optInt("apiVersion"));
        }
        if (input.has("encrypt")) {
            ValvanoSDK.setAPIEncrypt(input.optBoolean("encrypt"));
        }
        if (input.has("previewOCR")) {
            ValvanoSDK.setPreviewOCR(input.optBoolean("previewOCR"));
        }
        if (input.has("onBoardingID")) {
            ValvanoSDK.setOnBoardingID(input.optString("onBoardingID"));
        }
        if (input.has("referenceID")) {
            ValvanoSDK.setReferenceID(input.optString("referenceID"));
        }
        if (input.has("collectImage")) {
            ValvanoSDK.setCollectImage(input.optBoolean("collectImage"));
        }
        if (input.has("configureOnBoardingID")) {
            ValvanoSDK.configureOnBoardingID(input.optString("apiKey", ""), input.optString("configureOnBoardingID"), this);
        }
        ValvanoSDK.setDebugCallback((image, log) -> print("debugInformation(" + text(image) + ", " + log + ")"));
        ValvanoSDK.setWhiteLabelCallback(new ValvanoWhitelabelCallback() {
            @Override
            public void maxRetryReached() {
                print("maxRetryReached()");
            }

            @Override
            public void ServiceOrderSequences(String token, String[] serviceOrders) {
                print("ServiceOrderSequences(" + token + ", " + Arrays.toString(serviceOrders) + ")");
            }
        });
    }

    private void settings() {
        print("getSDKVersion() = " + ValvanoSDK.getSDKVersion() + ", getPreviewOCR() = " + ValvanoSDK.getPreviewOCR()
                + ", getScanningLeftOver() = " + ValvanoSDK.getScanningLeftOver()
                + ", getFaceMatchLeftOver() = " + ValvanoSDK.getFaceMatchLeftOver());
        done = true;
    }

    private void uploadDebugImage() {
        ValvanoSDK.uploadDebugImage(input.optString("onBoardingID", "example-onboarding"), bitmap(input.optString("image", "debug")),
                this, (ref, error) -> {
                    print("uploadImageResult(" + ref + ", " + error + ")");
                    done = true;
                });
    }

    /** setPreDeployment with the input's applicant (documentNumber, fullName), then the next step with the IDs given. */
    private void applicant(BiConsumer<String, String> next) {
        ValvanoSDK.setPreDeployment(input.optString("sessionID", "example-session"), input, this, (ref, onBoarding, error) -> {
            print("completePreDeployment(" + ref + ", " + onBoarding + ", " + error + ")");
            if (error.isEmpty()) {
                next.accept(ref, onBoarding);
            } else {
                done = true;
            }
        });
    }

    private void postDeployment() {
        applicant((ref, onBoarding) -> ValvanoSDK.setPostDeployment(input.has("scannerResult") ? input.optJSONObject("scannerResult") : input, onBoarding, ref, this,
                (textScore, textPass, photoScore, photoPass, fileScore, filePass, error) -> {
                    print("completePostDeployment(" + textScore + ", " + textPass + ", " + photoScore + ", " + photoPass + ", "
                            + fileScore + ", " + filePass + ", " + error + ")");
                    done = true;
                }));
    }

    /** Questions on the applicant, answered from the input's "answers" (true or false each, YES when absent). */
    private void kba() {
        applicant((ref, onBoarding) -> {
            ValvanoKBACallback callback = new Verification() {
                @Override
                public void KBARequestStatus(JSONArray questions, String error) {
                    super.KBARequestStatus(questions, error);
                    if (questions == null) {
                        return;
                    }
                    AnswerKBA[] answers = new AnswerKBA[questions.length()];
                    for (int i = 0; i < answers.length; i++) {
                        answers[i] = new AnswerKBA();
                        answers[i].setQuestionID(questions.optJSONObject(i).optString("id"));
                        answers[i].setAnswer(input.optJSONArray("answers") == null || input.optJSONArray("answers").optBoolean(i, true));
                    }
                    ValvanoSDK.VerifyKBAForOnBoarding(onBoarding, ref, answers, ExampleActivity.this, this);
                    GatedCalls.verifyKba(onBoarding, ref, answers, ExampleActivity.this, this);
                }
            };
            ValvanoSDK.RequestKBAForOnBoarding(onBoarding, ref, this, callback);
            GatedCalls.requestKba(onBoarding, ref, this, callback);
        });
    }

    /** The shorter overload, or the one with a phone number when the input has "phone". */
    private void idVerification() {
        applicant((ref, onBoarding) -> {
            if (input.has("phone")) {
                ValvanoSDK.IDVerificationForOnBoarding(onBoarding, input.optString("phone"), this, new Verification());
            } else {
                ValvanoSDK.IDVerificationForOnBoarding(onBoarding, this, new Verification());
            }
            GatedCalls.verifyIdentity(onBoarding, input.optString("phone"), this, new Verification());
        });
    }

    /** The input's "faces" (image files, or drawn pictures named by their text) committed as selfies of the applicant, then verified. */
    private void multiface() {
        applicant((ref, onBoarding) -> commitFaces(ref, input.optJSONArray("faces"), 0));
    }

    private void commitFaces(String ref, JSONArray faces, int index) {
        if (faces == null || index == faces.length()) {
            ValvanoSDK.multifaceVerification(ref, this, new Verification());
            GatedCalls.verifyFace(ref, this, new Verification());
            return;
        }
        ValvanoSDK.commitFaceMatch(this, ref, bitmap(faces.optString(index)), input.optString("imageRef"), true, 100,
                new ValvanoFaceCallback() {
                    @Override
                    public void faceMatchResult(boolean isMatched, double percentage, String error) {
                        print("faceMatchResult(" + isMatched + ", " + percentage + ", " + error + ")");
                        commitFaces(ref, faces, index + 1);
                    }

                    @Override
                    public void faceMatchMetaResult(Bitmap bitmap, String imageRef) {
                        print("faceMatchMetaResult(" + text(bitmap) + ", " + imageRef + ")");
                    }
                });
    }

    private void scoreCard() {
        applicant((ref, onBoarding) -> ValvanoSDK.pullScoreCard(onBoarding, this, (card, error) -> {
            print("scoreCardResult(" + card + ", " + error + ")");
            done = true;
        }));
    }

    /**
     * Prints each verification answer; an answer ends the job unless it is the licence gate's refusal, after which
     * the job goes on behind the gate.
     */
    private class Verification implements ValvanoKBACallback {
        @Override
        public void KBARequestStatus(JSONArray questions, String error) {
            print("KBARequestStatus(" + questions + ", " + error + ")");
            end(questions == null, error);
        }

        @Override
        public void IDVerificationStatus(int status, JSONObject profile, String error) {
            print("IDVerificationStatus(" + status + ", " + profile + ", " + error + ")");
            end(true, error);
        }

        @Override
        public void MultifaceVerificationStatus(int status, JSONObject profile, String error) {
            print("MultifaceVerificationStatus(" + status + ", " + profile + ", " + error + ")");
            end(true, error);
        }

        @Override
        public void KBAVerificationStatus(int correct, boolean passed, String error) {
            print("KBAVerificationStatus(" + correct + ", " + passed + ", " + error + ")");
            end(true, error);
        }

        private void end(boolean last, String error) {
            done |= last && !error.startsWith("401-");
        }
    }


    /**
     * Hands the SDK a scan of the app's own (scanData, cardResult or deploymentData as the scanners give them) to
     * preview or submit, as setPreviewOCR says.
     */
    private void completeScan() {
        ValvanoSDK.setPreviewOCR(input.optBoolean("preview"));
        JSONObject scanData = new JSONObject();
        try {
            JSONObject given = input.has("scanData") ? input.getJSONObject("scanData") : new JSONObject();
            for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                scanData.put(key, key.endsWith("Image") ? bitmap(given.getString(key)) : given.get(key));
            }
            CardConfig config = (CardConfig) Class.forName("com.valvano.reader.Model.ScanConfig."
                    + input.optString("config", "MyKad") + "Config").getDeclaredConstructor().newInstance();
            String onBoardingID = input.optString("onBoardingID");
            XCardResult cardResult = XCardResult.convert(input.has("cardResult") ? input.getJSONObject("cardResult") : new JSONObject());
            if (job.equals("completeScanDeploymentV3")) {
                ValvanoSDK.completeScanDeploymentV3(scanData, input.getJSONObject("deploymentData"), config, this, new ScanV2Printer("scanCompleteDeployment"));
            } else if (job.equals("completeScanDeploymentV2")) {
                ValvanoSDK.completeScanDeploymentV2(onBoardingID, scanData, cardResult, config, this, new ScanPrinter("scanCompleteDeployment"));
            } else if (input.has("frontReferenceID")) {
                ValvanoSDK.completeScanDeployment(onBoardingID, input.optString("frontReferenceID"), input.optString("faceReferenceID"),
                        input.optString("backReferenceID"), cardResult, this, new ScanPrinter("scanCompleteDeployment"));
            } else {
                ValvanoSDK.completeScanDeployment(onBoardingID, scanData, cardResult, config, this, new ScanPrinter("scanCompleteDeployment"));
            }
        } catch (ReflectiveOperationException | JSONException e) {
            print("bad input: " + e);
            done = true;
        }
    }

    /** Prints every ValvanoScannerCallback call; the job ends at the call named {@code end}. */
    private class ScanPrinter implements ValvanoScannerCallback {
        private final String end;

        ScanPrinter(String end) {
            this.end = end;
        }

        private void printed(String line) {
            print(line);
            done |= line.startsWith(end + "(");
        }

        public void scanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
            printed("scanResults(" + result + ", " + referenceID + ", " + onBoardingID + ", " + errorMessage + ")");
        }

        public void scanMetaResults(Bitmap front, String frontRef, Bitmap back, String backRef, Bitmap face, String faceRef, String err) {
            printed("scanMetaResults(" + text(front) + ", " + frontRef + ", " + text(back) + ", " + backRef + ", " + text(face) + ", " + faceRef + ", " + err + ")");
        }

        public void scanMetaResults(JSONObject resultSet) {
            printed("scanMetaResults(" + text(resultSet) + ")");
        }

        public void scanLandmarkInformation(JSONObject landmarkResults) {
            printed("scanLandmarkInformation(" + text(landmarkResults) + ")");
        }

        public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
            printed("scanCompleteDeployment(" + isSuccess + ", " + errorMessage + ")");
        }

        public void scanSimilarityResults(boolean isNameMatched, boolean isICMatched, boolean isICSimilar) {
            printed("scanSimilarityResults(" + isNameMatched + ", " + isICMatched + ", " + isICSimilar + ")");
        }

        public void scanImageResults(JSONObject imageResults) {
            printed("scanImageResults(" + text(imageResults) + ")");
        }

        public void hologramScanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
            printed("hologramScanResults(" + result + ", " + referenceID + ", " + onBoardingID + ", " + errorMessage + ")");
        }
    }

    /** Prints every ValvanoScannerV2Callback call; the job ends at the call named {@code end}. */
    private class ScanV2Printer implements ValvanoScannerV2Callback {
        private final String end;

        ScanV2Printer(String end) {
            this.end = end;
        }

        private void printed(String line) {
            print(line);
            done |= line.startsWith(end + "(");
        }

        public void scanResults(JSONObject result, String errorMessage) {
            printed("scanResults(" + text(result) + ", " + errorMessage + ")");
        }

        public void hologramScanResults(JSONObject result, String errorMessage) {
            printed("hologramScanResults(" + text(result) + ", " + errorMessage + ")");
        }

        public void scanIndicatorResults(JSONObject indicators) {
            printed("scanIndicatorResults(" + text(indicators) + ")");
        }

        public void scanMetaResults(JSONObject resultSet) {
            printed("scanMetaResults(" + text(resultSet) + ")");
        }

        public void scanLandmarkInformation(JSONObject landmarkResults) {
            printed("scanLandmarkInformation(" + text(landmarkResults) + ")");
        }

        public void scanSimilarityResults(JSONObject similarityResults) {
            printed("scanSimilarityResults(" + text(similarityResults) + ")");
        }

        public void scanImageResults(JSONObject imageResults) {
            printed("scanImageResults(" + text(imageResults) + ")");
        }

        public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
            printed("scanCompleteDeployment(" + isSuccess + ", " + errorMessage + ")");
        }
    }

    /** Uploads the reference image under the onboarding ID, as a scan would have, then runs the face job with its reference. */
    private void uploadReference() {
        String onBoardingID = input.optString("onBoardingID", "example-onboarding");
        ValvanoSDK.setOnBoardingID(onBoardingID);
        ValvanoSDK.uploadDebugImage(onBoardingID, bitmap(input.optString("reference", "reference")), this, (imageRef, error) -> {
            print("uploadImageResult(" + imageRef + ", " + error + ")");
            if (!error.isEmpty()) {
                done = true;
                return;
            }
            String referenceID = input.optString("referenceID", onBoardingID);
            Bitmap selfie = bitmap(input.optString("selfie", "reference"));
            if (job.equals("commitGhostMatch")) {
                ValvanoSDK.commitGhostMatch(this, referenceID, input.optBoolean("ocrResult"), input.optDouble("fuzzScore", 0), (landmarks, err) -> {
                    print("scanLandmarkInformation(" + text(landmarks) + ", " + err + ")");
                    done = true;
                });
            } else if (job.equals("commitFaceMatch")) {
                ValvanoSDK.commitFaceMatch(this, referenceID, selfie, imageRef, input.optBoolean("ocrResult"), input.optDouble("fuzzScore", 0), faceCallback(true));
            } else {
                boolean batch = job.equals("processFaceMatch2");
                if (batch) {
                    ValvanoSDK.processFaceMatch2(this, referenceID, imageRef, selfie, faceCallback(false));
                } else {
                    ValvanoSDK.processFaceMatch(this, referenceID, imageRef, selfie, faceCallback(false));
                }
                print("the licence refuses the face match: the job goes on behind its check");
                // what the call runs once its check passes: the token, then its own private selfie upload and match
                matchSelfie(referenceID, imageRef, selfie, batch, faceCallback(true));
            }
        });
    }

    /** What processFaceMatch and processFaceMatch2 run once their check passes: the token, then their own private selfie upload and match. */
    private void matchSelfie(String referenceID, String imageRef, Bitmap selfie, boolean batch, ValvanoFaceCallback callback) {
        try {
            PrefsStore.faceMatchToken = PrefsStore.faceMatchToken.isEmpty() ? referenceID : PrefsStore.faceMatchToken;
            Method upload = ValvanoSDK.class.getDeclaredMethod("uploadSelfieForMatch", Activity.class, String.class, Bitmap.class, boolean.class, ValvanoFaceCallback.class);
            upload.setAccessible(true);
            upload.invoke(null, this, imageRef, selfie, batch, callback);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private ValvanoFaceCallback faceCallback(boolean ends) {
        return new ValvanoFaceCallback() {
            public void faceMatchResult(boolean isMatched, double percentage, String errorMessage) {
                print("faceMatchResult(" + isMatched + ", " + percentage + ", " + errorMessage + ")");
                done |= ends;
            }
            public void faceMatchMetaResult(Bitmap outputBitmap, String outputRef) {
                print("faceMatchMetaResult(" + text(outputBitmap) + ", " + outputRef + ")");
            }
        };
    }

    /** An image file, or else a picture drawn with the given text on it. */
    static Bitmap bitmap(String fileOrText) {
        return new File(fileOrText).isFile() ? ExampleDocument.image(fileOrText) : ExampleDocument.picture(Color.rgb(230, 190, 160), fileOrText);
    }

    /**
     * The hologram scan of the card in the input (ExampleDocument), with the MyKadConfig setters named in "config".
     * The licence refuses deployHologramScanner, so this starts what it starts once the licence allows it. The user
     * closes the scanner after "closeAfterMs" if the job has not ended by then.
     */
    private void deployHologramScanner() {
        RecognizerRunnerView.showDocument(ExampleDocument.read(input));
        int attempt = PrefsStore.getInstance(this).getLocalCounter() + 1;
        PrefsStore.faceMatchEnabled = false;
        newSession();
        PrefsStore.getInstance(this).putLocalCounter(attempt);
        PrefsStore.hologramScanner = new HologramScanner(config(), new ScanPrinter("hologramScanResults"));
        PrefsStore.hologramScanner.startScanActivity(attempt, this, ExampleHoloScanner.class);
        closeAfter(screen -> PrefsStore.hologramScanner.finishScanning(false, screen));
    }

    /**
     * The hologram scan V2, with the input of deployHologramScanner; past the licence as that one is.
     */
    private void deployHoloScannerV2() {
        RecognizerRunnerView.showDocument(ExampleDocument.read(input));
        newSession();
        PrefsStore.hologramProcessor = new HologramProcessor(config(), new ScanV2Printer("hologramScanResults"));
        startActivity(new Intent(this, ExampleHoloScannerV2.class));
        closeAfter(screen -> {
            PrefsStore.hologramProcessor.onCloseByUser();
            PrefsStore.hologramProcessor.commitResult(screen);
        });
    }

    /** The onboarding ID (unless one is set) and session token that the hologram deploys make past the licence. */
    private static void newSession() {
        if (PrefsStore.onBoardingId.isEmpty()) {
            PrefsStore.onBoardingId = ReaderHelper.md5Base64(ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date()))
                    .replace("\\", "").replace("/", "");
        }
        PrefsStore.tokenCache = ReaderHelper.md5Base64(ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date()))
                .replace("\\", "").replace("/", "");
    }

    /** The user closes the screen after the input's "closeAfterMs", unless the job has ended by then. */
    private void closeAfter(Consumer<Activity> close) {
        if (input.has("closeAfterMs")) {
            user = screen -> handler.postDelayed(() -> {
                if (!done) {
                    print("the user closes the scanner");
                    close.accept(screen);
                }
            }, input.optLong("closeAfterMs"));
        }
    }

    /**
     * deployScanner and deployScannerDirect, run as the plugin runs them: with the licence refused, they would answer
     * 401, so this starts what they start behind it, with the scanner screen's ids and callback set as the plugin sets
     * them. The card's type is the plugin's (0 MyKad with its hologram, 1 MyKad, 2 MyDL, 3 passport); the document in
     * front of the camera is read by ExampleDocument.
     */
    private void deployScanner(Class<?> screen) {
        int cardType = input.optInt("cardType", 1);
        CardConfig config = cardType == 2 ? new MyDLConfig() : cardType == 3 ? new PassportConfig() : new MyKadConfig();
        config.setScanDefaultConfig(true);
        config.setCheckLandmark(true);
        config.setCheckHologram(cardType == 0);
        config.setCheckFontSize(input.optBoolean("fontSize"));
        CordovaValvanoSDK.ICCardString = getResources().getIdentifier(cardType == 2 ? "mydl" : cardType == 3 ? "passport" : "mykad", "string", getPackageName());
        CordovaValvanoSDK.mScannerAppCallback = result -> {
            print("scannerAppResult(" + result + ")");
            done = true;
        };
        // what the user holds in front of the camera, if anything
        RecognizerRunnerView.Document document = input.has("document") ? ExampleDocument.read(input.optJSONObject("document")) : null;
        RecognizerRunnerView.showDocument(document);
        ShadowHardwareCamera.show(document == null ? null : document.front.image);
        ValvanoScannerCallback callback = new ScanPrinter("scanResults");
        startScanner(config, screen, callback);
    }

    /** What ValvanoSDK.startScanner does once the licence lets it through. */
    private void startScanner(CardConfig config, Class<?> screen, ValvanoScannerCallback callback) {
        int attempt = PrefsStore.getInstance(this).getLocalCounter() + 1;
        newSession();
        PrefsStore.getInstance(this).putLocalCounter(attempt);
        PrefsStore.scannerProcessor = new ScannerProcessor(config, callback);
        PrefsStore.scannerProcessor.launchScanner(attempt, this, screen);
    }

    /**
     * Face match: the reference photo is uploaded first, as a scan uploads the face of the ID, then the screen that
     * deployFaceMatch starts once the licence grants face detection matches the face before the camera with it. The
     * picture before the camera is the input's "picture" (an upright image file, the face in its upper middle) or a
     * drawn face; the reference is the input's "reference" (an image file) or the face cut from the picture.
     */
    private void faceMatch() {
        Bitmap picture = input.has("picture") ? ExampleDocument.image(input.optString("picture")) : drawnFace();
        int width = picture.getWidth();
        int height = picture.getHeight();
        Bitmap reference = input.has("reference") ? ExampleDocument.image(input.optString("reference"))
                : Bitmap.createBitmap(picture, (int) ((FACE.left - 0.03f) * width), (int) ((FACE.top - 0.025f) * height),
                (int) ((FACE.width() + 0.06f) * width), (int) ((FACE.height() + 0.05f) * height));
        ValvanoSDK.uploadDebugImage(input.optString("onBoardingID", "example-onboarding"), reference, this, (imageRef, error) -> {
            print("uploadImageResult(" + imageRef + ", " + error + ")");
            // deployFaceMatch behind its licence gate
            faceSession(input.optString("onBoardingID", "example-onboarding"), faceCallback(true));
            PrefsStore.activityRef = new WeakReference<>(this);
            user = screen -> handler.postDelayed(new FaceInFront(picture), 500);
            startActivity(new Intent(this, ExampleFaceMatchActivity.class).putExtra("image_ref", imageRef)
                    .putExtra("allowed_access", true).putExtra("face_match_attempt", 1).putExtra("ScanningCounter", 0));
        });
    }

    /** What deployFaceMatch and deployFaceRecord set once the licence lets them through. */
    private void faceSession(String onBoardingID, ValvanoFaceCallback callback) {
        PrefsStore.getInstance(this).putLocalCounter(0);
        PrefsStore.faceMatchToken = PrefsStore.faceMatchToken.isEmpty() ? onBoardingID : PrefsStore.faceMatchToken;
        PrefsStore.faceCallback = callback;
    }

    /**
     * The user before the face-match screen's camera, changing every 200 ms while the screen is not busy: the input's
     * "frames" in turn, each with its eyes open ("eyes", 0 to 1) and its smile ("smile", 0 to 1); by default the face
     * blinks, then smiles. Once the frames are shown, the job ends if the screen's timer has ended.
     */
    private final class FaceInFront implements Runnable {
        private final JSONArray frames = input.has("frames") ? input.optJSONArray("frames")
                : new JSONArray(List.of(Map.of(), Map.of("eyes", 0.1), Map.of(), Map.of("smile", 1)));
        private final Bitmap picture;
        private int next;

        FaceInFront(Bitmap picture) {
            this.picture = picture;
        }

        @Override
        public void run() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (done) {
                return;
            } else if (dialog != null && dialog.isShowing()) {
                // the user waits while the screen works
            } else if (next < frames.length()) {
                JSONObject frame = frames.optJSONObject(next++);
                float eyes = (float) frame.optDouble("eyes", 0.9);
                ShadowFaceDetector.show(FACE, eyes, eyes, (float) frame.optDouble("smile", 0));
                ShadowHardwareCamera.show(picture);
            } else if (last.equals("startScanFaceFeature()")) {
                done = true;
            }
            handler.postDelayed(this, ShadowHardwareCamera.FRAME_MILLIS);
        }
    }

    /** A drawn face for the faceMatch job, where {@link #FACE} says. */
    private static Bitmap drawnFace() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(90, 110, 140));
        canvas.drawBitmap(ExampleDocument.picture(Color.rgb(230, 190, 160), "\n\n   o        o\n\n\n      ---"), null,
                new RectF(FACE.left * 480, FACE.top * 640, FACE.right * 480, FACE.bottom * 640), null);
        return bitmap;
    }

    /**
     * Face record: the plugin's screen, started as deployFaceRecord starts it once the licence grants face
     * detection; the user taps Record and the camera records the input's "video" (an MP4 file; by default the
     * one-second hologram video of the SDK's resources).
     */
    private void faceRecord(String onBoardingID, ValvanoFaceCallback callback) {
        try {
            ShadowVideoRecording.show(Files.readAllBytes(Paths.get(input.optString("video", "src/main/res/raw/hologram_animation.mp4"))));
        } catch (IOException e) {
            print("no video: " + e);
            done = true;
            return;
        }
        // deployFaceRecord behind its licence gate
        faceSession(onBoardingID, callback);
        user = screen -> handler.postDelayed(() -> screen.findViewById(R.id.face_record_start_capture).performClick(), 1000);
        startActivity(new Intent(this, FaceRecordActivity.class).putExtra("ScanningCounter", 0));
    }

    /**
     * Document photo (deployImageCapture, no licence gate): the camera sees the input's "cover" (an image file) or a
     * drawn passport cover; with "fail": true it captures nothing. The user taps the app's capture button, then
     * confirms the preview shown.
     */
    private void imageCapture() {
        ShadowImageCapture.show(input.optBoolean("fail") ? null : input.has("cover") ? ExampleDocument.image(input.optString("cover"))
                : ExampleDocument.picture(Color.rgb(110, 20, 40), "PASSPORT"));
        user = screen -> {
            handler.postDelayed(() -> ReflectionHelpers.callInstanceMethod(screen, "capturePicture"), 1000);
            handler.postDelayed(() -> {
                if (last.startsWith("showPreview")) {
                    ReflectionHelpers.callInstanceMethod(screen, "submitCapture");
                } else {
                    done = true;
                }
            }, 2000);
        };
        ValvanoSDK.deployImageCapture(this, ExampleCoverActivity.class, (onBoardingID, image, imageRef, error) -> {
            print("captureResult(" + onBoardingID + ", " + text(image) + ", " + imageRef + ", " + error + ")");
            done = true;
        });
    }

    /**
     * deployBarcodeScanner past its licence check: what it does there (the onboarding ID, the listener, the screen);
     * the user holds a code in front of the screen's camera (a QR code of the input's "text", or the picture of its
     * "image" file), which the screen reads, and whose image it uploads.
     */
    private void barcode() {
        PrefsStore.onBoardingId = PrefsStore.onBoardingId.isEmpty() ? input.optString("onBoardingID") : PrefsStore.onBoardingId;
        BarcodeScanActivity.barcodeListener = (text, image, imageRef, error) -> {
            print("barcodeResults(" + text + ", " + text(image) + ", " + imageRef + ", " + error + ")");
            done = true;
        };
        user = screen -> {
            try {
                ShadowBarcodeCamera.show(input.has("image") ? ExampleDocument.image(input.optString("image"))
                        : new BarcodeEncoder().encodeBitmap(input.optString("text", "VALVANO-0001"), BarcodeFormat.QR_CODE, 400, 400));
            } catch (WriterException e) {
                print("no QR code for this text: " + e);
                done = true;
            }
        };
        startActivity(new Intent(this, ExampleBarcodeScanActivity.class));
    }

    /** deploySignatureScanner past its licence check: what it does there (the onboarding ID, the callback, the screen). */
    private void signature() {
        PrefsStore.onBoardingId = PrefsStore.onBoardingId.isEmpty() ? input.optString("onBoardingID") : PrefsStore.onBoardingId;
        SignatureActivity.signatureCallback = (image, imageRef, error) -> {
            int inked = 0;
            for (int x = 0; image != null && x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    inked += Color.alpha(image.getPixel(x, y)) > 0 ? 1 : 0;
                }
            }
            print("signatureResult(" + text(image) + " with " + inked + " inked pixels, " + imageRef + ", " + error + ")");
            done = true;
        };
        user = screen -> signatureUser((SignatureActivity) screen);
        startActivity(new Intent(this, ExampleSignatureActivity.class));
    }

    /**
     * The user signs with a finger once the pad is shown: each of the input's "strokes" (a list of [x, y] points)
     * goes down at its first point, moves through the others and lifts; then the user leaves the screen (back).
     */
    private void signatureUser(SignatureActivity screen) {
        View pad = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        JSONArray strokes = input.has("strokes") ? input.optJSONArray("strokes")
                : new JSONArray(List.of(List.of(List.of(40, 200), List.of(80, 120), List.of(120, 260), List.of(160, 120), List.of(200, 260))));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pad.getWidth() == 0) {
                    handler.postDelayed(this, 10);
                    return;
                }
                for (int s = 0; s < strokes.length(); s++) {
                    JSONArray points = strokes.optJSONArray(s);
                    for (int i = 0; i < points.length(); i++) {
                        int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                        JSONArray point = points.optJSONArray(i);
                        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) point.optDouble(0), (float) point.optDouble(1), 0));
                    }
                }
                // back: the device finishes the screen as after a back press (Robolectric's onBackPressed skips its finish)
                screen.finishAfterTransition();
            }
        });
    }
}
