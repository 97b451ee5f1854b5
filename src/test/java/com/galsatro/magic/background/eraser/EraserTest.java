/*
 * Exercises the eraser screen, which is reached through Steps.toEraser. That helper crops the
 * 200x150 test picture with its frame untouched and sets the cursor offset to zero, so a touch
 * marks the pixel under the finger. Points are given in picture pixels and turned into view
 * coordinates by Steps.onView and Steps.tap. Results are read from editBitmap, where a cleared
 * pixel has alpha 0. The tool and history buttons are found by their numeric ids, and the label
 * under a history button shows how many steps it can take. Clicks that load or save bitmaps are
 * followed by Launcher.settle, so their background work and animations finish before anything is
 * checked.
 */
package com.galsatro.magic.background.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The eraser screen */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {

    /**
     * The second child of the button's group is the text under its icon. For the history buttons,
     * this text is the number of steps that can be taken.
     */
    private static String label(activity_eraser eraser, int buttonId) {
        return ((TextView) ((ViewGroup) eraser.findViewById(buttonId)).getChildAt(1)).getText().toString();
    }

    /**
     * Returns the icon's bitmap object, so it can be compared by identity with the bitmaps held in
     * the application's icon map.
     */
    private static Object icon(activity_eraser eraser, int buttonId) {
        return ((BitmapDrawable) ((ImageView) ((ViewGroup) eraser.findViewById(buttonId)).getChildAt(0)).getDrawable()).getBitmap();
    }

    private static boolean cleared(activity_eraser eraser, int x, int y) {
        return Steps.isCleared(eraser.editBitmap.getPixel(x, y));
    }

    @Test
    public void manualEraseClearsTheStroke() throws Exception {
        activity_eraser eraser = Steps.toEraser();
        ((SeekBar) eraser.findViewById(R.id.eraserSeekBar)).setProgress(20);
        // Progress 20 is expected to give a cursor radius of 10 dip, and offset progress 30 an
        // offset of 30 dip.
        assertEquals(10, eraser.eraserView.getCursorRadiusDip(), 0);
        SeekBar offset = (SeekBar) eraser.findViewById(R.id.eraserOffsetSeekBar);
        offset.setProgress(30);
        assertEquals(30, eraser.eraserView.getCursorOffsetDip(), 0);
        // The offset is set back to 0, so the stroke erases exactly where the finger goes.
        offset.setProgress(0);

        // The stroke has only a start and an end event, so a cleared pixel at x 40 shows that the
        // line between them is filled in. Row 20 is far from the stroke and must stay.
        float[] from = Steps.onView(eraser.eraserView, 20, 75);
        float[] to = Steps.onView(eraser.eraserView, 60, 75);
        Steps.stroke(eraser.eraserView, from[0], from[1], to[0], to[1]);
        assertTrue(cleared(eraser, 20, 75));
        assertTrue(cleared(eraser, 40, 75));
        assertTrue(cleared(eraser, 60, 75));
        assertFalse(cleared(eraser, 40, 20));
        assertEquals("1", label(eraser, 25));
    }

    @Test
    public void brushSizeFollowsTheScreenDensityNotTheFontScale() throws Exception {
        // With the font scale doubled, the radius on the picture must still be 10 dip times
        // density, divided by view pixels per picture pixel. For example, at density 1 with 2 view
        // pixels per picture pixel, it is 5 picture pixels.
        RuntimeEnvironment.setFontScale(2f);
        activity_eraser eraser = Steps.toEraser();
        ((SeekBar) eraser.findViewById(R.id.eraserSeekBar)).setProgress(20);
        // The view distance between picture pixels 0 and 1 on the x axis.
        double viewPixelsPerImagePixel = Steps.onView(eraser.eraserView, 1, 0)[0] - Steps.onView(eraser.eraserView, 0, 0)[0];
        assertEquals(10 * eraser.getResources().getDisplayMetrics().density / viewPixelsPerImagePixel,
                eraser.eraserView.getCursorRadiusOnImage(), 0.01);
    }

    @Test
    public void autoEraseClearsTheRegionAndTheThresholdBarRedoesIt() throws Exception {
        activity_eraser eraser = Steps.toEraser();
        // In auto mode (id 28), a tap at (5,5) clears the connected blue. At the default
        // threshold, both halves' blues join, so the far corner is cleared too, while the red
        // disk's middle stays.
        eraser.findViewById(28).performClick();
        Steps.tap(eraser.eraserView, 5, 5);
        assertTrue(cleared(eraser, 5, 5));
        assertTrue(cleared(eraser, 195, 145));
        assertFalse(cleared(eraser, 100, 75));

        // a threshold under the two blues' difference: the fill is redone on the left half only
        SeekBar threshold = (SeekBar) eraser.findViewById(R.id.eraserSeekBar);
        threshold.setProgress(10);
        // onStopTrackingTouch is called directly, because setProgress alone does not end a drag,
        // and the fill is redone only when the drag ends. The count stays at 1, so the redone fill
        // replaced the step instead of adding one.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        Launcher.settle();
        assertTrue(cleared(eraser, 5, 5));
        assertFalse(cleared(eraser, 195, 145));
        assertEquals("1", label(eraser, 25));
    }

    @Test
    public void repairBringsBackTheOriginalPixels() throws Exception {
        activity_eraser eraser = Steps.toEraser();
        // The first tap, with the screen's starting tool, clears the disk's middle. With repair
        // (id 30), a second tap brings back the exact red of the original.
        Steps.tap(eraser.eraserView, 100, 75);
        assertTrue(cleared(eraser, 100, 75));
        eraser.findViewById(30).performClick();
        Steps.tap(eraser.eraserView, 100, 75);
        assertEquals(Steps.SUBJECT, eraser.editBitmap.getPixel(100, 75));
    }

    @Test
    public void zoomPansAndPinchesAndSnapsBack() throws Exception {
        activity_eraser eraser = Steps.toEraser();
        EraserView view = eraser.eraserView;
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // two fingers in Manual mode zoom, and the first finger's stroke is taken back
        Steps.touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        Steps.touch(view, MotionEvent.ACTION_MOVE, cx - 10, cy, cx + 10, cy);
        Steps.touch(view, MotionEvent.ACTION_MOVE, cx - 20, cy, cx + 20, cy);
        Steps.touch(view, MotionEvent.ACTION_UP, cx - 20, cy);
        Launcher.settle();
        assertEquals(2, view.getScale(), 0.01);
        assertFalse(cleared(eraser, 100, 75));

        // In zoom mode (id 31), a one-finger drag of 30 px pans by 30. A pinch from 80 px apart
        // down to 8 px apart then gives 2 * 8 / 80 = 0.2. After release and settling, the scale is
        // back at 0.8.
        eraser.findViewById(31).performClick();
        Steps.touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        Steps.touch(view, MotionEvent.ACTION_MOVE, cx + 30, cy);
        assertEquals(30, view.getOffsetX(), 0.01);
        Steps.touch(view, MotionEvent.ACTION_MOVE, cx - 40, cy, cx + 40, cy);
        Steps.touch(view, MotionEvent.ACTION_MOVE, cx - 4, cy, cx + 4, cy);
        assertEquals(0.2, view.getScale(), 0.01);
        Steps.touch(view, MotionEvent.ACTION_UP, cx, cy);
        Launcher.settle();
        assertEquals(0.8, view.getScale(), 0.01);
    }

    @Test
    public void extractCutsAwayWhatTheRemoveMarksHold() throws Exception {
        activity_eraser eraser = Steps.toEraser();
        // With extract mode (id 27), a tap on the disk marks it. Then, with tool 16, a tap on the
        // background marks it too. The cut clears the far corner and keeps the disk, and undo (id
        // 19) counts two steps.
        eraser.findViewById(27).performClick();
        Steps.tap(eraser.eraserView, 100, 75);
        eraser.findViewById(16).performClick();
        Steps.tap(eraser.eraserView, 10, 10);
        assertTrue(cleared(eraser, 195, 145));
        assertFalse(cleared(eraser, 100, 75));
        assertTrue(eraser.findViewById(19).isEnabled());
        assertEquals("2", label(eraser, 19));
        // enabled shows the same light icon as the eraser's undo
        assertSame(MyApplication.getIconMap().get("ic_undo2.png"), icon(eraser, 19));
        assertSame(MyApplication.getIconMap().get("ic_redo1.png"), icon(eraser, 20));

        // Undo (19) brings the cut background back, and redo (20) cuts it again. Tool 17 then
        // restores the tapped region.
        eraser.findViewById(19).performClick();
        Launcher.settle();
        assertFalse(cleared(eraser, 195, 145));
        eraser.findViewById(20).performClick();
        Launcher.settle();
        assertTrue(cleared(eraser, 195, 145));
        eraser.findViewById(17).performClick();
        Steps.tap(eraser.eraserView, 10, 10);
        assertFalse(cleared(eraser, 195, 145));

        // Leaving extract mode (id 29) asks first, and extractMode is cleared only after the
        // positive button.
        eraser.findViewById(29).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(eraser.getString(R.string.dialog_title_exit_extractor), shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        assertFalse(eraser.extractMode);
    }

    @Test
    public void undoAndRedoStepThroughTheHistory() throws Exception {
        activity_eraser eraser = Steps.toEraser();
        // Two taps give two history steps. Undo (25) reverts only the last tap, and redo (26) then
        // shows one step to redo.
        Steps.tap(eraser.eraserView, 100, 75);
        Steps.tap(eraser.eraserView, 20, 20);
        assertEquals("2", label(eraser, 25));

        eraser.findViewById(25).performClick();
        assertFalse(cleared(eraser, 20, 20));
        assertEquals("1", label(eraser, 26));
        eraser.findViewById(26).performClick();
        assertTrue(cleared(eraser, 20, 20));

        // steps no longer in memory come back from their files
        eraser.bitmapCache.evictAll();
        eraser.findViewById(25).performClick();
        Launcher.settle();
        assertFalse(cleared(eraser, 20, 20));
        assertTrue(cleared(eraser, 100, 75));
        eraser.findViewById(26).performClick();
        Launcher.settle();
        assertTrue(cleared(eraser, 20, 20));
        assertFalse(cleared(eraser, 180, 20));
        assertTrue(eraser.findViewById(25).isEnabled());
        assertEquals("2", label(eraser, 25));
    }

    @Test
    public void historyToolAndMarksOutliveARecreatedScreen() throws Exception {
        // A controller is needed so the screen can be recreated. Before that, there is one manual
        // tap, then extract mode with a keep mark on the disk and a remove mark set with tool 16.
        ActivityController<activity_eraser> controller = Steps.eraserScreen();
        activity_eraser eraser = controller.get();
        Steps.tap(eraser.eraserView, 180, 20);
        eraser.findViewById(27).performClick();
        Steps.tap(eraser.eraserView, 100, 75);
        eraser.findViewById(16).performClick();
        Steps.tap(eraser.eraserView, 10, 10);

        // After recreation, the mode, the selected tool, the two marks and the cut must all be
        // restored from saved state.
        eraser = controller.recreate().get();
        Launcher.settle();
        assertTrue(eraser.extractMode);
        assertTrue(eraser.findViewById(16).isSelected());
        assertEquals("2", label(eraser, 19));
        assertTrue(cleared(eraser, 195, 145));
        assertFalse(cleared(eraser, 100, 75));

        eraser.findViewById(29).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        // After leaving extract mode, the history holds the manual tap and the extraction as two
        // steps. Undoing once brings back the background and keeps the earlier tap at (180,20).
        assertEquals("2", label(eraser, 25));
        eraser.findViewById(25).performClick();
        Launcher.settle();
        assertFalse(cleared(eraser, 195, 145));
        assertTrue(cleared(eraser, 180, 20));
    }

    @Test
    public void backgroundSwitchesBetweenLightAndDark() throws Exception {
        activity_eraser eraser = Steps.toEraser();
        // Button 21 toggles the backdrop of view 4. The first click gives the dark 0xff333333, and
        // the second gives the light 0xffeeeeee again.
        eraser.findViewById(21).performClick();
        assertEquals(0xff333333, ((BitmapDrawable) eraser.findViewById(4).getBackground()).getBitmap().getPixel(0, 0));
        eraser.findViewById(21).performClick();
        assertEquals(0xffeeeeee, ((BitmapDrawable) eraser.findViewById(4).getBackground()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void backAfterEditingAsksToStop() throws Exception {
        activity_eraser eraser = Steps.toEraser();
        Steps.tap(eraser.eraserView, 100, 75);
        // After an edit, the back key only asks first. The screen finishes once the positive
        // button is clicked.
        eraser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(eraser.getString(R.string.dialog_title_stop_editing), shadowOf(dialog).getTitle());
        assertFalse(eraser.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        assertTrue(eraser.isFinishing());
    }

    @Test
    public void nextSavesTheErasedPictureAndOpensSmoothing() throws Exception {
        activity_eraser eraser = Steps.toEraser();
        Steps.tap(eraser.eraserView, 100, 75);
        // The next button writes editBitmap to "erased.bitmapbytes" and starts the smooth screen,
        // which reads it from there.
        Steps.topButton(eraser, 1, 1).performClick();
        Launcher.settle();
        assertTrue(eraser.editBitmap.sameAs(BitmapStore.bytesToBitmap(BitmapStore.readBytes(eraser, "erased.bitmapbytes"))));
        assertEquals(activity_smoth.class.getName(), shadowOf(eraser).getNextStartedActivity().getComponent().getClassName());
    }
}
