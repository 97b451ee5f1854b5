/*
 * Shows the eraserView over a tiled background, with a back and next bar on top and a bottom bar
 * holding a background toggle and six smoothing-level buttons numbered 0 to 5. onCreate builds the
 * views, attaches SmothTouchListener and starts SmothLoadTask. Picking a level stores it in
 * smoothLevel, clears the cached save path and starts SmothRedrawTask. applySmoothing reads the
 * pixels of sourceBitmap, runs native passes chosen by the level and writes the output into
 * resultBitmap. Next saves resultBitmap through SaveAsyncTask and caches the path, so pressing it
 * again without changing the level skips saving, then offers a dialog. smoothLevel and isBright
 * are kept in the saved instance state.
 */
package com.galsatro.magic.background.eraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdator.android.eraser.FeatherActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class activity_smoth extends Activity{

	EraserView eraserView;
	/**
	 * applySmoothing reads from sourceBitmap and writes into resultBitmap, which saveIMG later
	 * saves. Both must be set, and resultBitmap must be mutable and at least as large as
	 * sourceBitmap, before smoothing runs.
	 */
	Bitmap sourceBitmap, resultBitmap;
	private int width, height;
	/**
	 * next() creates this dialog before starting SaveAsyncTask, whose onPreExecute shows it.
	 */
	private Dialog saveDialog;
	private SettingManager settingManager;
	private Map<String, Bitmap> iconsmap = new HashMap<String, Bitmap>();
	/**
	 * Chooses between background bg1 and bg2 and the matching toggle icon.
	 */
	private boolean isBright=true;
	/**
	 * The index of each button equals its level and its view id, which smoth reads back through
	 * getId.
	 */
	TextView[] txtsmoth=new TextView[6];
	/**
	 * Saves in the background, stores the path in bmPath for reuse, then on the UI thread
	 * dismisses the dialog and shows the result through savelater.
	 */
	public class SaveAsyncTask extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected String doInBackground(final String... paths) {
			bmPath = saveIMG();
			return bmPath;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			saveDialog.show();
		}

		@Override
		protected void onPostExecute(final String result) 
		{
			saveDialog.dismiss();
			savelater(result);
		}
	}
	/**
	 * The current level, from 0 to 5; it defaults to 1, the button drawn white at start.
	 */
	int smoothLevel = 1;

	/**
	 * null means nothing has been saved since the last level change. An empty string means the
	 * last save failed.
	 */
	private String bmPath=null;

	private void thisview()
	{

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
		top.setId(11);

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
		imgView_back.setOnClickListener(new BackClickListener(this));

		ImageView imgView_Next=new ImageView(this);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(hmenuimg,hmenuimg);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp3.rightMargin=5;
		rl.addView(imgView_Next,lp3);	
		imgView_Next.setImageBitmap(iconsmap.get("next.png"));		
		imgView_Next.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				next();
			}
		});
		//########################its bottom##########################
		LinearLayout Bottom=new LinearLayout(this);
		Bottom.setOrientation(LinearLayout.HORIZONTAL);
		Bottom.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,hmenuimg);
		lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		GradientDrawable mDrawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[] {0xff852C65,0xffFF1493,0x00D8BFD8});
		Bottom.setBackgroundDrawable(mDrawable2);
		mainLayout.addView(Bottom,lp4);	
		Bottom.setId(12);

		ImageView bgcolor=new ImageView(this);
		// The weights split the bar between the toggle (1), the label (2) and six buttons (0.8
		// each), 7.8 in total.
		LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(0,hmenuimg);
		lp11.weight=1;
		lp11.gravity=Gravity.CENTER;
		lp11.topMargin=5;
		Bottom.addView(bgcolor,lp11);
		bgcolor.setImageBitmap(iconsmap.get(isBright ? "ic_bgcolor1.png" : "ic_bgcolor2.png"));
		bgcolor.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Each tap swaps both the icon and the tiled background and flips isBright.
				if(isBright)
				{
					((ImageView)v).setImageBitmap(iconsmap.get("ic_bgcolor2.png"));
					eraserView.setBackgroundDrawable(setbg(R.drawable.bg2));
					isBright=false;
				}else
				{
					((ImageView)v).setImageBitmap(iconsmap.get("ic_bgcolor1.png"));
					eraserView.setBackgroundDrawable(setbg(R.drawable.bg1));
					isBright=true;
				}
			}
		});
		TextView smothtxt=new TextView(this);
		LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
		lp12.weight=2;
		lp12.gravity=Gravity.CENTER;
		lp12.setMargins(0,0,20,0);
		smothtxt.setGravity(Gravity.CENTER);
		smothtxt.setTextColor(Color.BLACK);
		smothtxt.setText(R.string.smooth);
		Bottom.addView(smothtxt,lp12);

		LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
		lp13.weight=0.8f;
		lp13.gravity=Gravity.CENTER;
		lp13.leftMargin=10;
		// smoothLevel serves as the loop counter here and is reset to 1 after the loop.
		for(int y=0;y<6;y++)
		{
			smoothLevel=y;
			TextView btn=new TextView(this);
			Bottom.addView(btn,lp13);
			btn.setText(String.valueOf(smoothLevel));
			// Button 1 starts highlighted, matching the default level of 1.
			if(y==1)
			{
				btn.setTextColor(Color.WHITE);
			}else
			{
				btn.setTextColor(Color.BLACK);
			}
			// Button ids 0 to 5 are separate from the layout ids 11 to 13, so the BELOW and ABOVE
			// rules are unaffected.
			btn.setId(smoothLevel);
			txtsmoth[smoothLevel]=btn;
			btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					smoth(v);
				}
			});
		}
		smoothLevel=1;

		//######################its center##########################

		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp5.addRule(RelativeLayout.BELOW,11);
		lp5.addRule(RelativeLayout.ABOVE,12);

		LayoutInflater inflater3 = LayoutInflater.from(this);
		RelativeLayout imagelayout=(RelativeLayout) inflater3.inflate(R.layout.eraser,null);
		eraserView =((EraserView)imagelayout.findViewById(R.id.eraserview));
		// isBright must already be restored at this point, because the initial background is
		// chosen from it.
		eraserView.setBackgroundDrawable(setbg(isBright ? R.drawable.bg1 : R.drawable.bg2));
		mainLayout.addView(imagelayout,lp5);	
		imagelayout.setGravity(Gravity.CENTER);
		imagelayout.setId(13);
	}
	private void smoth(View v)
	{
		// Clearing the path makes the next press of Next save the newly smoothed result.
		bmPath=null;
		smoothLevel=v.getId();
		for(int y=0;y<6;y++)
		{
			if(smoothLevel==y)
			{
				// The selected button is drawn white and disabled, so tapping it again does
				// nothing. The other buttons are drawn black and enabled.
				txtsmoth[y].setTextColor(Color.WHITE);
				txtsmoth[y].setEnabled(false);
			}else
			{
				txtsmoth[y].setTextColor(Color.BLACK);
				txtsmoth[y].setEnabled(true);
				new SmothRedrawTask(this).execute();
			}
		}
	}

	/**
	 * Decodes the resource and tiles it in both directions so it fills the view whatever its size.
	 */
	private BitmapDrawable setbg(int id)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		BitmapDrawable drawable =new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		drawable.setDither(true);
		return drawable;
	}

	private void next()
	{
		// Saves only when no path is cached; otherwise the earlier result is shown again.
		if(bmPath==null)
		{
			saveDialog=new Dialog(activity_smoth.this,R.style.Theme_SimpleProgressDialog);
			// The dialog cannot be dismissed while the save is running.
			saveDialog.setCancelable(false);
			saveDialog.setCanceledOnTouchOutside(false);
			saveDialog.setContentView(R.layout.progress_dialog);
			new SaveAsyncTask().execute("");
		}else
		{
			savelater(bmPath);
		}
	}

	private void savelater(final String bm) 
	{
		// saveIMG returns an empty string on failure, which leads to the toast below.
		if(!bm.equalsIgnoreCase(""))
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity_smoth.this, R.style.AppAlertDialog));
			builder.setTitle(R.string.successsave);
			final String[] c = {getResources().getString(R.string.browse),
					getResources().getString(R.string.aipay)
			};
			builder.setItems(c, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// Item 0 opens the picture scanner on the storage folder; any other index goes
					// to showAliPay.
					if(which==0)
					{
						scanPictures();
					}else
					{
						showAliPay();
					}
				}
			});
			builder.show();
		}else
		{
			Toast.makeText(this, R.string.savefailed, Toast.LENGTH_SHORT).show();
		}
	}
	private void scanPictures()
	{
		new PictureScanner(this,settingManager.getSd());
	}
	private void openPic(final String FilePath)
	{
		final File file=new File(FilePath);
		if(file!=null)
		{
			if(file.isFile())
			{
				final Intent intent=new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				activity_smoth.this.startActivity(intent);
			}
		}
	}
	private void showAliPay() {
		settingManager.aliPay(activity_smoth.this);
	}
	private String saveIMG() 
	{
		Bitmap bm=resultBitmap;
		String s="";
		try
		{
			// The file name is the current time in milliseconds with a .png suffix, placed in the
			// folder returned by settingManager.getSd().
			final String filePath=settingManager.getSd()+"/"+String.valueOf(System.currentTimeMillis())+".png";
			s=settingManager.saveFile(bm,filePath,true);
		}catch (Exception e) 
		{

		}
		return s;
	}
	//=========================================
	// 函数说明：Clip1Px。
	// 输入参数：PixelsSource表示像素数组，PixelsResult表示平滑运算后的数组，width和height分别为图像宽度和高度。
	// 返回值：无
	//=========================================
	public void Clip1Px(int[] PixelsSource, int[] PixelsResult, int width, int height) {
		// applySmoothing passes arrays of width * height ARGB pixels.
		FeatherActivity.nativeClip1Px(PixelsSource, PixelsResult, width, height);
	}
	//=========================================
	// 函数说明：RemoveSpike。
	// 输入参数：PixelsSource表示像素数组，PixelsResult表示平滑运算后的数组，width和height分别为图像宽度和高度
	// 返回值：无
	//=========================================
	public void RemoveSpike(int[] PixelsSource, int[] PixelsResult, int width, int height) {
		FeatherActivity.nativeRemoveSpike(PixelsSource, PixelsResult, width, height);
	}
	//=========================================
	// 函数说明：Smooth
	// 输入参数：PixelsSource表示像素数组，PixelsResult表示平滑运算后的数组，width和height分别为图像宽度和高度
	// 返回值：无
	//=========================================
	public void Smooth(int[] PixelsSource, int[] PixelsResult, int width, int height) {
		FeatherActivity.nativeSmooth(PixelsSource, PixelsResult, width, height);
	}

	/**
	 * Level 0 copies the source unchanged. Level n runs n-1 rounds of RemoveSpike then Clip1Px,
	 * then one more RemoveSpike and a final Smooth. Level 1 runs only RemoveSpike and Smooth, and
	 * level 3 makes six native calls. sourceBitmap is never modified, because its pixels are first
	 * copied into an array.
	 */
	final void applySmoothing() {
		final int width = sourceBitmap.getWidth();          // 宽
		final int height = sourceBitmap.getHeight();        // 高
		if( smoothLevel==0){
			final int sourcePixels[] = new int[width * height];     // 图像像素数组
			sourceBitmap.getPixels(sourcePixels, 0 , width, 0, 0, width, height);
			resultBitmap.setPixels(sourcePixels, 0, width, 0, 0, width, height);
		} else {
			// 将图像数据按照原始数据传入
			final int sourcePixels[] = new int[width * height];     // 图像像素数组
			sourceBitmap.getPixels(sourcePixels, 0 , width, 0, 0, width, height);

			// 按照原始数据创建新的数组
			final int resultPixels[] = sourcePixels.clone();        // 复制图像像素至新数组

			for (int k = smoothLevel; k > 1; k--) {
				RemoveSpike(sourcePixels, resultPixels, width, height);      // 填入原始数据以及新建的数组
				// Copying the output back into sourcePixels makes each pass read the result of the
				// one before.
				System.arraycopy(resultPixels, 0, sourcePixels, 0, resultPixels.length);
				Clip1Px(sourcePixels, resultPixels, width, height);
				System.arraycopy(resultPixels, 0, sourcePixels, 0, resultPixels.length);
			}
			RemoveSpike(sourcePixels, resultPixels, width, height);      // 填入原始数据以及新建的数组
			System.arraycopy(resultPixels, 0, sourcePixels, 0, resultPixels.length);
			Smooth(sourcePixels, resultPixels, width, height);
			resultBitmap.setPixels(resultPixels, 0, width, 0, 0, width, height);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity_eraser.isExit = true;
		settingManager = SettingManager.getInstance();
		iconsmap=MyApplication.getIconMap();
		bmPath=null;
		final int[] wh=MyApplication.getWH();
		width=wh[0];
		height=wh[1];
		if (savedInstanceState != null) {
			// isBright is restored before thisview, which picks the background and toggle icon
			// from it.
			isBright = savedInstanceState.getBoolean("KEY_OF_IS_BRIGHT");
		}
		thisview();
		eraserView.setOnTouchListener(new SmothTouchListener(this));
        // smoothLevel is restored after thisview, because thisview resets it to 1 and creates
        // txtsmoth. Button 1's default highlight is then moved to the saved level.
        if (savedInstanceState != null) {
        	smoothLevel = savedInstanceState.getInt("KEY_OF_SMOOTH_VALUE");
        	txtsmoth[1].setTextColor(Color.BLACK);
        	txtsmoth[smoothLevel].setTextColor(Color.WHITE);
        }
        // Loading starts only after the views, the touch listener and the level are all in place.
        new SmothLoadTask(this).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			handled = true;
			// Back finishes at once, and the slide transition set right after finish applies to
			// that exit.
			finish();
			this.overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right); 
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// These keys must match the ones read in onCreate.
		bundle.putInt("KEY_OF_SMOOTH_VALUE", smoothLevel);
		bundle.putBoolean("KEY_OF_IS_BRIGHT", isBright);
		super.onSaveInstanceState(bundle);
	}

}
