/*
 * Plays a video full-screen on a SurfaceView and loops it. The path comes from the intent extra
 * "video_path_tmp". When that extra is absent or empty, the bundled asset match.mp4 is copied to
 * storage and the copy is played. Playback starts once the surface exists. Each completion
 * rebuilds the player on the same path. The player is released when the activity is destroyed.
 */
package com.velnonor.cbt;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class VideoPlayActivity extends Activity implements OnBufferingUpdateListener, OnCompletionListener,
		OnPreparedListener, SurfaceHolder.Callback {

	/**
	 * Filled in by onPrepared from the prepared player and used only to decide whether to start.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Replaced by each playVideo call, which releases the previous instance first; released and
	 * nulled in onDestroy.
	 */
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	/**
	 * Stays null until the intent extra or the first asset copy sets it; after that it is not
	 * recomputed.
	 */
	private String video_path ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			//去除标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Comes after requestWindowFeature, because Android requires window features to be
			// requested before content is set.
			setContentView(R.layout.video_play);
			//设置全屏显示
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			
			String video_path_tmp = getIntent().getStringExtra( "video_path_tmp" ) ;
			// A null or empty extra leaves video_path unset, so playVideo falls back to copying
			// the asset.
			if( !StrUtil.isEmpty( video_path_tmp ) )video_path = video_path_tmp ;

			mPreview = (SurfaceView) findViewById(R.id.vdo_surface); 
			holder = mPreview.getHolder();
			// Registering this activity means surfaceCreated, not onCreate, is what starts
			// playback.
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies match.mp4 to the com.next.second.data folder on external storage when it is mounted,
	 * or else under getFilesDir, and returns that path. It returns "" if it fails before the path
	 * is built, and the path if it fails after that.
	 */
	private String getMatchVdoPath() {
		String retVal = "" ;
		try{
			String fileName = "match.mp4";
			String save_dir = "/com.next.second.data/" ;
			// The descriptor is closed at once; the call only aborts early if the asset cannot be
			// opened as a descriptor.
			getAssets().openFd( fileName ).close();
			InputStream input_s = getAssets().open( fileName ) ;
			// The whole asset is held in memory as one array before anything is written.
			byte[] vdo_data_buffer = new byte[input_s.available()] ;
			input_s.read( vdo_data_buffer ) ;		
			input_s.close();
			
			String saveAbsPath = "";
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				saveAbsPath = android.os.Environment
						.getExternalStorageDirectory().getCanonicalPath()
						+ save_dir + fileName;
			} else {
				saveAbsPath = this.getFilesDir().getAbsolutePath() + save_dir
						+ fileName;
			}
			retVal = saveAbsPath ;
			File targetFile = new File( saveAbsPath );
			// Any earlier copy is deleted, so each call writes the file afresh.
			if (targetFile.exists()) targetFile.delete();

			// The parent folder is the path up to its last slash, for example
			// ".../com.next.second.data".
			File targetDir = new File(saveAbsPath.substring(0, saveAbsPath
					.lastIndexOf("/")));
			if (!targetDir.exists()) targetDir.mkdirs();
			targetFile.createNewFile();
			
			FileOutputStream file_out_s = new FileOutputStream(targetFile) ;
			try {
				file_out_s.write( vdo_data_buffer ) ;
				file_out_s.flush();
			} finally {
				file_out_s.close();
			}
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return retVal ;
	}
	
	private void playVideo(  ) {
	    try {
	    	
	    	// The asset copy happens only while no path is known, so later loops reuse the first
	    	// copy.
	    	if( StrUtil.isEmpty(video_path)) video_path = getMatchVdoPath(); 

	        // Releases the earlier player so that only one holds the surface.
	        if (mMediaPlayer != null) mMediaPlayer.release();
	        mMediaPlayer = new MediaPlayer();
	        mMediaPlayer.setDataSource( video_path );
	        mMediaPlayer.setDisplay( holder );
	        // This method never calls start; playback begins in onPrepared.
	        mMediaPlayer.prepare();
	        mMediaPlayer.setOnBufferingUpdateListener( this );
	        mMediaPlayer.setOnCompletionListener(this);
	        mMediaPlayer.setOnPreparedListener(this);
	        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

	    } catch (Exception e) {
	        e.printStackTrace();
	        // Any failure in building the player is logged and reported to the user with a toast.
	        UiUtil.showToast(this, "视频无法播放!", true);
	    }
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player is reset before playVideo replaces it, which makes the same file loop.
		mMediaPlayer.reset();
		playVideo();
	}

	/** 播放器准备完成时被调用*/
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		mVideoWidth = mMediaPlayer.getVideoWidth();
		mVideoHeight = mMediaPlayer.getVideoHeight();

		// Starts only when both dimensions are non-zero; a source reporting 0×0 is prepared but
		// never started.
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
		// The display can be attached only once the surface exists, so playback is started from
		// here.
		playVideo();
	}
	
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
	    // Releasing here frees the decoder and surface, and nulling stops a later call from using
	    // a released player.
	    if (mMediaPlayer != null) {
	    	mMediaPlayer.release();
	    	mMediaPlayer=null;
	    }  	
	}

	/**
	 * These overrides only delegate to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override    
    public void onBackPressed() {
		   super.onBackPressed();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event);		
	}
}
