/*
 * Application class that loads the native library, keeps a static reference to itself and
 * publishes its application context to PubConst in onCreate. Wrapper methods forward to the native
 * gen and pfx, and checkIsLogin decides login state from the saved user info.
 */
package com.velnonor.cbt;

import android.app.Application;
import android.content.Context;

import com.velnonor.cbt.entitys.MyInfoVo;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

public class DysApplication extends Application {
	public native void testmethod1(); //测试jni
	public native String gen(String ori_str, long ori_long); //测试jni
	public native String pfx(); //测试jni
	
	private static DysApplication instance = null;
	
	 static {  
		 // Runs once when the class loads, so the native methods are bound before any of them is
		 // called.
		 System.loadLibrary("velnonor_sy"); 
	 }  
	
	public DysApplication(){
		
	}
	
	/** 获取DysApplication对象实例 */
	public static DysApplication getInstance(){
		// Returns the object registered in onCreate; a new one is built only if none has been set
		// yet.
		if(instance == null){
			instance = new DysApplication();
		}
		return instance;
	}
	/** 测试jni方法 */
	public String test_gen(String ori_str, long ori_long){
		return gen(ori_str, ori_long);
	}
	/** 测试jni方法 */
	public String test_pfx(){
		return pfx();
	}


	/** 判断当前用户是否已经登录(已经登录指的是有无nick_name和userSex) */
	public static boolean checkIsLogin(Context ctx){
		boolean retVal = true;
		MyInfoVo myInfo = FileUtil.getMyInfo(ctx);
		// Example: saved info with a nick name but a user_sex of 0 or null counts as not logged
		// in, and so does missing info (null).
		if(myInfo == null || (myInfo!=null && StrUtil.isEmpty(myInfo.getNick_name()))
				|| (myInfo!=null && (myInfo.getUser_sex() == null || myInfo.getUser_sex() <= 0))){
			retVal = false;
		}
		return retVal;
	}
	
	
	
	@Override
	public void onCreate() {
		try {
			super.onCreate();
			// Assigned before the context is published and the native call runs, so getInstance
			// returns this object from then on.
			instance = this;
			PubConst.global_vdo_cxt = instance.getApplicationContext();
			testmethod1(); //测试jni
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	

	@Override
	public void onTerminate (){
	    super.onTerminate();
	}
}
