package com.galsatro.magic.background.eraser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

public final class BitmapUtil {
    public static int getExifRotation(final String s) {
        if (s != null) {
            try {
                switch (new ExifInterface(s).getAttributeInt("Orientation", 1)) {
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 7:
                        break;
                    case 3:
                        return 180;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                }
            }
            catch (Exception ex) {}
        }
        return 0;
    }
    
    static Bitmap decodeSampledFile(final String s, final double n) {
        final BitmapFactory.Options bitmapOptions = getBitmapOptions(s);
        final double n2 = bitmapOptions.outWidth;
        final double n3 = bitmapOptions.outHeight;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // Sample size chosen so the decoded pixel count stays near the requested one
        options.inSampleSize = (int)Math.ceil(Math.sqrt(n2 * n3 / n));
        final Bitmap decodeFile = BitmapFactory.decodeFile(s, options);
        if (decodeFile == null) {
            return null;
        }
        return decodeFile;
    }
    
    public static Bitmap decodeFile(final String s) {
        if (s != null) {
            try {
                final Bitmap decodeFile = BitmapFactory.decodeFile(s);
                if (decodeFile != null) {
                    return decodeFile;
                }
            }
            catch (Exception ex) {}
        }
        return null;
    }
    
    static BitmapFactory.Options getBitmapOptions(final String s) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(s, options);
        return options;
    }
}
