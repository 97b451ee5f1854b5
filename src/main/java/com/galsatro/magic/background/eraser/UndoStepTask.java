/*
 * Undoes an eraser step. The bytes under path are decoded in the background. On the UI thread the
 * bitmap is cached and painted onto a cleared eraserCanvas, and the first key of eraserUndoKeys
 * moves to the front of eraserRedoKeys. The eraser history state is refreshed afterward.
 */
package com.galsatro.magic.background.eraser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

final class UndoStepTask
extends AsyncTask {
    LoadingDialog progressDialog;
    final activity_eraser activity;
    final String path;

    UndoStepTask(activity_eraser activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return BitmapStore.bytesToBitmap(BitmapStore.readBytes(this.activity, this.path));
    }

    @Override
    protected final void onPostExecute(Object object) {
        Bitmap bitmap = (Bitmap)object;
        // A failed decode leaves the canvas and both lists unchanged, so no step moves; the dialog
        // still closes.
        if (bitmap != null) {
            this.activity.bitmapCache.put(this.path, bitmap);
            this.activity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            this.activity.eraserCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            this.activity.eraserView.invalidate();
            // The key moved is entry 0 of the undo list, not path. remove by value drops its first
            // occurrence, which is that same entry.
            String key = (String)this.activity.eraserUndoKeys.get(0);
            this.activity.eraserRedoKeys.add(0, key);
            this.activity.eraserUndoKeys.remove(key);
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        activity_eraser.updateEraserHistoryState(this.activity);
        super.onPostExecute(bitmap);
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog = new LoadingDialog(this.activity);
        this.progressDialog.show();
        super.onPreExecute();
    }
}
