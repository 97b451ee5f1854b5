/*
 * Animator listener that keeps the SmothLoadTask it was built with, so animation-end events can
 * reach that task.
 */
package com.galsatro.magic.background.eraser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SmothLoadListener extends AnimatorListenerAdapter
{
    final SmothLoadTask task;
    
    SmothLoadListener(final SmothLoadTask task) {
        super();
        this.task = task;
    }
    
    @Override
    public final void onAnimationEnd(final Animator animator) {
    }
}
