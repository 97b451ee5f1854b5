/*
 * Declares native routines over width-by-height int arrays, bound to the "eraser" library loaded
 * with the class.
 */
package com.ixdator.android.eraser;

public final class EraserActivity {
	static {
		System.loadLibrary("eraser");
	}
	
	public static native boolean nativeWaterShed(
			int[] source, int[] marker, int width, int height);
	
	
	public static native void nativeFloodFill(
			int[] source, int width, int height, int seed, int threshold);
}
