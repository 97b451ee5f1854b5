/*
 * Draws a source bitmap fitted inside a margin and centred in the view, with pan and zoom held as
 * an offset and a scale. An optional original bitmap is drawn underneath and an optional marker
 * bitmap on top, each at a fixed alpha, and a cursor whose look depends on the mode. updateFitSize
 * turns the bitmap and view sizes into a base fit size, and onDraw, imageX/imageY and the cursor
 * getters all build on that same placement. handleTouch turns one-finger drags into panning and
 * two-finger moves into pinch zoom, then animates back into bounds on release. Callers read the
 * cursor position and radius in image pixel coordinates.
 */
package com.galsatro.magic.background.eraser;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EraserView extends View {

    /**
     * Shared default margin in dip; each view copies it into marginDip when constructed.
     */
    private static double defaultMarginDip = 20;

    /**
     * Space left inside the view after the margin is taken off each side, in pixels.
     */
    private double fitAreaWidth;
    private double fitAreaHeight;
    private double imageWidth;
    private double imageHeight;
    /**
     * Image size in view pixels at scale 1, keeping the bitmap's aspect ratio; zoom multiplies
     * these by scale.
     */
    private double fitWidth;
    private double fitHeight;
    private double density;
    private double viewWidth;
    private double viewHeight;
    /**
     * The drawn image is fitWidth*scale by fitHeight*scale pixels, and its centre sits at the view
     * centre shifted by offsetX and offsetY pixels.
     */
    private double scale;
    private double offsetX;
    private double offsetY;
    /**
     * Cursor position in view pixels. The cursor is drawn cursorOffsetDip*density pixels above
     * cursorY, so it stays visible above the finger.
     */
    private double cursorX;
    private double cursorY;
    private boolean filterEnabled;
    private double marginDip;
    private double cursorOffsetDip;
    private double cursorRadiusDip;

    private Bitmap sourceBitmap;
    private Bitmap originalBitmap;
    private Boolean showOriginal;
    private Paint originalPaint;
    private Bitmap markerBitmap;
    private Boolean showMarker;
    private Paint markerPaint;

    private int mode;
    private boolean showCursor;
    private Paint cursorPaint;
    private Paint strokePaint;
    /**
     * Ring radius of the mode 1 crosshair cursor, independent of cursorRadiusDip.
     */
    final double cursorCrossRadiusDip = 35;
    final double cursorDotRadiusDip = 5;

    private Rect visibleRect;
    private Paint bitmapPaint;

    /**
     * The touch fields persist between handleTouch calls and hold the previous event's finger
     * position, pinch centre and finger spacing.
     */
    double touchStartX;
    double touchStartY;

    double pinchDistance;
    float pinchCenterX;
    float pinchCenterY;
    /**
     * Pointer count of the previous event. A one-finger move pans only if the previous event also
     * had one finger, so dropping from a pinch to one finger does not jump.
     */
    int lastPointerCount;

    public EraserView(final Context context, final AttributeSet aAttrs) {
        super(context, aAttrs);

        filterEnabled = true;
        marginDip = defaultMarginDip;
        density = 0;
        viewWidth = 0;
        viewHeight = 0;
        scale = 1;
        offsetX = 0;
        offsetY = 0;
        originalBitmap = null;
        showOriginal = false;
        originalPaint = null;
        markerBitmap = null;
        showMarker = false;
        markerPaint = null;
        cursorOffsetDip = 0;
        cursorRadiusDip = 30;
        mode = 0;
        showCursor = false;

        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Pixels per dip, used to turn every dip value into pixels.
        density = getResources().getDisplayMetrics().density;

        visibleRect = new Rect();

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(filterEnabled);

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(Color.argb(150, 255, 255, 255));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
    }

    /**
     * Maps a view x to a bitmap pixel x. It finds the drawn image's left edge, then divides by the
     * drawn width per bitmap pixel. Example: viewWidth 1000, offsetX 0, fitWidth 800, scale 1,
     * imageWidth 1600 gives left = 100, so screen x 500 maps to (500 - 100) * 1600 / 800 = 800.
     */
    private double imageX(double screenX) {
        if (sourceBitmap == null) {
            return 0;
        }

        double left = viewWidth / 2 + offsetX - fitWidth * scale / 2;
        return (screenX - left) * imageWidth / (fitWidth * scale);
    }

    private double imageY(double screenY) {
        if (sourceBitmap == null) {
            return 0;
        }

        double top = viewHeight / 2 + offsetY - fitHeight * scale / 2;
        return (screenY - top) * imageHeight / (fitHeight * scale);
    }

    private void updateFitSize() {
        // Returns without change until both a bitmap and a positive view size exist, which is why
        // both onSizeChanged and setBitmap call it.
        if (sourceBitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        fitAreaWidth = viewWidth - marginDip * density * 2;
        fitAreaHeight = viewHeight - marginDip * density * 2;

        // An image relatively wider than the fit area is bound by width, otherwise by height.
        // Example: a fit area of 960x1600 with a 1600x900 image gives 1.78 > 0.6, so fitWidth =
        // 960 and fitHeight = 540.
        if (imageWidth / imageHeight > fitAreaWidth / fitAreaHeight) {
            fitWidth = fitAreaWidth;
            fitHeight = fitWidth * imageHeight / imageWidth;
        } else {
            fitHeight = fitAreaHeight;
            fitWidth = fitHeight * imageWidth / imageHeight;
        }
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    public double getCursorOffsetDip() {
        return cursorOffsetDip;
    }

    public double getCursorPointXOnImage() {
        return imageX(cursorX);
    }

    public double getCursorRadiusDip() {
        return cursorRadiusDip;
    }

    /**
     * Cursor radius in view pixels times bitmap pixels per view pixel. Example: 30 dip at density
     * 2 is 60 px; with imageWidth 1600, fitWidth 800 and scale 1 that is 60 * 2 = 120 bitmap
     * pixels.
     */
    public double getCursorRadiusOnImage() {
        return cursorRadiusDip * density * (imageWidth / (fitWidth * scale));
    }

    public double getCursorPointYOnImage() {
        // Uses the drawn cursor point, which sits cursorOffsetDip above the touch point, not
        // cursorY itself.
        return imageY(cursorY - cursorOffsetDip * density);
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public double getScale() {
        return scale;
    }

    /**
     * Maps the view's corners into bitmap coordinates and returns null when they do not overlap
     * the bitmap at all. Otherwise it clamps to the bitmap bounds, flooring the start and ceiling
     * the end so that partly visible pixels are included.
     */
    public Rect getVisibleRectOnImage() {
        if (sourceBitmap == null) {
            return null;
        }
        double leftOffset = imageX(0);
        double rightOffset = imageX(getWidth());
        double topOffset = imageY(0);
        double bottomOffset = imageY(getHeight());

        if (leftOffset >= sourceBitmap.getWidth() || rightOffset <= 0 || topOffset >= sourceBitmap.getHeight() || bottomOffset <= 0)
            return null;

        double left = Math.max(0, Math.floor(leftOffset));
        double top = Math.max(0, Math.floor(topOffset));
        double right = Math.min(sourceBitmap.getWidth(), Math.ceil(rightOffset));
        double bottom = Math.min(sourceBitmap.getHeight(), Math.ceil(bottomOffset));

        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    @Override
    protected void onDraw(final Canvas aCanvas) {

        if (sourceBitmap == null) {
            return;
        }

        // Uses the same placement as imageX and imageY; each bitmap is stretched into this
        // rectangle, so all three layers must share the source size.
        visibleRect.set(
                (int) (viewWidth / 2 + offsetX - fitWidth * scale / 2),
                (int) (viewHeight / 2 + offsetY - fitHeight * scale / 2),
                (int) (viewWidth / 2 + offsetX + fitWidth * scale / 2),
                (int) (viewHeight / 2 + offsetY + fitHeight * scale / 2));

        // Draw order is the original underneath, then the source, then the marker on top.
        if (showOriginal && originalBitmap != null) {
            aCanvas.drawBitmap(originalBitmap, null, visibleRect, originalPaint);
        }

        aCanvas.drawBitmap(sourceBitmap, null, visibleRect, bitmapPaint);

        if (showMarker && markerBitmap != null) {
            aCanvas.drawBitmap(markerBitmap, null, visibleRect, markerPaint);
        }

        if (showCursor) {
            // mode 1 draws a crosshair cursor, the other modes a ring of the cursor radius
            if (mode == 1) {
                // The crosshair ring is 6 dip thick. Its two bars are 1 dip wide (0.5 dip each
                // side of centre) and stop 3 dip inside the ring's radius.
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth((float) (6 * density));

                float cursorX1 = (float) cursorX;
                float cursorY1 = (float) (cursorY - cursorOffsetDip * density);
                float cursorRadius = (float) (cursorCrossRadiusDip * density);

                aCanvas.drawCircle(cursorX1, cursorY1, cursorRadius, strokePaint);

                strokePaint.setStyle(Paint.Style.FILL);

                double cursorCrossBroadnessHalf = 0.5 * density;
                aCanvas.drawRect((float) (cursorX1 - cursorRadius + 3 * density), (float) (cursorY1 - cursorCrossBroadnessHalf), (float) ((cursorX1 + cursorRadius) - 3 * density), (float) (cursorY1 + cursorCrossBroadnessHalf), strokePaint);
                aCanvas.drawRect((float) (cursorX1 - cursorCrossBroadnessHalf), (float) ((cursorY1 - cursorRadius) + 3 * density), (float) (cursorX1 + cursorCrossBroadnessHalf), (float) ((cursorY1 + cursorRadius) - 3 * density), strokePaint);
            } else {
                // A translucent white ring 1 dip outside the coloured ring of cursorRadiusDip
                // gives the cursor contrast on any background.
                cursorPaint.setStyle(Paint.Style.STROKE);
                cursorPaint.setStrokeWidth((float) (1 * density));
                aCanvas.drawCircle((float) cursorX, (float) (cursorY - cursorOffsetDip * density), (float) ((cursorRadiusDip + 1) * density), cursorPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth((float) (1 * density));
                aCanvas.drawCircle((float) cursorX, (float) (cursorY - cursorOffsetDip * density), (float) (cursorRadiusDip * density), strokePaint);
            }

            // With a cursor offset, a small dot marks the actual finger position below the drawn
            // cursor.
            if (cursorOffsetDip > 0) {
                cursorPaint.setStyle(Paint.Style.STROKE);
                cursorPaint.setStrokeWidth((float) (1 * density));
                aCanvas.drawCircle((float) cursorX, (float) cursorY, (float) (6 * density), cursorPaint);

                strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                strokePaint.setStrokeWidth((float) (1 * density));
                aCanvas.drawCircle((float) cursorX, (float) cursorY, (float) (5 * density), strokePaint);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Reads back the scale and offsets written by onSaveInstanceState, so the keys must match,
        // then hands the nested state to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setScale(bundle.getDouble("KEY_OF_SAVED_SCALE"));
            setOffsetX(bundle.getDouble("KEY_OF_SAVED_OFFSET_X"));
            setOffsetY(bundle.getDouble("KEY_OF_SAVED_OFFSET_Y"));
            state = bundle.getParcelable("KEY_OF_SAVED_INSTANCE_STATE");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putDouble("KEY_OF_SAVED_SCALE", getScale());
        bundle.putDouble("KEY_OF_SAVED_OFFSET_X", getOffsetX());
        bundle.putDouble("KEY_OF_SAVED_OFFSET_Y", getOffsetY());
        bundle.putParcelable("KEY_OF_SAVED_INSTANCE_STATE", super.onSaveInstanceState());
        return bundle;
    }

    public final void setCursorPosition(double aX, double aY) {
        cursorX = aX;
        cursorY = aY;
    }

    public final void setShowOriginal(final Boolean aShowOriginal) {
        // Without an original bitmap, showOriginal stays false whatever is passed.
        if (originalBitmap != null) {
            showOriginal = aShowOriginal;
        } else {
            showOriginal = false;
        }
    }

    public final boolean handleTouch(MotionEvent aEvent) {
        boolean result = false;
        // Only exact ACTION_DOWN, ACTION_MOVE, ACTION_UP and ACTION_CANCEL values are handled. Any
        // other action value returns false and leaves the touch state untouched.
        if (aEvent.getAction() == MotionEvent.ACTION_DOWN) {
            int pointerCount = aEvent.getPointerCount();

            if (pointerCount == 1) {
                // A zero pinchDistance marks that no pinch baseline exists yet.
                pinchDistance = 0;
                touchStartX = aEvent.getX(0);
                touchStartY = aEvent.getY(0);
            } else {
                pinchCenterX = (aEvent.getX(0) + aEvent.getX(1)) / 2;
                pinchCenterY = (aEvent.getY(0) + aEvent.getY(1)) / 2;

                pinchDistance = Math.sqrt(Math.pow(aEvent.getX(0) - aEvent.getX(1), 2) + Math.pow(aEvent.getY(0) - aEvent.getY(1), 2));
            }
            lastPointerCount = pointerCount;
            result = true;
        } else if (aEvent.getAction() == MotionEvent.ACTION_MOVE) {

            int pointerCount = aEvent.getPointerCount();

            // For a single-finger drag, the offset grows by the movement since the previous event,
            // and the start point then moves to the current point so each delta is incremental.
            if (pointerCount == 1) {
                pinchDistance = 0;
                double touchCurrentX = aEvent.getX(0);
                double touchCurrentY = aEvent.getY(0);

                if (lastPointerCount == 1) {
                    setOffsetX(getOffsetX() + touchCurrentX - touchStartX);
                    setOffsetY(getOffsetY() + touchCurrentY - touchStartY);
                    invalidate();
                }
                touchStartX = touchCurrentX;
                touchStartY = touchCurrentY;
            } else {
                float ax = aEvent.getX(0);
                float ay = aEvent.getY(0);

                float bx = aEvent.getX(1);
                float by = aEvent.getY(1);

                float cx = (ax + bx) / 2;
                float cy = (ay + by) / 2;

                double distance = Math.sqrt(Math.pow(ax - bx, 2) + Math.pow(ay - by, 2));

                // The first two-finger move after a single touch only records a baseline, because
                // pinchDistance is 0 there. Later moves zoom by the ratio of the new finger
                // spacing to the old one.
                if (pinchDistance > 0 && distance > 0) {
                    double ratio = distance / pinchDistance;
                    // The ratio is capped so the scale never exceeds 10. Example: scale 2 with
                    // ratio 6 would give 12, so the ratio becomes 5 and the scale becomes 10.
                    if (getScale() * ratio > 10) {
                        ratio = 10 / getScale();
                    }
                    // Keeps the pinch point fixed while zooming. A point d pixels from the image
                    // centre moves d*(ratio-1) when scaled, so that amount is subtracted from the
                    // offset. Example: d = 100 and ratio 2 shift the offset left by 100. The
                    // movement of the pinch centre is added on top so that two fingers can also
                    // pan.
                    double tx = (pinchCenterX - getWidth() / 2.0 - getOffsetX()) * (ratio - 1);
                    double ty = (pinchCenterY - getHeight() / 2.0 - getOffsetY()) * (ratio - 1);

                    setOffsetX(getOffsetX() + (cx - pinchCenterX) - tx);
                    setOffsetY(getOffsetY() + (cy - pinchCenterY) - ty);
                    setScale((float) (getScale() * ratio));
                    invalidate();
                }
                // Stored every move so the next ratio and pan are relative to this event.
                pinchCenterX = cx;
                pinchCenterY = cy;
                pinchDistance = distance;
            }
            lastPointerCount = pointerCount;
            result = true;
        } else if (aEvent.getAction() == MotionEvent.ACTION_UP || aEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            pinchDistance = 0;

            lastPointerCount = 0;

            // On release the scale is raised to at least 0.8. Each offset is then clamped so the
            // view centre stays over the image: if an image edge passes the view centre, that edge
            // is put exactly on the centre. Example: viewWidth 1000, fitWidth 800, scale 1 and
            // offsetX 500 put the left edge at 600 > 500, so animOffsetX becomes 400 and the left
            // edge lands at 500.
            if (sourceBitmap != null) {
                double animScale = scale;
                if (animScale < 0.8) {
                    animScale = 0.8;
                }

                double animOffsetX = offsetX;
                {
                    double resultLeft = viewWidth / 2 + offsetX - fitWidth * animScale / 2;
                    double resultRight = viewWidth / 2 + offsetX + fitWidth * animScale / 2;

                    if (resultLeft > viewWidth / 2) {
                        animOffsetX = fitWidth * animScale / 2;
                    } else if (resultRight < viewWidth / 2) {
                        animOffsetX = -fitWidth * animScale / 2;
                    }
                }

                double animOffsetY = offsetY;
                {
                    double resultTop = viewHeight / 2 + offsetY - fitHeight * animScale / 2;
                    double resultBottom = viewHeight / 2 + offsetY + fitHeight * animScale / 2;

                    if (resultTop > viewHeight / 2) {
                        animOffsetY = fitHeight * animScale / 2;
                    } else if (resultBottom < viewHeight / 2) {
                        animOffsetY = -fitHeight * animScale / 2;
                    }
                }

                // Animates only when some value changes, over 50 ms, feeding the three named float
                // values to a ScaleUpdateListener given this view.
                if (animScale != scale || animOffsetX != offsetX || animOffsetY != offsetY) {
                    ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofFloat("scale", (float) scale, (float) animScale),
                            PropertyValuesHolder.ofFloat("offsetX", (float) offsetX, (float) animOffsetX),
                            PropertyValuesHolder.ofFloat("offsetY", (float) offsetY, (float) animOffsetY));
                    valueAnimator.setDuration(50);
                    valueAnimator.addUpdateListener(new ScaleUpdateListener(this));
                    valueAnimator.start();
                }
            }
        }

        return result;
    }

    @Override
    protected void onSizeChanged(final int aNewWidth, final int aNewHeight, final int oldWidth, final int oldHeight) {
        viewWidth = aNewWidth;
        viewHeight = aNewHeight;

        // Puts the drawn cursor point, not cursorY, at the view centre, because drawing subtracts
        // the offset.
        cursorX = viewWidth / 2;
        cursorY = viewHeight / 2 + cursorOffsetDip * density;

        updateFitSize();

        invalidate();

        super.onSizeChanged(aNewWidth, aNewHeight, oldWidth, oldHeight);
    }

    /**
     * Recomputes the fit only for the first bitmap or a size change, so swapping in an edited
     * bitmap of the same size keeps the current layout. Nothing here invalidates the view.
     */
    public void setBitmap(Bitmap bitmap) {

        if (sourceBitmap != null) {
            if (sourceBitmap.getWidth() == bitmap.getWidth() && sourceBitmap.getHeight() == bitmap.getHeight()) {
                sourceBitmap = bitmap;
            } else {
                sourceBitmap = bitmap;
                updateFitSize();
            }
        } else {
            sourceBitmap = bitmap;
            updateFitSize();
        }
    }

    public void setCursorOffsetDip(double aCursorOffsetDip) {
        // Moves cursorY by the change in offset, so the drawn cursor point stays where it was.
        // Example: offset 0 to 50 at density 2 adds 100 px to cursorY, and the drawn y, cursorY -
        // 100, is unchanged.
        cursorY += (aCursorOffsetDip - cursorOffsetDip) * density;

        cursorOffsetDip = aCursorOffsetDip;
    }

    public void setCursorRadiusDip(double aCursorRadiusDip) {

        cursorRadiusDip = aCursorRadiusDip;
    }

    public void setDefaultMarginDip(double aNewValue) {
        marginDip = aNewValue;

        updateFitSize();
    }

    public void setMarkerBitmap(final Bitmap aMarkerBitmap) {
        // A marker is kept only if it matches the source size, so the source must be set first;
        // any mismatch clears the marker.
        if (sourceBitmap == null || aMarkerBitmap == null || sourceBitmap.getWidth() != aMarkerBitmap.getWidth() || sourceBitmap.getHeight() != aMarkerBitmap.getHeight()) {
            markerBitmap = null;
            markerPaint = null;
        } else {
            markerBitmap = aMarkerBitmap;

            markerPaint = new Paint();
            markerPaint.setAntiAlias(true);
            markerPaint.setFilterBitmap(filterEnabled);
            // The marker is drawn at about half opacity (127 of 255).
            markerPaint.setAlpha(127);

        }
    }

    public void setMode(int aMode) {

        mode = aMode;

        // modes 0, 4 and 8 hide the cursor
        if (mode == 0 || mode == 4 || mode == 8) {
            showCursor = false;
        } else {
            showCursor = true;
        }

        // the marker overlay is shown only in modes 5 to 8
        if (mode != 5 && mode != 6 && mode != 7 && mode != 8) {
            showMarker = false;
        } else {
            showMarker = true;
        }

        // The default case also covers modes outside 0 to 8, so only modes 1, 2, 3, 5, 6 and 7
        // ever show a cursor. Each of these sets the stroke colour at alpha 150.
        switch (mode) {
            case 1:
                strokePaint.setColor(Color.argb(150, 255, 0, 0));
                break;
            case 2:
                strokePaint.setColor(Color.argb(150, 255, 0, 255));
                break;
            case 3:
                strokePaint.setColor(Color.argb(150, 0, 255, 255));
                break;
            case 5:
                strokePaint.setColor(Color.argb(150, 0, 0, 255));
                break;
            case 6:
                strokePaint.setColor(Color.argb(150, 255, 0, 0));
                break;
            case 7:
                strokePaint.setColor(Color.argb(150, 0, 0, 0));
                break;
            default:
                showCursor = false;
                break;
        }
    }

    public void setOffsetX(double aOffsetX) {
        offsetX = aOffsetX;
    }

    public void setOffsetY(double aOffsetY) {
        offsetY = aOffsetY;
    }

    public void setOriginalBitmap(Bitmap aOriginalBitmap) {
        // Same size rule as the marker. A rejected or null original also turns showOriginal off.
        if (sourceBitmap == null || aOriginalBitmap == null || sourceBitmap.getWidth() != aOriginalBitmap.getWidth() || sourceBitmap.getHeight() != aOriginalBitmap.getHeight()) {
            originalBitmap = null;
            showOriginal = false;
            originalPaint = null;
        } else {
            originalBitmap = aOriginalBitmap;

            originalPaint = new Paint();
            originalPaint.setAntiAlias(true);
            originalPaint.setFilterBitmap(filterEnabled);
            // The original is drawn faintly, at alpha 100 of 255.
            originalPaint.setAlpha(100);
        }
    }

    /**
     * No bounds are applied here; the pinch cap and the release animation limit the scale instead.
     */
    public void setScale(double aScale) {
        scale = aScale;
    }
}
