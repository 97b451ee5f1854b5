/*
 * Reruns the activity's runWaterShed in the background behind a loading dialog, then redraws
 * eraserView. The watershed result reaches onPostExecute but is only forwarded to the superclass.
 */
package com.galsatro.magic.background.eraser;

import android.os.AsyncTask;

final class RefreshEditorTask
extends AsyncTask {
    LoadingDialog progressDialog;
    final activity_eraser activity;

    RefreshEditorTask(activity_eraser activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.activity.runWaterShed();
    }

    @Override
    protected final void onPostExecute(Object object) {
        if (this.activity.eraserView != null) {
            // eraserView may be null here, so it is checked before being redrawn.
            this.activity.eraserView.invalidate();
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onPostExecute(object);
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog = new LoadingDialog(this.activity);
        this.progressDialog.show();
        super.onPreExecute();
    }
}
