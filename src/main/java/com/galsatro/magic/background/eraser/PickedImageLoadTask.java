/*
 * Loads the picked image into the crop screen. It copies the Uri's content to a local file,
 * decodes it sampled to the crop area size, applies EXIF rotation and fades the bitmap into
 * cropView. The background step records how far it got in statusCode and sets activity.imagePath,
 * which CropBitmapTask later reads. On failure the UI thread builds a diagnostic string from
 * statusCode, the Uri and its decoded bounds, then calls onImageLoadFailed.
 */
package com.galsatro.magic.background.eraser;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.InputStream;

final class PickedImageLoadTask
extends AsyncTask {
    LoadingDialog progressDialog;
    final activity_crop activity;
    /**
     * Progress marker: "-" before starting, t3 when the copy fails, t4 when decoding fails, t5
     * when rotation yields null, and t6 once a bitmap is ready.
     */
    String statusCode;

    PickedImageLoadTask(activity_crop activity) {
        this.statusCode = "-";
        this.activity = activity;
    }

    private Bitmap loadPickedBitmap() {
        Bitmap bitmap = null;
        long startTime = System.currentTimeMillis();
        // imagePath is written on the background thread; null means the copy failed.
        this.activity.imagePath = BitmapStore.copyUriToFile(this.activity, this.activity.imageUri, "picked.imagecopy");
        if (this.activity.imagePath == null) {
            this.statusCode = "t3";
            return bitmap;
        }
        int rotation = BitmapUtil.getExifRotation(this.activity.imagePath);
        int maxSize = activity_crop.getCropArea(this.activity);
        Bitmap decoded = BitmapUtil.decodeSampledFile(this.activity.imagePath, maxSize);
        if (decoded == null) {
            this.statusCode = "t4";
            return bitmap;
        }
        Bitmap rotated = decoded;
        if (rotation != 0) {
            rotated = BitmapStore.rotateBitmap(decoded, rotation);
            // rotateBitmap may return its input. The original is recycled only when a separate
            // rotated copy exists, so the returned bitmap is never freed here.
            if (decoded != rotated) {
                decoded.recycle();
            }
        }
        if (rotated == null) {
            this.statusCode = "t5";
            return bitmap;
        }
        this.statusCode = "t6";
        long now = System.currentTimeMillis();
        long elapsed = now - startTime;
        // Keep the loading dialog visible for at least 500 ms.
        if (elapsed < 500L) {
            try {
                // For example, a load that took 120 ms sleeps another 380 ms. An interrupt just
                // ends the wait early.
                Thread.sleep(500L - elapsed);
            }
            catch (InterruptedException interruptedException) {}
        }
        bitmap = rotated;
        return bitmap;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.loadPickedBitmap();
    }

    @Override
    protected final void onPostExecute(Object object) {
        Bitmap bitmap = (Bitmap)object;
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // A loaded bitmap with no cropView also takes the failure path.
        if (bitmap != null && this.activity.cropView != null) {
            this.activity.cropView.setBitmap(bitmap);
            this.activity.cropView.invalidate();
            // cropView fades from transparent to opaque over 500 ms; FadeInEndListener receives
            // this task when the fade ends.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.activity.cropView, View.ALPHA, new float[]{0.0f, 1.0f});
            animator.setDuration(500L);
            animator.addListener(new FadeInEndListener(this));
            animator.start();
            super.onPostExecute(bitmap);
            return;
        }
        // Builds a diagnostic summary of the failed load; it is not reported anywhere.
        String string = "";
        if (this.activity.cropView == null) {
            string = "" + "imageView:null,";
        }
        string = string + this.statusCode + ",";
        String uriInfo;
        try {
            String uriString = this.activity.imageUri.toString();
            int length = uriString.length();
            String maskedUri = "";
            // Only Uris longer than 15 characters add text: the first 9 and last 7 characters
            // joined by two asterisks. Shorter Uris add an empty field.
            if (length > 15) {
                maskedUri = "" + uriString.substring(0, 9);
                maskedUri = maskedUri + "**";
                maskedUri = maskedUri + uriString.substring(length - 7, length);
            }
            uriInfo = string + maskedUri + ",";
        }
        catch (Exception exception) {
            uriInfo = string + "e,";
        }
        String typeInfo;
        try {
            // The MIME type is asked of the content resolver only for the content scheme. A null
            // Uri or a null scheme throws, which records e.
            if (this.activity.imageUri.getScheme().equals("content")) {
                typeInfo = uriInfo + this.activity.getContentResolver().getType(this.activity.imageUri) + ",";
            } else {
                typeInfo = uriInfo + "?,";
            }
        }
        catch (Exception exception) {
            typeInfo = uriInfo + "e,";
        }
        String boundsInfo;
        // Header-only decode of the original Uri; try-with-resources closes the stream. The result
        // is tagged ok when the MIME type starts with image, no otherwise, and fnfe when the file
        // is missing.
        try (InputStream input = this.activity.getContentResolver().openInputStream(this.activity.imageUri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            String mimeType = options.outMimeType;
            typeInfo = typeInfo + outWidth + "x" + outHeight + "-" + mimeType;
            if (mimeType != null && mimeType.startsWith("image")) {
                boundsInfo = typeInfo + ":ok,";
            } else {
                boundsInfo = typeInfo + ":no,";
            }
        }
        catch (FileNotFoundException fileNotFoundException) {
            boundsInfo = typeInfo + "fnfe,";
        }
        catch (Exception exception) {
            boundsInfo = typeInfo + "e,";
        }
        String pathInfo;
        try {
            // A second bounds check, run on the local copy when one was made.
            if (this.activity.imagePath != null) {
                BitmapFactory.Options options = BitmapUtil.getBitmapOptions(this.activity.imagePath);
                pathInfo = boundsInfo + options.outWidth + "x" + options.outHeight + "-" + options.outMimeType + ",";
            } else {
                pathInfo = boundsInfo + "path:null,";
            }
        }
        catch (Exception exception) {
            pathInfo = boundsInfo + "e,";
        }
        // The failure callback runs whichever diagnostic steps threw.
        this.activity.onImageLoadFailed();
    }

    @Override
    protected final void onPreExecute() {
        // The dialog is shown before the background work starts and is dismissed first in
        // onPostExecute.
        this.progressDialog = new LoadingDialog(this.activity);
        this.progressDialog.show();
        super.onPreExecute();
    }

}
