package com.valvano.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
import com.valvano.reader.GatedCalls;
import com.valvano.reader.Model.AnswerKBA;
import com.valvano.reader.ValvanoSDK;

import java.util.Arrays;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's part of the example: one screen that initialises the SDK, then runs a ValvanoSDK job and prints every
 * callback with its arguments. The job's name and input come from {@link ExampleStart}.
 */
public class ExampleActivity extends Activity implements ValvanoSDKCallback {

    /** Set by the callback that ends the job. */
    public volatile boolean done;
    private String job;
    private JSONObject input;

    /** Initialises the SDK against the backend at {@code url}, then runs the job. */
    public void run(String job, JSONObject input, String url) {
        this.job = job;
        this.input = input;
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
            default:
                print("unknown job " + job);
                done = true;
        }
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
        ValvanoSDK.setDebugCallback((image, log) -> print("debugInformation(" + size(image) + ", " + log + ")"));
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
        ValvanoSDK.uploadDebugImage(input.optString("onBoardingID", "example-onboarding"), picture(input.optString("image"), "debug"),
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
        ValvanoSDK.commitFaceMatch(this, ref, picture(faces.optString(index), faces.optString(index)), input.optString("imageRef"), true, 100,
                new ValvanoFaceCallback() {
                    @Override
                    public void faceMatchResult(boolean isMatched, double percentage, String error) {
                        print("faceMatchResult(" + isMatched + ", " + percentage + ", " + error + ")");
                        commitFaces(ref, faces, index + 1);
                    }

                    @Override
                    public void faceMatchMetaResult(Bitmap bitmap, String imageRef) {
                        print("faceMatchMetaResult(" + size(bitmap) + ", " + imageRef + ")");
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

    /** An image file of one's own, or a picture drawn with the given text. */
    private static Bitmap picture(String path, String text) {
        return path.endsWith(".png") || path.endsWith(".jpg") ? BitmapFactory.decodeFile(path)
                : ExampleDocument.picture(Color.rgb(230, 190, 160), text);
    }

    private static String size(Bitmap bitmap) {
        return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
