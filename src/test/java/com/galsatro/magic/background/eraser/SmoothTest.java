/*
 * Exercises the smooth screen, which is reached through Steps.smoothScreen. That helper clears the
 * test picture's background with the auto eraser, so the source is the red disk on transparent
 * pixels. Tests compare sourceBitmap with resultBitmap through alpha sums and single pixels. The
 * selected level in txtsmoth is the one with white text. The first child of container 12 toggles
 * the backdrop, and the next button of top bar 11 saves a PNG into SettingManager's sd folder,
 * then offers a Browse or Alipay dialog. The dialog items are then clicked to check the intents
 * that follow.
 */
package com.galsatro.magic.background.eraser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The smooth screen */
@RunWith(RobolectricTestRunner.class)
public class SmoothTest {

    /**
     * Sums alpha over every pixel. Trimming or fading the edge of the cut-out lowers the sum, so
     * one number can rank the levels.
     */
    private static long alphaSum(Bitmap bitmap) {
        long sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                sum += Color.alpha(bitmap.getPixel(x, y));
            }
        }
        return sum;
    }

    private static AlertDialog save(activity_smoth smooth) {
        // The save runs in the background, so settle must drain it before the latest dialog is
        // read.
        Steps.topButton(smooth, 11, 1).performClick();
        Launcher.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void levelsCleanAndFeatherTheEdge() throws Exception {
        activity_smoth smooth = Steps.toSmooth();
        // Level 1 is selected when the screen opens, and it already removes some of the edge's
        // alpha.
        assertEquals(1, smooth.smoothLevel);
        assertEquals(Color.WHITE, smooth.txtsmoth[1].getCurrentTextColor());
        long source = alphaSum(smooth.sourceBitmap);
        long level1 = alphaSum(smooth.resultBitmap);
        assertTrue(level1 < source);

        // Level 0 leaves the picture unchanged, while level 5 removes more alpha than level 1.
        smooth.txtsmoth[0].performClick();
        Launcher.settle();
        assertTrue(smooth.resultBitmap.sameAs(smooth.sourceBitmap));
        smooth.txtsmoth[5].performClick();
        Launcher.settle();
        assertTrue(alphaSum(smooth.resultBitmap) < level1);
        // four rounds of trimming: a pixel 2 inside the disk's edge is gone, its middle stays
        assertTrue(Steps.isCleared(smooth.resultBitmap.getPixel(100 - 37 + 2, 75)));
        assertEquals(Steps.SUBJECT, smooth.resultBitmap.getPixel(100, 75));
    }

    @Test
    public void backgroundSwitchesOnTheSmoothScreen() throws Exception {
        activity_smoth smooth = Steps.toSmooth();
        ((ViewGroup) smooth.findViewById(12)).getChildAt(0).performClick();
        assertEquals(0xff333333, ((BitmapDrawable) smooth.eraserView.getBackground()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void backdropAndLevelOutliveARecreatedScreen() throws Exception {
        // A dark backdrop and level 3 are set before recreation. Both must come back, with level
        // 1's text black again. A further toggle going to light shows that the toggle state was
        // restored as well.
        ActivityController<activity_smoth> controller = Steps.smoothScreen();
        activity_smoth smooth = controller.get();
        ((ViewGroup) smooth.findViewById(12)).getChildAt(0).performClick();
        smooth.txtsmoth[3].performClick();
        Launcher.settle();

        smooth = controller.recreate().get();
        Launcher.settle();
        assertEquals(0xff333333, ((BitmapDrawable) smooth.eraserView.getBackground()).getBitmap().getPixel(0, 0));
        assertEquals(Color.WHITE, smooth.txtsmoth[3].getCurrentTextColor());
        assertEquals(Color.BLACK, smooth.txtsmoth[1].getCurrentTextColor());
        ((ViewGroup) smooth.findViewById(12)).getChildAt(0).performClick();
        assertEquals(0xffeeeeee, ((BitmapDrawable) smooth.eraserView.getBackground()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void nextSavesAPngAndOffersBrowseAndAlipay() throws Exception {
        activity_smoth smooth = Steps.toSmooth();
        AlertDialog dialog = save(smooth);
        assertArrayEquals(new CharSequence[]{"Browse", "Alipay"}, shadowOf(dialog).getItems());
        // The sd folder is expected to hold just the one saved PNG, with the same pixels as
        // resultBitmap.
        File[] saved = new File(SettingManager.getInstance().getSd()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).sameAs(smooth.resultBitmap));
    }

    @Test
    public void saveWithoutStorageTellsTheUser() throws Exception {
        activity_smoth smooth = Steps.toSmooth();
        // Storage is unmounted only after the screen is reached, so the save itself fails and a
        // toast reports it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        save(smooth);
        assertEquals(smooth.getString(R.string.savefailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browseScansAndShowsTheSavedPicture() throws Exception {
        activity_smoth smooth = Steps.toSmooth();
        shadowOf(save(smooth)).clickOnItem(0);
        File saved = new File(SettingManager.getInstance().getSd()).listFiles()[0];
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        Intent view = shadowOf(smooth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved), view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void alipayHandsTheUserToAlipay() throws Exception {
        activity_smoth smooth = Steps.toSmooth();
        // Item 1 opens a VIEW intent whose Uri uses the alipays scheme.
        shadowOf(save(smooth)).clickOnItem(1);
        Intent alipay = shadowOf(smooth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals("alipays", alipay.getData().getScheme());
    }

    @Test
    public void backClosesTheSmoothScreen() throws Exception {
        activity_smoth smooth = Steps.toSmooth();
        // A volume key leaves the screen open. The back key and the top bar's back button (index
        // 0) both finish it.
        smooth.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(smooth.isFinishing());
        smooth.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(smooth.isFinishing());
        smooth = Steps.toSmooth();
        Steps.topButton(smooth, 11, 0).performClick();
        assertTrue(smooth.isFinishing());
    }
}
