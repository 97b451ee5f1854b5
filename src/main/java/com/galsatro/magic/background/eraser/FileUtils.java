/*
 * builds the chooser intent for picking an openable image and turns the chosen uri into a
 * filesystem path. file uris give their path directly, and any other uri is looked up through the
 * content resolver
 */
package com.galsatro.magic.background.eraser;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * the image chooser's intent and the file behind a chosen uri
 */
public final class FileUtils {

    public static Intent createGetContentIntentImage() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    public static String getPath(final Context context, final Uri uri) {
        // the scheme is compared ignoring case, and no query is needed for a file uri
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // asks for the media data column only; path stays null when the query gives no cursor or
        // no rows
        final Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
