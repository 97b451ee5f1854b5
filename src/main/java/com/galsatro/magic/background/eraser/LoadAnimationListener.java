/*
 * Animator listener that keeps the EraserLoadTask it was built with, so animation-end events can
 * reach that task.
 */
package com.galsatro.magic.background.eraser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class LoadAnimationListener extends AnimatorListenerAdapter
{
    final EraserLoadTask task;
    
    LoadAnimationListener(final EraserLoadTask task) {
        super();
        this.task = task;
    }
    
    @Override
    public final void onAnimationEnd(final Animator animator) {
    }
}
