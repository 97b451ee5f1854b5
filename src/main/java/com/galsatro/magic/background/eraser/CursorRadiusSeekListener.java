/*
 * Routes seek bar changes into the owning activity. In auto mode the progress becomes the auto
 * threshold, and a new flood fill runs when the drag ends. Otherwise the progress becomes the
 * manual size, and half of it becomes the eraser view's cursor radius.
 */
package com.galsatro.magic.background.eraser;

import android.widget.SeekBar;

final class CursorRadiusSeekListener implements SeekBar.OnSeekBarChangeListener {

	final activity_eraser owner;

	CursorRadiusSeekListener(final activity_eraser aActivity) {

		owner = aActivity;
	}

	@Override
	public final void onProgressChanged(final SeekBar aSeekBar, final int aProgress, final boolean aFromUser) {

		if(owner.autoLayout.isSelected()){
			owner.defaultAutoThreshold = aProgress;
		}else{
			owner.defaultManualSize = aProgress;
			// Progress 40 gives a cursor radius of 40 / 2.0 = 20 dip.
			owner.eraserView.setCursorRadiusDip(owner.defaultManualSize / 2.0);
		}

		owner.eraserView.invalidate();
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar aSeekBar) {

	}

	@Override
	public final void onStopTrackingTouch(final SeekBar aSeekBar) {
		// The fill runs only once the finger lifts, not on every progress step, and any earlier
		// auto fill is reverted first.
		if(owner.autoLayout.isSelected()){
			if(owner.autoFilled){
				owner.revertAutoFill();
			}
			owner.floodFillAtCursor();
		}
	}
}
