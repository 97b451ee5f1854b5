/*
 * Caches bitmaps, evicting least recently used ones once the size limit is passed.
 */
package com.galsatro.magic.background.eraser;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapCache extends LruCache<Object, Bitmap> {
	final activity_eraser eraser;

	BitmapCache(final activity_eraser eraser, final int maxSize) {
		super(maxSize);
		this.eraser = eraser;
	}

	@Override
	protected final int sizeOf(final Object key, final Bitmap value) {
		// Counting bytes makes maxSize a byte budget, not an entry count.
		return value.getByteCount();
	}
}
