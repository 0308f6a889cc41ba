/*
 * Shows a camera preview and saves one JPEG photo, returning its path to the caller. onCreate
 * wires the buttons and a surface callback that opens the front camera if there is one (else
 * camera 0), sets the picture and preview sizes, and releases the camera when the surface goes
 * away. The save button, camera key or search key calls takePic. Its picture callback hands the
 * bytes to SavePictureTask, which writes the file and finishes with RESULT_OK and a
 * "picture_save_path" extra, or shows a toast on failure.
 */
package com.velnonor.cbt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class TakePhotoActvty extends Activity {
	/**
	 * Relative name placed under external storage, or under the files dir when no storage is
	 * mounted, if the caller gives no path.
	 */
	private String default_photo_save_name = "/com.next.second.data/match_take_picture.jpg";
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * Taken from the "picture_save_path" extra; null or empty selects the default location.
	 */
	private String picture_save_path;
	/**
	 * Set in takePic and cleared in the picture callback.
	 */
	private boolean taking = false;// 拍照中, 完成前不能再拍

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picture_save_path = this.getIntent().getStringExtra("picture_save_path");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.take_photo_main);
        surfaceView = (SurfaceView)this.findViewById(R.id.camera_surface);
        surfaceHolder = surfaceView.getHolder();
        final Button savePotoBtn = (Button) findViewById(R.id.save_photo_btn);
        final Button cancelPotoBtn = (Button) findViewById(R.id.cancel_take_photo);
        savePotoBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				savePotoBtn.setBackgroundResource(R.drawable.reg_atonce_btn_press);
				takePic();
			}
        });
        cancelPotoBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				cancelPotoBtn.setBackgroundResource(R.drawable.login_atonce_btn_press);
				TakePhotoActvty.this.finish();
			}
        });
    	// The shared camera field exists only between surfaceCreated and surfaceDestroyed; takePic
    	// relies on it being open.
    	SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
    		private int cameraNum = 0;// 要打开的相机序号，有前置摄像头则用前置
    		// Keeps the first front-facing index. Example: camera 0 faces back and camera 1 faces
    		// front, giving cameraNum 1. With no front camera, cameraNum stays 0.
    		private boolean hasFrontCamera() {
    			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    			int cameraCount = Camera.getNumberOfCameras(); // 获得相机数量
    			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
    				Camera.getCameraInfo(camIdx, cameraInfo); // 获得每个相机的信息
    				if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) { // 是前置摄像头
    					cameraNum = camIdx;
    					return true;
    				}
    			}
    			return false;
    		}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				// Picture widths are tried in the order 640, 720, 800, 1024, 1280, 320, and the
				// first supported size with that width is used with its own height. Example:
				// supported 1280x720 and 640x480 gives 640x480.
				Camera.Parameters params = camera.getParameters();
				List<Camera.Size> supportImageSize = params.getSupportedPictureSizes();
				boolean needSetPicSize = true;
				if (needSetPicSize) {
					for (Camera.Size tmpImgSize : supportImageSize) {
						if (tmpImgSize.width == 640) {
							params.setPictureSize(tmpImgSize.width, tmpImgSize.height);
							needSetPicSize = false;
							break;
						}
					}
				}
				if (needSetPicSize) {
					for (Camera.Size tmpImgSize : supportImageSize) {
						if (tmpImgSize.width == 720) {
							params.setPictureSize(tmpImgSize.width, tmpImgSize.height);
							needSetPicSize = false;
							break;
						}
					}
				}
				if (needSetPicSize) {
					for (Camera.Size tmpImgSize : supportImageSize) {
						if (tmpImgSize.width == 800) {
							params.setPictureSize(tmpImgSize.width, tmpImgSize.height);
							needSetPicSize = false;
							break;
						}
					}
				}
				if (needSetPicSize) {
					for (Camera.Size tmpImgSize : supportImageSize) {
						if (tmpImgSize.width == 1024) {
							params.setPictureSize(tmpImgSize.width, tmpImgSize.height);
							needSetPicSize = false;
							break;
						}
					}
				}
				if (needSetPicSize) {
					for (Camera.Size tmpImgSize : supportImageSize) {
						if (tmpImgSize.width == 1280) {
							params.setPictureSize(tmpImgSize.width, tmpImgSize.height);
							needSetPicSize = false;
							break;
						}
					}
				}
				if (needSetPicSize) {
					for (Camera.Size tmpImgSize : supportImageSize) {
						if (tmpImgSize.width == 320) {
							params.setPictureSize(tmpImgSize.width, tmpImgSize.height);
							needSetPicSize = false;
							break;
						}
					}
				}
				if (needSetPicSize) {// 以上尺寸都不支持时才用surface的大小
					params.setPictureSize(width, height);
				}
				// Camera.Size equality compares width and height, so contains finds only an exact
				// screen-size match.
				Camera.Size screenSize = camera.new Size(UiUtil.screenW(TakePhotoActvty.this), UiUtil.screenH(TakePhotoActvty.this));
				if (params.getSupportedPreviewSizes().contains(screenSize)) {// 相机不支持的尺寸会让setParameters失败
					params.setPreviewSize(screenSize.width, screenSize.height);
				}
				params.setPictureFormat(ImageFormat.JPEG);
				camera.setDisplayOrientation(90);// 让图片预览旋转90度
				// Parameters are applied before the preview starts, so the chosen sizes take
				// effect for it.
				camera.setParameters(params);
				camera.startPreview();
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				this.hasFrontCamera();
        		camera = Camera.open(cameraNum);
    			try {
    				camera.setPreviewDisplay(holder);
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
        		// Releasing frees the camera for other apps; the field is set to null to show that
        		// no camera is open.
        		camera.stopPreview();
        		camera.release();
        		camera = null;
			}
    	};
    	surfaceHolder.addCallback(surfaceHolderCallback);
    	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void takePic() {
		// Ignores repeat presses until the picture callback runs.
		if (taking) return;
		taking = true;
		camera.stopPreview();
		camera.takePicture(null, null, pictureCallback);
    }
    
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The flag is cleared and the preview restarts before the file is written, since
			// saving runs on a background task.
			taking = false;
			new SavePictureTask().execute(data);
			camera.startPreview(); // 拍完照后恢复预览
		}
	};
    
    /**
     * Resolves the target file on the UI thread, writes the bytes in the background, then reports
     * back on the UI thread.
     */
    class SavePictureTask extends AsyncTask<byte[], String, String> {
    	
    	private File pictureFile;

		@Override
		protected void onPreExecute() {
			try {
				String tmpPicSaveDir;
				if (StrUtil.isEmpty(picture_save_path)) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						tmpPicSaveDir = Environment.getExternalStorageDirectory().getCanonicalPath();// 兼容带有符号链接的路径
					} else {
						tmpPicSaveDir = getFilesDir().getAbsolutePath();
					}
					pictureFile = new File(tmpPicSaveDir, default_photo_save_name);
				} else {
					pictureFile = new File(picture_save_path);
				}
				// Any old file is deleted first, so exists() in onPostExecute can only be true if
				// this write created the file.
				pictureFile.getParentFile().mkdirs();
				if (pictureFile.exists()) {
					pictureFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(byte[]... data) {
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(pictureFile.getPath());
				outputStream.write(data[0]);
				outputStream.flush();
				outputStream.close();
				return "saved";
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					if (outputStream != null) outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both a non-null result and an existing file are needed; otherwise the activity stays
			// open so the user can try again.
			if (result != null && pictureFile.exists()) {// 拍完照片 返回 传图片给调用者
				Intent dataIntent = new Intent();
				dataIntent.putExtra("picture_save_path", pictureFile.getAbsolutePath());
				TakePhotoActvty.this.setResult(Activity.RESULT_OK, dataIntent);
				TakePhotoActvty.this.finish();
			} else {
				UiUtil.showToast(TakePhotoActvty.this, "保存照片失败, 请重试!", true);
			}
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// 拍照键或搜索键都用来拍照
		if (keyCode == KeyEvent.KEYCODE_CAMERA
				|| keyCode == KeyEvent.KEYCODE_SEARCH
				) {
			takePic();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
