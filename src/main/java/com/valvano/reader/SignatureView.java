/*
 * Captures a finger-drawn signature. The stroke being drawn lives in inkPath and is painted live
 * by onDraw. When the finger lifts, the stroke is drawn into signatureBitmap and the path is
 * cleared, so the bitmap holds every finished stroke. A blue ring follows the finger while it
 * moves. The bitmap exists only after the first size change, so getSignatureBitmap returns null
 * until the view is laid out.
 */
package com.valvano.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

public final class SignatureView extends View {

    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;
    private Path inkPath;
    private Path cursorPath;
    private Paint bitmapPaint;
    private Paint inkPaint;
    private Paint guidePaint;
    private float lastX;
    private float lastY;

    public SignatureView(Context context, float strokeWidth) {
        super(context);
        this.inkPath = new Path();
        this.bitmapPaint = new Paint(Paint.DITHER_FLAG);


        this.guidePaint = new Paint();

        this.cursorPath = new Path();
        guidePaint.setAntiAlias(true);
        guidePaint.setColor(Color.BLUE);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeJoin(Paint.Join.MITER);
        guidePaint.setStrokeWidth(strokeWidth / 3);

        inkPaint = new Paint();
        inkPaint.setAntiAlias(true);
        inkPaint.setDither(true);
        inkPaint.setColor(Color.BLACK);
        inkPaint.setStyle(Paint.Style.STROKE);
        inkPaint.setStrokeJoin(Paint.Join.ROUND);
        inkPaint.setStrokeCap(Paint.Cap.ROUND);
        inkPaint.setStrokeWidth(strokeWidth);
    }

    public Bitmap getSignatureBitmap() {
        return this.signatureBitmap;
    }

    public Canvas getSignatureCanvas() {
        return this.signatureCanvas;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(this.signatureBitmap, 0.0F, 0.0F, this.bitmapPaint);
        canvas.drawPath(this.inkPath, this.inkPaint);
        canvas.drawPath(this.cursorPath, this.guidePaint);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change replaces the bitmap with a blank one, dropping strokes already drawn.
        this.signatureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.signatureCanvas = new Canvas(this.signatureBitmap);
        this.signatureCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // Every action returns true, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.inkPath.reset();
                this.inkPath.moveTo(x, y);
                this.lastX = x;
                this.lastY = y;
                this.invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - this.lastX);
                float dy = Math.abs(y - this.lastY);
                // Moves under 4 px on both axes are ignored and do not advance the last point.
                if (dx >= 4.0F || dy >= 4.0F) {
                    // The previous point is the control point and the midpoint is the end, which
                    // smooths the line. Example: moving from (10,10) to (20,14) adds a curve
                    // ending at (15,12).
                    this.inkPath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0F, (y + this.lastY) / 2.0F);
                    this.lastX = x;
                    this.lastY = y;
                    this.cursorPath.reset();
                    // The guide ring, radius 30, is centred on the last accepted point.
                    this.cursorPath.addCircle(this.lastX, this.lastY, 30.0F, Path.Direction.CW);
                }

                this.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the last accepted point, which can differ slightly from where
                // the finger lifted.
                this.inkPath.lineTo(this.lastX, this.lastY);
                this.cursorPath.reset();
                // The stroke is drawn into the bitmap before the path is reset, so it stays
                // visible once inkPath is empty.
                this.signatureCanvas.drawPath(this.inkPath, this.inkPaint);
                this.inkPath.reset();
                this.invalidate();
                return true;
            default:
                return true;
        }
    }


}
