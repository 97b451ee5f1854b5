/*
 * Handles the next button on the eraser screen by calling the static saveErasedImage with the
 * activity given at construction.
 */
package com.galsatro.magic.background.eraser;

import android.view.View;

final class EraserNextListener
implements View.OnClickListener {
    final activity_eraser activity;

    EraserNextListener(activity_eraser activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity_eraser.saveErasedImage(this.activity);
    }
}
