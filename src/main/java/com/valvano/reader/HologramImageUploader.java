/*
 * Runnable that wraps a bitmap in a hologram image record and sends it to the server through
 * ServerApiClient. The record holds the API key from stored preferences and the current onboarding
 * id, and failures are only logged by UploadErrorLogger.
 */
package com.valvano.reader;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valvano.reader.Model.Enum.ValvanoImageType;
import com.valvano.reader.Model.ValvanoImage;

/**
 * Runnable task to process image and upload to Server
 */

final class HologramImageUploader implements Runnable {

    private final Bitmap bitmap;
    private final Activity activity;

    HologramImageUploader(Activity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Create ValvanoImage
        ValvanoImage image = new ValvanoImage();
        image.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
        image.fileType = ValvanoImageType.HOLOIMAGE;
        // The onboarding id is read from the static PrefsStore field when run executes, not when
        // the task is constructed.
        image.onBoardingID = PrefsStore.onBoardingId;
        image.fileString = ReaderHelper.bitmapToBase64(bitmap, 70);
        // Upload to Server
        ServerApiClient.getInstance(activity).createImage(image, new UploadErrorLogger());
    }
}
