/*
 * When the watched animation finishes, turns cropping on in the eraser activity, which it reaches
 * through the PickedImageLoadTask it was given.
 */
package com.galsatro.magic.background.eraser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FadeInEndListener
extends AnimatorListenerAdapter {
    final PickedImageLoadTask task;

    FadeInEndListener(PickedImageLoadTask pickedImageLoadTask) {
        this.task = pickedImageLoadTask;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.task.activity.setCropEnabled(true);
    }
}
