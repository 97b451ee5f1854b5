/*
 * Runs the activity's FloodFill over a rectangular window of editBitmap in the background,
 * starting from a seed point, then records the result as a history step. The window's pixels are
 * copied into an int array, filled in place with defaultAutoThreshold as tolerance, and written
 * back to the same window. editBitmap is therefore changed off the UI thread while a loading
 * dialog is shown.
 */
package com.galsatro.magic.background.eraser;

import android.os.AsyncTask;

final class FloodFillTask
extends AsyncTask {
    LoadingDialog progressDialog;
    final activity_eraser activity;
    /**
     * The window is width by height pixels with its corner at (left, top). The seed is in bitmap
     * coordinates and must fall inside the window.
     */
    final int width;
    final int seedY;
    final int top;
    final int seedX;
    final int left;
    final int height;

    FloodFillTask(activity_eraser activity, int width, int seedY, int top, int seedX, int left, int height) {
        this.activity = activity;
        this.width = width;
        this.seedY = seedY;
        this.top = top;
        this.seedX = seedX;
        this.left = left;
        this.height = height;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Index of the seed pixel inside the copied region.
        int seedIndex = this.width * (this.seedY - this.top) + (this.seedX - this.left);
        // For example, a window at left 10 and top 40 with width 100, and a seed at (30, 50),
        // gives index 100*10 + 20 = 1020.
        int[] pixels = new int[this.width * this.height];
        this.activity.editBitmap.getPixels(pixels, 0, this.width, this.left, this.top, this.width, this.height);
        // The threshold is truncated to an int before the fill.
        this.activity.FloodFill(pixels, this.width, this.height, seedIndex, (int)this.activity.defaultAutoThreshold);
        this.activity.editBitmap.setPixels(pixels, 0, this.width, this.left, this.top, this.width, this.height);
        return null;
    }

    @Override
    protected final void onPostExecute(Object object) {
        if (this.activity.eraserView != null) {
            this.activity.eraserView.invalidate();
        }
        // The filled state is pushed to history only after the fill has finished; autoFilled is
        // set at the same point.
        this.activity.pushEraserHistory();
        this.activity.autoFilled = true;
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
