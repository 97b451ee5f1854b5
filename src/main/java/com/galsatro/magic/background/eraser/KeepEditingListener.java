/*
 * Dialog button handler that does nothing when clicked, leaving the eraser activity and its edit
 * in their current state.
 */
package com.galsatro.magic.background.eraser;

import android.content.DialogInterface;

final class KeepEditingListener
implements DialogInterface.OnClickListener {
    final activity_eraser activity;

    KeepEditingListener(activity_eraser activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
