package com.valvano.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Device stand-in for the examples and tests: a TextureView's surface, which a device makes ready once the view is
 * shown, and Robolectric never does; this gives the view its surface when it is attached to a window and tells the
 * view's listener that the surface is available.
 */
@Implements(TextureView.class)
public class ShadowTextureViewSurface extends ShadowTextureView {

    @RealObject
    private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        SurfaceTexture surface = new SurfaceTexture(false);
        view.setSurfaceTexture(surface);
        if (view.getSurfaceTextureListener() != null) {
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }
}
