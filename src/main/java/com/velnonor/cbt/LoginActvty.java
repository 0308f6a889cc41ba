/*
 * Login screen: the top bar's right button runs ExeAsynLogin, which checks the two fields on the
 * UI thread, sends the account and password to the server in the background, then parses the JSON
 * reply. Return code 0 leads to goNextActvty, which saves the user's head image and info to files
 * and SharedPreferences, sends a reconnect broadcast and opens VdoMatchIndex. Code 1 shows the
 * server's message, and anything else shows a generic failure. The back key and the left button
 * return to WellcomeIntro, and the forgot-password link starts az with a page path.
 */
package com.velnonor.cbt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnonor.cbt.az.az;
import com.velnonor.cbt.entitys.MyInfoVo;
import com.velnonor.cbt.entitys.RepJsonData;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UiUtil;
import com.velnonor.cbt.widget.LoadingDialog;

import java.net.URLEncoder;
import java.util.Map;

import org.lorrevia.VdoMatchIndex;

/**
 * 登录页
 */
public class LoginActvty extends Activity{
	private LoadingDialog loadingDlg; //LoadingDialog加载中框
	
	/**
	 * Opens WellcomeIntro and finishes this screen, using the left slide animation.
	 */
	private void goPreBack() {
		Intent goOtherIntent = new Intent(this, WellcomeIntro.class);
		startActivity(goOtherIntent);
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
	}
	
