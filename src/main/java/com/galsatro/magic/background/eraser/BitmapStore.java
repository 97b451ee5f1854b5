/*
 * Stores bitmaps as raw pixel files in the app's private storage and converts between Bitmap
 * objects and a flat byte layout. bitmapToBytes and bytesToBitmap are inverses: an 8-byte header
 * holding width and height, then four bytes per pixel, so a 2x3 image takes (2+6)*4 = 32 bytes.
 * saveBytes, readBytes and deleteFile take names inside the app's files directory, while
 * fileExists takes an absolute path such as the one copyUriToFile returns. Most methods catch
 * exceptions and report failure as null, false or a fallback value.
 */
package com.galsatro.magic.background.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class BitmapStore {
    /**
     * Free space in KiB on the volume of the files directory. Blocks are widened to long before
     * multiplying so large volumes do not overflow int. If StatFs throws, Long.MAX_VALUE is
     * returned, and a caller dividing by it gets a very large count.
     */
    public static long getAvailableKiloBytes(final Context context) {
        long availableKiloBytes = Long.MAX_VALUE;
        try {
            final StatFs statFs = new StatFs(context.getFilesDir().getAbsolutePath());
            availableKiloBytes = (long)statFs.getAvailableBlocks() * statFs.getBlockSize() / 1024L;
        }
        catch (Exception ex) {}
        return availableKiloBytes;
    }
    
    /**
     * Rotates about the origin with bilinear filtering; createBitmap recomputes the bounds, so 90
     * or 270 degrees swaps width and height. Null input or any failure yields null.
     */
    public static Bitmap rotateBitmap(final Bitmap bitmap, final int degrees) {
        if (bitmap != null) {
            try {
                final Matrix matrix = new Matrix();
                matrix.setRotate(degrees);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            catch (Exception ex) {}
        }
        return null;
    }
    
    // Format: big-endian width and height (4 bytes each), then one big-endian ARGB int per pixel
    public static Bitmap bytesToBitmap(final byte[] array) {
        Bitmap bitmap = null;
        if (array != null && array.length >= 8) {
            // Each byte is shifted and masked because Java bytes are signed and sign extension
            // would fill the high bits; bytes 00 00 01 2C give 300.
            final int width = (array[0] << 24 & 0xFF000000) | (array[1] << 16 & 0xFF0000) | (array[2] << 8 & 0xFF00) | (array[3] & 0xFF);
            final int height = (array[4] << 24 & 0xFF000000) | (array[5] << 16 & 0xFF0000) | (array[6] << 8 & 0xFF00) | (array[7] & 0xFF);
            final int pixelCount = width * height;
            // Only an exact length is accepted: a 300x200 image needs 4*(60000+2) = 240008 bytes,
            // and any other length leaves the result null.
            if (array.length == 4 * (pixelCount + 2)) {
                final int[] pixels = new int[pixelCount];
                for (int i = 0; i < pixelCount; ++i) {
                    final int offset = 8 + i * 4;
                    pixels[i] = ((array[offset] << 24 & 0xFF000000) | (array[offset + 1] << 16 & 0xFF0000) | (array[offset + 2] << 8 & 0xFF00) | (array[offset + 3] & 0xFF));
                }
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The stride equals the width, so pixels are read row by row from the top-left.
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
        }
        return bitmap;
    }
    
    /**
     * Embeds the current time in milliseconds, so names made at different times differ and sort by
     * creation time.
     */
    static final String generateUndoFileName() {
        return "UndoRedo-" + System.currentTimeMillis() + ".bitmapbytes";
    }
    
    /**
     * Streams the content behind the URI in 4 KiB chunks into a private file, replacing any file
     * of that name. Returns its absolute path. Try-with-resources closes both streams, and any
     * failure yields null.
     */
    public static String copyUriToFile(final Context context, final Uri uri, final String fileName) {
        try (final InputStream input = context.getContentResolver().openInputStream(uri);
             final FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            final byte[] buffer = new byte[4096];
            while (true) {
                final int read = input.read(buffer);
                if (-1 == read) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            output.flush();
            return context.getFileStreamPath(fileName).getAbsolutePath();
        }
        catch (Exception ex) {}
        return null;
    }
    
    /**
     * Replaces the file's contents with the whole array. Returns true only once the write
     * completes, and false for null arguments or an I/O error.
     */
    public static boolean saveBytes(final Context context, final String fileName, final byte[] bytes) {
        boolean saved = false;
        if (context != null && fileName != null && bytes != null) {
            try (final FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                output.write(bytes);
                output.flush();
                output.close();
                saved = true;
                return saved;
            }
            catch (Exception ex) {
                return saved;
            }
        }
        return false;
    }
    
    public static boolean fileExists(final String path) {
        if (path != null) {
            try {
                return new File(path).exists();
            }
            catch (Exception ex) {}
        }
        return false;
    }
    
    /**
     * The array is sized by available() and filled by one read. A missing file, null arguments or
     * an I/O error yield null.
     */
    public static byte[] readBytes(final Context context, final String fileName) {
        byte[] bytes = null;
        if (context != null && fileName != null) {
            try (final FileInputStream input = context.openFileInput(fileName)) {
                bytes = new byte[input.available()];
                input.read(bytes);
            }
            catch (Exception ex) {
                bytes = null;
            }
        }
        return bytes;
    }
    
    /**
     * Writes width, height and then each ARGB pixel, most significant byte first. The array holds
     * (2 + width*height) * 4 bytes, about 4 MB for a 1000x1000 image, and is allocated alongside
     * the int pixel buffer.
     */
    public static byte[] bitmapToBytes(final Bitmap bitmap) {
        byte[] array = null;
        if (bitmap != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final int pixelCount = width * height;
            final int[] pixels = new int[pixelCount];
            array = new byte[(2 + pixelCount) * 4];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            array[0] = (byte)(width >> 24 & 0xFF);
            array[1] = (byte)(width >> 16 & 0xFF);
            array[2] = (byte)(width >> 8 & 0xFF);
            array[3] = (byte)(width & 0xFF);
            array[4] = (byte)(height >> 24 & 0xFF);
            array[5] = (byte)(height >> 16 & 0xFF);
            array[6] = (byte)(height >> 8 & 0xFF);
            array[7] = (byte)(height & 0xFF);
            for (int i = 0; i < pixelCount; ++i) {
                final int offset = 8 + i * 4;
                array[offset] = (byte)(pixels[i] >> 24 & 0xFF);
                array[offset + 1] = (byte)(pixels[i] >> 16 & 0xFF);
                array[offset + 2] = (byte)(pixels[i] >> 8 & 0xFF);
                array[offset + 3] = (byte)(pixels[i] & 0xFF);
            }
        }
        return array;
    }
    
    /**
     * Returns false when the file is absent, an argument is null or deletion throws.
     */
    public static boolean deleteFile(final Context context, final String fileName) {
        boolean deleted = false;
        if (context != null && fileName != null) {
            try {
                deleted = context.deleteFile(fileName);
            }
            catch (Exception ex) {}
        }
        return deleted;
    }
}
