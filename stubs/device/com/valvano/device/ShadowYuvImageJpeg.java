/*
 * Converts each pixel of the NV21 frame's rectangle to RGB and compresses the pixels through a
 * Bitmap as a JPEG.
 */
package com.valvano.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Device stand-in for the examples and tests: the device's encoder of camera frames to JPEG (YuvImage.compressToJpeg),
 * which Robolectric lacks; this turns the NV21 frame's rectangle into colours and compresses them as a JPEG.
 */
@Implements(YuvImage.class)
public class ShadowYuvImageJpeg {

    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        // A YUY2 frame returns false here, unlike Android, which also encodes YUY2.
        if (image.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] yuv = image.getYuvData();
        int width = image.getWidth();
        int chroma = width * image.getHeight();
        int[] pixels = new int[rectangle.width() * rectangle.height()];
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = yuv[y * width + x] & 0xff;
                int uv = chroma + (y / 2) * width + (x & ~1);
                int v = (yuv[uv] & 0xff) - 128;
                int u = (yuv[uv + 1] & 0xff) - 128;
                pixels[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = Color.rgb(clamp(luma + 1.402 * v),
                        clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u));
            }
        }
        return Bitmap.createBitmap(pixels, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
