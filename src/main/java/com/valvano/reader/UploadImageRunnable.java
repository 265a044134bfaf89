/*
 * Uploads a bitmap as a hologram image under the current onboarding ID and stored local API key
 * through ServerApiClient.createImage; a failure is only logged. As a Runnable it can be posted to
 * a thread.
 */
package com.valvano.reader;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valvano.reader.Model.Enum.ValvanoImageType;
import com.valvano.reader.Model.ValvanoImage;

final class UploadImageRunnable implements Runnable {


    final Activity activity;
    final Bitmap bitmap;



    UploadImageRunnable(Activity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        ValvanoImage image = new ValvanoImage();
        image.APIKey = PrefsStore.getInstance(activity).getString("valvano_local_api_key");
        image.fileType = ValvanoImageType.HOLOIMAGE;
        image.onBoardingID = PrefsStore.onBoardingId;
        image.fileString = ReaderHelper.bitmapToBase64(bitmap, 70);
        ServerApiClient.getInstance(activity).createImage(image, new UploadImageCallback());
    }
}
