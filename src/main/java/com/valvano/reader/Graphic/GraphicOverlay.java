package com.valvano.reader.Graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated preview
 * (i.e., the camera preview).  The creator can add graphics objects, update the objects, and remove
 * them, triggering the appropriate drawing and invalidation within the view.
 *
 * Supports scaling of the graphics relative the camera's preview properties.  The
 * idea is that detection items are expressed in terms of the preview size, but need to be scaled
 * up to the full view size.
 *
 * Associated {@link OverlayGraphic} items should use the following methods to convert to view
 * coordinates for the graphics that are drawn:
 *
 * <ol>
 * <li>{@link OverlayGraphic#scaleX(float)} and {@link OverlayGraphic#scaleY(float)} adjust the size of
 * the supplied value from the preview scale to the view scale.</li>
 * </ol>
 *
 * Use this Graphic Overlay can draw Graphic.
 *
 * @see OverlayGraphic
 */
public class GraphicOverlay extends View {
    /** Lock. */
    private final Object lock = new Object();

    /** Width of preview. */
    private int previewWidth;

    /** Height of preview. */
    private int previewHeight;

    /** Scale of screen. */
    private float scale = 1.0F;

    /** Graphics. */
    private HashSet<OverlayGraphic> graphics = new HashSet<>();

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay.  Subclass
     * this and implement the {@link OverlayGraphic#draw()} method to define the
     * graphics element.  Add instances to the overlay using {@link GraphicOverlay#addGraphic(OverlayGraphic)}.
     */
    public abstract static class OverlayGraphic {

        /** Reference to overlay. */
        private GraphicOverlay overlay;

        /**
         * Constructor.
         *
         * @param aOverlay The overlay view.
         */
        public OverlayGraphic(final GraphicOverlay aOverlay) {
            this.overlay = aOverlay;
        }

        /** Abstract method for drawing graphic. */
        public abstract void draw();

        /**
         * Adjusts a horizontal value of the supplied value from the preview scale to the view
         * scale.
         *
         * @param horizontal Value to be scale horizontal.
         * @return Scale horizontal.
         */
        public final float scaleX(final float horizontal) {
            // Both axes use the same scale, so shapes keep their aspect ratio.
            return horizontal * overlay.scale;
        }

        /**
         * Adjusts a vertical value of the supplied value from the preview coordinate system to the view
         * coordinate system.
         *
         * @param vertical Value to be scale vertical.
         * @return Scale vertical.
         */
        public final float scaleY(final float vertical) {
            return vertical * overlay.scale;
        }

        /** Update graphic. */
        public final void update() {
            // Posts the invalidation, so this can be called off the UI thread.
            overlay.postInvalidate();
        }
    }

    /**
     * Removes a graphic from the overlay.
     *
     * @param graphic Graphic to be removed.
     */
    public final void removeGraphic(final OverlayGraphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        // Invalidation is posted outside the lock and works from any thread.
        postInvalidate();
    }

    /**
     * Draws the overlay with its associated graphic objects.
     *
     * @param canvas Canvas to be drawn.
     */
    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The lock is held for the whole draw. Graphics added, removed or cleared from other
        // threads wait for it, so the set never changes mid-iteration.
        synchronized (lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                int canvasHeight = canvas.getHeight();
                // Scale follows height only and is used for both axes. Example: a canvas height of
                // 1920 and a preview height of 640 give 3.0. Until a nonzero camera size is set,
                // the last scale is kept, starting at 1.0.
                scale = (float) canvasHeight / previewHeight;
            }

            Iterator<OverlayGraphic> graphics = this.graphics.iterator();
            while (graphics.hasNext()) {
                OverlayGraphic graphic = graphics.next();
                graphic.draw();
            }
        }
    }

    /** Constructor. */
    public GraphicOverlay(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes all graphics from the overlay. */
    public final void clearGraphics() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Adds a graphic to the overlay.
     *
     * @param graphic Graphic to be added.
     */
    public final void addGraphic(final OverlayGraphic graphic) {
        synchronized (lock) {
            // The set keeps no order and holds the same graphic only once.
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Sets the camera attributes for size, which informs how to transform
     * image coordinates later.
     *
     * @param aPreviewWidth The preview width.
     * @param aPreviewHeight The preview height.
     */
    public final void setCameraSize(final int aPreviewWidth, final int aPreviewHeight) {
        // Both sizes change under the lock, so onDraw never sees one updated without the other.
        synchronized (lock) {
            this.previewWidth = aPreviewWidth;
            this.previewHeight = aPreviewHeight;
        }
        postInvalidate();
    }
}