	/** 初始化头部按钮状态和相应回调事件,之外还有显示文本及回调事件的初始化  */
	private void initTopBar(){
		UiUtil.initTopBarEventStyle(this, new Runnable(){
			public void run() {
				goPreBack();
			}
		}, new Runnable(){
			public void run() {
				// A new task is created for each tap, because an AsyncTask instance can be
				// executed only once.
				new ExeAsynLogin(LoginActvty.this).execute("login");
			}
		}, false);

		RelativeLayout top_bar = (RelativeLayout)findViewById(R.id.top_bar_layout);
		top_bar.setVisibility(View.VISIBLE);
		// 关闭该界面事件
		ImageView left_btn = (ImageView)findViewById(R.id.top_left_gn_btn);
		left_btn.setVisibility(View.VISIBLE);

		// 中间文字
		LinearLayout center_ll = (LinearLayout)findViewById(R.id.top_center_wrap_ll);
		center_ll.setVisibility(View.VISIBLE);
		TextView center_tip = (TextView)findViewById(R.id.top_center_tip_txt);
		center_tip.setVisibility(View.VISIBLE);
		center_tip.setText("登录");
		
		ImageView right_btn = (ImageView)findViewById(R.id.top_right_gn_btn);
		right_btn.setVisibility(View.VISIBLE);
		
		TextView forgetPwdTxt = (TextView)findViewById(R.id.forget_pwd_txt);
		forgetPwdTxt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String myEsid = StrUtil.getMyEsid(LoginActvty.this);
				// The token comes from the native gen through test_gen with -1 and is sent with
				// the esid in the page path; for example, esid e1 gives
				// match/forget_pwd.html?esid=e1&encrypt= followed by the token.
				String encrypt = DysApplication.getInstance().test_gen(myEsid , -1);
				Intent goOtherIntent = new Intent(LoginActvty.this, az.class);
				goOtherIntent.putExtra("link_go_page", "match/forget_pwd.html?esid="+myEsid+"&encrypt="+encrypt); 
				startActivity(goOtherIntent); 
			}
		});
		
	}
	
	/** 处理用户登录成功后进入下一个video界面 */
	private void goNextActvty(Map<String, Object> dataMap){
		loadingDlg.showLoading("正在加载...");
		// login_vo_info holds the user info as a JSON string; this string is parsed here and also
		// written to match_my_info.match as it is.
		String loginVoJsonStr = String.valueOf(dataMap.get("login_vo_info"));
		MyInfoVo myInfoVo = new Gson().fromJson(loginVoJsonStr, MyInfoVo.class);
		//将头像保存到本地头像临时文件中
		byte[] headByteArr = myInfoVo.getHead_byte_arr();
		// The head image bytes go to match_tmp_head.jpg in the camera photo folder.
		FileUtil.saveHuobanHead(headByteArr, StrUtil.getCameraPhotoDir(LoginActvty.this), "match_tmp_head.jpg");
		FileUtil.saveMyInfo(loginVoJsonStr, StrUtil.getCameraPhotoDir(LoginActvty.this), "match_my_info.match");
		setMyInfoToSp(myInfoVo.getNick_name(), myInfoVo.getUser_city(), myInfoVo.getAccount(),
				myInfoVo.getMy_esid(), myInfoVo.getUser_id().toString());
		
		// Sends a broadcast with this action and a function_flag of re_connect_netty_server before
		// moving to the next screen.
		Intent runNettyIntent = new Intent("com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG"); // action
		runNettyIntent.putExtra("function_flag", "re_connect_netty_server"); // 重新连接服务器
		sendBroadcast(runNettyIntent);
		
		Intent goOtherIntent = new Intent(this, VdoMatchIndex.class);
		startActivity(goOtherIntent); 
		// Finishing here removes the login screen from the back stack.
		finish();
		overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
	}
	
	
	/** 保存用户信息到SP中  */
	private void setMyInfoToSp(String nickName, String city, String account, String esid, String user_id){
		SharedPreferences sp = getSharedPreferences("dysdata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The nick name and city are joined by a newline, so Ann and Paris give Ann, then a
		// newline, then Paris; a null part is written as the text null.
		editor.putString("after_login_info_to_sp", new StringBuilder(String.valueOf(nickName)).append("\n").append(city).toString()); //登录后个人信息SP保存 
		editor.putString("install_account", account); //安装用户的账号信息到SP
		editor.putString("install_esid", esid); //安装用户的esid信息到SP
		editor.putString("install_userid", user_id); //安装用户的账号id信息到SP
		editor.commit();
		editor.commit();
		editor.commit();
	}
	
	
	/** 关闭所有Dialog  */
	private void closeAllDlg(){
		try {
			loadingDlg.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
		// Created before initTopBar so that the login task and goNextActvty can show it.
		loadingDlg = new LoadingDialog(this);
        initTopBar(); //初始化头部按钮事件
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }
    
	protected void onDestroy() {
		closeAllDlg();
		super.onDestroy(); 
	}

    public void onBackPressed() {
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back returns to WellcomeIntro and reports the key as consumed.
			goPreBack();
		}else if(keyCode == KeyEvent.KEYCODE_HOME){
			
		}else{
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}
	
	/**
	 * Runs one login attempt: onPreExecute validates and reads the fields, doInBackground makes
	 * the request and onPostExecute handles the reply.
	 */
	class ExeAsynLogin extends AsyncTask<String, Integer, String> {
		private String loginName;
		private String loginPwd;
		private Activity actvty;
		/**
		 * Set in onPreExecute when validation fails, and read in doInBackground to skip the
		 * request.
		 */
		private boolean cancelState = false;

	    public ExeAsynLogin(Activity activity){
	    	this.actvty = activity;
	    }

	    @Override
	    protected void onPreExecute() {
	    	EditText accountEdit = (EditText)actvty.findViewById(R.id.account_edit);
	    	EditText pwdEdit = (EditText)actvty.findViewById(R.id.password_edit);
	    	// The fields are read here on the UI thread, because doInBackground runs on a worker
	    	// thread.
	    	loginName = accountEdit.getText().toString();
	    	loginPwd = pwdEdit.getText().toString();
	    	if(StrUtil.isEmpty(loginName)){
	    		UiUtil.showToast(LoginActvty.this, "请输入用户名!", true);
	  			accountEdit.requestFocus();
	  			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute when
	  			// the task finishes.
	  			cancel(true);
	  			cancelState = true;
	    	}else if(StrUtil.isEmpty(loginPwd)){
	    		UiUtil.showToast(LoginActvty.this, "请输入密码!", true);
	  			pwdEdit.requestFocus();
	  			cancel(true);
	  			cancelState = true;
	    	}else{
	    		loadingDlg.showLoading("正在登录...");
	    		cancelState = false;
	    	}
	    }

	    @Override
	    protected String doInBackground(String... params) {
	    	String retVal = null;
	    	try{
	    		if(cancelState){
	    			// No request is made on this path, so retVal stays null.
	    			publishProgress(50);
	    		}else{
					String myEsid = StrUtil.getMyEsid(actvty);
					String encrypt = DysApplication.getInstance().test_gen(myEsid , -1);
					String reqUrl = PubConst.BASEURL+"s/ajax.jsp?req_method=match_login&encrypt="+encrypt;
					// The account and password are URL-encoded as UTF-8 form fields, so a space
					// becomes +; any exception is printed and null is returned.
					retVal = NetTool.getUrlData(reqUrl, true,
							new StringBuilder("account=").append(URLEncoder.encode(loginName, "UTF-8"))
									.append("&pwd=").append(URLEncoder.encode(loginPwd, "UTF-8")).toString());
	    		}
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	return retVal;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... values) {
    		// Meant for the failed-validation path that doInBackground publishes instead of making
    		// the request.
    		UiUtil.showToast(LoginActvty.this, "未执行请求服务器操作, 因为表单验证失败!", true);
    		loadingDlg.closeLoading();
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	loadingDlg.closeLoading();
	    	// A null result, or one that is not JSON, parses to null and falls to the generic failure message.
	    	RepJsonData retGsonObj = null;
	    	try {
	    		retGsonObj = new Gson().fromJson(result, RepJsonData.class);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	// Codes are compared as strings: 0 means success, and 1 carries a message from the
	    	// server that is shown to the user.
	    	if(retGsonObj!=null && "0".equalsIgnoreCase(retGsonObj.getReturn_code())){
	    		// 保存,进入 video 界面
	    		goNextActvty(retGsonObj.getData_map());
	    	}else if(retGsonObj!=null && "1".equalsIgnoreCase(retGsonObj.getReturn_code())){
	    		UiUtil.showToast(LoginActvty.this, retGsonObj.getReturn_desc(), true);
	    	}else{
	    		UiUtil.showToast(LoginActvty.this, "登录失败, 请重试!", true);
	    	}
	    }

	    public void doLogin() {
	    }
	
	}
	
}
