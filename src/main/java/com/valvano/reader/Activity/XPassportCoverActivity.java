/*
 * Captures one back-camera still of a passport cover, shows it for review and hands the accepted
 * bitmap to the shared PrefsStore.imageCapturer. onCreate registers a callback that closes the
 * screen when the capturer reports completion, then passes the camera provider to
 * PassportCameraTask on the main thread. bindCameraUseCases binds a preview and an ImageCapture
 * that are cropped to the screen's aspect ratio. capturePicture needs that binding, and each
 * decoded shot is rotated, scaled and passed to showPreview. submitCapture sends the latest shot
 * on, and failures reach the subclass through processImageFailure with a numbered message.
 */
package com.valvano.reader.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.valvano.reader.R;
import com.valvano.reader.ReaderHelper;
import com.valvano.reader.LoadingDialog;
import com.valvano.reader.CompletionCallback;
import com.valvano.reader.PrefsStore;

import java.nio.ByteBuffer;

public abstract class XPassportCoverActivity extends AppCompatActivity {

    private PreviewView previewView;
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;
    /**
     * Prevents overlapping captures: it is cleared once takePicture has been queued and set again
     * in both capture callbacks.
     */
    private boolean canCapture = true;
    /**
     * Holds the most recent decoded shot. A later successful capture replaces it, and a failed
     * decode leaves the earlier one in place.
     */
    private Bitmap capturedBitmap = null;
    /**
     * Passed to decodeByteArray as the offset into the captured bytes.
     */
    public static final int defaultValue = 0;
    /**
     * Registered on the shared capturer in onCreate, so this screen finishes when that capturer
     * reports it is done.
     */
    private CompletionCallback closeListener = new CompletionCallback() {
        @Override
        public void onDone() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpassport_cover);
        PrefsStore.imageCapturer.setCompletionCallback(closeListener);
        previewView = findViewById(R.id.camera_ocr_preview);
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The provider arrives asynchronously. Until the use cases are bound, imageCapture is null
        // and capturePicture ends in its catch branch.
        cameraProviderFuture.addListener(new PassportCameraTask(this), ContextCompat.getMainExecutor(this));
    }

    /**
     * Unbinds every use case first, so a repeated call does not leave an earlier ImageCapture
     * bound. previewView must be attached to a window, because getDisplay returns null otherwise.
     */
    static void bindCameraUseCases(XPassportCoverActivity activity, ProcessCameraProvider cameraProvider) {
        cameraProvider.unbindAll();
        Display currentDisplay = activity.previewView.getDisplay();
        // The viewport uses the screen's width-to-height ratio and current rotation with
        // FILL_CENTER, so the preview and the capture are cropped to the same visible region. For
        // example, a 1080x2400 screen gives 1080:2400.
        ViewPort viewPort = new ViewPort.Builder(new Rational(activity.getScreenWidth(), activity.getScreenHeight()), currentDisplay.getRotation())
                .setScaleType(ViewPort.FILL_CENTER)
                .build();

        // choose our preferred camera; must exist
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        // The screen size in pixels is the requested resolution for both the preview and the
        // capture, and CameraX picks the closest size the camera supports.
        Size targetResolution = new Size(activity.getScreenWidth(), activity.getScreenHeight());
        // build a Preview
        Preview preview = new Preview.Builder()
                .setTargetResolution(targetResolution)
                .build();
        // build image capture for camera
        activity.imageCapture = new ImageCapture
                .Builder()
                .setTargetResolution(new Size(activity.getScreenWidth(), activity.getScreenHeight()))
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();

        // define UseCaseGroup to bind to lifecycle
        UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
                .setViewPort(viewPort)
                .addUseCase(preview)
                .addUseCase(activity.imageCapture)
                .build();

        // bind to lifecycle
        cameraProvider.bindToLifecycle(activity, cameraSelector, useCaseGroup);
        preview.setSurfaceProvider(activity.previewView.getSurfaceProvider());
    }

    protected void setupCustomScanner(View customView){
        RelativeLayout root = findViewById(R.id.passport_cover_root_layout);
        // Remove existing view(s).
        root.removeAllViews();
        root.addView(customView);
    }

    /**
     * Meant for the main thread after bindCameraUseCases. The callbacks are posted to the main
     * executor, so they run after this method has set canCapture to false.
     */
    protected void capturePicture() {
        try {
            if (this.canCapture){
                LoadingDialog.show(this);
                this.imageCapture.takePicture(
                        ContextCompat.getMainExecutor(getApplicationContext()),
                        new ImageCapture.OnImageCapturedCallback() {
                            @Override
                            public void onCaptureSuccess(ImageProxy imageProxy) {
                                super.onCaptureSuccess(imageProxy);
                                Bitmap hardwareBitmap;
                                // In-memory captures are JPEG by default, so plane 0 holds the
                                // whole compressed image.
                                ByteBuffer buffer = imageProxy.getPlanes()[0].getBuffer();
                                byte[] bytes = new byte[buffer.remaining()];
                                buffer.get(bytes);
                                hardwareBitmap = BitmapFactory.decodeByteArray(bytes, defaultValue, bytes.length, null);
                                // The proxy is closed once its bytes are copied, which frees its
                                // buffer so the camera can deliver further images.
                                imageProxy.close();
                                // If decoding fails, no preview is shown and capturedBitmap keeps
                                // its earlier value, but the dialog is still dismissed and capture
                                // is enabled again.
                                if (hardwareBitmap != null) {
                                    Bitmap rotatedBitmap = ReaderHelper.rotateBitmap(hardwareBitmap, imageProxy.getImageInfo().getRotationDegrees());
                                    // The bitmap is scaled with 1000 by 1000 as the target size
                                    // before it is shown and kept for submitCapture.
                                    capturedBitmap = ReaderHelper.scaleBitmap(rotatedBitmap, 1000, 1000);
                                    showPreview(capturedBitmap);
                                }
                                LoadingDialog.dismiss();
                                canCapture = true;
                            }

                            @Override
                            public void onError(ImageCaptureException exception) {
                                // A failed capture takes the same path as a camera that is not
                                // ready, and capture is enabled again.
                                LoadingDialog.dismiss();
                                canCapture = true;
                                processImageFailure("321-Camera not Ready for Image Capture. Please try again.");
                            }
                        }
                );
                // Reached only when takePicture did not throw. On an exception, such as
                // imageCapture still being null, canCapture stays true and the catch reports the
                // failure.
                this.canCapture = false;
            }
        } catch (Exception e) {
            processImageFailure("321-Camera not Ready for Image Capture. Please try again.");
            LoadingDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Reads the pixel metrics of previewView's display on each call; bindCameraUseCases calls both
     * getters several times.
     */
    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        previewView.getDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        previewView.getDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    protected abstract void showPreview(Bitmap bitmap);

    /**
     * Sends the last successful capture. With none, the formatted message reads "307-Passport
     * Image was not captured correctly. Please try again."
     */
    protected void submitCapture() {
        if (capturedBitmap != null){
            PrefsStore.imageCapturer.captureImage(capturedBitmap, this);
        }
        else{
            processImageFailure(String.format("307-%s Image was not captured correctly. Please try again.", "Passport"));
        }
    }

    protected abstract void processImageFailure(String message);
}
