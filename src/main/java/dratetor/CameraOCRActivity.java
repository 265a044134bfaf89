/*
 * Shows the on-screen feedback for a card scan by overriding the stage hooks of XScannerActivity.
 * For the hologram stage it shows one layout, pauses the camera behind an InstructionDialog and
 * reports progress. For the font-size and front/back stages it shows a second layout with
 * instructions and captured thumbnails. A single CountDownTimer, replaced by each refreshTimer
 * call, limits every stage. When it expires, it either bypasses the hologram scan or finishes and
 * reports a timeout string through CordovaValvanoSDK.mScannerAppCallback. Views and strings are
 * looked up by resource name at runtime, and the hooks use the view fields without checks, so they
 * depend on onCreate having run.
 */
package dratetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvano.reader.Activity.XScannerActivity;

import java.util.Locale;

public class CameraOCRActivity extends XScannerActivity
        implements View.OnClickListener, InstructionDialogCallback {

    private static final String TAG = "CameraOCRActivity";

    /**
     * Variables to hold views for hologram scanning.
     */
    private View hologramLayout;
    private ImageView hologramICView;
    private ImageView hologramNameView;
    private ImageView hologramGhostView;
    private ProgressBar hologramBar;
    private TextView txtHologramProgress;

    /**
     * Variables to hold views for font size and OCR
     */
    private View scanLayout;
    private TextView txtInstruction;
    private ImageView frontImageView;
    private ImageView backImageView;
    private TextView txtScanTime;

    /**
     * Only one countdown exists at a time. It stays null until the first refreshTimer call, so
     * stopTimer and refreshTimer check for null.
     */
    private CountDownTimer timer;
    private static final long HOLOGRAM_SCAN_TIME = 90000; //milliseconds
    private static final long FONT_SIZE_TIME = 30000; //milliseconds
    private static final long ID_SCAN_TIME = 30000; //milliseconds
    private boolean isHologram = false;
    /**
     * Timeout bypass of the hologram scan requires both this flag and isHologram to be true.
     */
    private boolean canBypass = false;

    /**
     * Last remaining time reported by onTick; setHologramProgress extends the countdown from this
     * value.
     */
    private long mMillisUntilFinished = 0;
    /**
     * Highest hologram progress seen so far, on the 0.0–1.0 scale implied by the ×100 conversion
     * below; only increases above it add time.
     */
    private double mHologramProgress = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are applied before super.onCreate, because a
        // title feature must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    //For hide title bar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);    //For hide status bar
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is resolved by name through getIdentifier, then inflated without a parent and
        // handed to addChildView.
        View rootView = inflater.inflate(getResources().getIdentifier("activity_camera_ocr", "layout", getPackageName()), null);
        addChildView(rootView);

        View btnBack = this.findViewById(getResources().getIdentifier("ocr_camera_back_button", "id", getPackageName()));
        btnBack.setOnClickListener(this);

        // These lookups follow addChildView. The stage hooks below dereference the resulting
        // fields directly.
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
        hologramBar = findViewById(getResources().getIdentifier("ocr_camera_progress_bar", "id", getPackageName()));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Stopping the countdown first keeps onFinish from calling finish or the result callback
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

        scanLayout.setVisibility(View.INVISIBLE);
        hologramLayout.setVisibility(View.VISIBLE);
        // The camera stays paused and no countdown runs until the instruction dialog is dismissed;
        // instructionDismissed resumes the camera and starts the 90-second limit.
        pauseCamera();

        SpannableStringBuilder textToFormat = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("please_tilt", "string", getPackageName())), "opensans_regular");
        SpannableStringBuilder contentToFormat = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("scan_front_mykad", "string", getPackageName())), "opensans_bold");
        txtInstruction.setText(SpanFormatter.format(textToFormat, contentToFormat));
        // The progress line starts at "0%" until setHologramProgress reports a value.
        String textInstruction = String.format(getString(getResources().getIdentifier("percent_complete", "string", getPackageName())), "0%");
        txtHologramProgress.setText(CustomTypefaceSpan.makeText(this, textInstruction, "opensans_bold"));

        InstructionDialog dialog = new InstructionDialog(
                this,getResources().getIdentifier("Theme_Custom_Dialog", "style", getPackageName()), this);
        dialog.show();
    }

    /**
     * Each new progress maximum restarts the countdown with 15 seconds added to the last remaining
     * time. Example: 40000 ms left and progress rising from 0.3 to 0.5 restarts the timer at 55000
     * ms. A repeat of 0.5 adds nothing but still redraws the bar and text.
     */
    @Override
    protected void setHologramProgress(double progress) {
        //Update the progress to live countdown timer when hologram progress get higher
        if (progress > mHologramProgress) {
            mHologramProgress = progress;
            //Set time remaining with previous time remaining + additional 15 seconds
            refreshTimer(mMillisUntilFinished += 15000);
        }
        // The cast truncates, so 0.999 shows as 99 and only 1.0 shows 100.
        int progressIntValue = (int) (progress * 100.0);
        hologramBar.setProgress(progressIntValue);
        String progressString = progressIntValue + "%";
        String textWithInteger = String.format(getString(getResources().getIdentifier("percent_complete", "string", getPackageName())), progressString);
        txtHologramProgress.setText(CustomTypefaceSpan.makeText(this, textWithInteger, "opensans_bold"));
    }

    @Override
    protected void passHologramICCheck() {
        // The drawable is resolved from the "@drawable/..." form with a null type, turning this
        // row's icon into the passed-check mark.
        hologramICView.setImageDrawable(getResources().getDrawable(
                getResources().getIdentifier("@drawable/result_correct_icon", null, getPackageName())));
    }

    @Override
    protected void passHologramNameCheck() {
        hologramNameView.setImageDrawable(getResources().getDrawable(
                getResources().getIdentifier("@drawable/result_correct_icon", null, getPackageName())));
    }

    @Override
    protected void passHologramGhostCheck() {
        hologramGhostView.setImageDrawable(getResources().getDrawable(
                getResources().getIdentifier("@drawable/result_correct_icon", null, getPackageName())));
    }

    @Override
    protected void hasScanHologram() {
        // Clearing isHologram means a later timeout takes the error path instead of the bypass.
        // The countdown is not restarted here.
        isHologram = false;
        setupFrontBackScanning();
    }

    @Override
    protected void startScanFontSize() {
        setupFrontBackScanning();
        // Font-size verification gets its own 30-second limit, replacing any running countdown.
        refreshTimer(FONT_SIZE_TIME);
        int resId = getResources().getIdentifier("verifying_font", "string", getPackageName());
        txtInstruction.setText(CustomTypefaceSpan.makeText(this, getString(resId), "opensans_regular"));
    }

    /**
     * No UI change is made when the font-size stage completes.
     */
    @Override
    protected void hasScanFontSize() {
    }

    @Override
    protected void startScanFront() {
        setupFrontBackScanning();
        // Each front scan starts a fresh 30-second limit.
        refreshTimer(ID_SCAN_TIME);

        SpannableStringBuilder textToFormat = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("scan_instruction", "string", getPackageName())), "opensans_regular");
        SpannableStringBuilder contentToFormat = CustomTypefaceSpan.makeText(this,
                String.format(getString(getResources().getIdentifier("scan_front", "string", getPackageName())), getString(CordovaValvanoSDK.ICCardString)),
                "opensans_bold");
        txtInstruction.setText(SpanFormatter.format(textToFormat, contentToFormat));
    }

    /**
     * Hides the hologram layout and shows the scan layout; the hologram, font-size and front
     * stages all switch through here.
     */
    public void setupFrontBackScanning() {
        hologramLayout.setVisibility(View.INVISIBLE);
        scanLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hasScanFront(Bitmap frontPhoto) {
        frontImageView.setImageBitmap(frontPhoto);
        // The countdown restarts at 30 seconds so the back scan gets a full limit.
        refreshTimer(ID_SCAN_TIME);
    }

    @Override
    protected void startScanBack() {
        SpannableStringBuilder textToFormat = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("scan_instruction", "string", getPackageName())), "opensans_regular");
        SpannableStringBuilder contentToFormat = CustomTypefaceSpan.makeText(this,
                String.format(getString(getResources().getIdentifier("scan_back", "string", getPackageName())), getString(CordovaValvanoSDK.ICCardString)),
                "opensans_bold");
        txtInstruction.setText(SpanFormatter.format(textToFormat, contentToFormat));
    }

    @Override
    protected void hasScanBack(Bitmap backPhoto) {
        backImageView.setImageBitmap(backPhoto);
        int resId = getResources().getIdentifier("complete_capture", "string", getPackageName());
        txtInstruction.setText(CustomTypefaceSpan.makeText(this, getString(resId), "opensans_regular"));
        // Capturing the back side ends the countdown, so the timeout can no longer fire.
        stopTimer();
    }

    @Override
    public void onClick(View view) {
        String result = getString(getResources().getIdentifier("scanner_close", "string", getPackageName()));

        stopTimer();
        finish();

        CordovaValvanoSDK.mScannerAppCallback.scannerAppResult(result);
    }

    /**
     * The running timer is cancelled before its replacement is created, so two countdowns never
     * both reach onFinish. Ticks arrive about once per second.
     */
    public void refreshTimer(long timeRemaining) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(timeRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mMillisUntilFinished = millisUntilFinished;
                Log.d(TAG, "Scan Time Remaining: " + mMillisUntilFinished);
                int resId = getResources().getIdentifier("time_remaining", "string", getPackageName());
                SpannableStringBuilder textToFormat = CustomTypefaceSpan.makeText(CameraOCRActivity.this, getString(resId), "opensans_regular");
                SpannableStringBuilder contentToFormat = CustomTypefaceSpan.makeText(CameraOCRActivity.this,
                        String.format(Locale.getDefault(),"%d Seconds", (int) (mMillisUntilFinished / 1000)),
                        "opensans_bold");
                txtScanTime.setText(SpanFormatter.format(textToFormat, contentToFormat));
            }

            @Override
            public void onFinish() {
                timer.cancel();
                // The bypass applies only during the hologram stage when bypass is allowed;
                // otherwise the scan ends with a timeout result.
                if (isHologram && canBypass) {
                    isHologram = false;
                    bypassHologramScan();
                } else {
                    // The activity finishes before the timeout string is passed to the scanner
                    // callback, the same order used in onClick.
                    String result = getString(getResources().getIdentifier("timeout_error", "string", getPackageName()));

                    finish();
                    CordovaValvanoSDK.mScannerAppCallback.scannerAppResult(result);
                }
            }
        }.start();
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Called when the instruction dialog closes. Setting isHologram before starting the 90-second
     * countdown lets a timeout in this stage take the bypass path.
     */
    @Override
    public void instructionDismissed() {
        resumeCamera();
        isHologram = true;
        refreshTimer(HOLOGRAM_SCAN_TIME);
    }

    /**
     * The system back key is ignored; the on-screen back button handled in onClick is what closes
     * the scanner.
     */
    @Override
    public void onBackPressed() {

    }
}
