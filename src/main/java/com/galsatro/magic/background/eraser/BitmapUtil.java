/*
 * Reads image metadata and decodes image files into bitmaps. getExifRotation maps the EXIF
 * orientation tag to a rotation in degrees, which suits BitmapStore.rotateBitmap.
 * decodeSampledFile first reads only the bounds through getBitmapOptions, then decodes a
 * downsampled copy sized against a pixel budget. decodeFile decodes at full size.
 */
package com.galsatro.magic.background.eraser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

public final class BitmapUtil {
    /**
     * Only the three pure rotations give a non-zero result. Mirrored orientations, normal, an
     * absent or unknown tag, a null path and a read error all return 0.
     */
    public static int getExifRotation(final String path) {
        if (path != null) {
            try {
                switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
            catch (Exception ex) {}
        }
        return 0;
    }
    
    /**
     * targetPixels should be positive, since it divides the source pixel count.
     */
    static Bitmap decodeSampledFile(final String path, final double targetPixels) {
        final BitmapFactory.Options bitmapOptions = getBitmapOptions(path);
        final double width = bitmapOptions.outWidth;
        final double height = bitmapOptions.outHeight;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // Sample size chosen so the decoded pixel count stays near the requested one
        options.inSampleSize = (int)Math.ceil(Math.sqrt(width * height / targetPixels));
        // For a 4000x3000 image and a 1,000,000 pixel budget, sqrt(12) ≈ 3.46 rounds up to 4, so
        // the decoded bitmap is about 1000x750.
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return bitmap;
    }
    
    /**
     * Null path, undecodable file or exception all yield null.
     */
    public static Bitmap decodeFile(final String path) {
        if (path != null) {
            try {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            catch (Exception ex) {}
        }
        return null;
    }
    
    /**
     * With inJustDecodeBounds set, decodeFile allocates no pixels and only fills the out fields
     * such as outWidth and outHeight.
     */
    static BitmapFactory.Options getBitmapOptions(final String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
