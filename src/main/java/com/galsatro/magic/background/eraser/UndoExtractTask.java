/*
 * Steps extract history back, all in the background. The bytes stored under path are decoded,
 * cached and painted onto a cleared extractCanvas. The head of extractUndoKeys moves to the front
 * of extractRedoKeys, and runWaterShed is rerun. The UI thread then redraws, dismisses the dialog
 * and refreshes the history state.
 */
package com.galsatro.magic.background.eraser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

final class UndoExtractTask
extends AsyncTask {
    LoadingDialog progressDialog;
    final activity_eraser activity;
    final String path;

    UndoExtractTask(activity_eraser activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Bitmap bitmap = BitmapStore.bytesToBitmap(BitmapStore.readBytes(this.activity, this.path));
        this.activity.bitmapCache.put(this.path, bitmap);
        this.activity.extractCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        this.activity.extractCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        // The key moved is whichever is first in the undo list, independent of path. remove by
        // value drops its first occurrence, which is entry 0.
        String key = (String)this.activity.extractUndoKeys.get(0);
        this.activity.extractRedoKeys.add(0, key);
        this.activity.extractUndoKeys.remove(key);
        // The watershed runs only after the canvas holds the restored bitmap.
        this.activity.runWaterShed();
        return null;
    }

    @Override
    protected final void onPostExecute(Object object) {
        if (this.activity.eraserView != null) {
            this.activity.eraserView.invalidate();
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        activity_eraser.updateExtractHistoryState(this.activity);
        super.onPostExecute(object);
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog = new LoadingDialog(this.activity);
        this.progressDialog.show();
        super.onPreExecute();
    }
}
