/*
 * Touch handler that passes each touch event on the attached view to the activity's eraser view.
 */
package com.galsatro.magic.background.eraser;

import android.view.MotionEvent;
import android.view.View;

final class SmothTouchListener implements View.OnTouchListener
{
    final activity_smoth activity;
    
    SmothTouchListener(final activity_smoth activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The returned boolean tells Android whether the event was consumed, and this decides
        // whether later events of the same gesture arrive here.
        return this.activity.eraserView.handleTouch(motionEvent);
    }
}
