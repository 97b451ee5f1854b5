/*
 * Click handler that closes the activity_smoth screen and replaces the default exit animation with
 * a left-to-right slide.
 */
package com.galsatro.magic.background.eraser;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
    final activity_smoth activity;
    
    BackClickListener(final activity_smoth activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.activity.finish();
        // Called straight after finish() so Android applies this slide transition to that exit.
        this.activity.overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
    }
}
