/*
 * Routes the eraser screen's back-button click to the activity's confirmExit, ignoring which view
 * was clicked.
 */
package com.galsatro.magic.background.eraser;

import android.view.View;

final class EraserBackListener
implements View.OnClickListener {
    final activity_eraser activity;

    EraserBackListener(activity_eraser activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.confirmExit();
    }
}
