/*
 * on construction, finds the most recently modified regular file directly inside the folder,
 * registers it with the media scanner as a png and starts a view activity for it. nothing happens
 * when the folder is missing, unreadable or holds no files
 */
package com.galsatro.magic.background.eraser;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * hands the newest picture of a folder to the media scanner and opens it in a viewer
 */
public final class PictureScanner {

    public PictureScanner(final Context context, final String folder) {
        File newest = null;
        final File[] files = new File(folder).listFiles();
        if (files != null) {
            for (final File file : files) {
                // folders are skipped, and >= lets the later-listed file win when two share the
                // same time
                if (file.isFile() && (newest == null || file.lastModified() >= newest.lastModified())) {
                    newest = file;
                }
            }
        }
        if (newest != null) {
            MediaScannerConnection.scanFile(context, new String[]{newest.getAbsolutePath()}, new String[]{"image/png"}, null);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(newest), "image/*");
            context.startActivity(intent);
        }
    }
}
