/*
 * Exposes @JavascriptInterface methods that page script in the WebView calls to start activities,
 * show a dialog or toast, copy text, read and write stored values, and clear the WebView's history
 * or cache. Every method works through the Activity and WebView given to the constructor. Reads
 * come straight from the private "dysdata" SharedPreferences. setDysData writes only by
 * broadcasting an intent, so a value set from script may not yet be readable through getDysData
 * when that call returns. The bridge calls these methods on a background thread, so the two that
 * touch the WebView post their work to the UI thread.
 */
package com.velnonor.cbt.wv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velnonor.cbt.DirectVideoActvty;
import com.velnonor.cbt.az.az;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UiUtil;
import com.velnonor.cbt.widget.DirectVideoDlg;

public class JsFunCallback {

	private Activity activity = null;
	private WebView web_view = null;
	
	public JsFunCallback(Activity activity_, WebView web_view_) {
		activity = activity_;
		web_view = web_view_;
	}
	
	/**
	 * Packs the five page arguments into extras for DirectVideoActvty, passing create_time under
	 * the key guanzhu_time. A failure to start is only logged, and the empty string is always
	 * returned.
	 */
	@JavascriptInterface
	public String goDirectVideo(String head_path, String huoban_esid, String huoban_nick_name, String huoban_city, String create_time){
		
		String ret_val = "";
		try{			
			Intent intent = new Intent(activity, DirectVideoActvty.class);
			intent.putExtra("head_path", head_path);
			intent.putExtra("huoban_esid", huoban_esid);
			intent.putExtra("huoban_nick_name", huoban_nick_name);
			intent.putExtra("huoban_city", huoban_city);
			intent.putExtra("guanzhu_time", create_time);
			intent.putExtra("test_param", "test_param");
			activity.startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret_val;
	}
	
	/**
	 * The param argument is ignored; each call builds a new DirectVideoDlg on the calling activity
	 * and returns the empty string.
	 */
	@JavascriptInterface
	public String goRandomVideo(String param){
		
		String ret_val = "";
		try{			
			DirectVideoDlg dlg = new DirectVideoDlg(activity);
			dlg.showDlg();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret_val;
	}
	
	/**
	 * Opens the page path given by script in a new az activity through the link_go_page extra.
	 */
	@JavascriptInterface
	public void startNewWin(String init_page){
		try{			
			Intent intent = new Intent(activity, az.class);
			intent.putExtra("link_go_page", init_page);
			activity.startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike most methods here it has no try block, so an exception from the clipboard call
	 * reaches the JavaScript bridge.
	 */
	@JavascriptInterface
	public void opClipboard(String text){
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	@JavascriptInterface
	public String getMyEsid(){
		return StrUtil.getMyEsid(activity);
	}
	
	/**
	 * Returns the stored install_account value, or the empty string when it is unset or the read
	 * throws.
	 */
	@JavascriptInterface
	public String getAccount(){
		String account = "";
		try{
			SharedPreferences spf = activity.getSharedPreferences("dysdata", Context.MODE_PRIVATE);
			account = spf.getString("install_account", "");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return account;
	}
	
	@JavascriptInterface
	public String getUserId(){
		String user_id = "";
		try{
			SharedPreferences spf = activity.getSharedPreferences("dysdata", Context.MODE_PRIVATE);
			user_id = spf.getString("install_userid", "");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return user_id;
	}
	
	@JavascriptInterface
	public void showToast(String text, boolean vibrate){
		UiUtil.showToast(activity, text, vibrate);
	}
	
	/**
	 * Reads an arbitrary key from the same store; a missing key gives the empty string, and a key
	 * holding a non-string value makes getString throw, which is caught and also yields the empty
	 * string.
	 */
	@JavascriptInterface
	public String getDysData(String key){
		String ret_val = "";
		try{			
			SharedPreferences spf = activity.getSharedPreferences("dysdata", Context.MODE_PRIVATE);
			ret_val = spf.getString(key, "");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret_val;
	}
	
	/**
	 * Returns true once the broadcast is sent, not once the value is stored; the intent is limited
	 * to this app's package and names the operation in function_flag.
	 */
	@JavascriptInterface
	public boolean setDysData(String key, String val){
		
		boolean ret_val = false;
		try{
			Intent intent = new Intent("com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG");
			intent.putExtra("function_flag", "set_data_to_share_pref");
			intent.putExtra("dys_data_key", key);
			intent.putExtra("dys_data_val", val);
			intent.setPackage(activity.getPackageName());
			activity.sendBroadcast(intent);
			ret_val = true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret_val;
	}
	
	/**
	 * Uses the same broadcast action as setDysData, with a function_flag selecting the settings
	 * panel; nothing is returned to script.
	 */
	@JavascriptInterface
	public void openNetSettingPanel() {
		Intent intent = new Intent("com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG");
		intent.putExtra("function_flag",
				"open_sys_setting_panel");
		activity.sendBroadcast(intent);
	}
	
	@JavascriptInterface
	public void clearVisitHistory()
	{
		try {
			// WebView methods must run on the UI thread, so the clear is posted there and happens
			// after this method has returned.
			activity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					web_view.clearHistory();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	@JavascriptInterface
	public void clearWebViewCache()
	{
		try {
			activity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					web_view.clearHistory();
					// clearCache(true) also deletes the disk cache files, while false clears only
					// the in-memory cache.
					web_view.clearCache(true);
					web_view.clearCache(false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void openThirdpartApp(String url)
	{
		try {
			if(activity!=null){
				// ACTION_VIEW lets the system pick an app for the URI; if none can handle it,
				// startActivity throws ActivityNotFoundException, which is only logged.
				Intent intent= new Intent (Intent.ACTION_VIEW, Uri.parse (url)); 
				activity.startActivity(intent);
			}else{
				showToast("打开失败, 请重试!", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
