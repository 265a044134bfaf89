/*
 * Runs an ID-card scanning screen on top of XScannerV2Activity by overriding its scan hooks: each
 * hook switches between the hologram layout and the front/back layout, sets styled instruction
 * text, shows captured images and restarts one shared CountDownTimer. The fields isHologram,
 * mMillisUntilFinished and mHologramProgress are shared between the hooks and the timer callbacks.
 * When the countdown runs out, the screen either bypasses the hologram step or finishes and
 * reports a timeout string through CordovaValvanoSDK.mScannerAppCallback. The close button reports
 * a cancel string the same way. Layouts, ids and strings are looked up by name with getIdentifier
 * at run time.
 */
package dratetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvano.reader.Activity.XScannerV2Activity;

import java.util.Locale;

public class CameraOCRActivityV2 extends XScannerV2Activity implements View.OnClickListener, InstructionDialogCallback {

    private static final String TAG = "CameraOCRActivity";
    /**
     * Countdown lengths in milliseconds: 90 s for the hologram step and 30 s for each ID side.
     */
    private static final long HOLOGRAM_SCAN_TIME = 90000;
    private static final long ID_SCAN_TIME = 30000;
    private static final long FONT_SIZE_TIME = 30000;


    /**
     * True while the hologram countdown runs. onFinish reads it, together with canBypass, to
     * choose between bypassing and timing out.
     */
    private boolean isHologram = false;
    /**
     * Starts false. Expiry can bypass the hologram step only when this and isHologram are both
     * true.
     */
    private boolean canBypass = false;

    private TextView txtInstruction;
    private TextView txtHologramProgress;
    private TextView txtScanTime;

    private ImageView hologramICView;
    private ImageView hologramNameView;
    private ImageView hologramGhostView;
    private ImageView frontImageView;
    private ImageView backImageView;

    private View hologramLayout;
    private View scanLayout;

    // Loading progress bar
    private ProgressBar hologramBar;

    // Activity Timer
    private CountDownTimer timer;
    /**
     * Last remaining time reported by onTick. scanningProgress adds 15000 to it to extend the
     * countdown.
     */
    private long mMillisUntilFinished = 0;
    /**
     * Highest hologram progress seen so far. Time is added only when a new value beats it.
     */
    private double mHologramProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Remove title bar and go fullscreen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature and flags are set before super.onCreate, because requestWindowFeature
        // must come before any content is added.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getIdentifier returns 0 when no resource has the given name, so every name used here
        // must exist in the app package.
        int resLayout = getResources().getIdentifier("activity_camera_ocr", "layout", getPackageName());
        View view = inflater.inflate(resLayout, null);
        // The view is inflated with a null root and handed to the base class's addChildView.
        addChildView(view);

        View closeButton = findViewById(getResources().getIdentifier("ocr_camera_back_button", "id", getPackageName()));
        closeButton.setOnClickListener(this);

        hologramLayout = findViewById(getResources().getIdentifier("ocr_camera_hologram_layout", "id", getPackageName()));
        scanLayout = findViewById(getResources().getIdentifier("ocr_camera_scan_layout", "id", getPackageName()));
        txtInstruction = findViewById(getResources().getIdentifier("ocr_camera_text_instructions", "id", getPackageName()));
        txtHologramProgress = findViewById(getResources().getIdentifier("ocr_camera_hologram_progress_text", "id", getPackageName()));
        txtScanTime = findViewById(getResources().getIdentifier("ocr_camera_scan_time_text", "id", getPackageName()));
        hologramICView = findViewById(getResources().getIdentifier("ocr_camera_ic_number_view", "id", getPackageName()));
        hologramNameView = findViewById(getResources().getIdentifier("ocr_camera_name_view", "id", getPackageName()));
        hologramGhostView = findViewById(getResources().getIdentifier("ocr_camera_ghost_view", "id", getPackageName()));
        frontImageView = findViewById(getResources().getIdentifier("ocr_camera_img_front", "id", getPackageName()));
        backImageView = findViewById(getResources().getIdentifier("ocr_camera_img_back", "id", getPackageName()));

