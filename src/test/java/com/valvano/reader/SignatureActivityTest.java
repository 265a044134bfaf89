package com.valvano.reader;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The signature screen as deploySignatureScanner starts it past its licence check, a finger signing on its pad. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    /** The app's screen. */
    public static class Screen extends SignatureActivity {
    }

    @Test
    public void strokesDrawnComeBackAsABitmapWhenTheScreenIsLeft() {
        List<Object[]> results = new ArrayList<>();
        SignatureActivity.signatureCallback = (image, ref, error) -> results.add(new Object[] {image, ref, error});
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        View pad = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        Idle.until(() -> pad.getWidth() > 0);
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 180}, {MotionEvent.ACTION_UP, 180}};
        for (int[] event : stroke) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], event[1], 100, 0));
        }
        // back: the device finishes the screen as after a back press (Robolectric's onBackPressed skips the screen's finish)
        screen.finishAfterTransition();

        assertEquals(1, results.size());
        Bitmap image = (Bitmap) results.get(0)[0];
        assertEquals(pad.getWidth(), image.getWidth());
        assertEquals(Color.BLACK, image.getPixel(60, 100));
        assertEquals(Color.BLACK, image.getPixel(170, 100));
        assertEquals(0, Color.alpha(image.getPixel(60, 130)));
        assertEquals("", results.get(0)[2]);
    }
}
