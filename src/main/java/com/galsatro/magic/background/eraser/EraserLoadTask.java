/*
 * Rebuilds the eraser screen's bitmaps on a background thread before editing starts or resumes.
 * onPreExecute shows a loading dialog. prepareBitmaps fills fields of the shared activity_eraser:
 * source and edit bitmaps with canvases, a repair snapshot, the extract mask, the bitmap cache and
 * the undo lists. onPostExecute then hands the bitmaps to the view and fades it in, or finishes
 * the activity on failure. State is restored from saved undo files when any exist; otherwise it
 * starts from the cropped image file. The undo history limit is also sized here from free storage.
 */
package com.galsatro.magic.background.eraser;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

final class EraserLoadTask extends AsyncTask
{
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    LoadingDialog progressDialog;
    final activity_eraser eraser;
    
    EraserLoadTask(final activity_eraser eraser) {
        super();
        this.eraser = eraser;
    }
    
    /**
     * Returns false when the source image cannot be read, which makes onPostExecute close the
     * activity.
     */
    private Boolean prepareBitmaps() {
        final long currentTimeMillis = System.currentTimeMillis();
        Bitmap bitmap = null;
        // With existing history, the newest undo entry becomes the source and fixes the image
        // size, and the oldest entry is drawn into a fresh edit bitmap.
        if (eraser.eraserUndoKeys.size() > 0) {
            final String lastUndoKey = (eraser.eraserUndoKeys.get(-1 + eraser.eraserUndoKeys.size())).toString();
            bitmap = BitmapStore.bytesToBitmap(BitmapStore.readBytes(eraser, lastUndoKey));
            eraser.bitmapCache.put(lastUndoKey, bitmap);
            if (bitmap == null) {
                return false;
            }
            eraser.sourceBitmap = bitmap;
            eraser.imageWidth = eraser.sourceBitmap.getWidth();
            eraser.imageHeight = eraser.sourceBitmap.getHeight();
            final String firstUndoKey = (eraser.eraserUndoKeys.get(0)).toString();
            bitmap = BitmapStore.bytesToBitmap(BitmapStore.readBytes(eraser, firstUndoKey));
            eraser.bitmapCache.put(firstUndoKey, bitmap);
            eraser.editBitmap = Bitmap.createBitmap((int)eraser.imageWidth, (int)eraser.imageHeight, Bitmap.Config.ARGB_8888);
            (eraser.eraserCanvas = new Canvas(eraser.editBitmap)).drawBitmap(bitmap, 0.0f, 0.0f, null);
        }
        else {
            // On a fresh start initBitmapVariable runs first, and the cropped file is read only if
            // no source is set yet. Its name becomes undo entry 0 and is cached with the source.
            eraser.initBitmapVariable();
            if (eraser.sourceBitmap == null && (eraser.sourceBitmap = BitmapStore.bytesToBitmap(BitmapStore.readBytes(eraser, "cropped.bitmapbytes"))) == null) {
                return false;
            }
            eraser.imageWidth = eraser.sourceBitmap.getWidth();
            eraser.imageHeight = eraser.sourceBitmap.getHeight();
            eraser.editBitmap = Bitmap.createBitmap((int)eraser.imageWidth, (int)eraser.imageHeight, Bitmap.Config.ARGB_8888);
            (eraser.eraserCanvas = new Canvas(eraser.editBitmap)).drawBitmap(eraser.sourceBitmap, 0.0f, 0.0f, null);
            eraser.eraserUndoKeys.add(0, "cropped.bitmapbytes");
            eraser.bitmapCache.put("cropped.bitmapbytes", eraser.sourceBitmap);
        }
        // The repair snapshot and the extract mask start as blank transparent bitmaps of the image
        // size, each with its own canvas.
        eraser.repairSnapshot = Bitmap.createBitmap((int)eraser.imageWidth, (int)eraser.imageHeight, Bitmap.Config.ARGB_8888);
        eraser.repairCanvas = new Canvas(eraser.repairSnapshot);
        eraser.extractMaskBitmap = Bitmap.createBitmap((int)eraser.imageWidth, (int)eraser.imageHeight, Bitmap.Config.ARGB_8888);
        eraser.extractCanvas = new Canvas(eraser.extractMaskBitmap);
        // Existing extract history restores its first entry into the mask. Otherwise the blank
        // mask is copied, cached, recorded as extract entry 0 and written to storage under a fresh
        // timestamp name.
        if (eraser.extractUndoKeys.size() > 0) {
            bitmap = BitmapStore.bytesToBitmap(BitmapStore.readBytes(eraser, eraser.extractUndoKeys.get(0).toString()));
            eraser.bitmapCache.put(eraser.extractUndoKeys.get(0).toString(), bitmap);
            eraser.extractCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        }
        else {
            final Bitmap copy = eraser.extractMaskBitmap.copy(Bitmap.Config.ARGB_8888, true);
            final String undoKey = BitmapStore.generateUndoFileName();
            eraser.bitmapCache.put(undoKey, copy);
            eraser.extractUndoKeys.add(0, undoKey);
            BitmapStore.saveBytes(eraser, undoKey, BitmapStore.bitmapToBytes(copy));
        }
        // With saved tool id 27, the edit bitmap is copied as the extraction base and runWaterShed
        // runs here on the background thread.
        if (eraser.savedEraserButtonId == 27) {
            eraser.extractBaseBitmap = eraser.editBitmap.copy(Bitmap.Config.ARGB_8888, true);
            eraser.runWaterShed();
        }
        // Undo/redo history size: a third of the free app storage divided by one bitmap's size, kept within 5..200
        final long bitmapKiloBytes = Math.max(eraser.sourceBitmap.getByteCount() / 1024L, 1L);
        final long availableKiloBytes = BitmapStore.getAvailableKiloBytes(eraser);
        // Example: 3,000,000 KiB free and a 4,000 KiB bitmap give 3000000/4000/3 = 250, which is
        // capped to 200. The 1 KiB floor above prevents division by zero.
        eraser.maxUndoRedoCount = availableKiloBytes / bitmapKiloBytes / 3L;
        eraser.maxUndoRedoCount = Math.max(eraser.maxUndoRedoCount, 5L);
        eraser.maxUndoRedoCount = Math.min(eraser.maxUndoRedoCount, 200L);
        // Keep the loading dialog visible for at least 500 ms
        final long elapsed = System.currentTimeMillis() - currentTimeMillis;
        if (elapsed < 500L) {
            try {
                Thread.sleep(500L - elapsed);
            }
            catch (InterruptedException ex) {}
        }
        if (eraser.sourceBitmap != null && eraser.editBitmap != null) {
            return true;
        }
        return false;
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        return prepareBitmaps();
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean loaded = (Boolean)result;
        // Setup needs the eraser view. If loading failed or the view is null, the activity is
        // finished instead.
        if (loaded && eraser.eraserView != null) {
            eraser.setButtonState();
            eraser.setupZoomController();
            // The view gets the edited bitmap, the source and the extract mask before the saved
            // tool and extract buttons are reselected.
            eraser.eraserView.setBitmap(eraser.editBitmap);
            eraser.eraserView.setOriginalBitmap(eraser.sourceBitmap);
            eraser.eraserView.setMarkerBitmap(eraser.extractMaskBitmap);
            eraser.eraserView.invalidate();
            eraser.selectToolButton(eraser.savedEraserButtonId, eraser.selectedExtractButtonId);
            // Fades the view in over 500 ms, with a LoadAnimationListener bound to this task.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(eraser.eraserView, View.ALPHA, 0.0f, 1.0f);
            animator.setDuration(500L);
            animator.addListener(new LoadAnimationListener(this));
            animator.start();
        }
        else {
            eraser.finish();
        }
        // Runs on both paths, and dismisses only while the dialog is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPostExecute(loaded);
    }
    
    @Override
    protected final void onPreExecute() {
        (progressDialog = new LoadingDialog(eraser)).show();
        super.onPreExecute();
    }
}
