/*
 * Records a short front-camera video for a liveness check and uploads it as a base64 data URI.
 * onCreate requests the camera provider and passes it to CameraProviderTask on the main thread.
 * bindCameraUseCases needs cameraProvider to be set already, and binds a preview and an SD
 * VideoCapture to this activity's lifecycle. A tap on the start button, or a smile followed by a
 * one-second delay, calls startVideoRecord, which writes to a fixed file in app storage. When the
 * recording ends, for example through stopRecording or on reaching the file size limit, the
 * recorder's Finalize event triggers encodeAndUpload. Subclasses supply the screen feedback
 * through the abstract hooks.
 */
package com.valvano.reader.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.google.common.util.concurrent.ListenableFuture;
import com.valvano.reader.R;
import com.valvano.reader.ServerApiClient;
import com.valvano.reader.StringBuilders;
import com.valvano.reader.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class XFaceRecordActivity extends AppCompatActivity implements View.OnClickListener {
    private PreviewView previewView;
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    ProcessCameraProvider cameraProvider;
    private Recording recording;
    private VideoCapture<Recorder> videoCapture;
    File videoFile;
    private boolean recordingStarted = false;
    /**
     * The last recorder event that was not a Status update. Only recordEventListener assigns it,
     * and startVideoRecord and stopRecording read it to tell whether a recording has already
     * finalized.
     */
    private VideoRecordEvent lastEvent;
    /**
     * Runs on the main executor given when the recording starts. Status events arrive repeatedly
     * while recording and are skipped, so they never overwrite a Start or Finalize event.
     */
    private final Consumer<VideoRecordEvent> recordEventListener = new Consumer<VideoRecordEvent>() {
        @Override
        public void accept(VideoRecordEvent event) {
            if (!(event instanceof VideoRecordEvent.Status)) {
                // handle Finalize and any other events
                lastEvent = event;
            }

            // The recorder sends Finalize once per recording, whether it ended through stop() or
            // on an error such as the size limit, so each finished recording is encoded and
            // uploaded once.
            if (event instanceof VideoRecordEvent.Finalize) {
                encodeAndUpload(XFaceRecordActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valvano_face_record);
        previewView = findViewById(R.id.valvano_face_record_preview_view);
        findViewById(R.id.valvano_face_record_back_button).setOnClickListener(this);
        findViewById(R.id.valvano_face_record_start_capture).setOnClickListener(this);
        // The provider arrives asynchronously. Until bindCameraUseCases has run, videoCapture
        // stays null and startVideoRecord ignores every request.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new CameraProviderTask(this), ContextCompat.getMainExecutor(this));
    }

    /**
     * Reads activity.cameraProvider, so that field must be assigned before this call. Binding to
     * the activity's lifecycle lets CameraX open and close the front camera along with the
     * activity.
     */
    static void bindCameraUseCases(XFaceRecordActivity activity) {
        // choose our preferred camera; must exist
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                .build();

        // build a Preview
        Preview preview = new Preview.Builder().build();

        // build a VideoCapture; will be bound to the lifecycle
        activity.videoCapture = VideoCapture.withOutput(
                new Recorder.Builder()
                        .setQualitySelector(QualitySelector.from(Quality.SD))
                        .build()
        );



        // define UseCaseGroup to bind to lifecycle
        UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
                .addUseCase(preview)
                .addUseCase(activity.videoCapture)
                .build();

        // bind to lifecycle
        activity.cameraProvider.bindToLifecycle(activity, cameraSelector, useCaseGroup);
        preview.setSurfaceProvider(activity.previewView.getSurfaceProvider());
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.valvano_face_record_back_button){
            // dismiss video record activity
            dismissVideoRecord();
        } else if (v.getId()==R.id.valvano_face_record_start_capture) {
            // start video recording
            startVideoRecord();
        }
    }

    /**
     * If a recording is active, stopping it makes the recorder emit Finalize. That event still
     * reaches recordEventListener, and encodeAndUpload, after finish() has been called.
     */
    protected void dismissVideoRecord(){
        if (recordingStarted) {
            stopRecording();
        }
        this.finish();
    }

    /**
     * recordingStarted is set to true here and never reset, so each activity instance records at
     * most once. Later taps and smiles do nothing. A tap or smile before the camera is bound does
     * nothing either, and leaves recording to a later one.
     */
    protected void startVideoRecord(){
        if (!recordingStarted && videoCapture != null){
            recordingStarted = true;
            // The subclass hook runs before the output file is chosen, so it also runs when the
            // directory cannot be created below.
            startRecording();
            // A new recording starts only when none has produced an event yet or the last one has
            // finalized.
            if ((lastEvent == null || lastEvent instanceof VideoRecordEvent.Finalize) && videoCapture != null) {
                // The countdown starts before the storage check, so it is already running if the
                // method returns early.
                new RecordCountdownTimer(this).start();
                File dir = new File(this.getFilesDir(), this.getClass().getPackage().getName());
                File outputFile = null;
                if (!dir.exists() && !dir.mkdirs()) {
                    // Failed to create the folder: log a warning, tell the user and record nothing.
                    Log.wtf("SampleSDK", StringBuilders.createBuilder("Failed to create storage directory: ").append(dir.getAbsolutePath()).toString());
                    Toast.makeText(this, "Local Storage is inaccessible.", Toast.LENGTH_SHORT).show();
                    // recordingStarted stays true, so no later tap or smile tries again.
                    return;
                } else {
                    // The file name is fixed, so each recording replaces the previous file.
                    outputFile = new File(dir.getAbsolutePath(), "InputVideoRecord" + ".mp4");
                }
                // The recorder finalizes before the file passes 4,500,000 bytes. A file of that
                // size becomes 6,000,000 base64 characters in encodeAndUpload.
                videoFile = outputFile;
                // create FileOutputOptions for our recorder
                FileOutputOptions fileOutputOptions = new FileOutputOptions.Builder(videoFile)
                        .setFileSizeLimit(4_500_000L)
                        .build();
                // configure Recorder and start recording to the output file.
                recording = videoCapture.getOutput()
                        .prepareRecording(this, fileOutputOptions)
                        .start(ContextCompat.getMainExecutor(this), recordEventListener);
            }
        }
    }

    /**
     * Acts only on an active recording that has not finalized. Clearing recording makes a second
     * call do nothing, and the Finalize event this triggers arrives later on the main executor.
     */
    final void stopRecording(){
        if (recording != null && !(lastEvent instanceof VideoRecordEvent.Finalize)) {
            // stop recording to kick off 'Finalize' event
            recording.stop();
            recording = null;
        }
    }

    /**
     * Called from the Finalize event on the main executor. It reads the whole file into one
     * buffer, using available() as the file size.
     */
    static void encodeAndUpload(XFaceRecordActivity activity){
        activity.runOnUiThread(new ProcessingRecordingTask(activity));
        try {
            FileInputStream inputStream = new FileInputStream(activity.videoFile);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            BufferedInputStream fin = new BufferedInputStream(inputStream);
            fin.read(buffer, 0, size);
            fin.close();
            // The prefix is 22 characters. Base64.DEFAULT breaks its output into lines of 76
            // characters, and the next line strips those breaks so the server gets one unbroken
            // data URI. For example, a 3,000,000-byte file gives 4,000,000 base64 characters plus
            // the prefix.
            String encoded = "data:video/mp4;base64,"+Base64.encodeToString(buffer, Base64.DEFAULT);
            String cleaned = encoded.replaceAll("\n","");
            LoadingDialog.show(activity);
            // The loading dialog is shown just before the upload starts, and LivenessCallback
            // receives the server's answer.
            ServerApiClient.getInstance(activity).uploadVideo(cleaned, new LivenessCallback(activity));

        } catch (IOException e) {
            // If reading fails, nothing is uploaded, and the screen ends as a failed upload does.
            e.printStackTrace();
            new LivenessCallback(activity).onFailure(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Screen hooks for subclasses: preBlinkDetection runs from onStart, smileDetected and
     * blinkDetected run on the UI thread from the detector callbacks, and startRecording runs
     * inside startVideoRecord.
     */
    protected abstract void preBlinkDetection();
    protected abstract void smileDetected();
    protected abstract void blinkDetected();
    protected abstract void processingRecording();
    protected abstract void completingProcess();
    protected abstract void startRecording();

    /**
     * Hides the two stock buttons, then replaces every child of the root layout with customView.
     * The lookups run first because they search the hierarchy as it stands before the removal.
     */
    protected void setupCustomScanner(View customView){
        findViewById(R.id.valvano_face_record_back_button).setVisibility(View.GONE);
        findViewById(R.id.valvano_face_record_start_capture).setVisibility(View.GONE);
        FrameLayout root = findViewById(R.id.valvano_face_record_root_layout);
        // Remove existing view(s).
        root.removeAllViews();
        root.addView(customView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, not only on the first one.
        preBlinkDetection();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Stays true after the recording has finished, because recordingStarted is never reset.
     */
    protected boolean isRecording(){
        return recordingStarted;
    }

    /**
     * Can be called from any thread. Each smile posts its own delayed start after 1,000 ms, and
     * startVideoRecord lets at most one of them record.
     */
    public void smileOccured() {
        runOnUiThread(() -> {
                smileDetected();

                new Handler(Looper.getMainLooper()).postDelayed(
                        this::startVideoRecord, 1000);
            }
        );
    }

    public void setState(int state){

    }

    /**
     * Only forwards to blinkDetected on the UI thread; a blink never starts a recording here.
     */
    public void eyeBlinkOccurred() {
        runOnUiThread(this::blinkDetected);
    }

}
