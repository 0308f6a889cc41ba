/*
 * Shows a looping intro video full-screen behind register and login buttons. Once the surface
 * exists, prepareVdoFile copies the asset match.mp4 to storage and keeps any path supplied in the
 * intent. The copy also posts beginPlayVdo to run 1234 ms later, and that call builds and prepares
 * the player; onPrepared then starts it. On completion the player is reset and the same
 * copy-and-delay cycle repeats. Each button swaps its pressed background, and on release it pauses
 * the video, opens the sign-up or login screen and finishes this one. A frame-capture path can
 * save the current frame as an image on external storage.
 */
package com.velnonor.cbt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.velnonor.cbt.util.StrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class WellcomeIntro extends Activity implements OnBufferingUpdateListener, OnCompletionListener,
		OnPreparedListener, SurfaceHolder.Callback {

	/**
	 * Set in onPrepared and used only to decide whether to start playback.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Rebuilt by each delayed beginPlayVdo call and released in onDestroy.
	 */
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	/**
	 * Filled from the intent extra or, failing that, by prepareVdoFile; beginPlayVdo reads it.
	 */
	private String video_path ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			//去除标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Follows requestWindowFeature, which Android requires to come before content is set.
			setContentView(R.layout.welcome_intro);
			//设置全屏显示
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			
			String video_path_tmp = getIntent().getStringExtra( "video_path_tmp" ) ;
			// An empty extra leaves the path to be filled with the copied asset's location.
			if( !StrUtil.isEmpty( video_path_tmp ) )video_path = video_path_tmp ;

			mPreview = (SurfaceView) findViewById(R.id.vdo_surface);
			holder = mPreview.getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			// Runs after setContentView, because it looks up the buttons in the inflated layout.
			initContronEvent() ;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initContronEvent() {
		// This click listener has an empty body, so taps on the video do nothing.
		mPreview.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
			} 
		}) ;
		
		final Button regBtn = (Button) findViewById( R.id.reg_atonce_btn_img );
		final Button loginBtn = (Button) findViewById( R.id.login_atonce_btn_img ) ;
		// The listener returns true for every event, so it consumes all touches and only the
		// background swap shows press feedback. The up event navigates wherever the finger lifts,
		// because no bounds are checked.
		regBtn.setOnTouchListener( new View.OnTouchListener(){
			@Override
			public boolean onTouch( View v  , MotionEvent event ) {
				 if (event.getAction()==MotionEvent.ACTION_DOWN) {  
					 regBtn.setBackgroundResource( R.drawable.reg_atonce_btn_press );
                 }else if (event.getAction()==MotionEvent.ACTION_UP){
                	 regBtn.setBackgroundResource( R.drawable.reg_atonce_btn );
                	 // Pauses the video before leaving so that no sound carries over while this
                	 // screen finishes.
                	 if( mMediaPlayer != null )mMediaPlayer.pause();  
                	 
         			Intent goOtherIntent = new Intent( WellcomeIntro.this, SignUpActvty.class );
         			// Passes the layout id of the first sign-up step so the next screen knows
         			// which step to show.
         			goOtherIntent.putExtra( "signup_step" , R.layout.signup_step_1  );
         			startActivity(goOtherIntent);
         			WellcomeIntro.this.finish(); 
         			// Set after finish, with the same slide-in animation used for both enter and
         			// exit.
         			WellcomeIntro.this.overridePendingTransition( R.anim.right_slide_in , R.anim.right_slide_in );
                 }else if(event.getAction()==MotionEvent.ACTION_MOVE){
                 }
				return true;
			}
		}) ;

		loginBtn.setOnTouchListener( new View.OnTouchListener(){
			@Override
			public boolean onTouch( View v  , MotionEvent event ) {
				 if (event.getAction()==MotionEvent.ACTION_DOWN) {  
                	 loginBtn.setBackgroundResource( R.drawable.login_atonce_btn_press );
                 }else if (event.getAction()==MotionEvent.ACTION_UP){
                	 loginBtn.setBackgroundResource( R.drawable.login_atonce_btn );
                	 // Same sequence as the register button, but it opens the login screen with no
                	 // extra.
                	 if( mMediaPlayer != null )mMediaPlayer.pause();  
                	 
         			Intent goOtherIntent = new Intent( WellcomeIntro.this, LoginActvty.class ); 
         			startActivity(goOtherIntent);
         			WellcomeIntro.this.finish(); 
         			WellcomeIntro.this.overridePendingTransition( R.anim.right_slide_in , R.anim.right_slide_in );
                 }else if(event.getAction()==MotionEvent.ACTION_MOVE){
                 }
				return true;
			}
		}) ;
	}

	/**
	 * Pauses playback and reads the duration from a fresh copy of the asset. It maps the player's
	 * position onto that duration and saves the frame found there. The call to getMatchVdoPath
	 * also schedules another beginPlayVdo 1234 ms later.
	 */
	private void savaScreenShot() { 
		mMediaPlayer.pause();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();   
		try { 
			retriever.setDataSource( getMatchVdoPath() );   
			String timeString =retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);   
			// The duration metadata is in milliseconds, and multiplying by 1000 gives the
			// microseconds that getFrameAtTime expects.
			long time = Long.parseLong(timeString)*1000; 
			// Scales position by the ratio of the two durations. For example, 5000 ms into a 20000
			// ms player with metadata 20000 gives 5000×20000000/20000 = 5000000 µs. The int
			// position times the long value is computed as a long.
			long currentPostion = mMediaPlayer.getCurrentPosition()*time/mMediaPlayer.getDuration() ;
			Bitmap bitmap = retriever.getFrameAtTime(currentPostion);   
			
			// Saved as match.png at the root of external storage.
			String tmpMatchJieTu = Environment.getExternalStorageDirectory().getCanonicalPath() + "/match.png" ;
			saveJieTu( bitmap , tmpMatchJieTu ) ;
		}catch (Exception ex) {   
			ex.printStackTrace();  
		}finally {   
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}   
		}       
	}  
	
	/**
	 * Shows the success toast before writing, and then writes JPEG data at quality 100 to the
	 * given path whatever its extension. Playback is resumed after the try block, so it restarts
	 * even when saving fails.
	 */
	private void saveJieTu( Bitmap bitmap , String savePath) {
		try { 
			File file = new File(savePath); 
			Toast.makeText( this , "截图成功，保存为"+savePath , Toast.LENGTH_SHORT ).show() ;
			FileOutputStream fos = new FileOutputStream(file);   
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);   
			fos.flush();   
			fos.close();    			
		} catch (Exception e) {
			e.printStackTrace();
		}   
		mMediaPlayer.start();
	}
	
	private void beginPlayVdo( ) {
	    try { 
	        // Releases any earlier player, including one already reset by onCompletion, before
	        // building a new one.
	        if (mMediaPlayer != null) mMediaPlayer.release();
	        mMediaPlayer = new MediaPlayer();
	        mMediaPlayer.setDataSource( video_path );
	        mMediaPlayer.setDisplay( holder );
	        mMediaPlayer.prepare();
	        mMediaPlayer.setOnBufferingUpdateListener( this );
	        mMediaPlayer.setOnCompletionListener(this);
	        mMediaPlayer.setOnPreparedListener(this);
	        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    } catch (Exception e) {
	        // Failures are only logged, and no message is shown to the user.
	        e.printStackTrace();
	    }
	}

	//把资源文件输出来，便于设置播放路径。
	private void prepareVdoFile() {
		try{
			// Each call copies the asset again, including on every loop from onCompletion; a
			// path given in the intent is kept.
			String copied = getMatchVdoPath();
			// Only fills the path when it is empty, so a path from the intent or from the first
			// copy is kept.
			if (StrUtil.isEmpty(video_path)) video_path = copied;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies match.mp4 into the com.next.second.data folder on external storage when mounted, or
	 * else under getFilesDir. It schedules playback only when every step succeeds. On failure it
	 * returns "" if the path was not yet built, and the path otherwise; in both cases no playback
	 * is scheduled.
	 */
	private String getMatchVdoPath() {
		String saveAbsPath = "" ;
		try{

			String fileName = "match.mp4";
			InputStream input_s = getAssets().open( fileName ) ;
			AssetFileDescriptor file_desc = getAssets().openFd( fileName );
			
			// The buffer is sized from the asset descriptor's length, cast from long to int;
			// openFd is what supplies that length.
			byte[] vdo_data_buffer = new byte[(int)file_desc.getLength()] ;
			file_desc.close();
			input_s.read( vdo_data_buffer ) ;		
			input_s.close();
			
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				
				saveAbsPath = android.os.Environment.getExternalStorageDirectory()
						.getCanonicalPath() + "/com.next.second.data/" + fileName;
				
			} else {
				saveAbsPath = this.getFilesDir().getAbsolutePath()
						+ "/com.next.second.data/" + fileName;
			}
			
			// The folder is created before the old file is deleted and recreated.
			File targetDir = new File(saveAbsPath.substring(0, saveAbsPath.lastIndexOf("/")));
			if (!targetDir.exists())targetDir.mkdirs();
			
			File targetFile = new File(saveAbsPath);
			if (targetFile.exists()) targetFile.delete();
			
			targetFile.createNewFile();
			FileOutputStream file_out_s = new FileOutputStream(targetFile) ;
			try {
				file_out_s.write( vdo_data_buffer ) ;
				file_out_s.flush();
			} finally {
				file_out_s.close();
			}
			
			// The player is built 1234 ms later on the UI thread, unless the screen is closing by
			// then. By then this method has returned and prepareVdoFile has stored the path that
			// beginPlayVdo reads.
			mPreview.postDelayed(new Runnable(){

				@Override
				public void run() {
			        if (!isFinishing()) beginPlayVdo();
				}
			}, 1234);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return saveAbsPath ;
	}
	
	
	@Override
	public void onStop(){ 
		super.onStop();     
	}  
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the finished player and repeats the copy. The next loop therefore starts about
		// 1234 ms after the copy, not at once.
		mMediaPlayer.reset();
		prepareVdoFile();
	}

	/** 播放器准备完成时被调用*/
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		mVideoWidth = mMediaPlayer.getVideoWidth();
		mVideoHeight = mMediaPlayer.getVideoHeight();

		// A 0×0 size leaves the prepared player unstarted.
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			holder.setSizeFromLayout();
			mMediaPlayer.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// The first copy, and through it the first delayed beginPlayVdo, is triggered only once
		// the surface exists.
		prepareVdoFile();
	}
	
  
	@Override
	protected void onDestroy() { 
	    // The player is stopped and released before super.onDestroy. A beginPlayVdo that is still
	    // pending checks isFinishing before building a new player.
	    if (mMediaPlayer != null) {
	    	mMediaPlayer.stop();
	    	mMediaPlayer.release();
	    	mMediaPlayer=null;
	    }
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override    
    public void onBackPressed() {
		   super.onBackPressed();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);		
	}
	
}
