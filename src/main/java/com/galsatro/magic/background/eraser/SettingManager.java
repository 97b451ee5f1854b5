/*
 * a singleton created on the first getInstance call and reused after. getSd gives the app folder
 * on external storage, creating it when needed, or null when storage isn't mounted. cleanFiles
 * deletes working files from the internal files folder, and saveFile writes a bitmap, reporting
 * its path or an empty string
 */
package com.galsatro.magic.background.eraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * the app's folder on external storage, its working files and the saved pictures
 */
public final class SettingManager {

    private static SettingManager instance;

    public static SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    public String getSd() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        final File dir = new File(Environment.getExternalStorageDirectory(), "MagicBackgroundEraser");
        // the path is returned whether or not mkdirs made anything, including when the folder
        // already exists
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void cleanFiles() {
        final File[] files = MyApplication.getInstance().getFilesDir().listFiles();
        if (files != null) {
            for (final File file : files) {
                final String name = file.getName();
                // only the picked image copy and files ending in .bitmapbytes are removed; other
                // files stay
                if (name.equals("picked.imagecopy") || name.endsWith(".bitmapbytes")) {
                    file.delete();
                }
            }
        }
    }

    public Bitmap getBitmapPath(final String path, final int w, final int h) {
        // BitmapUtil gives null for a missing or unreadable file
        return BitmapUtil.decodeSampledFile(path, (double) w * h);
    }

    public String saveFile(final Bitmap bitmap, final String path, final boolean png) {
        try {
            final FileOutputStream out = new FileOutputStream(path);
            // quality 100 is the highest JPEG quality; PNG is lossless and ignores it
            final boolean ok = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // an empty string, not null, signals failure, both when compress fails and when
            // opening or writing the stream throws
            return ok ? path : "";
        } catch (Exception ex) {
            return "";
        }
    }

    public void aliPay(final Activity activity) {
        // starts a view intent for the fixed uri; when no app handles it, startActivity throws
        // ActivityNotFoundException
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp")));
    }
}
