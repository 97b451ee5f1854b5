package com.galsatro.magic.background.eraser;

import android.view.View;

class ActivityEraserClosure2 implements View.OnClickListener {
	final activity_eraser activity;

	ActivityEraserClosure2(final activity_eraser activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(final View v) {
		activity_eraser.access$0(activity);
	}
}
