/*
 * Passes each progress change from the seek bar to the eraser view as the cursor offset in dip and
 * redraws it, so the offset shows at once.
 */
package com.galsatro.magic.background.eraser;

import android.widget.SeekBar;

final class CursorOffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

	final activity_eraser owner;

	CursorOffsetSeekListener(final activity_eraser aActivity) {

		owner = aActivity;
	}

	@Override
	public final void onProgressChanged(final SeekBar aSeekBar, final int aProgress, final boolean aFromUser) {

		// Runs even when the change did not come from the user, so setting the progress in code
		// also moves the cursor.
		owner.eraserView.setCursorOffsetDip(aProgress);
		owner.eraserView.invalidate();
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar aSeekBar) {

	}

	@Override
	public final void onStopTrackingTouch(final SeekBar aSeekBar) {

	}
}
