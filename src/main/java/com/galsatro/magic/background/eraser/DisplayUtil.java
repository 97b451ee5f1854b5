/*
 * Returns the screen size in pixels turned to portrait, falling back to 1280x1280 if querying the
 * display throws.
 */
package com.galsatro.magic.background.eraser;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

public final class DisplayUtil {
    static final Point getDisplaySize(final Activity activity) {
        final Point point = new Point(1280, 1280);
        try {
            // getRealSize reports the whole display without subtracting window decor; older
            // versions read the resources' display metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                activity.getWindowManager().getDefaultDisplay().getRealSize(point);
            }
            else {
                final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                point.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
            // Portrait orientation: shorter side as x, longer side as y
            point.set(Math.min(point.x, point.y), Math.max(point.x, point.y));
        }
        catch (Exception ex) {}
        return point;
    }
}
