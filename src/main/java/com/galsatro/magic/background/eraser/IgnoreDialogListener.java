/*
 * Dialog button handler whose onClick is empty, so choosing this button leaves the eraser activity
 * unchanged.
 */
package com.galsatro.magic.background.eraser;

import android.content.DialogInterface;

final class IgnoreDialogListener
implements DialogInterface.OnClickListener {
    final activity_eraser activity;

    IgnoreDialogListener(activity_eraser activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
