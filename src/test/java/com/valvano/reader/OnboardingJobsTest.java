/*
 * Exercises ValvanoSDK's server jobs after initSDK against a local BackendServer; most tests first
 * register an applicant through setPreDeployment and then call the job with the IDs it returns.
 * Answers arrive on callbacks, so the helpers store them in the answer field and await polls with
 * Idle.until until it is set. Each gated call is tried first through ValvanoSDK, which must refuse
 * with 401, and then through GatedCalls, which reaches the server. refused resets answer between
 * the two, and teardown restores API version 2 with encryption, since tests change these static
 * settings.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.valvano.backend.BackendServer;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Model.AnswerKBA;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The server jobs of ValvanoSDK against the backend stand-in after initSDK: uploads, pre/post deployment, score card,
 * and, behind their licence gate, KBA, ID verification and multi-face verification; with the settings they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    private BackendServer backend;
    private Activity activity;
    /**
     * The last callback outcome flattened to one string; null means nothing yet, which await waits
     * on.
     */
    private String answer;
    /**
     * Questions from the last KBA request, kept so the answers can be built from them.
     */
    private JSONArray questions;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // initSDK runs through the shared helper in ServerApiClientTest, pointed at this server.
        ServerApiClientTest.initSDK(backend.url(), activity);
    }

    @After
    public void stop() {
        backend.stop();
        // API version and encryption are static; they are reset so a test that switches to version
        // 1 or plain does not affect the next.
        ValvanoSDK.setAPIVersion(2);
        ValvanoSDK.setAPIEncrypt(true);
    }

    /** setPreDeployment of an applicant; the answer is {referenceID, onBoardingID}. */
    private String[] applicant(String documentNumber, String fullName) throws Exception {
        // A one-slot array lets the lambda hand the IDs out; slot 2 is the message, which must be
        // empty for success.
        String[][] ids = new String[1][];
        JSONObject user = new JSONObject().put("documentNumber", documentNumber).put("fullName", fullName);
        ValvanoSDK.setPreDeployment("session", user, activity, (ref, onBoarding, message) -> ids[0] = new String[]{ref, onBoarding, message});
        Idle.until(() -> ids[0] != null);
        assertEquals("", ids[0][2]);
        return ids[0];
    }

    private void await() {
        Idle.until(() -> answer != null);
    }

    /** Writes each verification answer into {@link #answer}. */
    private final ValvanoKBACallback verification = new ValvanoKBACallback() {
        @Override
        public void KBARequestStatus(JSONArray array, String message) {
            // The array is kept before the string is built, so the test can read the questions
            // themselves.
            questions = array;
            answer = array + " " + message;
        }

        @Override
        public void IDVerificationStatus(int status, JSONObject profile, String message) {
            answer = status + " " + profile + " " + message;
        }

        @Override
        public void MultifaceVerificationStatus(int status, JSONObject profile, String message) {
            answer = status + " " + profile + " " + message;
        }

        @Override
        public void KBAVerificationStatus(int correct, boolean passed, String message) {
            answer = correct + " " + passed + " " + message;
        }
    };

    /**
     * A gated ValvanoSDK call must already have answered with the 401 message after the callback's
     * other arguments, e.g. "-1 null 401-No Access Granted" for ID verification; there is no wait,
     * so the refusal arrives before the call returns. answer is reset so the next await waits for
     * the server.
     */
    private void refused(String prefix) {
        assertTrue(answer, answer.startsWith(prefix + " 401-No Access Granted"));
        answer = null;
    }

    /**
     * A 200 by 240 synthetic face: blue background, skin-coloured oval and a black dot at x =
     * spot, y = 100; spots 80 and 84 give two slightly different selfies.
     */
    private static Bitmap face(int spot) {
        Bitmap bitmap = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(60, 90, 140));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 190, 160));
        canvas.drawOval(40, 30, 160, 200, paint);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(spot, 100, 8, paint);
        return bitmap;
    }

    /** J17 on API version 2 (encrypted or not) and 1: the image is kept under the reference the caller gets. */
    @Test
    public void uploadDebugImageOnEachApiVersion() {
        Bitmap image = face(80);
        // Each pair is {API version, encrypt flag}: version 2 encrypted, version 2 plain, then
        // version 1 encrypted.
        for (int[] setting : new int[][]{{2, 1}, {2, 0}, {1, 1}}) {
            ValvanoSDK.setAPIVersion(setting[0]);
            ValvanoSDK.setAPIEncrypt(setting[1] == 1);
            answer = null;
            ValvanoSDK.uploadDebugImage("ob", image, activity, (ref, message) -> answer = ref + " " + message);
            await();
            // The callback gives "ref message"; trim drops the separating space when the message
            // is empty.
            String ref = answer.trim();
            byte[] stored = backend.image(ref);
            // The stored bytes must decode back to the 200-pixel-wide bitmap that was sent.
            assertEquals(200, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
            List<String> calls = backend.calls();
            // The last server call shows which endpoint the API version chose.
            assertEquals(setting[0] == 2 ? "/v2/image/save" : "/v1/images/create", calls.get(calls.size() - 1));
        }
    }

    /** J18 and J23: the applicant is kept under the IDs the caller gets, and its score card holds it. */
    @Test
    public void preDeploymentAndScoreCard() throws Exception {
        String[] ids = applicant("900101-14-5678", "Siti Aminah");
        // setPreDeployment also keeps both IDs in PrefsStore's static fields.
        assertEquals(ids[0], PrefsStore.referenceId);
        assertEquals(ids[1], PrefsStore.onBoardingId);
        JSONObject[] card = new JSONObject[1];
        // The message is written after card[0], so await returns only once the score card is set.
        ValvanoSDK.pullScoreCard(ids[1], activity, (scoreCard, message) -> {
            card[0] = scoreCard;
            answer = message;
        });
        await();
        assertEquals(ids[0], card[0].getString("ref_id"));
        assertEquals("Siti Aminah", card[0].getJSONObject("id_info").getString("fullName"));
    }

    /** J19: the corrected name and number are scored against the applicant. */
    @Test
    public void postDeploymentScoresAgainstTheApplicant() throws Exception {
        String[] ids = applicant("900101-14-5678", "Siti Aminah");
        // Only the name changes; the number stays the applicant's.
        JSONObject corrected = new JSONObject().put("fullName", "Siti Aminah binti Ali").put("documentNumber", "900101-14-5678");
        ValvanoSDK.setPostDeployment(corrected, ids[1], ids[0], activity,
                (text, textPass, photo, photoPass, file, filePass, message) -> answer = text + " " + textPass + " " + photo + " " + photoPass + " " + message);
        await();
        // The string reads text score, text pass, photo score, photo pass, then the empty message.
        assertEquals("52.38 false 100.0 true ", answer);
    }

    /** J20 behind the gate: yes/no questions on the applicant, answers scored against them; a refusal, its detail to the debug callback. */
    @Test
    public void kbaQuestionsOnTheApplicant() throws Exception {
        String[] ids = applicant("900101-14-5678", "Siti Aminah");
        ValvanoSDK.RequestKBAForOnBoarding(ids[1], ids[0], activity, verification);
        // The ungated KBA request is refused with a null array.
        refused("null");
        GatedCalls.requestKba(ids[1], ids[0], activity, verification);
        await();
        // The server asks two questions for this applicant.
        assertEquals(2, questions.length());
        for (boolean right : new boolean[]{true, false}) {
            AnswerKBA[] answers = new AnswerKBA[questions.length()];
            for (int i = 0; i < answers.length; i++) {
                String question = questions.getJSONObject(i).getString("question");
                // Each question quotes a fragment; the text between the first and last quote mark
                // is taken.
                String start = question.substring(question.indexOf('"') + 1, question.lastIndexOf('"'));
                answers[i] = new AnswerKBA();
                answers[i].setQuestionID(questions.getJSONObject(i).getString("id"));
                // An answer is yes when the applicant's name or number starts with the fragment;
                // in the second round every answer is flipped, so the expected outcome goes from 2
                // correct and passed to 0 and failed.
                answers[i].setAnswer(right == ("Siti Aminah".startsWith(start) || "900101-14-5678".startsWith(start)));
            }
            ValvanoSDK.VerifyKBAForOnBoarding(ids[1], ids[0], answers, activity, verification);
            // The ungated verify refuses with 0 correct and not passed.
            refused("0 false");
            GatedCalls.verifyKba(ids[1], ids[0], answers, activity, verification);
            await();
            assertEquals(right ? "2 true " : "0 false ", answer);
        }

        String[] debug = new String[1];
        // The debug callback is static, so it is set only around this call and cleared straight
        // after.
        ValvanoSDK.setDebugCallback((image, log) -> debug[0] = log);
        answer = null;
        // For an unknown applicant the callback gets the 319 message with a 501 line after a
        // newline, while the server's reason goes to the debug log.
        GatedCalls.requestKba("unknown", "unknown", activity, verification);
        await();
        ValvanoSDK.setDebugCallback(null);
        assertTrue(answer, answer.startsWith("null 319-Unable to Request KBA from the Server. Please try again later.\n501-"));
        assertTrue(debug[0], debug[0].contains("No applicant is held"));
    }

    /** J21 behind the gate, both overloads: a MyKad number with a real birth date passes, another fails. */
    @Test
    public void idVerificationChecksTheNumberHeld() throws Exception {
        String[] valid = applicant("900101-14-5678", "Siti Aminah");
        // The one-argument overload is tried first, then the overload taking an extra string, here
        // empty.
        ValvanoSDK.IDVerificationForOnBoarding(valid[1], activity, verification);
        refused("-1 null");
        GatedCalls.verifyIdentity(valid[1], "", activity, verification);
        await();
        // Status 200, a profile saying the ID check passed, and an empty message.
        assertEquals("200 {\"isIDVCheckPass\":true} ", answer);

        // The date part 901301 has month 13, so this applicant's number should fail the check.
        String[] invalid = applicant("901301-14-5678", "Siti Aminah");
        answer = null;
        ValvanoSDK.IDVerificationForOnBoarding(invalid[1], " 0123456789 ", activity, verification);
        refused("-1 null");
        GatedCalls.verifyIdentity(invalid[1], " 0123456789 ", activity, verification);
        await();
        assertEquals("200 {\"isIDVCheckPass\":false} ", answer);
    }

    /** J22 behind the gate: the selfies committed for the reference are compared. */
    @Test
    public void multifaceComparesTheFacesHeld() throws Exception {
        String[] ids = applicant("900101-14-5678", "Siti Aminah");
        // Two selfies, dot at 80 and then at 84, are committed under the reference before they are
        // compared.
        for (int spot : new int[]{80, 84}) {
            answer = null;
            // Only faceMatchResult's message is kept; await waits for it, so the second commit
            // starts after the first has answered.
            ValvanoSDK.commitFaceMatch(activity, ids[0], face(spot), "", true, 90, new ValvanoFaceCallback() {
                @Override
                public void faceMatchResult(boolean isMatched, double percentage, String message) {
                    answer = message;
                }

                @Override
                public void faceMatchMetaResult(Bitmap bitmap, String ref) {
                }
            });
            await();
        }
        answer = null;
        ValvanoSDK.multifaceVerification(ids[0], activity, verification);
        refused("-1 null");
        GatedCalls.verifyFace(ids[0], activity, verification);
        await();
        // answer reads "200 {json} " with an empty message, so cutting the first four characters
        // and the trailing space leaves the profile JSON.
        JSONObject profile = new JSONObject(answer.substring(4, answer.length() - 1));
        assertEquals(2, profile.getInt("faces"));
        assertTrue(profile.getBoolean("isMultifaceCheckPass"));
    }

    /**
     * The attempt counters: both read-outs count down from the scans made, setPreDeployment stores the count and
     * configureOnBoardingID clears it; on API version 1 the OCR preview stays off, and the gates refuse as well,
     * without the scanner licence.
     */
    @Test
    public void attemptCountersAndVersion1Gates() throws Exception {
        // With scanAttempts at 2, both read-outs give 1 here; after the counter is cleared below,
        // the scanning read-out gives 3.
        ValvanoSDK.scanAttempts = 2;
        assertEquals(1, ValvanoSDK.getScanningLeftOver());
        assertEquals(1, ValvanoSDK.getFaceMatchLeftOver());
        applicant("900101-14-5678", "Siti Aminah");
        // setPreDeployment stored a counter of 2.
        assertEquals(2, PrefsStore.getInstance(activity).getLocalCounter());
        ValvanoSDK.configureOnBoardingID("", "ob", activity);
        assertEquals(0, PrefsStore.getInstance(activity).getLocalCounter());
        assertEquals(3, ValvanoSDK.getScanningLeftOver());

        // From here on, API version 1: the OCR preview cannot be switched on and every gated call
        // refuses at once.
        ValvanoSDK.setAPIVersion(1);
        ValvanoSDK.setPreviewOCR(true);
        assertFalse(ValvanoSDK.getPreviewOCR());
        ValvanoSDK.RequestKBAForOnBoarding("ob", "ref", activity, verification);
        refused("null");
        ValvanoSDK.IDVerificationForOnBoarding("ob", activity, verification);
        refused("-1 null");
        ValvanoSDK.multifaceVerification("ref", activity, verification);
        refused("-1 null");
        // Each refusal reset answer and no later callback set it again.
        assertNull(answer);
    }
}
