package com.galsatro.magic.background.eraser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** a user's steps through the screens, shared by the tests */
final class Steps {

    static final int BACKGROUND = 0xff3c78c8;
    /**
     * This differs from BACKGROUND only in the blue channel.
     */
    static final int BACKGROUND_RIGHT = 0xff3c78dc;
    static final int SUBJECT = 0xffdc2828;

    /** a blue picture, its right half a shade lighter, with a red disk in its middle, as a PNG file */
    static File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint();
        paint.setColor(BACKGROUND_RIGHT);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        paint.setColor(SUBJECT);
        // The disk is drawn after the rect, so it covers both halves. Its radius is a quarter of
        // the shorter side.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 4f, paint);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static activity_crop toCrop() throws Exception {
        return Launcher.pick(Launcher.launch(), picture(200, 150));
    }

    static activity_eraser toEraser() throws Exception {
        return eraserScreen().get();
    }

    /** the eraser screen through its controller, which can recreate it */
    static ActivityController<activity_eraser> eraserScreen() throws Exception {
        activity_crop crop = toCrop();
        topButton(crop, 1, 1).performClick();
        Launcher.settle();
        ActivityController<activity_eraser> eraser = Launcher.started(crop);
        // the cursor put under the finger, so that a touch marks the point it lands on
        ((SeekBar) eraser.get().findViewById(R.id.eraserOffsetSeekBar)).setProgress(0);
        return eraser;
    }

    static activity_smoth toSmooth() throws Exception {
        return smoothScreen().get();
    }

    /** the smooth screen through its controller, which can recreate it */
    static ActivityController<activity_smoth> smoothScreen() throws Exception {
        activity_eraser eraser = toEraser();
        // the background cleared by the auto eraser: the cut-out is the disk
        eraser.findViewById(28).performClick();
        // Pixel (5, 5) of the 200 x 150 picture is in the left blue half, well clear of the disk
        // centred at (100, 75) with radius 37.5.
        tap(eraser.eraserView, 5, 5);
        topButton(eraser, 1, 1).performClick();
        Launcher.settle();
        return Launcher.started(eraser);
    }

    /** the point of the eraser view that lies over the picture's pixel (x, y) */
    static float[] onView(EraserView view, double x, double y) {
        view.setCursorPosition(0, 0);
        double x0 = view.getCursorPointXOnImage();
        double y0 = view.getCursorPointYOnImage();
        view.setCursorPosition(1, 1);
        // Linear fit from two cursor probes: view points 0 and 1 give image points x0 and x1, so a
        // pixel x lies at (x - x0) / (x1 - x0). For example, x0 = 10, x1 = 12 and x = 20 give 5.
        // This assumes the image is only scaled and shifted, not rotated.
        return new float[]{(float) ((x - x0) / (view.getCursorPointXOnImage() - x0)),
                (float) ((y - y0) / (view.getCursorPointYOnImage() - y0))};
    }

    /** a tap on the picture's pixel (x, y) */
    static void tap(EraserView view, double x, double y) {
        float[] p = onView(view, x, y);
        stroke(view, p[0], p[1], p[0], p[1]);
    }

    /** the back (0) or next (1) button of a screen's top bar */
    static View topButton(Activity activity, int topId, int index) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(topId)).getChildAt(0)).getChildAt(index);
    }

    static void touch(View view, int action, float... xy) {
        // An odd trailing value is ignored. Pointer ids match their index, starting at 0.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, with no meta, button, device, edge or source flags, and a
        // precision of 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** one finger down, along to (x2, y2) and up */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // The move is sent even for a tap, at the up point, so every stroke passes through the
        // move handling.
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        Launcher.settle();
    }

    static boolean isCleared(int pixel) {
        // Only alpha is checked, so any colour at alpha 0 counts as cleared.
        return Color.alpha(pixel) == 0;
    }
}
