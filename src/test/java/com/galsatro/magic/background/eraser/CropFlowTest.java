/*
 * Drives the steps from launch through picking and cropping under Robolectric. Launcher.launch
 * marks storage mounted and starts Main, and Launcher.pick answers the chooser that Main opened
 * with a picture file, then starts the crop screen. Steps supplies the 200x150 test picture and
 * the raw touch events. Each test checks one step by what it leaves behind: the chooser intent, a
 * toast, the drawn crop view, the bytes written to "cropped.bitmapbytes" or the next activity
 * asked for. Launcher.settle must follow a click that starts background work, because AsyncTasks
 * run on a paused executor and finish only when it is drained.
 */
package com.galsatro.magic.background.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/** Launch, pick, crop and back from the crop screen */
@RunWith(RobolectricTestRunner.class)
public class CropFlowTest {

    @Test
    public void launchOpensTheImageChooser() {
        // Launcher.launch has already settled, so the chooser that Main asked for on start is
        // waiting in the shadow's queue.
        Main main = Launcher.launch();
        // getNextStartedActivity takes the intent out of the queue, so it can be read only once.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real request inside EXTRA_INTENT, and the test checks that
        // request, not the chooser itself.
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
    }

    @Test
    public void launchWithoutStorageToastsAndCloses() {
        // The activity is built directly instead of through Launcher.launch, so the external
        // storage state is never set to mounted.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(main.getString(R.string.sdcarderror), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickShowsThePictureOnTheCropScreen() throws Exception {
        Main main = Launcher.launch();
        // A leftover undo file is planted before the pick, so the next assertion can show that
        // picking a picture deletes it.
        BitmapStore.saveBytes(main, "UndoRedo-1.bitmapbytes", new byte[8]);
        activity_crop crop = Launcher.pick(main, Steps.picture(200, 150));
        // an earlier run's working files are gone
        assertFalse(main.getFileStreamPath("UndoRedo-1.bitmapbytes").exists());
        assertTrue(crop.cropView.isEnabled());
        // The view is drawn into an offscreen bitmap at its own size. The disk sits at the
        // picture's middle, so the view's centre pixel must be red once the picture is shown
        // there.
        Bitmap shown = Bitmap.createBitmap(crop.cropView.getWidth(), crop.cropView.getHeight(), Bitmap.Config.ARGB_8888);
        crop.cropView.draw(new Canvas(shown));
        assertEquals(Steps.SUBJECT, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void pickOfAnUnreadablePictureTellsTheUserAndOffersAnother() throws Exception {
        // The file has a .jpg name but text content, so decoding it fails.
        File notAPicture = File.createTempFile("broken", ".jpg");
        try (FileWriter out = new FileWriter(notAPicture)) {
            out.write("not a picture");
        }
        activity_crop crop = Launcher.pick(Launcher.launch(), notAPicture);
        assertEquals(crop.getString(R.string.imageloaderror), ShadowToast.getTextOfLatestToast());
        // After the toast, the crop screen opens the chooser again, so the user can pick another
        // picture.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(crop).getNextStartedActivity().getAction());
    }

    @Test
    public void cropCutsTheFramedPartAndOpensTheEraser() throws Exception {
        activity_crop crop = Steps.toCrop();
        CropView view = crop.cropView;
        // the picture (4:3) fills the view's width; its right edge dragged to the middle
        Steps.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() - 1, view.getHeight() / 2f);
        Steps.touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, view.getHeight() / 2f);
        Steps.touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        RectF frame = view.getRelativeRectToCrop();
        assertEquals(0.5f, frame.right, 0.02f);
        // Only the right edge was moved, so the top stays exactly at 0.
        assertEquals(0f, frame.top, 0f);

        // Index 1 of the top bar with id 1 is its next button.
        Steps.topButton(crop, 1, 1).performClick();
        Launcher.settle();
        Bitmap cropped = BitmapStore.bytesToBitmap(BitmapStore.readBytes(crop, "cropped.bitmapbytes"));
        // A frame right edge of 0.5 on a 200 px wide picture gives about 100 px, and the full
        // height of 150 is kept.
        assertEquals(100, cropped.getWidth(), 2);
        assertEquals(150, cropped.getHeight());
        // At row 75 the disk (centre 100, radius 37.5) spans x 62.5 to 137.5. So x 5 is left-half
        // blue, and x 95, near the cut at 100, is inside the disk.
        assertEquals(Steps.BACKGROUND, cropped.getPixel(5, 75));
        assertEquals(Steps.SUBJECT, cropped.getPixel(cropped.getWidth() - 5, 75));
        assertEquals(activity_eraser.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cropOfAnExifRotatedPictureFollowsItsRotation() throws Exception {
        // The PNG is re-encoded as a JPEG and only tagged ROTATE_90, so the stored pixels stay
        // 200x150 while the screen shows 150x200.
        File png = Steps.picture(200, 150);
        File jpeg = File.createTempFile("rotated", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            BitmapFactory.decodeFile(png.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        activity_crop crop = Launcher.pick(Launcher.launch(), jpeg);
        CropView view = crop.cropView;
        // shown turned a quarter clockwise (150 x 200): the frame's bottom dragged to the middle
        float bottom = view.getHeight() / 2f + Math.min(view.getHeight() / 2f, view.getWidth() * 2 / 3f) - 1;
        Steps.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, bottom);
        Steps.touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(0.5f, view.getRelativeRectToCrop().bottom, 0.02f);

        Steps.topButton(crop, 1, 1).performClick();
        Launcher.settle();
        // the top half of the turned picture is the left half of the stored one
        Bitmap cropped = BitmapStore.bytesToBitmap(BitmapStore.readBytes(crop, "cropped.bitmapbytes"));
        // The crop follows the turned picture: all 150 px of its width and half of its 200 px
        // height.
        assertEquals(150, cropped.getWidth());
        assertEquals(100, cropped.getHeight(), 2);
        // JPEG is lossy, so only the blue channel is compared, within 4. The two blues differ by
        // 20 in blue (0xc8 and 0xdc), so both corners are shown to come from the stored left half.
        assertEquals(Steps.BACKGROUND & 0xff, Color.blue(cropped.getPixel(5, 5)), 4);
        assertEquals(Steps.BACKGROUND & 0xff, Color.blue(cropped.getPixel(145, 5)), 4);
    }

    @Test
    public void cropBackAsksToPickAnotherOrExit() throws Exception {
        activity_crop crop = Steps.toCrop();
        // The back key brings up a list dialog. In it, item 0 picks another picture and item 1
        // exits.
        crop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        shadowOf(dialog).clickOnItem(0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(crop).getNextStartedActivity().getAction());

        // The top bar's back button (index 0) brings up the same dialog, and its item 1 finishes
        // the screen.
        Steps.topButton(crop, 1, 0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(crop.isFinishing());
    }
}