        // Progress bar for hologram
        hologramBar = findViewById(getResources().getIdentifier("ocr_camera_progress_bar", "id", getPackageName()));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown first, so onFinish cannot call finish or the scanner callback
        // after the activity is destroyed.
        stopTimer();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void startScanHologram() {

        // Shows the hologram layout and pauses the camera. This activity is passed to the dialog
        // as its InstructionDialogCallback, and instructionDismissed later resumes the camera and
        // starts the 90 s timer.
        scanLayout.setVisibility(View.INVISIBLE);
        hologramLayout.setVisibility(View.VISIBLE);

        // Pause camera while the instruction dialog is shown
        pauseCamera();

        // Set scan prompt
        CharSequence instruction_0 = getString(getResources().getIdentifier("please_tilt", "string", getPackageName()));
        CharSequence instruction_1 = getString(getResources().getIdentifier("scan_front_mykad", "string", getPackageName()));

        SpannableStringBuilder sb_instruction0 = CustomTypefaceSpan.makeText(this, instruction_0, "opensans_regular");
        SpannableStringBuilder sb_instruction1 = CustomTypefaceSpan.makeText(this, instruction_1, "opensans_bold");
        SpannedString sb_instruction = SpanFormatter.format(sb_instruction0, sb_instruction1);
        txtInstruction.setText(sb_instruction);
        // The percent_complete string is filled with a percent text, here "0%". scanningProgress
        // fills it with the live value later.
        String bar_progress = String.format(getString(getResources().getIdentifier("percent_complete", "string", getPackageName())), "0%");
        txtHologramProgress.setText(CustomTypefaceSpan.makeText(this, bar_progress, "opensans_bold"));

        // Show instruction
        InstructionDialog dialog = new InstructionDialog(this, getResources().getIdentifier("Theme_Custom_Dialog", "style", getPackageName()), this);
        dialog.show();
    }

    @Override
    protected void scanningProgress(double progress) {


        // A countdown extension happens only when progress rises. For example, with 20000 ms left
        // and progress going from 0.3 to 0.4, the field becomes 35000 and a fresh 35 s countdown
        // starts. Equal or lower progress only redraws the bar and text.
        if (progress > mHologramProgress) {
            mHologramProgress = progress;
            refreshTimer(mMillisUntilFinished += 15000);
        }

        // Progress is a fraction scaled to a percentage and truncated by the cast, so 0.999 shows
        // as 99.
        hologramBar.setProgress((int) (progress *100));

        // Set hologram progress text
        String bar_progress = String.format(getString(getResources().getIdentifier("percent_complete", "string", getPackageName())), ((int) (progress * 100)) + "%");
        txtHologramProgress.setText(CustomTypefaceSpan.makeText(this,  bar_progress, "opensans_bold"));
    }

    @Override
    protected void hasScannedFrames() {

        // Clearing isHologram means a later timeout is reported as a timeout instead of bypassing.
        isHologram = false;
        setupFrontBackScanning();
    }

    @Override
    protected void startScanFrames() {

        // Marks the hologram phase and restarts the full 90 s countdown.
        isHologram = true;

        // Refresh time as hologram has started
        refreshTimer(HOLOGRAM_SCAN_TIME);
    }


    @Override
    protected void hasScanHologram() {

        // Same transition as hasScannedFrames: leave the hologram phase and show the front/back
        // layout.
        isHologram = false;
        setupFrontBackScanning();
    }

    @Override
    protected void startScanFront() {

        // Shows the scan layout and gives the front side 30 s. The instruction names the card type
        // from CordovaValvanoSDK.ICCardString.
        setupFrontBackScanning();

        refreshTimer(ID_SCAN_TIME);

        CharSequence instruction = getString(getResources().getIdentifier("scan_instruction", "string", getPackageName()));
        CharSequence instruction_0 = String.format(getString(getResources().getIdentifier("scan_front", "string", getPackageName())), getString(CordovaValvanoSDK.ICCardString));
        SpannableStringBuilder sb_instruction0 = CustomTypefaceSpan.makeText(this, instruction, "opensans_regular");
        SpannableStringBuilder sb_instruction1 = CustomTypefaceSpan.makeText(this, instruction_0, "opensans_bold");
        SpannedString sb_instruction = SpanFormatter.format(sb_instruction0, sb_instruction1);
        txtInstruction.setText(sb_instruction);
    }

