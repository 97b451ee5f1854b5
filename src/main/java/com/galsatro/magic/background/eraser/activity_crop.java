/*
 * Shows a crop view between a top bar with back and next icons and a bottom bar holding a hint,
 * with bar sizes taken from the screen size stored in MyApplication. The first time the window
 * gains focus, a PickedImageLoadTask loads the image from the launching intent's URI. An image
 * chosen in the picker (request code 100) replaces that URI and starts another load. The crop view
 * stays disabled until an image has been picked, and handleCropAction runs a CropBitmapTask whose
 * sizes are derived from the display area. The back key opens a dialog that either reopens the
 * picker or finishes the activity.
 */
package com.galsatro.magic.background.eraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class activity_crop extends Activity{

	/**
	 * Starts as the launching intent's data and is replaced by the URI returned from the picker in
	 * onActivityResult.
	 */
	Uri imageUri;
	String imagePath;
	CropView cropView;
	/**
	 * Screen size from MyApplication.getWH, used only to size the bars in thisview.
	 */
	private int width, height;
	private Map<String, Bitmap> iconsmap = new HashMap<String, Bitmap>();

	/**
	 * Set before each load starts, so the automatic load in onWindowFocusChanged runs at most
	 * once; onResume also reads it to decide whether to enable the crop view.
	 */
	boolean hasImagePicked=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before thisview, which looks up the bar icons in this map by file name.
		iconsmap=MyApplication.getIconMap();
		int[] wh=MyApplication.getWH();
		width=wh[0];
		height=wh[1];
		// thisview assigns cropView, so it has to run before setCropEnabled.
		thisview();
		imageUri=getIntent().getData();
		// Keeps cropping off until an image is picked; onResume turns it back on once
		// hasImagePicked is true.
		setCropEnabled(false);
	}

	private void thisview()
	{
		// h is the height left after a square the width of the screen, which the code assumes is
		// positive. For example, on a 720x1280 screen h is 560, hmenu is 93 and hmenuimg is 80.
		final int h=height-width;
		final int hmenu=h/6;
		final int hmenuimg=h/7;
		RelativeLayout mainLayout = new RelativeLayout(this);
		setContentView(mainLayout);
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {0xff00FF00,0xffFF0000,0xff0000FF});
		mainLayout.setBackgroundDrawable(mDrawable);
		//########################its top########################
		LinearLayout top=new LinearLayout(this);
		top.setOrientation(LinearLayout.HORIZONTAL);
		top.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.addView(top,lp);	
		// Ids 1 and 2 are what the BELOW and ABOVE rules on the centre layout refer to, so they
		// must not change independently.
		top.setId(1);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,hmenu);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		RelativeLayout rl=new RelativeLayout(this);
		top.addView(rl,lp1);
		GradientDrawable mDrawable1 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[] {0xff852C65,0xffFF1493,0x00D8BFD8});
		rl.setBackgroundDrawable(mDrawable1);
		ImageView imgView_back=new ImageView(this);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(hmenuimg,hmenuimg);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp2.leftMargin=5;
		rl.addView(imgView_back,lp2);	
		imgView_back.setImageBitmap(iconsmap.get("pre.png"));		
		imgView_back.setOnClickListener(new CropClickListener(this));

		ImageView imgView_Next=new ImageView(this);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(hmenuimg,hmenuimg);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp3.rightMargin=5;
		rl.addView(imgView_Next,lp3);	
		imgView_Next.setImageBitmap(iconsmap.get("next.png"));		
		imgView_Next.setOnClickListener(new CropActionListener(this));
		//########################its bottom##########################
		LinearLayout Bottom=new LinearLayout(this);
		Bottom.setOrientation(LinearLayout.HORIZONTAL);
		Bottom.setGravity(Gravity.CENTER);
		// The bottom bar uses the icon height hmenuimg, not the taller hmenu used by the top bar.
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,hmenuimg);
		lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		GradientDrawable mDrawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[] {0xff852C65,0xffFF1493,0x00D8BFD8});
		Bottom.setBackgroundDrawable(mDrawable2);
		mainLayout.addView(Bottom,lp4);	
		Bottom.setId(2);

		TextView st=new TextView(this);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
		Bottom.addView(st,lp5);
		st.setGravity(Gravity.CENTER);
		st.setTextSize(16);
		st.setText(R.string.crop_message);
		//######################its center##########################

		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp6.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Anchors the crop area below the top bar (id 1) and above the bottom bar (id 2), so it
		// fills the space between them.
		lp6.addRule(RelativeLayout.BELOW,1);
		lp6.addRule(RelativeLayout.ABOVE,2);		

		LayoutInflater inflater3 = LayoutInflater.from(this);
		RelativeLayout imagelayout=(RelativeLayout) inflater3.inflate(R.layout.crop,null);
		// This is the only place cropView is set; setCropEnabled checks it for null.
		cropView = ((CropView)imagelayout.findViewById(R.id.cropview));
		mainLayout.addView(imagelayout,lp6);
		imagelayout.setBackgroundResource(R.drawable.bg);
		imagelayout.setGravity(Gravity.CENTER);
		imagelayout.setId(3);


	}

	private void openImagePicker() {
		final Intent getContentIntent = FileUtils.createGetContentIntentImage();
		final Intent intent = Intent.createChooser(getContentIntent,getResources().getString(R.string.selectimg));
		// Request code 100 must match the check in onActivityResult, or the picked image is
		// ignored.
		startActivityForResult(intent, 100);
	}

	/**
	 * Returns the number of screen pixels times 1.05, truncated to an int. For example, 720x1280
	 * gives 921600 * 1.05 = 967680.
	 */
	public static int getCropArea(Activity activity) {
		Point point = DisplayUtil.getDisplaySize(activity);
		return (int) (point.x * point.y * 1.05);
	}

	static void startCrop(activity_crop activity) {
		int cropArea = getCropArea(activity);
		// Passes two, one and four times the crop area; with 967680 these are 1935360, 967680 and
		// 3870720.
		new CropBitmapTask(activity, cropArea * 2, cropArea, cropArea * 4).execute();
	}

	private void exitActivity() {
		finish();
	}
	final void setCropEnabled(boolean enabled) {
		if (cropView != null) {
			cropView.setEnabled(enabled);
		}
	}


	final void handleCropAction() {
		startCrop(this);
	}

	/**
	 * After a failed load the user sees a toast and is sent straight back to the picker.
	 */
	final void onImageLoadFailed() {
		Toast.makeText(this, R.string.imageloaderror, Toast.LENGTH_SHORT).show();
		openImagePicker();
	}

	final void closeActivity() {
		finish();
	}

	final void showExitDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog));
		builder.setTitle(R.string.dialog_title_stop_editing);
		final String[] c = {getResources().getString(R.string.selectimg),
				getResources().getString(R.string.exitapp)
		};
		// Index 0 matches the first item (pick an image) and index 1 matches the second (exit).
		builder.setItems(c, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openImagePicker();
					break;
				case 1:
					exitActivity();
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick is ignored and keeps the previous URI and flag.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			imageUri = data.getData();
			hasImagePicked = true;
			new PickedImageLoadTask(this).execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back does not finish directly; the dialog decides between picking again and exiting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);

		}
		return handled;
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		
		
	}

	@Override
	protected void onResume() {
		// Enabling happens before super.onResume, but only after an image has been picked.
		if (hasImagePicked) {
			setCropEnabled(true);
		}
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only for the first focus gain without a pick. Setting the flag before starting the
		// task keeps later focus changes from loading again, and an earlier picker result already
		// set it.
		if (hasFocus && !hasImagePicked) {
			hasImagePicked = true;
			new PickedImageLoadTask(this).execute();
		}
	}
}
