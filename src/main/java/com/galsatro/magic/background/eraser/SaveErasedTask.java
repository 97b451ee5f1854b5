/*
 * Writes the activity's edited bitmap to erased.bitmapbytes in the background while a loading
 * dialog is shown, then opens activity_smoth only if saving succeeded. onPreExecute shows the
 * dialog, doInBackground replaces the file, and onPostExecute moves on and dismisses the dialog.
 */
package com.galsatro.magic.background.eraser;

import android.content.Intent;
import android.os.AsyncTask;

final class SaveErasedTask
extends AsyncTask {
    LoadingDialog progressDialog;
    final activity_eraser activity;

    SaveErasedTask(activity_eraser activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        BitmapStore.deleteFile(this.activity, "erased.bitmapbytes");
        byte[] bytes = BitmapStore.bitmapToBytes(this.activity.editBitmap);
        return BitmapStore.saveBytes(this.activity, "erased.bitmapbytes", bytes);
    }

    @Override
    protected final void onPostExecute(Object object) {
        // The object returned by saveBytes is unboxed here, so it must be a non-null Boolean.
        Boolean success = (Boolean)object;
        if (success) {
            Intent intent = new Intent(this.activity, activity_smoth.class);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onPostExecute(success);
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog = new LoadingDialog(this.activity);
        this.progressDialog.show();
        super.onPreExecute();
    }
}
