package dratetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.megvii.kas.livenessdetection.DetectionFrame;
import com.megvii.kas.livenessdetection.Detector;
import com.megvii.kas.livenessdetection.Detector.DetectionType;
import com.megvii.kas.livenessdetection.bean.FaceInfo;
import com.valvano.device.ShadowHardwareCamera;
import com.valvano.reader.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The plugin's face-motion actions through the liveness screen, the user in front of its camera. */
@RunWith(RobolectricTestRunner.class)
public class LivenessMotion2ActivityTest {

    private final List<PluginResult> replies = new ArrayList<>();
    private byte[] jpeg;
    private AppCompatActivity host;
    private ActivityController<LivenessMotion2Activity> screen;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        jpeg = picture();
    }

    @After
    public void tearDown() {
        Detector.initFails = false;
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void deployOnlyFaceMotionRepliesWithTheImage() throws Exception {
        start("deployOnlyFaceMotion", new JSONArray());
        followPrompts();
        assertEquals(PluginResult.Status.OK.ordinal(), replies.get(0).getStatus());
        Bitmap image = Utilities.base64ToBitmap(replies.get(0).getStrMessage());
        assertEquals(480, image.getWidth());
        assertEquals(640, image.getHeight());
    }

    @Test
    public void deployFaceMotionGoesOnToTheFaceMatch() throws Exception {
        start("deployFaceMotion", new JSONArray("[\"onboarding-1\", \"face-ref-1\"]"));
        followPrompts();
        assertEquals(PluginResult.Status.ERROR.ordinal(), replies.get(0).getStatus());
        assertTrue(replies.get(0).getStrMessage(), replies.get(0).getStrMessage().startsWith("401-No Access Granted to Face Match Feature"));
    }

    @Test
    public void aWrongMotionATimeoutAndAFailedStartEachEndInTheirOwnError() throws Exception {
        start("deployOnlyFaceMotion", new JSONArray());
        frame(null);
        DetectionType asked = Detector.askedMotion();
        frame(asked == DetectionType.BLINK ? DetectionType.MOUTH : DetectionType.BLINK);
        assertError(R.string.liveness_detection_failed_action_blend);

        start("deployOnlyFaceMotion", new JSONArray());
        frame(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        frame(null);
        assertError(R.string.liveness_detection_failed_timeout);

        Detector.initFails = true;
        start("deployOnlyFaceMotion", new JSONArray());
        assertError(R.string.meglive_detect_initfailed);
    }

    @Test
    public void theCameraPreviewsAtASizeItSupportsForPreview() throws Exception {
        // the front camera takes pictures of sizes that it does not preview
        Camera front = Camera.open(1);
        front.getParameters().set("picture-size-values", "800x600,1280x960");
        front.release();
        start("deployOnlyFaceMotion", new JSONArray());
        Camera.Parameters parameters = ((CameraLivenessPreview) screen.get().findViewById(R.id.liveness_motion_2_textureview)).mCamera.getParameters();
        assertTrue(parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize()));
    }

    /** Runs the plugin's action as the JS bridge does and shows the screen that it starts. */
    private void start(String action, JSONArray args) throws Exception {
        replies.clear();
        CordovaValvanoSDK plugin = new CordovaValvanoSDK();
        plugin.cordova = new CordovaInterfaceImpl(host);
        plugin.execute(action, args, new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                replies.add(result);
            }
        });
        if (screen != null) {
            // the device leaves the screen that ended, and its camera
            screen.pause().stop();
        }
        screen = Robolectric.buildActivity(LivenessMotion2Activity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** Does what each prompt asks for, one motion a frame, until the plugin replies. */
    private void followPrompts() {
        for (int i = 0; i < 10 && replies.isEmpty(); i++) {
            frame(Detector.askedMotion());
        }
    }

    /** The camera's next preview frame, the face in it doing motion (null: none). */
    private void frame(DetectionType motion) {
        Detector.handIn(new DetectionFrame(new FaceInfo(), motion, jpeg));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShadowHardwareCamera.FRAME_MILLIS));
    }

    private void assertError(int text) {
        assertEquals(1, replies.size());
        assertEquals(PluginResult.Status.ERROR.ordinal(), replies.get(0).getStatus());
        assertEquals(screen.get().getString(text), replies.get(0).getStrMessage());
    }

    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(230, 190, 160));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }
}
