/*
 * Click handler that forwards a button press to handleCropAction on the activity_crop instance it
 * was built with.
 */
package com.galsatro.magic.background.eraser;

import android.view.View;

final class CropActionListener implements View.OnClickListener
{
    final activity_crop activity;
    
    CropActionListener(final activity_crop activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.activity.handleCropAction();
    }
}
