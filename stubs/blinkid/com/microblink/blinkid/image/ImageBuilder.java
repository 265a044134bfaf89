// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// builds images from the frames of the app's own camera.
package com.microblink.blinkid.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.microblink.blinkid.hardware.orientation.Orientation;

public final class ImageBuilder {
    private ImageBuilder() {
    }

    /**
     * Decodes an NV21 preview frame (a full-size luma plane, then interleaved V and U at half size)
     * into an image of the whole frame, as the camera took it.
     */
    public static Image buildImageFromCamera1NV21Frame(byte[] data, int width, int height, Orientation orientation, Rect region) {
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = data[y * width + x] & 0xff;
                int chroma = width * height + (y / 2) * width + (x & ~1);
                int v = (data[chroma] & 0xff) - 128;
                int u = (data[chroma + 1] & 0xff) - 128;
                colors[y * width + x] = 0xff000000 | channel(luma + 1.402 * v) << 16
                        | channel(luma - 0.344 * u - 0.714 * v) << 8 | channel(luma + 1.772 * u);
            }
        }
        return Image.of(Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888));
    }

    private static int channel(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
