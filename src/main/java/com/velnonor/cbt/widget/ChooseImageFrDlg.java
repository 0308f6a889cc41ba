/*
 * Shows a full-screen dimmed dialog with two buttons that hand image selection back to the hosting
 * context, one for the media library and one for the camera. The constructor casts that context to
 * ChooseImage, so the context must be of that type or construction fails with a
 * ClassCastException. On release, each button calls its ChooseImage method, shows a toast and runs
 * closeDlg, which dismisses the dialog only after the slide-out animation ends.
 */
package com.velnonor.cbt.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.velnonor.cbt.R;
import com.velnonor.cbt.jk.ChooseImage;

@SuppressLint("NewApi") 
public class ChooseImageFrDlg extends Dialog {
	private Context context = null;
	private View dlgContentView = null;
	/**
	 * The same object as context, seen as ChooseImage; it receives both button callbacks.
	 */
	private ChooseImage parentOp;
	/**
	 * Chains to the four-argument constructor with full-screen sizes and the shared dialog theme.
	 */
	public ChooseImageFrDlg(Context context)
	{
		// 设置自定义对话框主题
		this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.loadthemedialog);
	}
	public ChooseImageFrDlg(final Context context, int width, int height, int theme)
	{
		super(context, theme);
		this.context = context;
		parentOp=(ChooseImage)this.context;

		View dlg_view = LayoutInflater.from(this.context).inflate(R.layout.dlg_choose_image_fr, null);
		// 设置选择对话框内容视区
		dlgContentView = dlg_view;
		dlg_view.setBackgroundColor(Color.argb(150, 0, 0, 0));
		final Button frMediaLib = (Button) dlg_view.findViewById(R.id.choose_fr_media_lib);

		final Button frCamera = (Button) dlg_view.findViewById(R.id.choose_fr_camera);

		// Touch handling stands in for a click: a press shows the pressed drawable, and a release
		// restores it and acts. Returning true consumes every event.
		frMediaLib.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					frMediaLib.setBackgroundResource(R.drawable.dlg_left_btn_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					frMediaLib.setBackgroundResource(R.drawable.dlg_left_btn);
					// The callback runs before closeDlg, so the host acts while the dialog is
					// still animating out.
					parentOp.chooseImageFromMediaLib();
					Toast.makeText(ChooseImageFrDlg.this.context, "从相册图库选择...", Toast.LENGTH_SHORT).show();
					closeDlg();
					

				}
				return true;
			}
		});
		frCamera.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					frCamera.setBackgroundResource(R.drawable.dlg_right_btn_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					frCamera.setBackgroundResource(R.drawable.dlg_right_btn);
					parentOp.openDefaultCameraProc();
					Toast.makeText(ChooseImageFrDlg.this.context, "从相机拍摄...", Toast.LENGTH_SHORT).show();
					closeDlg();

				}
				return true;
			}
		});
		Window dlgWrapWin = getWindow();
		// Must come before setContentView, or the window throws.
		dlgWrapWin.requestFeature(Window.FEATURE_NO_TITLE); // 去除标题栏

		setContentView(dlg_view);
		dlgWrapWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams lp = dlgWrapWin.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置宽度
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;

		dlgWrapWin.setAttributes(lp);
	}

	// 根据 dip 获取 px .
	public int getDensityPixel(Context context, int val)
	{
		Resources resources =context.getResources();
		DisplayMetrics dm=resources.getDisplayMetrics();
		return (int) (val*dm.density);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	}

	/**
	 * Consumes every key: Back closes with the animation and other keys are swallowed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 按下返回
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeDlg();
		}

		return true;
	}

	public void showDlg()
	{
		// show precedes the animation so the content view is attached when it starts.
		show();
		Animation slideInAni = AnimationUtils.loadAnimation(context, R.anim.top_slide_in);
		dlgContentView.startAnimation(slideInAni);
	}

	public void closeDlg()
	{
		Animation pushOutAni = AnimationUtils.loadAnimation(context, R.anim.top_slide_out);
		dlgContentView.startAnimation(pushOutAni);
		// dismiss runs only at the animation's end, so the slide-out is seen.
		pushOutAni.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				dismiss();
			}
		});
	}
}
