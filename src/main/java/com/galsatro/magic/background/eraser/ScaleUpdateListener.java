/*
 * Applies each frame of a scale-and-pan animation to an EraserView by copying the animator's
 * scale, offsetX and offsetY values and then redrawing. An exception, such as a missing property,
 * skips that frame.
 */
package com.galsatro.magic.background.eraser;

import android.animation.ValueAnimator;

final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    final EraserView eraserView;
    
    ScaleUpdateListener(final EraserView eraserView) {
        this.eraserView = eraserView;
    }
    
    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        try {
            eraserView.setScale((float)valueAnimator.getAnimatedValue("scale"));
            eraserView.setOffsetX((float)valueAnimator.getAnimatedValue("offsetX"));
            eraserView.setOffsetY((float)valueAnimator.getAnimatedValue("offsetY"));
            eraserView.invalidate();
        }
        catch (Exception ex) {
        }
    }
}
