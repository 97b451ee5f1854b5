/*
 * Reacts to a dialog click on the eraser screen by leaving extract mode first, then selecting the
 * tool button for the view given at construction, passing the activity's current
 * selectedExtractButtonId along with it.
 */
package com.galsatro.magic.background.eraser;

import android.content.DialogInterface;
import android.view.View;

final class ConfirmDialogListener
implements DialogInterface.OnClickListener {
    final activity_eraser activity;
    final View view;

    ConfirmDialogListener(activity_eraser activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.exitExtractMode();
        this.activity.selectToolButton(this.view.getId(), this.activity.selectedExtractButtonId);
    }
}
