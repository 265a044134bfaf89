/*
 * Runnable that packages a bitmap as a hologram image with the stored API key, the onboarding id
 * and the bitmap's Base64 text, then sends it through createImage. The reply goes to
 * ImageCreateListener, which only logs failures.
 */
package com.valvano.reader;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valvano.reader.Model.Enum.ValvanoImageType;
import com.valvano.reader.Model.ValvanoImage;

final class HologramProcessTask
implements Runnable {
    final Activity activity;
    final Bitmap bitmap;

    HologramProcessTask(Activity activity, Bitmap bitmap) {
    this.activity = activity;
    this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        ValvanoImage image = new ValvanoImage();
        image.APIKey = PrefsStore.getInstance(this.activity).getString("valvano_local_api_key");
        image.fileType = ValvanoImageType.HOLOIMAGE;
        image.onBoardingID = PrefsStore.onBoardingId;
        image.fileString = ReaderHelper.bitmapToBase64(this.bitmap, 70);
        ServerApiClient.getInstance(this.activity).createImage(image, new ImageCreateListener());
    }
}
