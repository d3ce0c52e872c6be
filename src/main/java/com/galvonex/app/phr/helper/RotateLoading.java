/*
 * Draws a gray, round-capped 270 degree arc whose start moves 10 degrees each frame while running.
 * start sets the flag, shows the view and requests a draw. onDraw paints the arc and schedules the
 * next frame, so the loop keeps going for as long as running is true. stop clears the flag and
 * hides the view, and the loop ends at the next draw.
 */
package com.galvonex.app.phr.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Busy indicator: an arc that turns while started. start shows it, stop hides it.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Start angle in degrees, always one of 0, 10, and so on up to 350.
     */
    private int angle;
    private boolean running;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
        // Four density-independent pixels, for example 12 px on a screen of density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        running = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        running = false;
        setVisibility(INVISIBLE);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        // Insetting by the full stroke width keeps the half-width stroke and its round caps inside
        // the view's edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // Wraps at 360, so after 36 frames the arc is back at 0 degrees.
        angle = (angle + 10) % 360;
        // Drawing again on the next frame keeps the arc turning until stop.
        postInvalidateOnAnimation();
    }
}
