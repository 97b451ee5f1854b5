/*
 * Loads the smoothing screen in the background. It reads the erased image from private storage,
 * makes mutable source and result copies on the shared activity_smoth, and runs applySmoothing. On
 * success the result is shown in the view with a 500 ms fade-in. A missing or unreadable file, or
 * a null bitmap afterwards, finishes the activity instead. A loading dialog spans from
 * onPreExecute to onPostExecute.
 */
package com.galsatro.magic.background.eraser;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

final class SmothLoadTask extends AsyncTask
{
    LoadingDialog progressDialog;
    final activity_smoth activity;
    
    SmothLoadTask(final activity_smoth activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        final byte[] bytes = BitmapStore.readBytes(this.activity, "erased.bitmapbytes");
        final Bitmap bitmap = BitmapStore.bytesToBitmap(bytes);
        if (bitmap != null) {
            // Both copies are mutable, and the result starts as a copy of the source.
            this.activity.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.activity.resultBitmap = this.activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Runs on the worker thread, before control returns to the main thread.
            this.activity.applySmoothing();
            if (this.activity.sourceBitmap != null && this.activity.resultBitmap != null) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean loaded = (Boolean)result;
        // The dialog is dismissed before the view is updated, on both the success and the failure
        // path.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (loaded && this.activity.eraserView != null) {
            this.activity.eraserView.setBitmap(this.activity.resultBitmap);
            this.activity.eraserView.invalidate();
            final ObjectAnimator animator = ObjectAnimator.ofFloat(this.activity.eraserView, View.ALPHA, 0.0f, 1.0f);
            animator.setDuration(500L);
            animator.addListener(new SmothLoadListener(this));
            animator.start();
        }
        else {
            this.activity.finish();
        }
        super.onPostExecute(loaded);
    }
    
    @Override
    protected final void onPreExecute() {
        (progressDialog = new LoadingDialog(this.activity)).show();
        super.onPreExecute();
    }
}
