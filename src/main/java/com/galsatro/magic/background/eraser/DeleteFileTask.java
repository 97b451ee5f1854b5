/*
 * Deletes the file at the given path through BitmapStore.deleteFile on a background thread, using
 * the activity as context, and returns no result.
 */
package com.galsatro.magic.background.eraser;

import android.os.AsyncTask;

final class DeleteFileTask
extends AsyncTask {
    final activity_eraser activity;
    final String path;

    DeleteFileTask(activity_eraser activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        BitmapStore.deleteFile(this.activity, this.path);
        return null;
    }
}
