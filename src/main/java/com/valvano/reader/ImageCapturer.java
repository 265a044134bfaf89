/*
 * Uploads one bitmap as a passport-cover image and relays the server's answer to a
 * ValvanoImageCaptureCallback. captureImage shows a loading dialog and builds the request from the
 * stored API key and the current onboarding id. On either outcome it dismisses the dialog, calls
 * the CompletionCallback, then calls the capture callback.
 */
package com.valvano.reader;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valvano.reader.Callback.ValvanoImageCaptureCallback;
import com.valvano.reader.Model.Enum.ValvanoImageType;
import com.valvano.reader.Model.ValvanoImage;

public final class ImageCapturer {

    /**
     * Must be set through setCompletionCallback before a response arrives, because both handlers
     * call it without a null check.
     */
    private CompletionCallback completionCallback;
    private ValvanoImageCaptureCallback captureCallback;

    public ImageCapturer(ValvanoImageCaptureCallback callback) {
        this.captureCallback = callback;
    }

    // Setter for CompletionCallback
    public final void setCompletionCallback(CompletionCallback callback) {
        this.completionCallback = callback;
    }

    public final void captureImage(final Bitmap bitmap, Activity activity) {
        LoadingDialog.show(activity);

        ValvanoImage request = new ValvanoImage();
        PrefsStore prefsStore = PrefsStore.getInstance(activity);
        request.APIKey = prefsStore.getString("valvano_local_api_key");
        request.fileType = ValvanoImageType.PASSPORTCOVER;
        request.fileString = ReaderHelper.bitmapToBase64(bitmap, 70);
        request.onBoardingID = PrefsStore.onBoardingId;

        // Call server API
        ServerApiClient.getInstance(activity).createImage(
                request,
                new EmptyValvanoCallback() {
                    @Override
                    public void onFailure(String fullMsg) {
                        LoadingDialog.dismiss();
                        ImageCapturer.this.completionCallback.onDone();
                        // onBoardingId is read when the response arrives, not when the request was
                        // built. On failure the message goes in the last argument and the third is
                        // empty.
                        ImageCapturer.this.captureCallback.captureResult(
                                PrefsStore.onBoardingId, bitmap, "", fullMsg
                        );
                    }


                    @Override
                    public void onMessage(String message) {
                        LoadingDialog.dismiss();
                        ImageCapturer.this.completionCallback.onDone();
                        // On success the server's message is the third argument and the error slot
                        // is empty.
                        ImageCapturer.this.captureCallback.captureResult(
                                PrefsStore.onBoardingId, bitmap, message, ""
                        );
                    }
                }
        );
    }

}
