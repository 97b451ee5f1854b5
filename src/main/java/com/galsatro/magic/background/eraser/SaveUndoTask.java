/*
 * Writes one undo snapshot to storage in the background, then prunes the history lists held by the
 * shared activity_eraser. Saving a new state discards every redo file, and the undo list is
 * trimmed toward maxUndoRedoCount. onPostExecute refreshes the buttons on the main thread.
 */
package com.galsatro.magic.background.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

final class SaveUndoTask extends AsyncTask
{
    final Bitmap bitmap;
    final String fileName;
    final activity_eraser eraser;
    
    SaveUndoTask(final activity_eraser eraser, final Bitmap bitmap, final String fileName) {
        super();
        this.eraser = eraser;
        this.bitmap = bitmap;
        this.fileName = fileName;
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        BitmapStore.saveBytes(eraser, fileName, BitmapStore.bitmapToBytes(bitmap));
        // A new snapshot invalidates redo history, so each redo file is deleted and its key
        // removed.
        while (eraser.eraserRedoKeys.size() > 0) {
            BitmapStore.deleteFile(eraser, eraser.eraserRedoKeys.get(0).toString());
            eraser.eraserRedoKeys.remove(0);
        }
        // Trim the undo history, keeping the first and the latest entries
        while (eraser.eraserUndoKeys.size() > eraser.maxUndoRedoCount && eraser.eraserUndoKeys.size() > 3) {
            // Each pass removes the second-to-last key, so entry 0 and the newest one stay. With a
            // limit of 5 and 7 keys, indices 5 and then 4 are removed.
            BitmapStore.deleteFile(eraser, eraser.eraserUndoKeys.get(-2 + eraser.eraserUndoKeys.size()).toString());
            eraser.eraserUndoKeys.remove(-2 + eraser.eraserUndoKeys.size());
        }
        return null;
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        eraser.setButtonState();
        super.onPostExecute(result);
    }
}
