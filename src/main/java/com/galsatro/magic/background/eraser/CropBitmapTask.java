/*
 * Crops the picked image to the rectangle chosen in the crop view, corrects EXIF rotation, caps
 * the pixel count and stores the result as bytes for the eraser screen. onPreExecute reads the
 * relative crop rect and shows a loading dialog on the UI thread. doInBackground runs cropImage.
 * onPostExecute opens activity_eraser only when the bytes were saved, then dismisses the dialog.
 * The activity's imagePath must already point at a readable file.
 */
package com.galsatro.magic.background.eraser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;

final class CropBitmapTask
extends AsyncTask {
    /**
     * Crop rectangle as fractions from 0 to 1 of the displayed, rotated image. It is captured in
     * onPreExecute, so the background thread never reads the view.
     */
    RectF cropRect;
    LoadingDialog progressDialog;
    final activity_crop activity;
    /**
     * Source images with more pixels than this are decoded by region instead of as a whole file.
     */
    final int maxRegionPixels;
    /**
     * Upper bound on the output pixel count; it also sets the subsampling of a decoded region.
     */
    final int maxPixels;
    /**
     * Target size passed to decodeSampledFile when region decoding is skipped or fails.
     */
    final int targetSize;

    CropBitmapTask(activity_crop activity, int maxRegionPixels, int maxPixels, int targetSize) {
        this.activity = activity;
        this.maxRegionPixels = maxRegionPixels;
        this.maxPixels = maxPixels;
        this.targetSize = targetSize;
    }

    private Boolean cropImage() {
        int rotation = BitmapUtil.getExifRotation(this.activity.imagePath);
        RectF rectF = new RectF(this.cropRect);
        // Map the relative crop rect back onto the unrotated image.
        switch (rotation) {
            case 90: {
                // For example, at 90 degrees a rect of (0.1, 0.2, 0.5, 0.6) becomes (0.2, 0.5,
                // 0.6, 0.9) in the file's own orientation.
                rectF.set(this.cropRect.top, 1.0f - this.cropRect.right, this.cropRect.bottom, 1.0f - this.cropRect.left);
                break;
            }
            case 180: {
                rectF.set(1.0f - this.cropRect.right, 1.0f - this.cropRect.bottom, 1.0f - this.cropRect.left, 1.0f - this.cropRect.top);
                break;
            }
            case 270: {
                rectF.set(1.0f - this.cropRect.bottom, this.cropRect.left, 1.0f - this.cropRect.top, this.cropRect.right);
                break;
            }
            default:
                break;
        }
        BitmapFactory.Options bounds = BitmapUtil.getBitmapOptions(this.activity.imagePath);
        int outWidth = bounds.outWidth;
        // Only the header is read here; width times height decides which decoding path is used.
        long pixelCount = bounds.outHeight * outWidth;
        Bitmap bitmap = null;
        // Large images are decoded region by region instead of as a whole.
        if (pixelCount > this.maxRegionPixels) {
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(this.activity.imagePath, false);
                if (decoder != null) {
                    // The region is in source pixels. Starts are floored and ends are ceiled, so
                    // partly covered edge pixels are included.
                    Rect region = new Rect((int)Math.floor(decoder.getWidth() * rectF.left), (int)Math.floor(decoder.getHeight() * rectF.top), (int)Math.ceil(decoder.getWidth() * rectF.right), (int)Math.ceil(decoder.getHeight() * rectF.bottom));
                    double scale = Math.sqrt((double)(region.width() * region.height()) / this.maxPixels);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    // Floor of the linear factor that brings the region down to about maxPixels.
                    // For example, a 4000x3000 region with maxPixels 3,000,000 gives sqrt(4) = 2.
                    // A factor below 1 floors to 0, which the decoder treats as no subsampling.
                    options.inSampleSize = (int)Math.floor(scale);
                    bitmap = decoder.decodeRegion(region, options);
                    decoder.recycle();
                }
            }
            catch (Exception exception) {
            }
        }
        // A region bitmap is already cropped and is drawn whole. Otherwise the full file is
        // decoded sampled to targetSize, and the crop becomes a source rectangle within it. An
        // exception during region decoding leaves bitmap null, so this fallback runs.
        Rect srcRect;
        if (bitmap != null) {
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            bitmap = BitmapUtil.decodeSampledFile(this.activity.imagePath, this.targetSize);
            if (bitmap == null) {
                // With no decodable image nothing is saved, and onPostExecute keeps the user on
                // the crop screen.
                return false;
            }
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            srcRect = new Rect((int)Math.floor(bitmapWidth * rectF.left), (int)Math.floor(bitmapHeight * rectF.top), (int)Math.ceil(bitmapWidth * rectF.right), (int)Math.ceil(rectF.bottom * bitmapHeight));
        }
        int width = srcRect.width();
        int height = srcRect.height();
        int area = width * height;
        // Both sides are scaled by one factor so the area fits maxPixels. For example, 3000x2000
        // with maxPixels 1,500,000 gives scale 0.5 and an output of 1500x1000.
        if (area > this.maxPixels) {
            double scale = Math.sqrt((double)this.maxPixels / area);
            width = (int)Math.floor(width * scale);
            height = (int)Math.floor(scale * height);
        }
        int dstWidth = Math.max(0, width);
        int dstHeight = Math.max(0, height);
        int offsetX = (dstWidth - width) / 2;
        int offsetY = (dstHeight - height) / 2;
        Rect dstRect = new Rect(offsetX, offsetY, width + offsetX, height + offsetY);
        // For 90 and 270 degrees the output swaps width and height, so the pixels come out
        // upright.
        Bitmap dstBitmap = rotation != 90 && rotation != 270 ? Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(dstHeight, dstWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        if (rotation == 90) {
            // Rotating about the origin moves the drawing outside the bitmap; the translate shifts
            // it back into the visible area.
            canvas.rotate(90.0f);
            canvas.translate(0.0f, -dstHeight);
        } else if (rotation == 180) {
            canvas.rotate(180.0f);
            canvas.translate(-dstWidth, -dstHeight);
        } else if (rotation == 270) {
            canvas.rotate(270.0f);
            canvas.translate(-dstWidth, 0.0f);
        }
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        // The result of saveBytes becomes the task result. The fixed name cropped.bitmapbytes is
        // passed on through BitmapStore storage, not through the Intent.
        byte[] bytes = BitmapStore.bitmapToBytes(dstBitmap);
        return BitmapStore.saveBytes(this.activity, "cropped.bitmapbytes", bytes);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.cropImage();
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean success = (Boolean)object;
        // On failure the user stays on the crop screen; the dialog is dismissed in both cases.
        if (success) {
            Intent intent = new Intent(this.activity, activity_eraser.class);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onPostExecute(success);
    }

    @Override
    protected final void onPreExecute() {
        // This runs on the UI thread before doInBackground, so cropRect is set before cropImage
        // reads it.
        this.cropRect = this.activity.cropView.getRelativeRectToCrop();
        this.progressDialog = new LoadingDialog(this.activity);
        this.progressDialog.show();
        super.onPreExecute();
    }

}
