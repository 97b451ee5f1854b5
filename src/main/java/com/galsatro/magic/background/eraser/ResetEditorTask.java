/*
 * Clears extract history back to a single entry. In the background it deletes the stored files of
 * every undo entry but the last and of every redo entry, recycles extractBaseBitmap and clears
 * extractCanvas. extractLayout is deselected while this runs and selected again afterward, once
 * the history state is refreshed. No dialog is shown.
 */
package com.galsatro.magic.background.eraser;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

final class ResetEditorTask
extends AsyncTask {
    final activity_eraser activity;

    ResetEditorTask(activity_eraser activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Entries are removed from the front, so the one left is the last in the list; an empty
        // list is left alone.
        while (this.activity.extractUndoKeys.size() > 1) {
            BitmapStore.deleteFile(this.activity, (String)this.activity.extractUndoKeys.get(0));
            this.activity.extractUndoKeys.remove(0);
        }
        while (this.activity.extractRedoKeys.size() > 0) {
            BitmapStore.deleteFile(this.activity, (String)this.activity.extractRedoKeys.get(0));
            this.activity.extractRedoKeys.remove(0);
        }
        if (this.activity.extractBaseBitmap != null) {
            this.activity.extractBaseBitmap.recycle();
            // The field is set to null after recycling so no later code reaches the freed bitmap
            // through it.
            this.activity.extractBaseBitmap = null;
        }
        this.activity.extractCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        return null;
    }

    @Override
    protected final void onPostExecute(Object object) {
        activity_eraser.updateExtractHistoryState(this.activity);
        this.activity.extractLayout.setSelected(true);
        super.onPostExecute(object);
    }

    @Override
    protected final void onPreExecute() {
        this.activity.extractLayout.setSelected(false);
        super.onPreExecute();
    }
}
