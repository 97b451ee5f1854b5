/*
 * keeps a crop rectangle as fractions of the picture and maps it onto the area where the picture
 * is drawn, scaled to fit and centered. onDraw and onTouchEvent both recompute that area from the
 * current view size before using it, so the fractional frame stays right when the view is resized.
 * a touch down picks which edges, or the whole frame, the gesture will move; each later move turns
 * its pixel delta into fractions and clamps the result. setBitmap resets the frame to the whole
 * picture, and getRelativeRectToCrop hands out a copy of it
 */
package com.galsatro.magic.background.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * shows the picture fitted in the view under a crop frame; while enabled, a corner or side of the
 * frame is dragged to resize it and its inside to move it, always within the picture
 */
public class CropView extends View {

    /**
     * how far in dp, scaled by screen density, a touch may land from an edge and still grab it;
     * the grab area also reaches this far outside the frame
     */
    private static final float TOUCH_REACH_DIP = 24;
    /**
     * smallest frame side as a fraction of the picture, so the frame can't collapse or turn inside
     * out while an edge is dragged
     */
    private static final float MIN_FRACTION = 0.05f;
    /**
     * bit flags combined in dragged; a corner grab sets one horizontal and one vertical bit, e.g.
     * LEFT|TOP = 3, while MOVE always stands alone
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private Bitmap bitmap;
    // the frame as fractions of the picture's width and height
    private final RectF frame = new RectF(0, 0, 1, 1);
    /**
     * the picture's fitted rectangle in view pixels, refreshed by updateShownRect before each draw
     * or touch
     */
    private final RectF shown = new RectF();
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * flags chosen at the last touch down; 0 means the gesture missed the frame and its moves are
     * ignored
     */
    private int dragged;
    /**
     * previous touch position, so each move applies only the delta since the last event
     */
    private float lastX;
    private float lastY;

    public CropView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(Color.argb(128, 0, 0, 0));
    }

    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        // a new picture starts fully selected
        frame.set(0, 0, 1, 1);
        invalidate();
    }

    public RectF getRelativeRectToCrop() {
        // a copy, so a caller changing it leaves the live frame alone; its sides are fractions
        // from 0 to 1
        return new RectF(frame);
    }

    /**
     * callers must have checked that bitmap is non-null
     */
    private void updateShownRect() {
        // the smaller ratio keeps the whole picture visible, e.g. a 1000x500 picture in a 500x500
        // view gives min(0.5, 1) = 0.5 and is drawn 500x250
        final float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        final float w = bitmap.getWidth() * scale;
        final float h = bitmap.getHeight() * scale;
        // centers the scaled picture; in the example the rectangle is (0, 125, 500, 375)
        shown.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    private RectF frameOnView() {
        // with shown at (0, 125, 500, 375) and a frame left of 0.2, the frame's left edge lands at
        // 0 + 0.2 * 500 = 100
        return new RectF(shown.left + frame.left * shown.width(), shown.top + frame.top * shown.height(),
                shown.left + frame.right * shown.width(), shown.top + frame.bottom * shown.height());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateShownRect();
        canvas.drawBitmap(bitmap, null, shown, null);
        final RectF f = frameOnView();
        // four bands shade the picture outside the frame: full-width strips above and below, then
        // side strips limited to the frame's height so no area is darkened twice
        canvas.drawRect(shown.left, shown.top, shown.right, f.top, shadePaint);
        canvas.drawRect(shown.left, f.bottom, shown.right, shown.bottom, shadePaint);
        canvas.drawRect(shown.left, f.top, f.left, f.bottom, shadePaint);
        canvas.drawRect(f.right, f.top, shown.right, f.bottom, shadePaint);
        canvas.drawRect(f, framePaint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // returning false while disabled or without a picture lets the touch go to other views
        if (!isEnabled() || bitmap == null) {
            return false;
        }
        updateShownRect();
        final float x = event.getX();
        final float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            final RectF f = frameOnView();
            final float reach = TOUCH_REACH_DIP * getResources().getDisplayMetrics().density;
            dragged = 0;
            // only touches inside the frame grown by reach on every side can grab it; anywhere
            // else dragged stays 0
            if (x > f.left - reach && x < f.right + reach && y > f.top - reach && y < f.bottom + reach) {
                // left is tested before right, so on a frame narrower than twice the reach the
                // left edge wins; top and bottom work the same way
                if (Math.abs(x - f.left) < reach) {
                    dragged |= LEFT;
                } else if (Math.abs(x - f.right) < reach) {
                    dragged |= RIGHT;
                }
                if (Math.abs(y - f.top) < reach) {
                    dragged |= TOP;
                } else if (Math.abs(y - f.bottom) < reach) {
                    dragged |= BOTTOM;
                }
                // no edge was near, so the touch is inside the frame and the whole frame moves
                if (dragged == 0) {
                    dragged = MOVE;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragged != 0) {
            // deltas as fractions of the shown picture, e.g. a 50 px move across a 500 px wide
            // picture is 0.1
            final float dx = (x - lastX) / shown.width();
            final float dy = (y - lastY) / shown.height();
            if (dragged == MOVE) {
                // the offset is limited so the frame stops at the picture's border without
                // changing size
                frame.offset(clamp(dx, -frame.left, 1 - frame.right), clamp(dy, -frame.top, 1 - frame.bottom));
            }
            if ((dragged & LEFT) != 0) {
                // each edge stops at the picture border and at MIN_FRACTION from the opposite edge
                frame.left = clamp(frame.left + dx, 0, frame.right - MIN_FRACTION);
            }
            if ((dragged & RIGHT) != 0) {
                frame.right = clamp(frame.right + dx, frame.left + MIN_FRACTION, 1);
            }
            if ((dragged & TOP) != 0) {
                frame.top = clamp(frame.top + dy, 0, frame.bottom - MIN_FRACTION);
            }
            if ((dragged & BOTTOM) != 0) {
                frame.bottom = clamp(frame.bottom + dy, frame.top + MIN_FRACTION, 1);
            }
            invalidate();
        }
        // stored for every event, touch down included, so the first move's delta is measured from
        // the touch down point
        lastX = x;
        lastY = y;
        // true keeps the gesture's later events coming to this view
        return dragged != 0;
    }

    private static float clamp(final float value, final float min, final float max) {
        return Math.max(min, Math.min(max, value));
    }
}
