/*
 * Click handler that makes activity_crop show its exit dialog rather than closing the screen at
 * once.
 */
package com.galsatro.magic.background.eraser;

import android.view.View;

final class CropClickListener implements View.OnClickListener
{
    final activity_crop activity;
    
    CropClickListener(final activity_crop activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.activity.showExitDialog();
    }
}
