/*
 * Saves a bitmap under path as a new extract step in the background. It then drops all redo
 * entries with their files and trims extractUndoKeys toward maxUndoRedoCount. The history state is
 * refreshed on the UI thread afterward. The task does not add path to extractUndoKeys itself.
 */
package com.galsatro.magic.background.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

final class SaveBitmapTask
extends AsyncTask {
    final activity_eraser activity;
    final Bitmap bitmap;
    final String path;

    SaveBitmapTask(activity_eraser activity, Bitmap bitmap, String path) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        byte[] bytes = BitmapStore.bitmapToBytes(this.bitmap);
        BitmapStore.saveBytes(this.activity, this.path, bytes);
        // A new step invalidates the redo history.
        while (this.activity.extractRedoKeys.size() > 0) {
            BitmapStore.deleteFile(this.activity, (String)this.activity.extractRedoKeys.get(0));
            this.activity.extractRedoKeys.remove(0);
        }
        // Trim the undo history, keeping its oldest entry.
        while (this.activity.extractUndoKeys.size() > this.activity.maxUndoRedoCount && this.activity.extractUndoKeys.size() > 3) {
            // The second-to-last entry is removed each time, so the last one survives. For
            // example, with maxUndoRedoCount 5 and 7 entries, indices 5 and then 4 go, leaving 5.
            // The list never shrinks below 3 here.
            int index = this.activity.extractUndoKeys.size() - 2;
            BitmapStore.deleteFile(this.activity, (String)this.activity.extractUndoKeys.get(index));
            this.activity.extractUndoKeys.remove(index);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object object) {
        activity_eraser.updateExtractHistoryState(this.activity);
        super.onPostExecute(object);
    }
}