    public void setupFrontBackScanning() {

        hologramLayout.setVisibility(View.INVISIBLE);
        scanLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hasScanFront(Bitmap bitmap) {
        frontImageView.setImageBitmap(bitmap);

        // Restarting here gives the back side its 30 s, because startScanBack does not touch the
        // timer.
        refreshTimer(ID_SCAN_TIME);
    }

    @Override
    protected void startScanBack() {

        CharSequence instruction = getString(getResources().getIdentifier("scan_instruction", "string", getPackageName()));
        CharSequence instruction_0 = String.format(getString(getResources().getIdentifier("scan_back", "string", getPackageName())), getString(CordovaValvanoSDK.ICCardString));
        SpannableStringBuilder sb_instruction0 = CustomTypefaceSpan.makeText(this, instruction, "opensans_regular");
        SpannableStringBuilder sb_instruction1 = CustomTypefaceSpan.makeText(this, instruction_0, "opensans_bold");
        SpannedString sb_instruction = SpanFormatter.format(sb_instruction0, sb_instruction1);
        txtInstruction.setText(sb_instruction);
    }

    @Override
    protected void hasScanBack(Bitmap bitmap) {
        // After the back image is shown, the completion text replaces the instruction and the
        // countdown stops. No result is sent through the callback here.
        backImageView.setImageBitmap(bitmap);

        // Scanning completed
        int resId = getResources().getIdentifier("complete_capture", "string", getPackageName());
        txtInstruction.setText(CustomTypefaceSpan.makeText(this, getString(resId), "opensans_regular"));

        // Close timer as scanning completed
        stopTimer();
    }

    /**
     * Left empty so that the close button is the only way out of the screen.
     */
    @Override
    public void onBackPressed() {
        //Prevent back pressed
    }

    @Override
    public void onClick(View view) {

        String strCanceled = getString(getResources().getIdentifier("scanner_close","string", getPackageName()));

        // Stops the timer, then finishes, then reports the scanner_close string to the SDK
        // callback.
        stopTimer();
        finish();

        CordovaValvanoSDK.mScannerAppCallback.scannerAppResult(strCanceled);
    }

    public void refreshTimer(long time) {

        // Cancels any running countdown so only one timer can fire. A new one is created for the
        // given time and ticks once per second.
        if (timer != null) timer.cancel();

        timer = new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {

                // Stores the remaining time in the shared field so scanningProgress can extend
                // from it.
                mMillisUntilFinished = millisUntilFinished;

                Log.d(TAG, "Scan Time Remaining: " + mMillisUntilFinished);

                // Update remaining time text
                CharSequence timer_text = getString(getResources().getIdentifier("time_remaining", "string", getPackageName()));
                SpannableStringBuilder sb_instruction0 = CustomTypefaceSpan.makeText(CameraOCRActivityV2.this, timer_text, "opensans_regular");
                // Whole seconds are truncated, so 14999 ms shows as 14.
                SpannableStringBuilder sb_instruction1 = CustomTypefaceSpan.makeText(CameraOCRActivityV2.this, String.format(Locale.getDefault(), "%d Seconds", (int) (mMillisUntilFinished / 1000)), "opensans_bold");
                SpannedString sb_instruction = SpanFormatter.format(sb_instruction0, sb_instruction1);
                txtScanTime.setText(sb_instruction);
            }

            public void onFinish() {
                timer.cancel();

                // Check on hologram timer
                if (isHologram && canBypass) {
                    // Bypass happens only when the countdown ran out during the hologram phase
                    // with canBypass set. isHologram is cleared before bypassHologramScan is
                    // called.
                    isHologram = false;

                    bypassHologramScan();

                } else {
                    // String to inform the scanner user
                    String strTimeout = getString(getResources().getIdentifier("timeout_error", "string", getPackageName()));

                    // In every other case the screen closes and the timeout_error string is sent
                    // to the callback.
                    finish();

                    CordovaValvanoSDK.mScannerAppCallback.scannerAppResult(strTimeout);
                }
            }
        }.start();
    }

    public void stopTimer() {
        // The null check covers calls made before any countdown was created, such as onDestroy or
        // the close button right after start.
        if (timer != null) {
            timer.cancel();
        }
    }
    /* *********************************************************************************************
	 * Instruction Dialog Callback
	 ******************************************************************************************** */

    @Override
    public void instructionDismissed() {
        // The camera is paused in startScanHologram and resumed here. The hologram phase and its
        // 90 s countdown begin only after the dialog's callback.
        resumeCamera();

        isHologram = true;

        refreshTimer(HOLOGRAM_SCAN_TIME);
    }
}
