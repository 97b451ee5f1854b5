package com.galsatro.magic.background.eraser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdator.android.eraser.EraserActivity;
import com.ixdator.android.eraser.FeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** the rules of the native library "eraser" (run in Robolectric's sandbox, where the app loads it) */
@RunWith(RobolectricTestRunner.class)
public class EraserLibraryTest {

    /**
     * An opaque colour: adding 10 or 11 changes only its blue channel.
     */
    private static final int O = 0xff102030;

    @Test
    public void floodFillClearsConnectedPixelsWithinTheThreshold() {
        int[] row = {O, O + 10, O + 11, O, O};
        // Arguments are pixels, width, height, seed index and threshold. O+10 is within 10 of the
        // seed and is cleared. O+11 is beyond it and stops the fill, so the O's after it stay.
        EraserActivity.nativeFloodFill(row, 5, 1, 0, 10);
        assertArrayEquals(new int[]{0, 0, O + 11, O, O}, row);
    }

    @Test
    public void floodFillStopsAtClearedPixels() {
        int[] square = {
                O, 0, O,
                O, 0, O,
                O, 0, O};
        // The seed at index 3 is the left column, middle row. The already cleared middle column
        // walls off the right column.
        EraserActivity.nativeFloodFill(square, 3, 3, 4 - 1, 50);
        assertArrayEquals(new int[]{0, 0, O, 0, 0, O, 0, 0, O}, square);
    }

    @Test
    public void waterShedNeedsBothAKeepAndARemoveMark() {
        int[] source = {O, O, O, O};
        int[] keepOnly = {0xff0000ff, 0, 0, 0};
        // With either mark missing it returns false and leaves the source as it was.
        assertFalse(EraserActivity.nativeWaterShed(source, keepOnly, 4, 1));
        int[] removeOnly = {0, 0, 0, 0xffff0000};
        assertFalse(EraserActivity.nativeWaterShed(source, removeOnly, 4, 1));
        assertArrayEquals(new int[]{O, O, O, O}, source);
    }

    @Test
    public void waterShedCutsWhatGrowsFromTheRemoveMark() {
        int red = 0xffdc2828;
        int blue = 0xff3c78c8;
        int[] source = {red, 0, red, red, blue, blue, blue + 8};
        // Blue 0xff0000ff marks keep and red 0xffff0000 marks remove.
        int[] marks = {0xff0000ff, 0, 0, 0, 0, 0, 0xffff0000};
        assertTrue(EraserActivity.nativeWaterShed(source, marks, 7, 1));
        // the cleared pixel is a wall: what lies beyond it grows from the remove side
        assertArrayEquals(new int[]{red, 0, 0, 0, 0, 0, 0}, source);

        int[] twoRows = {red, red, blue, blue, red, red, blue, blue};
        // Two rows of 4: the red left pairs grow from the keep mark, and the blue pairs grow from
        // the remove mark on the last pixel.
        int[] marked = {0xff0000ff, 0, 0, 0, 0, 0, 0, 0xffff0000};
        assertTrue(EraserActivity.nativeWaterShed(twoRows, marked, 4, 2));
        assertArrayEquals(new int[]{red, red, 0, 0, red, red, 0, 0}, twoRows);
    }

    // a 3x3 square in a 6x5 picture, with a one-pixel spike on its right and a lone pixel
    private static int[] shape() {
        return new int[]{
                0, 0, 0, 0, 0, O,
                0, O, O, O, 0, 0,
                0, O, O, O, O, 0,
                0, O, O, O, 0, 0,
                0, 0, 0, 0, 0, 0};
    }

    @Test
    public void clipTrimsOnePixelOffTheEdge() {
        int[] result = new int[30];
        FeatherActivity.nativeClip1Px(shape(), result, 6, 5);
        // only the square's middle and the side the spike sits on have no cleared neighbour
        int[] expected = new int[30];
        // Indices 14 and 15 are row 2, columns 2 and 3, next to the spike at column 4.
        expected[14] = O;
        expected[15] = O;
        assertArrayEquals(expected, result);
    }

    @Test
    public void removeSpikeClearsSpikesAndLonePixels() {
        int[] result = new int[30];
        FeatherActivity.nativeRemoveSpike(shape(), result, 6, 5);
        int[] expected = shape();
        // Index 5 is the lone pixel at row 0, column 5; index 16 is the spike at row 2, column 4.
        expected[5] = 0;
        expected[16] = 0;
        assertArrayEquals(expected, result);
    }

    @Test
    public void smoothLowersTheAlphaToTheNeighbourhoodMean() {
        int[] result = new int[30];
        FeatherActivity.nativeSmooth(shape(), result, 6, 5);
        // a corner of the square sees 4 opaque pixels of 9, its middle 9 of 9
        assertEquals(255 * 4 / 9, result[7] >>> 24);
        assertEquals(O & 0xffffff, result[7] & 0xffffff);
        assertEquals(O, result[14]);
        assertEquals(0, result[0] >>> 24);
    }
}
