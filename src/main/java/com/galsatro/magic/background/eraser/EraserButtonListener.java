package com.galsatro.magic.background.eraser;

import android.view.View;

final class EraserButtonListener
implements View.OnClickListener {
    final activity_eraser activity;

    EraserButtonListener(activity_eraser activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.confirmExit();
    }
}
