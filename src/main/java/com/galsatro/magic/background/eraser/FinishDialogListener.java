/*
 * Dialog button handler that closes the eraser activity and replaces the default exit animation
 * with a slide transition.
 */
package com.galsatro.magic.background.eraser;

import android.content.DialogInterface;

final class FinishDialogListener
implements DialogInterface.OnClickListener {
    final activity_eraser activity;

    FinishDialogListener(activity_eraser activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.finish();
        // Set right after finish so the closing screen slides out to the right while the previous
        // one slides in.
        this.activity.overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
    }
}
