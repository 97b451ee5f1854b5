package com.galsatro.magic.background.eraser;

import android.view.View;

final class EraseButtonListener
implements View.OnClickListener {
    final activity_eraser activity;

    EraseButtonListener(activity_eraser activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity_eraser activity = this.activity;
        new SaveErasedTask(activity).execute(new Void[0]);
    }
}
