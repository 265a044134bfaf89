/*
 * A Runnable that packages a bitmap as a hologram image record, tags it with the stored API key
 * and the current onboarding ID, and hands it to the server client for creation. Only failures are
 * handled, by logging them under the ScannerProcessor tag. Success callbacks fall back to the
 * defaults of EmptyValvanoCallback.
 */
package com.valvano.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.valvano.reader.Model.Enum.ValvanoImageType;
import com.valvano.reader.Model.ValvanoImage;

final class HologramUploadTask implements Runnable {
    final Activity activity;
    final Bitmap bitmap;
    HologramUploadTask(Activity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }
    @Override
    public final void run() {
        ValvanoImage valvanoImage = new ValvanoImage();
        valvanoImage.APIKey = PrefsStore.getInstance(this.activity).getString("valvano_local_api_key");
        valvanoImage.fileType = ValvanoImageType.HOLOIMAGE;
        // The static onboarding ID is read when run executes, not when the task is built, so a
        // value set in between is the one sent.
        valvanoImage.onBoardingID = PrefsStore.onBoardingId;
        // The bitmap becomes base64 text through ReaderHelper, called with the argument 70, before
        // the upload.
        valvanoImage.fileString = ReaderHelper.bitmapToBase64(this.bitmap, 70);
        ServerApiClient.getInstance(this.activity).createImage(valvanoImage, new EmptyValvanoCallback() {
            @Override
            public final void onFailure(String str) {
                Log.e("ScannerProcessor", "processHologramBitmap: Create Image -> " + str);
            }
        });
    }
}
