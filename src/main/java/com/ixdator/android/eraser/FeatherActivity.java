package com.ixdator.android.eraser;

public final class FeatherActivity {
	static {
		System.loadLibrary("eraser");
	}

	/**
	 * Private constructor insures one cannot create an instance of this class.
	 */
	private FeatherActivity() {
	}
	
	public static native void nativeClip1Px(int[] source, int[] feather,
			int width, int height);
	
	public static native void nativeRemoveSpike(int[] source, int[] feather,
			int width, int height);
	
	public static native void nativeSmooth(int[] source, int[] feather,
			int width, int height);
}
