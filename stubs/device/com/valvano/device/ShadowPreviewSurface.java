package com.valvano.device;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Device stand-in for the examples and tests: the surface of a SurfaceView, which Robolectric never makes. As on a
 * device, the surface is created when the view is attached to its window (surfaceCreated) and gets its size once
 * the view is laid out (surfaceChanged), so that a camera preview drawn on it can start. A VideoView, whose video
 * Robolectric cannot show, gets none ({@link Video}, registered with this), so that it plays nothing. Nothing is
 * handed in.
 */
@Implements(SurfaceView.class)
public class ShadowPreviewSurface extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        view.post(() -> holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight()));
    }

    /** A VideoView's surface: none. */
    @Implements(VideoView.class)
    public static class Video extends ShadowPreviewSurface {

        @Implementation
        @Override
        protected void onAttachedToWindow() {
        }
    }
}
