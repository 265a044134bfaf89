package com.valvano.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;

import com.valvano.reader.Callback.ValvanoSignatureCallback;
import com.valvano.reader.Model.Enum.ErrorCode;
import com.valvano.reader.Model.Enum.ValvanoImageType;
import com.valvano.reader.Model.ValvanoImage;

public abstract class SignatureActivity extends Activity {



    /**
     * Default ink width. The guide circle is drawn at a third of it.
     */
    protected float strokeWidth = 12.0F;
    public static ValvanoSignatureCallback signatureCallback;
    private SignatureView signatureView;

    @Override
    protected final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        signatureView = new SignatureView(this, this.strokeWidth);
        setContentView(signatureView);
    }

    /**
     * Leaving the screen (back, or the app's own finish) uploads the strokes drawn as a signature image
     * under the onboarding ID, then hands signatureCallback the bitmap and its image reference.
     */
    @Override
    public void finish() {
        final Bitmap signature = signatureView.getSignatureBitmap();
        ValvanoImage image = new ValvanoImage();
        image.APIKey = PrefsStore.getInstance(this).getString("valvano_local_api_key");
        image.onBoardingID = PrefsStore.onBoardingId;
        image.fileType = ValvanoImageType.SIGNATURE;
        // JPEG keeps no transparency: the ink goes on white paper, else the whole image turns black.
        Bitmap paper = Bitmap.createBitmap(signature.getWidth(), signature.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paper);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(signature, 0, 0, null);
        image.fileString = ReaderHelper.bitmapToBase64(paper, 100);
        ServerApiClient.getInstance(this).createImage(image, new EmptyValvanoCallback() {
            @Override
            public final void onFailure(String errorMessage) {
                // As the barcode screen fails: no bitmap, no reference, the 317 message.
                signatureCallback.signatureResult(null, null, ErrorCode.SDK_RESPONSE_SIGNATURE_ERROR + "\n" + errorMessage);
            }

            @Override
            public final void onMessage(String imageRef) {
                signatureCallback.signatureResult(signature, imageRef, "");
            }
        });
        super.finish();
    }


}
