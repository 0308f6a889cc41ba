/*
 * A GLSurfaceView that keeps a screen size, taken from UiUtil or from the caller, and hides the
 * system bars when attached to a window.
 */
package org.lorrevia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;

import com.velnonor.cbt.util.UiUtil;

@SuppressLint("NewApi")
public class AppRTCGLView extends GLSurfaceView {

  private Point screenDimensions;

  public AppRTCGLView(Context context) {
    super(context);
    // Size is read from UiUtil at construction; updateDisplaySize can replace it later.
    this.screenDimensions = new Point(UiUtil.screenW(context), UiUtil.screenH(context));
  }

  public AppRTCGLView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.screenDimensions = new Point(UiUtil.screenW(context), UiUtil.screenH(context));
  }

  public AppRTCGLView(Context context, Point displaySize) {
	  super(context);
	  // Keeps the caller's Point object itself, not a copy, so later changes to it by the caller
	  // show here too.
	  this.screenDimensions = displaySize;
  }

  public void updateDisplaySize(Point displaySize) {
    this.screenDimensions = displaySize;
  }

  
  @SuppressLint("NewApi")
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // System UI flags are not set before Honeycomb, so on those versions the view only makes
    // itself visible.
    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
    	setVisibility(VISIBLE);
    } else {
    	// Immersive full screen: hide status bar and navigation bar
        setSystemUiVisibility( SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION );
    }	
  }

}
