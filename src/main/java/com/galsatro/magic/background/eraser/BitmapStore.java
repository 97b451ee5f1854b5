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
    public static long getAvailableKiloBytes(final Context context) {
        long long1 = Long.MAX_VALUE;
        try {
            final String absolutePath = context.getFilesDir().getAbsolutePath();
            final StatFs statFs = new StatFs(absolutePath);
            final long n = (long)statFs.getAvailableBlocks() * statFs.getBlockSize() / 1024L;
            long1 = n;
        }
        catch (Exception ex) {}
        return long1;
    }
    
    public static Bitmap rotateBitmap(final Bitmap bitmap, final int n) {
        if (bitmap != null) {
            try {
                final Matrix m = new Matrix();
                m.setRotate((float)n);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            catch (Exception ex) {}
        }
        return null;
    }
    
    // Format: big-endian width and height (4 bytes each), then one big-endian ARGB int per pixel
    public static Bitmap bytesToBitmap(final byte[] array) {
        Bitmap bitmap = null;
        if (array != null && array.length >= 8) {
            final int n = (array[0] << 24 & 0xFF000000) | (array[1] << 16 & 0xFF0000) | (array[2] << 8 & 0xFF00) | (array[3] & 0xFF);
            final int n2 = (array[4] << 24 & 0xFF000000) | (array[5] << 16 & 0xFF0000) | (array[6] << 8 & 0xFF00) | (array[7] & 0xFF);
            final int n3 = n * n2;
            bitmap = null;
            if (array.length == 4 * (n3 + 2)) {
                final int[] pixels = new int[n3];
                for (int i = 0; i < n3; ++i) {
                    final int n4 = 8 + i * 4;
                    pixels[i] = ((array[n4] << 24 & 0xFF000000) | (array[n4 + 1] << 16 & 0xFF0000) | (array[n4 + 2] << 8 & 0xFF00) | (array[n4 + 3] & 0xFF));
                }
                bitmap = Bitmap.createBitmap(n, n2, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, n, 0, 0, n, n2);
            }
        }
        return bitmap;
    }
    
    static final String generateUndoFileName() {
        return "UndoRedo-" + System.currentTimeMillis() + ".bitmapbytes";
    }
    
    public static String copyUriToFile(final Context context, final Uri uri, final String s) {
        String absolutePath = null;
        try {
            final InputStream openInputStream = context.getContentResolver().openInputStream(uri);
            final FileOutputStream openFileOutput = context.openFileOutput(s, 0);
            final byte[] array = new byte[4096];
            while (true) {
                final int read = openInputStream.read(array);
                if (-1 == read) {
                    break;
                }
                openFileOutput.write(array, 0, read);
            }
            openInputStream.close();
            openFileOutput.flush();
            openFileOutput.close();
            absolutePath = context.getFileStreamPath(s).getAbsolutePath();
            return absolutePath;
        }
        catch (Exception ex) {}
        return null;
    }
    
    public static boolean saveBytes(final Context context, final String s, final byte[] b) {
        boolean b2 = false;
        if (context != null && s != null && b != null) {
            try {
                final FileOutputStream openFileOutput = context.openFileOutput(s, 0);
                openFileOutput.write(b);
                openFileOutput.flush();
                openFileOutput.close();
                b2 = true;
                return b2;
            }
            catch (Exception ex) {
                return b2;
            }
        }
        return false;
    }
    
    public static boolean fileExists(final String s) {
        if (s != null) {
            try {
                return new File(s).exists();
            }
            catch (Exception ex) {}
        }
        return false;
    }
    
    public static byte[] readBytes(final Context context, final String s) {
        byte[] b = null;
        if (context != null && s != null) {
            try {
                final FileInputStream openFileInput = context.openFileInput(s);
                b = new byte[openFileInput.available()];
                openFileInput.read(b);
                openFileInput.close();
            }
            catch (Exception ex) {
                b = null;
            }
        }
        return b;
    }
    
    public static byte[] bitmapToBytes(final Bitmap bitmap) {
        byte[] array = null;
        if (bitmap != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final int n = width * height;
            final int[] pixels = new int[n];
            array = new byte[(2 + n) * 4];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            array[0] = (byte)(width >> 24 & 0xFF);
            array[1] = (byte)(width >> 16 & 0xFF);
            array[2] = (byte)(width >> 8 & 0xFF);
            array[3] = (byte)(width & 0xFF);
            array[4] = (byte)(height >> 24 & 0xFF);
            array[5] = (byte)(height >> 16 & 0xFF);
            array[6] = (byte)(height >> 8 & 0xFF);
            array[7] = (byte)(height & 0xFF);
            for (int i = 0; i < n; ++i) {
                final int n2 = 8 + i * 4;
                array[n2] = (byte)(pixels[i] >> 24 & 0xFF);
                array[n2 + 1] = (byte)(pixels[i] >> 16 & 0xFF);
                array[n2 + 2] = (byte)(pixels[i] >> 8 & 0xFF);
                array[n2 + 3] = (byte)(pixels[i] & 0xFF);
            }
        }
        return array;
    }
    
    public static boolean deleteFile(final Context context, final String s) {
        boolean b = false;
        if (context != null && s != null) {
            try {
                b = context.deleteFile(s);
            }
            catch (Exception ex) {}
        }
        return b;
    }
}
