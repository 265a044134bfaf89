package com.valvano.reader;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.valvano.reader.Callback.ValvanoBarcodeCallback;
import com.valvano.reader.Model.Enum.ValvanoImageType;
import com.valvano.reader.Model.ValvanoImage;

import java.util.List;

/**
 * Activity that scans barcodes continuously with the device camera
 * and uploads the scanned image to the server.
 */
public abstract class BarcodeScanActivity extends Activity {
    private DecoratedBarcodeView barcodeView;
    /** Tracks the last scanned text to avoid duplicate callbacks while the camera is running. */
    private String lastText = "";
    /** Optional sound played when a barcode is detected. */
    MediaPlayer scanningSound = null;

    /** Receives the barcode results. */
    public static ValvanoBarcodeCallback barcodeListener;

    /** ZXing callback -- only acts when a new barcode text is read. */
    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public final void barcodeResult(BarcodeResult result) {
            // Skip duplicate scans
            if (result.getText().equalsIgnoreCase(lastText)) {
                return;
            }

            lastText = result.getText();
            BarcodeScanActivity.playScanSound(BarcodeScanActivity.this);

            // Upload the barcode image to the server
            ValvanoImage image = new ValvanoImage();
            image.APIKey = PrefsStore.getInstance(BarcodeScanActivity.this)
                    .getString("valvano_local_api_key");
            image.onBoardingID = PrefsStore.onBoardingId;
            image.fileType = ValvanoImageType.BARCODE;
            image.fileString = ReaderHelper.bitmapToBase64(result.getBitmapWithResultPoints(0), 0);

            LoadingDialog.show(BarcodeScanActivity.this);

            // Decoding keeps running during the upload, so a different code read in the meantime
            // starts another upload.
            ServerApiClient.getInstance(BarcodeScanActivity.this).createImage(image,
                    new EmptyValvanoCallback() {
                        @Override
                        public final void onFailure(String errorMessage) {
                            // Both outcomes finish the activity before notifying barcodeListener,
                            // which must be set before this activity starts.
                            LoadingDialog.dismiss();
                            BarcodeScanActivity.this.finish();
                            // On failure, the text is empty, the bitmap and URL are null, and the
                            // message starts with 316.
                            barcodeListener.barcodeResults("", null, null,
                                    "316-Unable to process Barcode Image.\n" + errorMessage);
                        }

                        @Override
                        public final void onMessage(String imageUrl) {
                            LoadingDialog.dismiss();
                            BarcodeScanActivity.this.finish();
                            // On success, the error argument is an empty string.
                            barcodeListener.barcodeResults(
                                    result.getText(),
                                    result.getBitmapWithResultPoints(0),
                                    imageUrl,
                                    "");
                        }
                    });
        }

        @Override
        public final void possibleResultPoints(List<ResultPoint> points) {
            // Not needed for our use case
        }
    };

    /** Plays the scanning sound if it was loaded. */
    static void playScanSound(BarcodeScanActivity activity) {
        if (activity.scanningSound != null) {
            // The completion listener is attached again on every play.
            activity.scanningSound.start();
            activity.scanningSound.setOnCompletionListener(new MediaReleaseListener(activity));
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xbarcode);

        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.decodeContinuous(barcodeCallback);
        barcodeView.setStatusText("");  // Hide ZXing default text

        // MediaPlayer.create returns null when the sound cannot be loaded, and playScanSound
        // checks for that.
        scanningSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (barcodeView != null) {
            // The camera stops decoding while paused and restarts in onResume.
            barcodeView.pause();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (scanningSound != null && !scanningSound.isPlaying()) {
            scanningSound.release();
        }
        // A sound still playing is released by MediaReleaseListener once it completes.
        scanningSound = null;
    }
}
