/*
 * Application subclass holding process-wide static state. It keeps a reference to itself set in
 * onCreate, the screen width and height stored by callers, and a map from file name to decoded
 * Bitmap. At startup, onCreate fills that map with every file under the "icon" assets folder, and
 * the map is shared through getIconMap.
 */
package com.galsatro.magic.background.eraser;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * application, map of the icon bitmaps from the assets
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static MyApplication app;

    private static int height;
    private static int width;

    public static void setWidth(int w) {
        width = w;
    }

    public static void setHeight(int h) {
        height = h;
    }

    /**
     * Returns a new two-element array {width, height} on each call; both values are 0 until the
     * setters run.
     */
    public static int[] getWH() {
        return new int[]{width, height};
    }


    /**
     * Keys are the bare asset file names without the "icon/" prefix, and getIconMap returns this
     * live map itself.
     */
    private static Map<String, Bitmap> iconsmap = new HashMap<String, Bitmap>();

    public static Map<String, Bitmap> getIconMap() {
        return iconsmap;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        app = this;

        Context context = getApplicationContext();

        // Starts empty, so a failed asset listing leaves the map empty instead of throwing.
        String[] list_images = new String[0];
        try {
            list_images = context.getAssets().list("icon");
        } catch (IOException ex) {

        }

        int count = list_images.length;
        for (int i = 0; i < count; i++) {

            InputStream in = null;
            try {
                String temp = "icon/" + list_images[i];
                in = context.getAssets().open(temp);
                // BitmapFactory returns null for data it cannot decode, and that null is stored
                // under the file name like any other entry.
                Bitmap map = BitmapFactory.decodeStream(in);
                iconsmap.put(list_images[i], map);
            } catch (IOException ex) {

            } finally {
                // The stream is closed whether or not decoding succeeded, and an error on close is
                // ignored so the loop goes on to the next file.
                try {
                    if (in != null)
                        in.close();
                } catch (IOException exs) {

                }
            }

        }


    }

    public static MyApplication getInstance() {
        return app;
    }


}
