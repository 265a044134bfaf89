package com.valvano.reader;

import android.app.Activity;
import android.os.Bundle;

import com.valvano.reader.Callback.ValvanoSignatureCallback;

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
     * Leaving the screen (back, or the app's own finish) hands the strokes drawn to
     * signatureCallback as a bitmap.
     */
    @Override
    public void finish() {
        signatureCallback.signatureResult(signatureView.getSignatureBitmap(), "", "");
        super.finish();
    }


}
