/*
 * Background task that runs applySmoothing on activity_smoth away from the UI thread. AsyncTask
 * calls onPreExecute, then doInBackground, then onPostExecute, so the LoadingDialog is already
 * showing while smoothing runs. Afterwards the eraser view is redrawn and the dialog is closed.
 */
package com.galsatro.magic.background.eraser;

import android.os.AsyncTask;

final class SmothRedrawTask extends AsyncTask
{
    LoadingDialog progressDialog;
    final activity_smoth activity;
    
    SmothRedrawTask(final activity_smoth activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        this.activity.applySmoothing();
        return null;
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        // eraserView may be null, so the redraw is skipped in that case rather than throwing.
        if (this.activity.eraserView != null) {
            this.activity.eraserView.invalidate();
        }
        // The checks skip dismiss() when no dialog was created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPostExecute(o);
    }
    
    @Override
    protected final void onPreExecute() {
        (progressDialog = new LoadingDialog(this.activity)).show();
        super.onPreExecute();
    }
}
