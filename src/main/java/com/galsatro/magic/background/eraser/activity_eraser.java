/*
 * Runs a background-eraser editing screen: it builds its whole layout in code, loads the picture,
 * and routes touches on the EraserView to the tool chosen in the bottom bars. Auto erases a region
 * through a native flood fill at the cursor, manual strokes clear pixels, repair paints source
 * pixels back, and extract lets the user mark keep and remove areas that a native watershed turns
 * into a cut-out. Erase and extract steps are snapshotted as bitmaps under string keys, newest at
 * index 0, and kept in an LRU cache that falls back to BitmapStore reads. Helper task classes do
 * loading, saving and slow history reads, and call back through the static and package-level
 * helpers.
 */
package com.galsatro.magic.background.eraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdator.android.eraser.EraserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every view, bitmap, paint and history list of the editor in fields, so the touch handler,
 * the click handler and the helper tasks all work on the same state. The inflation lint warning is
 * silenced because the layouts are inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class activity_eraser extends Activity implements OnTouchListener {
	/**
	 * Source of the picture: getBitmap loads it through this at the screen size.
	 */
	private SettingManager settingManager;
	/**
	 * Drawing surface for every tool; onCreate attaches the touch listener to it, and each edit
	 * ends with invalidate so the change shows.
	 */
	EraserView eraserView;
	private TextView textview_seekbar;
	private TextView textview_cursor;
	private TextView textview_undo;
	private TextView textview_redo;
	private TextView textview_extractundo;
	private TextView textview_extractredo;
	private SeekBar sizeSeekBar;
	private SeekBar cursorOffsetSeekBar;

	LinearLayout autoLayout;
	private ImageView autoimg;
	private LinearLayout manualLayout;
	private ImageView manualimg;
	private LinearLayout repairLayout;
	private ImageView repairimg;
	private LinearLayout zoomLayout;
	private ImageView zoomimg;

	/**
	 * Overlay bar inside the editing area that holds the extract sub-tools; setExtractMenuVisible
	 * shows it only while the extract tool is selected.
	 */
	private RelativeLayout extractmenu;
	private LinearLayout keepLayout;
	private LinearLayout removeLayout;
	private LinearLayout unselectLayout;
	private LinearLayout extractzoomLayout;

	private LinearLayout undoLayout;
	private ImageView undoimg;
	private LinearLayout redoLayout;
	private ImageView redoimg;

	private LinearLayout extractundoLayout;
	private ImageView extractundoimg;
	private LinearLayout extractredoLayout;
	private ImageView extractredoimg;

	private LinearLayout bgcolorLayout;
	private ImageView bgcolorimg;
	LinearLayout extractLayout;
	private ImageView extractimg;

	private RelativeLayout eraserLayout;
	private String bmPath;

	/**
	 * Copy of editBitmap made the first time extract mode opens; it stays set afterwards, so later
	 * extract sessions reuse the same copy as the original view and as the watershed input.
	 */
	Bitmap extractBaseBitmap = null;
	Bitmap editBitmap;
	/**
	 * Key-to-bitmap cache for history snapshots; on a miss the code reads the key's bytes through
	 * BitmapStore and puts the decoded bitmap back in.
	 */
	LruCache bitmapCache;
	/**
	 * Eraser history keys, newest first; index 0 is the state now on screen, so a single entry
	 * means there is nothing to undo.
	 */
	ArrayList eraserUndoKeys;
	/**
	 * Keys taken off the eraser undo list, most recently undone first; redo moves index 0 back to
	 * the front of the undo list.
	 */
	ArrayList eraserRedoKeys;
	/**
	 * Same newest-first scheme as the eraser lists, but for snapshots of the extract mask.
	 */
	ArrayList extractUndoKeys;
	ArrayList extractRedoKeys;
	long maxUndoRedoCount = 10;
	/**
	 * Extract mask that pushExtractHistory snapshots and runWaterShed reads as the marker image;
	 * extract strokes and undo redraws go through extractCanvas.
	 */
	Bitmap extractMaskBitmap;
	Canvas extractCanvas;
	Canvas eraserCanvas;
	Paint keepPaint;
	Paint manualPaint;
	Paint repairPaint;
	Paint srcPaint;
	Paint srcInPaint;
	Paint repairFilterPaint;
	Bitmap sourceBitmap;
	/**
	 * Reused rectangle around the current repair segment, so each touch event recomposes only that
	 * part of the image.
	 */
	Rect dirtyRect;
	Canvas repairCanvas;
	Bitmap repairSnapshot;
	/**
	 * Upper bounds that clamp the right and bottom edges of the repair dirty rectangle.
	 */
	double imageWidth;
	double imageHeight;
	/**
	 * Previous cursor point in image coordinates; each move draws a line from here to the new
	 * point, so a stroke stays unbroken between touch samples.
	 */
	double lastTouchX;
	double lastTouchY;
	double brushDiameter; // dependent on cursor size
	double defaultManualSize;
	double defaultAutoThreshold;
	/**
	 * Cleared by every touch on the editor and by every button other than auto.
	 */
	boolean autoFilled = false;
	/**
	 * True while the extract tool is active; it keeps eraser undo and redo off and makes tool
	 * buttons ask before leaving extraction.
	 */
	boolean extractMode = false;
	/**
	 * Holds the last watershed result; exitExtractMode turns a true value into one eraser history
	 * step and then clears it.
	 */
	boolean waterShedDone = false;
	/**
	 * Guards the load started from onResume so it runs only once.
	 */
	private boolean resumed = false;
	/**
	 * Static, so it is shared by all instances: onCreate sets it true and the first touch on the
	 * editor sets it false; while it is true, back closes without asking.
	 */
	public static boolean isExit;
	/**
	 * Last tool button id chosen, saved with the instance state; defaults to manual.
	 */
	int savedEraserButtonId;
	/**
	 * Extract sub-tool to reselect each time extract mode is entered; defaults to keep.
	 */
	int selectedExtractButtonId;

	/**
	 * Resolves the image path from the intent's data URI; if resolving throws, the path comes from
	 * the imgPath extra instead. The bitmap is then loaded through SettingManager with the screen
	 * width and height, so those fields must be set before this runs.
	 */
	final Bitmap getBitmap() {
		Bitmap newbmp = null;
		final Intent intent = getIntent();// 获得这个attent
		String imagePath = "";
		try {//获取相册图片路径
			imagePath = FileUtils.getPath(this, getIntent().getData());
		} catch (Exception e) {
			imagePath = intent.getStringExtra("imgPath");// 获得图片的路径
		}
		newbmp = settingManager.getBitmapPath(imagePath, width, height);
		return newbmp;
	}

	/**
	 * Icons looked up by file name; onCreate replaces this with the application-wide map before
	 * any view is built.
	 */
	private Map<String, Bitmap> iconsmap = new HashMap<String, Bitmap>();
	/**
	 * Screen size from MyApplication; thisview derives every menu size from it.
	 */
	private int width;
	private int height;
	/**
	 * Builds the whole screen in code. There is a top bar with back, next and the cursor-offset
	 * slider; a bottom bar of five tool buttons; a second bar above it with background colour,
	 * size slider, undo and redo; and the editing area between them, which carries the extract
	 * sub-menu overlay. The buttons get numeric ids so that onclick and highlightButton can switch
	 * on them.
	 */
	private void thisview() {
		// Menu sizes come from the height left after a square image area. On a 1080 by 1920 screen
		// h is 840, so bars are 140 tall, top icons 120 and bottom icons 60 pixels.
		int h = this.height - this.width;
		int hmenu = h / 6;
		int hmenuimg = h / 7;
		int hmenubottom = h / 14;
		RelativeLayout main = new RelativeLayout(this);
		setContentView(main);
		Drawable mDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff00ff00,
						0xffff0000, 0xff0000ff });
		main.setBackgroundDrawable(mDrawable);

		LinearLayout Top = new LinearLayout(this);
		Top.setOrientation(LinearLayout.HORIZONTAL);
		Top.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams eraserParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, the value for rules that take no anchor view.
		eraserParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		eraserParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		main.addView(Top, eraserParams);
		// Id 1 lets the editing area be placed below this bar.
		Top.setId(1);

		RelativeLayout.LayoutParams Back = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, hmenu); // width height
		Back.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		Back.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		RelativeLayout relative = new RelativeLayout(this);
		Top.addView(relative, Back);
		Drawable mDrawable2 = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0xff852c65,
			0xffff1493, 0x00d8bfd8 });
		relative.setBackgroundDrawable(mDrawable2);

		ImageView imgView_back = new ImageView(this);
		RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(
				hmenuimg, hmenuimg);
		relativeParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relativeParams1.addRule(RelativeLayout.CENTER_IN_PARENT);

		relativeParams1.leftMargin = 5;
		relative.addView(imgView_back, relativeParams1);
		
		imgView_back.setImageBitmap(iconsmap.get("pre.png"));

		imgView_back.setOnClickListener(new EraserBackListener(this));

		ImageView imgView_Next = new ImageView(this);
		RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(
				hmenuimg, hmenuimg);
		relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

		relativeParams2.rightMargin = 5;
		relative.addView(imgView_Next, relativeParams2);

		imgView_Next.setImageBitmap(iconsmap.get("next.png"));

		imgView_Next.setOnClickListener(new EraserNextListener(this));

		LayoutInflater inflater3 = LayoutInflater.from(this);
		RelativeLayout cursor_seekbar1 = (RelativeLayout) inflater3.inflate(R.layout.seekbar_cursor, null);
		textview_cursor = (TextView) cursor_seekbar1
				.findViewById(R.id.eraserOffsetSeekBarTitleTextView);
		cursorOffsetSeekBar = (SeekBar) cursor_seekbar1.findViewById(R.id.eraserOffsetSeekBar);
		// The offset slider spans the width minus h/2, which leaves room for the back and next
		// icons; on the example screen that is 660 by 105 pixels.
		RelativeLayout.LayoutParams cursor1 = new RelativeLayout.LayoutParams(
				this.width - h / 2, h / 8);
		cursor1.addRule(RelativeLayout.CENTER_IN_PARENT);

		relative.addView(cursor_seekbar1, cursor1);
		
		LinearLayout Bottom = new LinearLayout(this);
		Bottom.setOrientation(LinearLayout.HORIZONTAL);
		Bottom.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams extractParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, hmenu);
		extractParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		extractParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);

		Bottom.setBackgroundDrawable(mDrawable2);
		main.addView(Bottom, extractParams);
		// Id 2 lets the second bar sit directly above this one.
		Bottom.setId(2);

		// Each tool button is a vertical icon-plus-label layout with zero width and weight 1, so
		// the five share the bar equally; its id is what onclick and highlightButton switch on.
		extractLayout = new LinearLayout(this);
		extractLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams extractlinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		extractlinearParams.weight = 1;
		Bottom.addView(extractLayout, extractlinearParams);
		extractLayout.setId(27);
		
		LinearLayout.LayoutParams extractimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);
		extractimgParams.gravity = Gravity.CENTER;
		extractimg = new ImageView(this);
		extractLayout.addView(extractimg, extractimgParams);
		extractLayout.setSelected(false);

		extractimg.setImageBitmap(iconsmap.get("ic_extract1.png"));
		
		extractLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		TextView st = new TextView(this);
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		extractLayout.addView(st, textViewParams);
		st.setGravity(Gravity.CENTER);
		st.setText(R.string.extract);

		autoLayout = new LinearLayout(this);
		autoLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams autolinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		autolinearParams.weight = 1;
		Bottom.addView(autoLayout, autolinearParams);
		autoLayout.setId(28);

		LinearLayout.LayoutParams autoimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);
		autoimgParams.gravity = Gravity.CENTER;
		autoimg = new ImageView(this);
		autoLayout.addView(autoimg, autoimgParams);

		autoimg.setImageBitmap(iconsmap.get("ic_auto1.png"));
		autoLayout.setSelected(false);
		
		autoLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		TextView st1 = new TextView(this);
		RelativeLayout.LayoutParams textViewParams1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		textViewParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		autoLayout.addView(st1, textViewParams1);
		st1.setGravity(Gravity.CENTER);
		st1.setText(R.string.auto);

		manualLayout = new LinearLayout(this);
		manualLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams manuallinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		manuallinearParams.weight = 1;
		Bottom.addView(manualLayout, manuallinearParams);
		manualLayout.setId(29);
		LinearLayout.LayoutParams manualimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);
		manualimgParams.gravity = Gravity.CENTER;
		manualimg = new ImageView(this);
		manualLayout.addView(manualimg, manualimgParams);

		// Manual starts with its highlighted icon, in line with onCreate's default of the manual
		// button as the chosen tool.
		manualimg.setImageBitmap(iconsmap.get("ic_manual2.png"));
		manualLayout.setSelected(false);
		
		manualLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		TextView st2 = new TextView(this);
		RelativeLayout.LayoutParams textViewParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		textViewParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		manualLayout.addView(st2, textViewParams2);
		st2.setGravity(Gravity.CENTER);
		st2.setText(R.string.manual);

		repairLayout = new LinearLayout(this);
		repairLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams repairlinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		repairlinearParams.weight = 1;
		Bottom.addView(repairLayout, repairlinearParams);
		repairLayout.setId(30);

		LinearLayout.LayoutParams repairimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);
		repairimgParams.gravity = Gravity.CENTER;
		repairimg = new ImageView(this);
		repairLayout.addView(repairimg, repairimgParams);

		repairimg.setImageBitmap(iconsmap.get("ic_repair1.png"));
		repairLayout.setSelected(false);
		
		repairLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		TextView st3 = new TextView(this);
		RelativeLayout.LayoutParams textViewParams3 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams3.addRule(RelativeLayout.CENTER_VERTICAL);
		textViewParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
		repairLayout.addView(st3, textViewParams3);
		st3.setGravity(Gravity.CENTER);
		st3.setText(R.string.repair);

		
		zoomLayout = new LinearLayout(this);
		zoomLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams zoomlinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		zoomlinearParams.weight = 1;
		Bottom.addView(zoomLayout, zoomlinearParams);
		zoomLayout.setId(31);

		LinearLayout.LayoutParams zoomimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);
		zoomimgParams.gravity = Gravity.CENTER;
		zoomimg = new ImageView(this);
		zoomLayout.addView(zoomimg, zoomimgParams);

		zoomimg.setImageBitmap(iconsmap.get("ic_zoom1.png"));
		zoomLayout.setSelected(false);
		
		zoomLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		TextView st4 = new TextView(this);
		RelativeLayout.LayoutParams textViewParams4 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams4.addRule(RelativeLayout.CENTER_VERTICAL);
		textViewParams4.addRule(RelativeLayout.CENTER_IN_PARENT);
		zoomLayout.addView(st4, textViewParams4);
		st4.setGravity(Gravity.CENTER);
		st4.setText(R.string.zoom);

		LinearLayout Bottom1 = new LinearLayout(this);
		Bottom1.setOrientation(LinearLayout.HORIZONTAL);
		Bottom1.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams menu1Params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, hmenu);
		menu1Params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Places this bar directly above the tool bar with id 2.
		menu1Params.addRule(RelativeLayout.ABOVE, 2);
		menu1Params.bottomMargin = 1;
		Bottom1.setBackgroundDrawable(mDrawable2);
		main.addView(Bottom1, menu1Params);
		Bottom1.setId(3);

		bgcolorLayout = new LinearLayout(this);
		bgcolorLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams bgcolorlinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		// The weights here total 5.0 (0.9 + 2.5 + 0.8 + 0.8), so the size slider takes half the
		// bar and undo and redo about a sixth each.
		bgcolorlinearParams.weight = 0.9f;
		Bottom1.addView(bgcolorLayout, bgcolorlinearParams);

		LinearLayout.LayoutParams bgcolorimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);

		bgcolorimgParams.gravity = Gravity.CENTER;
		bgcolorimg = new ImageView(this);
		bgcolorLayout.addView(bgcolorimg, bgcolorimgParams);

		bgcolorimg.setImageBitmap(iconsmap.get("ic_bgcolor1.png"));
		bgcolorLayout.setId(21);
		bgcolorLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Flips between two tiled backgrounds behind the image and swaps the icon to
				// match; lightBackground records which one is showing.
				if(lightBackground){
					setbg(eraserLayout,R.drawable.bg2);
					bgcolorimg.setImageBitmap(iconsmap.get("ic_bgcolor2.png"));
					lightBackground = false;
				}else{
					setbg(eraserLayout,R.drawable.bg1);
					bgcolorimg.setImageBitmap(iconsmap.get("ic_bgcolor1.png"));
					lightBackground = true;
				}
		}});
		TextView st5 = new TextView(this);
		RelativeLayout.LayoutParams textViewParams5 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams5.addRule(RelativeLayout.CENTER_VERTICAL);
		textViewParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
		bgcolorLayout.addView(st5, textViewParams5);
		st5.setGravity(Gravity.CENTER);
		st5.setText(R.string.bg_color);

		LinearLayout seekbarLayout = (LinearLayout) inflater3.inflate(R.layout.seekbar_eraser,null);
		seekbarLayout.setOrientation(LinearLayout.VERTICAL);
		seekbarLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams sizeSeekBarParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		sizeSeekBarParams.gravity = Gravity.CENTER;
		sizeSeekBarParams.weight = 2.5f;
		Bottom1.addView(seekbarLayout, sizeSeekBarParams);
		textview_seekbar = (TextView) seekbarLayout
				.findViewById(R.id.eraserTextView);
		textview_seekbar.setText(R.string.repair_size);
		sizeSeekBar = (SeekBar) seekbarLayout.findViewById(R.id.eraserSeekBar);

		undoLayout = new LinearLayout(this);
		undoLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams undolinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		undolinearParams.weight = 0.8f;
		Bottom1.addView(undoLayout, undolinearParams);
		undoLayout.setId(25);

		LinearLayout.LayoutParams undoimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);
		undoimgParams.gravity = Gravity.CENTER;
		undoimg = new ImageView(this);
		undoLayout.addView(undoimg, undoimgParams);

		undoimg.setImageBitmap(iconsmap.get("ic_undo1.png"));
		// Undo starts disabled; updateEraserUndoRedo turns it on once there is history.
		undoLayout.setEnabled(false);
		undoLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}});

		textview_undo = new TextView(this);
		RelativeLayout.LayoutParams undoParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		undoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		undoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		undoLayout.addView(textview_undo, undoParams);
		textview_undo.setGravity(Gravity.CENTER);
		textview_undo.setText(R.string.undo);
		textview_undo.setTextColor(Color.GRAY);

		redoLayout = new LinearLayout(this);
		redoLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams redolinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		redolinearParams.weight = 0.8f;
		Bottom1.addView(redoLayout, redolinearParams);
		redoLayout.setId(26);

		LinearLayout.LayoutParams redoimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);
		redoimgParams.gravity = Gravity.CENTER;
		redoimg = new ImageView(this);
		redoLayout.addView(redoimg, redoimgParams);

		redoimg.setImageBitmap(iconsmap.get("ic_redo1.png"));
		redoLayout.setEnabled(false);
		redoLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		textview_redo = new TextView(this);
		RelativeLayout.LayoutParams redoParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		redoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		redoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		redoLayout.addView(textview_redo, redoParams);
		textview_redo.setGravity(Gravity.CENTER);
		textview_redo.setText(R.string.redo);
		textview_redo.setTextColor(Color.GRAY);

		RelativeLayout.LayoutParams eraserLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		eraserLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// With BELOW id 1 and ABOVE id 3, the editing area fills the space between the top bar and
		// the second bar.
		eraserLayoutParams.addRule(RelativeLayout.BELOW, Top.getId());
		eraserLayoutParams.addRule(RelativeLayout.ABOVE, 3);
		eraserLayout = (RelativeLayout) inflater3.inflate(R.layout.eraser, null);
		// Takes the EraserView out of the inflated layout; onCreate later attaches this activity
		// as its touch listener.
		eraserView = (EraserView) eraserLayout.findViewById(R.id.eraserview);
		main.addView(eraserLayout, eraserLayoutParams);
		setbg(eraserLayout,R.drawable.bg1);
		eraserLayout.setGravity(Gravity.CENTER);
		eraserLayout.setId(4);

		RelativeLayout.LayoutParams extractmenu2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, hmenuimg);
		extractmenu2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		extractmenu2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		extractmenu2.topMargin = 30;
		extractmenu = new RelativeLayout(this);
		// The extract sub-menu is a child of the editing area, so it overlays the top of the image
		// rather than taking its own strip of the screen.
		eraserLayout.addView(extractmenu, extractmenu2);
		extractmenu.setBackgroundColor(Color.parseColor("#aabbbbbb"));

		LinearLayout extractmenu1 = new LinearLayout(this);
		LinearLayout.LayoutParams extractmenuParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		extractmenu.addView(extractmenu1, extractmenuParams);

		keepLayout = new LinearLayout(this);
		keepLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams keeplinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		keeplinearParams.weight = 1;
		extractmenu1.addView(keepLayout, keeplinearParams);
		keepLayout.setId(15);
		// Keep starts with the highlight colour, in line with keep being the default extract
		// sub-tool.
		keepLayout.setBackgroundColor(Color.parseColor("#aa33b5e5"));
		keepLayout.setSelected(false);

		LinearLayout.LayoutParams keepimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);

		keepimgParams.gravity = Gravity.CENTER;
		ImageView extractimg1 = new ImageView(this);
		keepLayout.addView(extractimg1, keepimgParams);

		extractimg1.setImageBitmap(iconsmap.get("ic_extract_keep.png"));

		keepLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		TextView st6 = new TextView(this);
		RelativeLayout.LayoutParams textViewParams6 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams6.addRule(RelativeLayout.CENTER_VERTICAL);
		textViewParams6.addRule(RelativeLayout.CENTER_IN_PARENT);
		keepLayout.addView(st6, textViewParams6);
		st6.setGravity(Gravity.CENTER);
		st6.setTextColor(Color.MAGENTA);
		st6.setText(R.string.keep);

		removeLayout = new LinearLayout(this);
		removeLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams removelinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		removelinearParams.weight = 1;
		extractmenu1.addView(removeLayout, removelinearParams);
		removeLayout.setId(16);

		LinearLayout.LayoutParams removeimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);

		removeimgParams.gravity = Gravity.CENTER;
		ImageView extractimg2 = new ImageView(this);
		removeLayout.addView(extractimg2, removeimgParams);

		extractimg2.setImageBitmap(iconsmap.get("ic_extract_remove.png"));
		removeLayout.setSelected(false);
		removeLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		TextView st7 = new TextView(this);
		RelativeLayout.LayoutParams textViewParams7 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams7.addRule(RelativeLayout.CENTER_VERTICAL);
		textViewParams7.addRule(RelativeLayout.CENTER_IN_PARENT);
		removeLayout.addView(st7, textViewParams7);
		st7.setGravity(Gravity.CENTER);
		st7.setTextColor(Color.MAGENTA);
		st7.setText(R.string.remove);

		unselectLayout = new LinearLayout(this);
		unselectLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams unselectlinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		unselectlinearParams.weight = 1;
		extractmenu1.addView(unselectLayout, unselectlinearParams);
		unselectLayout.setId(17);
		
		LinearLayout.LayoutParams unselectimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);
		unselectimgParams.gravity = Gravity.CENTER;
		ImageView extractimg3 = new ImageView(this);
		unselectLayout.addView(extractimg3, unselectimgParams);
		extractimg3.setImageBitmap(iconsmap.get("ic_extract_unselect.png"));
		unselectLayout.setSelected(false);
		unselectLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		TextView st8 = new TextView(this);
		RelativeLayout.LayoutParams textViewParams8 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams8.addRule(RelativeLayout.CENTER_VERTICAL);
		textViewParams8.addRule(RelativeLayout.CENTER_IN_PARENT);
		unselectLayout.addView(st8, textViewParams8);
		st8.setGravity(Gravity.CENTER);
		st8.setTextColor(Color.MAGENTA);
		st8.setText(R.string.unselect);

		extractzoomLayout = new LinearLayout(this);
		extractzoomLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams extractzoomlinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		extractzoomlinearParams.weight = 1;
		extractmenu1.addView(extractzoomLayout, extractzoomlinearParams);
		extractzoomLayout.setId(18);

		LinearLayout.LayoutParams extractzoomimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);
		extractzoomimgParams.gravity = Gravity.CENTER;
		extractzoomLayout.setSelected(false);
		ImageView extractimg4 = new ImageView(this);
		extractzoomLayout.addView(extractimg4, extractzoomimgParams);
		extractimg4.setImageBitmap(iconsmap.get("ic_zoom1.png"));
		extractzoomLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		TextView st9 = new TextView(this);
		RelativeLayout.LayoutParams textViewParams9 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams9.addRule(RelativeLayout.CENTER_VERTICAL);
		textViewParams9.addRule(RelativeLayout.CENTER_IN_PARENT);
		extractzoomLayout.addView(st9, textViewParams9);
		st9.setGravity(Gravity.CENTER);
		st9.setTextColor(Color.MAGENTA);
		st9.setText(R.string.zoom);

		extractundoLayout = new LinearLayout(this);
		extractundoLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams extractundolinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		extractundolinearParams.weight = 0.8f;
		extractmenu1.addView(extractundoLayout, extractundolinearParams);
		extractundoLayout.setId(19);

		LinearLayout.LayoutParams extractundoimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);
		extractundoimgParams.gravity = Gravity.CENTER;
		extractundoimg = new ImageView(this);
		extractundoLayout.addView(extractundoimg, extractundoimgParams);

		// Extract undo starts disabled; updateExtractUndoRedo enables it once the mask history has
		// more than one entry.
		extractundoLayout.setEnabled(false);
		extractundoimg.setImageBitmap(iconsmap.get("ic_undo1.png"));
		
		extractundoLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		textview_extractundo = new TextView(this);
		RelativeLayout.LayoutParams extractundoParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		extractundoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		extractundoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		extractundoLayout.addView(textview_extractundo, extractundoParams);
		textview_extractundo.setGravity(Gravity.CENTER);
		textview_extractundo.setTextColor(Color.GRAY);
		textview_extractundo.setText(R.string.undo);

		extractredoLayout = new LinearLayout(this);
		extractredoLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams extractredolinearParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		extractredolinearParams.weight = 0.8f;
		extractmenu1.addView(extractredoLayout, extractredolinearParams);
		extractredoLayout.setId(20);

		LinearLayout.LayoutParams extractredoimgParams = new LinearLayout.LayoutParams(
				hmenubottom, hmenubottom);
		extractredoimgParams.gravity = Gravity.CENTER;
		extractredoimg = new ImageView(this);
		extractredoLayout.addView(extractredoimg, extractredoimgParams);

		extractredoimg.setImageBitmap(iconsmap.get("ic_redo1.png"));
		extractredoLayout.setEnabled(false);
		extractredoLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onclick(v);
			}
			
		});

		textview_extractredo = new TextView(this);
		RelativeLayout.LayoutParams extractredoParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		extractredoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		extractredoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		extractredoLayout.addView(textview_extractredo, extractredoParams);
		textview_extractredo.setGravity(Gravity.CENTER);
		textview_extractredo.setTextColor(Color.GRAY);
		textview_extractredo.setText(R.string.redo);
	}

	/**
	 * Decodes a drawable resource and tiles it in both directions as the view's background, so a
	 * small pattern covers the whole editing area.
	 */
	private void setbg(final View v, final int id) {
		Bitmap raw = BitmapFactory.decodeResource(this.getResources(), id);
		BitmapDrawable mBackDrawable = new BitmapDrawable(raw);
		mBackDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		mBackDrawable.setDither(true);
		v.setBackgroundDrawable(mBackDrawable);
	}
	/**
	 * True while the first tiled background is shown, which is also the one set when the screen is
	 * built.
	 */
	private boolean lightBackground = true;

	/**
	 * Swaps icons so only the pressed tool shows its variant ending in 2 and the others their
	 * variant ending in 1; for the extract sub-tools it moves the highlight colour instead. Both
	 * zoom cases grey the slider labels, in step with the sliders being disabled while zooming.
	 * Ids without a case, such as undo and redo, change nothing.
	 */
	private void highlightButton(View v) {
		switch (v.getId()) {
		case 28:
			extractimg.setImageBitmap(iconsmap.get("ic_extract1.png"));
			autoimg.setImageBitmap(iconsmap.get("ic_auto2.png"));
			manualimg.setImageBitmap(iconsmap.get("ic_manual1.png"));
			repairimg.setImageBitmap(iconsmap.get("ic_repair1.png"));
			zoomimg.setImageBitmap(iconsmap.get("ic_zoom1.png"));
			textview_cursor.setTextColor(Color.WHITE);
			textview_seekbar.setTextColor(Color.WHITE);
			break;
		case 29:
			extractimg.setImageBitmap(iconsmap.get("ic_extract1.png"));
			autoimg.setImageBitmap(iconsmap.get("ic_auto1.png"));
			manualimg.setImageBitmap(iconsmap.get("ic_manual2.png"));
			repairimg.setImageBitmap(iconsmap.get("ic_repair1.png"));
			zoomimg.setImageBitmap(iconsmap.get("ic_zoom1.png"));
			textview_cursor.setTextColor(Color.WHITE);
			textview_seekbar.setTextColor(Color.WHITE);
			break;
		case 30:
			extractimg.setImageBitmap(iconsmap.get("ic_extract1.png"));
			autoimg.setImageBitmap(iconsmap.get("ic_auto1.png"));
			manualimg.setImageBitmap(iconsmap.get("ic_manual1.png"));
			repairimg.setImageBitmap(iconsmap.get("ic_repair2.png"));
			zoomimg.setImageBitmap(iconsmap.get("ic_zoom1.png"));
			textview_cursor.setTextColor(Color.WHITE);
			textview_seekbar.setTextColor(Color.WHITE);
			break;
		case 31:
			extractimg.setImageBitmap(iconsmap.get("ic_extract1.png"));
			autoimg.setImageBitmap(iconsmap.get("ic_auto1.png"));
			manualimg.setImageBitmap(iconsmap.get("ic_manual1.png"));
			repairimg.setImageBitmap(iconsmap.get("ic_repair1.png"));
			zoomimg.setImageBitmap(iconsmap.get("ic_zoom2.png"));
			textview_cursor.setTextColor(Color.GRAY);
			textview_seekbar.setTextColor(Color.GRAY);
			break;
		case 27:
			extractimg.setImageBitmap(iconsmap.get("ic_extract2.png"));
			autoimg.setImageBitmap(iconsmap.get("ic_auto1.png"));
			manualimg.setImageBitmap(iconsmap.get("ic_manual1.png"));
			repairimg.setImageBitmap(iconsmap.get("ic_repair1.png"));
			zoomimg.setImageBitmap(iconsmap.get("ic_zoom1.png"));
			textview_cursor.setTextColor(Color.WHITE);
			textview_seekbar.setTextColor(Color.WHITE);
			break;
		// Extract sub-tools show selection by background: the pressed one gets the accent colour
		// and the rest the menu's base colour.
		case 15:
			keepLayout.setBackgroundColor(Color.parseColor("#aa33b5e5"));
			removeLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			unselectLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			extractzoomLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			textview_cursor.setTextColor(Color.WHITE);
			textview_seekbar.setTextColor(Color.WHITE);
			break;
		case 16:
			keepLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			removeLayout.setBackgroundColor(Color.parseColor("#aa33b5e5"));
			unselectLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			extractzoomLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			textview_cursor.setTextColor(Color.WHITE);
			textview_seekbar.setTextColor(Color.WHITE);
			break;
		case 17:
			keepLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			removeLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			unselectLayout.setBackgroundColor(Color.parseColor("#aa33b5e5"));
			extractzoomLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			textview_cursor.setTextColor(Color.WHITE);
			textview_seekbar.setTextColor(Color.WHITE);
			break;
		case 18:
			keepLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			removeLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			unselectLayout.setBackgroundColor(Color.parseColor("#aabbbbbb"));
			extractzoomLayout.setBackgroundColor(Color.parseColor("#aa33b5e5"));
			textview_cursor.setTextColor(Color.GRAY);
			textview_seekbar.setTextColor(Color.GRAY);
			break;
		}
	}

	/**
	 * Repaints all four undo and redo buttons from their enabled flags alone, so it has to run
	 * after any setEnabled change; the extract pair uses magenta when enabled to match its labels.
	 */
	private void unredo() {
		if (undoLayout.isEnabled()) {
			undoimg.setImageBitmap(iconsmap.get("ic_undo2.png"));
			textview_undo.setTextColor(Color.WHITE);
		} else {
			undoimg.setImageBitmap(iconsmap.get("ic_undo1.png"));
			textview_undo.setTextColor(Color.GRAY);
		}
		if (redoLayout.isEnabled()) {
			redoimg.setImageBitmap(iconsmap.get("ic_redo2.png"));
			textview_redo.setTextColor(Color.WHITE);
		} else {
			redoimg.setImageBitmap(iconsmap.get("ic_redo1.png"));
			textview_redo.setTextColor(Color.GRAY);
		}
		if (extractundoLayout.isEnabled()) {
			extractundoimg.setImageBitmap(iconsmap.get("ic_undo2.png"));
			textview_extractundo.setTextColor(Color.MAGENTA);
		} else {
			extractundoimg.setImageBitmap(iconsmap.get("ic_undo1.png"));
			textview_extractundo.setTextColor(Color.GRAY);
		}
		if (extractredoLayout.isEnabled()) {
			extractredoimg.setImageBitmap(iconsmap.get("ic_redo2.png"));
			textview_extractredo.setTextColor(Color.MAGENTA);
		} else {
			extractredoimg.setImageBitmap(iconsmap.get("ic_redo1.png"));
			textview_extractredo.setTextColor(Color.GRAY);
		}
	}

	/**
	 * Pass-through to the native flood fill over a packed ARGB pixel array; the seed index and
	 * threshold go over unchanged.
	 */
	final void FloodFill(int[] pixels, int width, int height, int seed,
			int threshold) {
		EraserActivity.nativeFloodFill(pixels, width, height, seed,
				threshold);
	}

	/**
	 * Pass-through to the native watershed; the boolean it returns becomes runWaterShed's result.
	 */
	private boolean WaterShed(int[] sourcePixels, int[] maskPixels, int width,
			int height) {
		return EraserActivity.nativeWaterShed(sourcePixels, maskPixels, width,
				height);
	}

	/**
	 * Selects one extract sub-tool and sets the EraserView mode (5 keep, 6 remove, 7 unselect, 8
	 * zoom) together with the marker paint. Keep and remove paint opaque colours with SRC, so a
	 * stroke replaces earlier marks instead of blending with them; unselect switches to CLEAR, so
	 * strokes wipe marks out. An id that matches none of the four changes nothing.
	 */
	private void selectExtractOption(int buttonId) {
		if (buttonId == keepLayout.getId()) {
			this.selectedExtractButtonId = buttonId;
			keepLayout.setSelected(true);
			removeLayout.setSelected(false);
			unselectLayout.setSelected(false);
			extractzoomLayout.setSelected(false);
			eraserView.setMode(5);
			keepPaint.setColor(0xff0000ff);
			keepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			// Keep shows the original image under the marks, so the user can see what they are
			// keeping.
			eraserView.setShowOriginal(true);
			setSeekBarsEnabled(true);
		} else if (buttonId == removeLayout.getId()) {
			this.selectedExtractButtonId = buttonId;
			keepLayout.setSelected(false);
			removeLayout.setSelected(true);
			unselectLayout.setSelected(false);
			extractzoomLayout.setSelected(false);
			eraserView.setMode(6);
			keepPaint.setColor(0xffff0000);
			keepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			eraserView.setShowOriginal(false);
			setSeekBarsEnabled(true);
		} else if (buttonId == unselectLayout.getId()) {
			this.selectedExtractButtonId = buttonId;
			keepLayout.setSelected(false);
			removeLayout.setSelected(false);
			unselectLayout.setSelected(true);
			extractzoomLayout.setSelected(false);
			eraserView.setMode(7);
			// The colour is left unchanged because CLEAR ignores it.
			keepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			setSeekBarsEnabled(true);
		} else if (buttonId == extractzoomLayout.getId()) {
			this.selectedExtractButtonId = buttonId;
			keepLayout.setSelected(false);
			removeLayout.setSelected(false);
			unselectLayout.setSelected(false);
			extractzoomLayout.setSelected(true);
			// Zoom turns off both sliders, since neither the brush size nor the offset applies
			// while panning.
			eraserView.setMode(8);
			setSeekBarsEnabled(false);
		}
	}

	private void setSeekBarsEnabled(Boolean enabled) {
		textview_seekbar.setEnabled(enabled);
		sizeSeekBar.setEnabled(enabled);
		textview_cursor.setEnabled(enabled);
		cursorOffsetSeekBar.setEnabled(enabled);
	}

	/**
	 * With false it only disables both buttons, which is how it is used while a history change is
	 * under way. With true, undo is enabled when more than one key exists and its label shows size
	 * minus one, because index 0 is the current state: three keys give a label of 2. Redo shows
	 * the redo count. Both stay off in extract mode.
	 */
	private void updateEraserUndoRedo(boolean enabled) {
		if (enabled == false) {
			undoLayout.setEnabled(false);
			redoLayout.setEnabled(false);
		} else {
			if (eraserUndoKeys.size() > 1 && !extractMode) {
				undoLayout.setEnabled(true);
				textview_undo.setText("" + (eraserUndoKeys.size()-1));
			} else {
				undoLayout.setEnabled(false);
				textview_undo.setText(getText(R.string.undo));
			}
			if (eraserRedoKeys.size() > 0 && !extractMode) {
				redoLayout.setEnabled(true);
				textview_redo.setText("" + eraserRedoKeys.size());
			} else {
				redoLayout.setEnabled(false);
				textview_redo.setText(getText(R.string.redo));
			}
		}
		unredo();
	}

	private void setExtractMenuVisible(Boolean visible) {
		if (visible)
			extractmenu.setVisibility(View.VISIBLE);
		else
			extractmenu.setVisibility(View.INVISIBLE);
	}

	/**
	 * Same rules as updateEraserUndoRedo but for the mask history, with no extract-mode check
	 * since these buttons belong to extraction.
	 */
	private void updateExtractUndoRedo(boolean enabled) {
		if (enabled == false) {
			extractundoLayout.setEnabled(false);
			extractredoLayout.setEnabled(false);
		} else {
			if (extractUndoKeys.size() > 1) {
				extractundoLayout.setEnabled(true);
				textview_extractundo.setText("" + (extractUndoKeys.size() - 1));
			} else {
				extractundoLayout.setEnabled(false);
				textview_extractundo.setText(getText(R.string.undo));
			}
			if (extractRedoKeys.size() > 0) {
				extractredoLayout.setEnabled(true);
				textview_extractredo.setText("" + extractRedoKeys.size());
			} else {
				extractredoLayout.setEnabled(false);
				textview_extractredo.setText(getText(R.string.redo));
			}
		}
		unredo();
	}

	// Drops the newest eraser step and redraws the one before it.
	static void revertEraserHistory(activity_eraser activity) {
		// The dropped key goes to neither the redo list nor the cache, and its file is deleted by
		// a DeleteFileTask, so the step cannot be redone. On a cache miss the earlier snapshot is
		// read from storage and decoded on the calling thread.
		if (activity.eraserUndoKeys.size() > 1) {
			String previousKey = (String) activity.eraserUndoKeys.get(1);
			Bitmap bmp = (Bitmap) activity.bitmapCache.get(previousKey);
			if (bmp == null) {
				byte[] bytes = BitmapStore.readBytes(activity, previousKey);
				bmp = BitmapStore.bytesToBitmap(bytes);
				activity.bitmapCache.put(previousKey, bmp);
			}
			// Clearing first is needed because drawBitmap composites: areas left transparent in
			// the snapshot would otherwise keep the pixels of the state being dropped.
			activity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			activity.eraserCanvas.drawBitmap(bmp, 0, 0, null);
			String removedKey = (String) activity.eraserUndoKeys.remove(0);
			new DeleteFileTask(activity, removedKey).execute();
		}
	}

	/**
	 * Undoes an auto fill by removing the newest eraser step for good rather than moving it to
	 * redo.
	 */
	final void revertAutoFill() {
		revertEraserHistory(this);
	}

	/**
	 * Re-enables both undo/redo pairs from the current list sizes.
	 */
	final void setButtonState() {
		updateEraserUndoRedo(true);
		updateExtractUndoRedo(true);
	}

	/**
	 * Static entry points that re-enable one history's buttons from the current list sizes.
	 */
	static void updateEraserHistoryState(activity_eraser activity) {
		activity.updateEraserUndoRedo(true);
	}

	static void updateExtractHistoryState(activity_eraser activity) {
		activity.updateExtractUndoRedo(true);
	}

	/**
	 * Hands saving the erased result to SaveErasedTask.
	 */
	static void saveErasedImage(activity_eraser activity) {
		new SaveErasedTask(activity).execute();
	}

	/**
	 * Loads the unedited picture into sourceBitmap, which repair copies pixels back from and
	 * exitExtractMode gives to the view as the original.
	 */
	final void initBitmapVariable() {
		sourceBitmap = getBitmap();
	}

	/**
	 * Resets the view to scale 1 with no pan offset.
	 */
	final void setupZoomController() {
		eraserView.setScale(1);
		eraserView.setOffsetX(0);
		eraserView.setOffsetY(0);
	}

	/**
	 * Records editBitmap as the newest eraser step. Both buttons are disabled first; the copy goes
	 * into the cache at once, so undo can read it before SaveUndoTask has written it out.
	 */
	final void pushEraserHistory() {
		updateEraserUndoRedo(false);
		// A mutable copy, so later strokes on editBitmap leave the stored snapshot unchanged.
		Bitmap bmp = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
		String keyStr = BitmapStore.generateUndoFileName();
		eraserUndoKeys.add(0, keyStr);
		bitmapCache.put(keyStr, bmp);
		new SaveUndoTask(this, bmp, keyStr).execute();
	}

	/**
	 * Redraws the newest snapshot without touching the key lists, which discards any strokes made
	 * since the last push; onTouch uses it when a second finger lands early in a stroke.
	 */
	private void undoEraser() {
		if (eraserUndoKeys.size() > 0) {
			String undoKey = (String) eraserUndoKeys.get(0);
			Bitmap bmp = (Bitmap) bitmapCache.get(undoKey);
			if (bmp == null) {
				byte[] bytes = BitmapStore.readBytes(this, undoKey);
				bmp = BitmapStore.bytesToBitmap(bytes);
				bitmapCache.put(undoKey, bmp);
			}
			eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			eraserCanvas.drawBitmap(bmp, 0, 0, null);
			eraserView.invalidate();
		}
	}

	/**
	 * Same pattern as pushEraserHistory, but for the extract mask; the save goes to
	 * SaveBitmapTask.
	 */
	private void pushExtractHistory() {
		updateExtractUndoRedo(false);
		Bitmap bmp = extractMaskBitmap.copy(Bitmap.Config.ARGB_8888, true);
		String keyStr = BitmapStore.generateUndoFileName();
		bitmapCache.put(keyStr, bmp);
		extractUndoKeys.add(0, keyStr);
		new SaveBitmapTask(this, bmp, keyStr).execute();
	}

	/**
	 * Mask counterpart of undoEraser: redraws the newest mask snapshot and leaves the key lists as
	 * they are.
	 */
	private void undoExtract() {
		if (extractUndoKeys.size() > 0) {
			String undoKey = (String) extractUndoKeys.get(0);
			Bitmap bmp = (Bitmap) bitmapCache.get(undoKey);
			if (bmp == null) {
				byte[] bytes = BitmapStore.readBytes(this, undoKey);
				bmp = BitmapStore.bytesToBitmap(bytes);
				bitmapCache.put(undoKey, bmp);
			}
			extractCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			extractCanvas.drawBitmap(bmp, 0, 0, null);
			eraserView.invalidate();
		}
	}

	/**
	 * Hands recomputing the extract result to RefreshEditorTask after every mask change.
	 */
	private void refreshExtractResult() {
		new RefreshEditorTask(this).execute();
	}

	/**
	 * Central click dispatcher for all buttons, switching on the numeric ids set in thisview. Tool
	 * ids 27 to 31 change the tool, 15 to 18 the extract sub-tool, 19 and 20 walk the mask history
	 * and 25 and 26 the eraser history. The highlight is updated before the switch, so it changes
	 * even when a dialog then asks for confirmation.
	 */
	private void onclick(View v) {
		highlightButton(v);
		// Any button but auto (28) clears autoFilled.
		if (v.getId() != 28) {
			autoFilled = false;
		}
		switch (v.getId()) {
		case 27:
			selectToolButton(v.getId(), selectedExtractButtonId);
			break;
		case 28:
		case 29:
		case 30:
		case 31:
			if (extractMode) {
				// With only the starting mask snapshot and nothing to redo, leaving loses no
				// marking work, so extract mode is left without asking.
				if (extractUndoKeys.size() < 2 && extractRedoKeys.size() == 0) {
					exitExtractMode();
					selectToolButton(v.getId(), selectedExtractButtonId);
					break;
				}
					
				// Otherwise the user confirms first. The positive listener gets the pressed view,
				// so it can go on to the tool that was chosen; the negative one keeps the extract
				// state.
				new AlertDialog.Builder(new ContextThemeWrapper(this,
						R.style.AppAlertDialog))
						.setTitle(
								getResources().getText(
										R.string.dialog_title_exit_extractor))
						.setMessage(
								getResources().getText(
										R.string.dialog_message_exit_extractor))
						.setPositiveButton(
								getResources().getText(android.R.string.yes),
								new ConfirmDialogListener(this, v))
						.setNegativeButton(
								getResources().getText(android.R.string.no),
								new KeepEditingListener(this)).show();
			} else
				selectToolButton(v.getId(), selectedExtractButtonId);
			break;
		case 15:
		case 16:
		case 17:
		case 18:
			selectExtractOption(v.getId());
			eraserView.invalidate();
			break;
		case 19:
			// Mask undo: with undo keys [C, B, A] and no redo keys, B is redrawn and the lists
			// become [B, A] and [C]. If B is not cached, UndoExtractTask takes over.
			if (extractUndoKeys.size() > 1) {
				updateExtractUndoRedo(false);
				String undo = (String) extractUndoKeys.get(1);
				Bitmap bmp = (Bitmap) bitmapCache.get(undo);
				if (bmp != null) {
					extractCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					extractCanvas.drawBitmap(bmp, 0, 0, null);
					eraserView.invalidate();
					String redo = (String) extractUndoKeys.get(0);
					extractRedoKeys.add(0, redo);
					// remove by object takes out the first equal key, which is the one just read
					// from index 0.
					extractUndoKeys.remove(redo);
					updateExtractUndoRedo(true);
					refreshExtractResult();
				} else
					new UndoExtractTask(this, undo).execute();
			}
			break;
		case 20:
			// Mask redo: the front redo key is redrawn and moved back to the front of the undo
			// list; RedoExtractTask takes over on a cache miss.
			if (extractRedoKeys.size() > 0) {
				updateExtractUndoRedo(false);
				String redo = (String) extractRedoKeys.get(0);
				Bitmap bmp = (Bitmap) bitmapCache.get(redo);
				if (bmp != null) {
					extractCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					extractCanvas.drawBitmap(bmp, 0, 0, null);
					eraserView.invalidate();
					extractUndoKeys.add(0, redo);
					extractRedoKeys.remove(redo);
					updateExtractUndoRedo(true);
					refreshExtractResult();
				} else
					new RedoExtractTask(this, redo).execute();
			}
			break;
		case 25:
			// Eraser undo, with the same list moves as mask undo but without an extract refresh;
			// UndoStepTask takes over on a cache miss.
			if (eraserUndoKeys.size() > 1) {
				updateEraserUndoRedo(false);
				String undo = (String) eraserUndoKeys.get(1);
				Bitmap bmp = (Bitmap) bitmapCache.get(undo);
				if (bmp != null) {
					eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					eraserCanvas.drawBitmap(bmp, 0, 0, null);
					eraserView.invalidate();
					String redo = (String) eraserUndoKeys.get(0);
					eraserRedoKeys.add(0, redo);
					eraserUndoKeys.remove(redo);
					updateEraserUndoRedo(true);
				} else
					new UndoStepTask(this, undo).execute();
			}
			break;
		case 26:
			// Eraser redo, mirroring mask redo; RedoStepTask takes over on a cache miss.
			if (eraserRedoKeys.size() > 0) {
				updateEraserUndoRedo(false);
				String redo = (String) eraserRedoKeys.get(0);
				Bitmap bmp = (Bitmap) bitmapCache.get(redo);
				if (bmp != null) {
					eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					eraserCanvas.drawBitmap(bmp, 0, 0, null);
					eraserView.invalidate();
					eraserUndoKeys.add(0, redo);
					eraserRedoKeys.remove(redo);
					updateEraserUndoRedo(true);
				} else
					new RedoStepTask(this, redo).execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Applies a tool choice: it marks one of the five buttons selected, sets the slider label and
	 * starting value, sets the EraserView mode, and shows the extract menu only for extract. The
	 * id is stored first so it is saved with the instance state. onTouch later checks isSelected
	 * on these layouts to pick its drawing path.
	 */
	final void selectToolButton(int toolButtonId, int extractButtonId) {
		savedEraserButtonId = toolButtonId;
		if (toolButtonId == extractLayout.getId()) {
			extractLayout.setSelected(true);
			autoLayout.setSelected(false);
			manualLayout.setSelected(false);
			repairLayout.setSelected(false);
			zoomLayout.setSelected(false);
			
			// Only the first entry switches modes. Eraser undo is turned off and the base copy is
			// shown as the original image; re-selecting extract while already in it only reselects
			// the sub-tool.
			if (extractMode == false) {
				extractMode = true;
				textview_seekbar.setText(getResources().getString(R.string.marker_size));
				sizeSeekBar.setProgress((int) defaultManualSize);
				updateEraserUndoRedo(false);
				// Copied only while null, so the same base survives leaving and re-entering
				// extract mode.
				if (extractBaseBitmap == null)
					extractBaseBitmap = editBitmap.copy(Bitmap.Config.ARGB_8888,
							true);
				eraserView.setOriginalBitmap(extractBaseBitmap);
			}
			setExtractMenuVisible(true);
			selectExtractOption(extractButtonId);
		} else if (toolButtonId == autoLayout.getId()) {
			extractLayout.setSelected(false);
			autoLayout.setSelected(true);
			manualLayout.setSelected(false);
			repairLayout.setSelected(false);
			zoomLayout.setSelected(false);
			// The shared slider acts as a threshold here, starting at 25, while the brush tools
			// start it at 15.
			textview_seekbar.setText(getResources().getString(R.string.auto_threshold));
			sizeSeekBar.setProgress((int) defaultAutoThreshold);
			eraserView.setMode(1);
			eraserView.setShowOriginal(false);
			setSeekBarsEnabled(true);
			setExtractMenuVisible(false);
		} else if (toolButtonId == manualLayout.getId()) {
			extractLayout.setSelected(false);
			autoLayout.setSelected(false);
			manualLayout.setSelected(true);
			repairLayout.setSelected(false);
			zoomLayout.setSelected(false);
			textview_seekbar.setText(getResources().getString(R.string.manual_size));
			sizeSeekBar.setProgress((int) defaultManualSize);
			eraserView.setMode(2);
			eraserView.setShowOriginal(false);
			setSeekBarsEnabled(true);
			setExtractMenuVisible(false);
		} else if (toolButtonId == repairLayout.getId()) {
			extractLayout.setSelected(false);
			autoLayout.setSelected(false);
			manualLayout.setSelected(false);
			repairLayout.setSelected(true);
			zoomLayout.setSelected(false);
			textview_seekbar.setText(getResources().getString(R.string.repair_size));
			sizeSeekBar.setProgress((int) defaultManualSize);
			eraserView.setMode(3);
			eraserView.setShowOriginal(true);
			setSeekBarsEnabled(true);
			setExtractMenuVisible(false);
		} else if (toolButtonId == zoomLayout.getId()) {
			extractLayout.setSelected(false);
			autoLayout.setSelected(false);
			manualLayout.setSelected(false);
			repairLayout.setSelected(false);
			zoomLayout.setSelected(true);
			eraserView.setMode(4);
			setSeekBarsEnabled(false);
			setExtractMenuVisible(false);
		}
		
		eraserView.invalidate();
	}

	/**
	 * Leaves extraction. An applied watershed result becomes one eraser history step, eraser undo
	 * is re-evaluated, the view goes back to the unedited source as its original, and
	 * ResetEditorTask takes over.
	 */
	final void exitExtractMode() {
		extractMode = false;
		if (waterShedDone) {
			waterShedDone = false;
			pushEraserHistory();
		}

		updateEraserUndoRedo(true);
		eraserView.setOriginalBitmap(sourceBitmap);
		new ResetEditorTask(this).execute();
	}

	/**
	 * Reads the extract base and the mask as packed pixel arrays of equal size and runs the native
	 * watershed on them. For a 1000 by 1000 base that is two arrays of a million ints, about 4 MB
	 * each. The mask is read at the base's width and height, so both bitmaps must share those
	 * sizes. A null base returns false without touching anything.
	 */
	final boolean runWaterShed() {
		if (extractBaseBitmap != null) {
			int width = extractBaseBitmap.getWidth();
			int height = extractBaseBitmap.getHeight();
			int[] sourcePixels = new int[width * height];
			int[] maskPixels = new int[width * height];
			extractBaseBitmap.getPixels(sourcePixels, 0, width, 0, 0, width,
					height);
			extractMaskBitmap.getPixels(maskPixels, 0, width, 0, 0, width,
					height);
			boolean ok = WaterShed(sourcePixels, maskPixels, width, height);
			// sourcePixels, as the native call left them, go into editBitmap whatever the result;
			// only waterShedDone depends on ok.
			editBitmap.setPixels(sourcePixels, 0, width, 0, 0, width, height);
			waterShedDone = ok;
			return ok;
		}
		return false;
	}

	/**
	 * Starts an auto fill at the cursor only when the cursor is inside the visible part of the
	 * image and lands on a pixel not yet erased. With a visible rectangle of (0, 0, 200, 100), a
	 * start x from 1 to 199 and a start y from 1 to 99 pass, while x = 0 or x = 200 returns early.
	 */
	final void floodFillAtCursor() {
		int startX = (int) eraserView.getCursorPointXOnImage();
		int startY = (int) eraserView.getCursorPointYOnImage();
		Rect rect = eraserView.getVisibleRectOnImage();
		if (rect != null) {
			int minX = rect.left;
			int minY = rect.top;
			int maxX = rect.right;
			int maxY = rect.bottom;
			int width = maxX - minX;
			int height = maxY - minY;
			// An empty visible area leaves nothing to fill.
			if (width == 0 || height == 0)
				return;
			if (startX < minX + 1 || startY < minY + 1)
				return;
			maxX -= 1;
			maxY -= 1;
			if (startX > maxX || startY > maxY)
				return;
			// A fully transparent pixel is already erased, so no fill is started.
			int colorAlpha = Color.alpha(editBitmap.getPixel(startX, startY));
			if (colorAlpha == 0)
				return;
			// The fill itself runs in FloodFillTask with the visible rectangle's origin and size
			// and the seed point.
			new FloodFillTask(this, width, startY, minY, startX, minX,
					height).execute();
		}
	}

	/**
	 * Asks before leaving when the user has touched the editor; with no touch yet it closes
	 * straight away with a slide transition.
	 */
	public final void confirmExit() {
		if(!isExit){
		new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AppAlertDialog))
				.setTitle(getResources().getText(R.string.dialog_title_stop_editing))
						.setMessage(getResources().getText(R.string.dialog_message_stop_editing))
						.setPositiveButton(getResources().getText(android.R.string.yes),
								new FinishDialogListener(this))
								.setNegativeButton(getResources().getText(android.R.string.no),
										new IgnoreDialogListener(this)).show();}else{
			this.finish();
			overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
		}
	}

	/**
	 * Wires the screen together in order. Icons and screen size must come first because thisview
	 * needs both; paints and sliders are then set up, the cache is sized, and history and tool
	 * choices are restored from the bundle or started empty. Loading the picture is left to
	 * onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset on every creation so that back closes without a dialog until the editor is
		// touched.
		isExit = true;
		
		settingManager = SettingManager.getInstance();

		this.iconsmap = MyApplication.getIconMap();
		int[] temp = MyApplication.getWH();
		this.width = temp[0];
		this.height = temp[1];
		thisview();

		keepPaint = new Paint();
		keepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		keepPaint.setStrokeCap(Cap.ROUND);
		keepPaint.setStrokeJoin(Join.ROUND);
		// Antialiasing is off so mask stroke edges are not blended: mask pixels end up either the
		// stroke colour or untouched.
		keepPaint.setAntiAlias(false);
		keepPaint.setColor(0xff0000ff);

		manualPaint = new Paint();
		// CLEAR makes every manual stroke turn the pixels under it fully transparent on the eraser
		// canvas.
		manualPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		manualPaint.setStrokeCap(Cap.ROUND);
		manualPaint.setStrokeJoin(Join.ROUND);
		manualPaint.setAntiAlias(true);

		repairFilterPaint = new Paint();
		// Each output channel is 255 times alpha plus nothing else, clamped. Any pixel with
		// non-zero alpha becomes opaque white and a fully erased one stays transparent, so the
		// filtered image is a mask of what remains.
		ColorMatrix colormatrix = new ColorMatrix(new float[] { 0, 0, 0, 255, 0,
				0, 0, 0, 255, 0, 0, 0, 0, 255, 0, 0, 0, 0, 255, 0 });
		repairFilterPaint.setColorFilter(new ColorMatrixColorFilter(colormatrix));

		repairPaint = new Paint();
		// -1 is 0xFFFFFFFF, opaque white, the same value the filter gives kept pixels, so repair
		// strokes add to that mask.
		repairPaint.setColor(-1);
		repairPaint.setStrokeCap(Cap.ROUND);
		repairPaint.setStrokeJoin(Join.ROUND);
		repairPaint.setAntiAlias(true);

		srcInPaint = new Paint();
		// SRC_IN keeps the drawn pixels only where the destination already has alpha, which cuts
		// the source image to the mask's shape.
		srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		srcPaint = new Paint();
		srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		dirtyRect = new Rect();

		eraserView.setOnTouchListener(this);

		// The cursor offset runs from 0 to 100 and starts at the top of that range, and the view
		// gets the starting value at once.
		cursorOffsetSeekBar.setMax(100);
		cursorOffsetSeekBar.setProgress(100);
		eraserView.setCursorOffsetDip(cursorOffsetSeekBar.getProgress());
		cursorOffsetSeekBar
				.setOnSeekBarChangeListener(new CursorOffsetSeekListener(this));

		// Brush size or auto threshold, depending on the tool, from 0 to 50.
		sizeSeekBar.setMax(50);
		sizeSeekBar.setOnSeekBarChangeListener(new CursorRadiusSeekListener(
				this));

		// The cache gets a quarter of the heap not yet used. With a 256 MB limit and 40 MB in use,
		// that is 216 MB divided by 4, so 54 MB is passed to BitmapCache.
		long runtimeMem = Runtime.getRuntime().totalMemory();
		long usedMem = runtimeMem - Runtime.getRuntime().freeMemory();
		long availableMem = Runtime.getRuntime().maxMemory() - usedMem;
		int cacheSize = (int) (availableMem / 4);
		bitmapCache = new BitmapCache(this, cacheSize);

		// Restored key lists let history snapshots written before the restart be found again by
		// key.
		if (savedInstanceState != null) {
			eraserUndoKeys = savedInstanceState
					.getStringArrayList("KEY_OF_UNDO_ARRAY_LIST_ERASER");
			eraserRedoKeys = savedInstanceState
					.getStringArrayList("KEY_OF_REDO_ARRAY_LIST_ERASER");
		} else {
			eraserUndoKeys = new ArrayList();
			eraserRedoKeys = new ArrayList();
		}
		// Buttons start disabled whatever was restored; the lists are re-checked later through the
		// enabling helpers.
		updateEraserUndoRedo(false);
		if (savedInstanceState != null) {
			extractUndoKeys = savedInstanceState
					.getStringArrayList("KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR");
			extractRedoKeys = savedInstanceState
					.getStringArrayList("KEY_OF_REDO_ARRAY_LIST_EXTRACTOR");
		} else {
			extractUndoKeys = new ArrayList();
			extractRedoKeys = new ArrayList();
		}
		updateExtractUndoRedo(false);

		// Default slider values for the brush tools and the auto threshold, used each time a tool
		// is chosen.
		defaultManualSize = 15;
		defaultAutoThreshold = 25;
		if (savedInstanceState != null) {
			savedEraserButtonId = savedInstanceState
					.getInt("KEY_OF_SELECTED_ERASER_BUTTON_ID");
			selectedExtractButtonId = savedInstanceState
					.getInt("KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID");
		} else {
			savedEraserButtonId = manualLayout.getId();
			selectedExtractButtonId = keepLayout.getId();
		}
		// Sliders start disabled until a tool is selected.
		setSeekBarsEnabled(false);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Saves the four key lists and both button ids under the same keys onCreate reads them from.
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		bundle.putStringArrayList("KEY_OF_UNDO_ARRAY_LIST_ERASER", eraserUndoKeys);
		bundle.putStringArrayList("KEY_OF_REDO_ARRAY_LIST_ERASER", eraserRedoKeys);
		bundle.putStringArrayList("KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR", extractUndoKeys);
		bundle.putStringArrayList("KEY_OF_REDO_ARRAY_LIST_EXTRACTOR", extractRedoKeys);
		bundle.putInt("KEY_OF_SELECTED_ERASER_BUTTON_ID", savedEraserButtonId);
		bundle.putInt("KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID", selectedExtractButtonId);
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Back is consumed and routed through confirmExit, so it never falls through to the default
	 * finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The picture is loaded on the first resume only; later resumes keep the current editing
	 * state.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!resumed) {
			resumed = true;
			new EraserLoadTask(this).execute();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Set once a second finger is down and kept until the final ACTION_UP, so the finger left
	 * behind does not draw.
	 */
	Boolean multiTouchActive = false;
	/**
	 * Move events seen since the last ACTION_DOWN, used to tell a quick two-finger gesture from
	 * one that starts mid-stroke.
	 */
	int moveCount = 0;

	/**
	 * Routes touches on the EraserView to the active tool. A second finger hands control to the
	 * view's own gesture handling; otherwise extract and manual paint strokes, auto moves the
	 * cursor and fills on release, repair restores source pixels, and zoom passes events straight
	 * on. Brush tools take their size from the view's cursor radius at ACTION_DOWN and push one
	 * history step at ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (v.getId() != R.id.eraserview)
			return false;
		// Any touch counts as editing, so leaving will now ask first.
		isExit = false;
		autoFilled = false;
		// In zoom modes every event goes to the view as it is, so pointer counting is skipped.
		if (!zoomLayout.isSelected() && !extractzoomLayout.isSelected()) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				moveCount = 0;
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
				moveCount++;
			}
			if (e.getPointerCount() > 1) {
				if (multiTouchActive == false) {
					multiTouchActive = true;
					// Fewer than 5 moves means the second finger came almost with the first, so
					// the few strokes drawn are thrown away by redrawing the latest snapshot.
					// Later, the stroke so far is kept as its own history step. Auto has neither
					// branch.
					if (moveCount < 5) {
						if (extractLayout.isSelected()) {
							undoExtract();
						} else if (manualLayout.isSelected()) {
							undoEraser();
						} else if (repairLayout.isSelected()) {
							undoEraser();
						}
					} else if (extractLayout.isSelected()) {
						pushExtractHistory();
					} else if (manualLayout.isSelected()) {
						pushEraserHistory();
					} else if (repairLayout.isSelected()) {
						pushEraserHistory();
					}
				}
				// Events with more than one pointer always go to the view for gesture handling.
				return eraserView.handleTouch(e);
			} else if (multiTouchActive == true) {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					multiTouchActive = false;
					return eraserView.handleTouch(e);
				} else {
					// Single-pointer events after a two-finger gesture are swallowed until the
					// last finger lifts, so no stray stroke is drawn.
					return true;
				}
			}
		}
		// Extract marking draws on the mask with the paint and colour that selectExtractOption
		// chose.
		if (extractLayout.isSelected() && !extractzoomLayout.isSelected()) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				brushDiameter = 2.0 * eraserView.getCursorRadiusOnImage();
				keepPaint.setStrokeWidth((float) brushDiameter);
				double pointX = e.getX();
				double pointY = e.getY();
				// The view places the cursor from the raw touch point, and drawing uses the
				// cursor's point on the image instead of the finger position.
				eraserView.setCursorPosition(pointX, pointY);
				pointX = eraserView.getCursorPointXOnImage();
				pointY = eraserView.getCursorPointYOnImage();
				lastTouchX = pointX;
				lastTouchY = pointY;
				// The dot at ACTION_DOWN makes a tap without movement still mark a spot.
				extractCanvas.drawCircle((float) pointX, (float) pointY,
						(float) brushDiameter / 2.0f, keepPaint);
				eraserView.invalidate();
				return true;
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
				double pointX = e.getX();
				double pointY = e.getY();
				eraserView.setCursorPosition(pointX, pointY);
				pointX = eraserView.getCursorPointXOnImage();
				pointY = eraserView.getCursorPointYOnImage();
				extractCanvas.drawLine((float) lastTouchX, (float) lastTouchY,
						(float) pointX, (float) pointY, keepPaint);
				eraserView.invalidate();
				lastTouchX = pointX;
				lastTouchY = pointY;
				return true;
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				// Each finished mark becomes a mask history step, and the extract result is
				// recomputed.
				pushExtractHistory();
				refreshExtractResult();
				return true;
			}
		} else if (autoLayout.isSelected()) {
			if (e.getAction() == MotionEvent.ACTION_DOWN
					|| e.getAction() == MotionEvent.ACTION_MOVE) {
				double pointX = e.getX();
				double pointY = e.getY();
				eraserView.setCursorPosition(pointX, pointY);
				eraserView.invalidate();
				return true;
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				double pointX = e.getX();
				double pointY = e.getY();
				eraserView.setCursorPosition(pointX, pointY);
				eraserView.invalidate();
				floodFillAtCursor();
				return true;
			}
		} else if (manualLayout.isSelected()) {
			// Manual erasing: a dot on ACTION_DOWN, then round-capped lines between successive
			// points, all cleared through manualPaint.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				brushDiameter = 2.0 * eraserView.getCursorRadiusOnImage();
				manualPaint.setStrokeWidth((float) brushDiameter);
				double pointX = e.getX();
				double pointY = e.getY();
				eraserView.setCursorPosition(pointX, pointY);
				pointX = eraserView.getCursorPointXOnImage();
				pointY = eraserView.getCursorPointYOnImage();
				lastTouchX = pointX;
				lastTouchY = pointY;
				eraserCanvas.drawCircle((float) pointX, (float) pointY,
						(float) brushDiameter / 2.0f, manualPaint);
				eraserView.invalidate();
				return true;
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
				double pointX = e.getX();
				double pointY = e.getY();
				eraserView.setCursorPosition(pointX, pointY);
				pointX = eraserView.getCursorPointXOnImage();
				pointY = eraserView.getCursorPointYOnImage();
				eraserCanvas.drawLine((float) lastTouchX, (float) lastTouchY,
						(float) pointX, (float) pointY, manualPaint);
				eraserView.invalidate();
				lastTouchX = pointX;
				lastTouchY = pointY;
				return true;
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				// The finished stroke is pushed as one eraser history step.
				pushEraserHistory();
				return true;
			}
		} else if (repairLayout.isSelected()) {
			// Repair builds its result for the dirty rectangle only. It clears the repair canvas,
			// draws the white mask of the current image, adds the brush shape in white, cuts the
			// source image to that mask with SRC_IN, and copies repairSnapshot over the eraser
			// canvas with SRC.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				brushDiameter = 2.0 * eraserView.getCursorRadiusOnImage();
				repairPaint.setStrokeWidth((float) brushDiameter);
				double pointX = e.getX();
				double pointY = e.getY();
				eraserView.setCursorPosition(pointX, pointY);
				pointX = eraserView.getCursorPointXOnImage();
				pointY = eraserView.getCursorPointYOnImage();
				lastTouchX = pointX;
				lastTouchY = pointY;
				// The last point was just set to this point, so the rectangle is the dot's
				// bounding box: with a diameter of 30 at (100, 50) it is (85, 35, 115, 65), and
				// the right edge is clamped to imageWidth when the image is narrower.
				int minX = (int) Math.max(
						0.0D,
						Math.min(pointX, lastTouchX) - brushDiameter / 2.0D);
				int minY = (int) Math.max(
						0.0D,
						Math.min(pointY, lastTouchY) - brushDiameter / 2.0D);
				int maxX = (int) Math.min(
						imageWidth,
						Math.max(pointX, lastTouchX) + brushDiameter / 2.0D);
				int maxY = (int) Math.min(
						imageHeight,
						Math.max(pointY, lastTouchY) + brushDiameter / 2.0D);
				dirtyRect.set(minX, minY, maxX, maxY);
				// The clear has to come first, or mask pixels from the previous event would be
				// left outside the new segment.
				repairCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				repairCanvas.drawBitmap(editBitmap, dirtyRect, dirtyRect,
						repairFilterPaint);
				repairCanvas.drawCircle((float) pointX, (float) pointY,
						(float) brushDiameter / 2.0f, repairPaint);
				repairCanvas.drawBitmap(sourceBitmap, dirtyRect, dirtyRect,
						srcInPaint);
				// SRC replaces the rectangle's pixels outright, alpha included, so restored areas
				// become opaque again instead of blending with what was there.
				eraserCanvas.drawBitmap(repairSnapshot, dirtyRect, dirtyRect,
						srcPaint);
				eraserView.invalidate();
				return true;
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
				double pointX = e.getX();
				double pointY = e.getY();
				eraserView.setCursorPosition(pointX, pointY);
				pointX = eraserView.getCursorPointXOnImage();
				pointY = eraserView.getCursorPointYOnImage();
				// On a move the rectangle spans both ends of the segment plus the brush radius:
				// from (100, 50) to (120, 40) with diameter 30 it is (85, 25, 135, 65).
				int minX = (int) Math.max(
						0.0D,
						Math.min(pointX, lastTouchX) - brushDiameter / 2.0D);
				int minY = (int) Math.max(
						0.0D,
						Math.min(pointY, lastTouchY) - brushDiameter / 2.0D);
				int maxX = (int) Math.min(
						imageWidth,
						Math.max(pointX, lastTouchX) + brushDiameter / 2.0D);
				int maxY = (int) Math.min(
						imageHeight,
						Math.max(pointY, lastTouchY) + brushDiameter / 2.0D);
				dirtyRect.set(minX, minY, maxX, maxY);
				repairCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				repairCanvas.drawBitmap(editBitmap, dirtyRect, dirtyRect,
						repairFilterPaint);
				repairCanvas.drawLine((float) lastTouchX, (float) lastTouchY,
						(float) pointX, (float) pointY, repairPaint);
				repairCanvas.drawBitmap(sourceBitmap, dirtyRect, dirtyRect,
						srcInPaint);
				eraserCanvas.drawBitmap(repairSnapshot, dirtyRect, dirtyRect,
						srcPaint);
				eraserView.invalidate();
				lastTouchX = pointX;
				lastTouchY = pointY;
				return true;
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				// The finished repair stroke is pushed as one eraser history step.
				pushEraserHistory();
				return true;
			}
		} else if (zoomLayout.isSelected() || extractzoomLayout.isSelected()) {
			return eraserView.handleTouch(e);
		}
		// Actions a tool does not handle are reported as not consumed.
		return false;
	}
}
