/*
 * Runs the app's single WebView screen. With a network, onCreate builds the loading dialog and
 * WebViewCfg, shares the application context through PubConst and opens the main view at the
 * optional "link_go_page" extra. Without a network it only calls
 * ConnectManagerHelper.setNetworkMethod, so web_view, wbv_cfg and loadDialog stay null. Resume,
 * pause and key handling then act on whatever was set up.
 */
package com.velnonor.cbt.az;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import com.velnonor.cbt.R;
import com.velnonor.cbt.util.ConnectManagerHelper;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.widget.LoadingDialog;
import com.velnonor.cbt.wv.WebViewCfg;

public class az extends Activity {

	private WebView web_view;
	private WebViewCfg wbv_cfg;
	private LoadingDialog loadDialog = null;

	/**
	 * Needs loadDialog and wbv_cfg already created by onCreate. It shows the spinner first, then
	 * inflates the layout and hands the WebView, the dialog and the start page to wbv_cfg.
	 */
	public void showMainView(String init_page) {
		loadDialog.showLoading();
		setContentView( R.layout.velnonor_main );
		web_view = (WebView)findViewById( R.id.mail_webview );
		wbv_cfg.init( this, web_view, loadDialog, init_page );
	}

	private void exitAppProc() {
		/* 退出程序 */
		this.moveTaskToBack( true );
	}

	private void closeAllDlg() {
		try {
			//直接关闭，可能报异常
			loadDialog.dismiss();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if( !NetTool.isAvailableNetwork( this ) ) {
			ConnectManagerHelper.setNetworkMethod( this );
		} else {
			//--system init client side config
			loadDialog = new LoadingDialog( this );
			wbv_cfg = new WebViewCfg();
			PubConst.global_vdo_cxt = getApplicationContext();
			// This must run before setContentView in showMainView, because Android rejects window
			// features requested after the content is set.
			requestWindowFeature( Window.FEATURE_NO_TITLE );//去掉标题
			String link_go_page = getIntent().getStringExtra( "link_go_page" );
			if( !StrUtil.isEmpty( link_go_page ) ) {
				if( link_go_page.indexOf( "/match.jsp" ) != -1 ) {
				}
			}
			showMainView( link_go_page );//--use single webView
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The call goes through reflection and every exception is printed, so a null web_view
			// from the no-network path does not crash the resume.
			web_view.getClass().getMethod( "onResume" ).invoke( web_view );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			web_view.getClass().getMethod( "onPause" ).invoke( web_view );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		closeAllDlg();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		String url = "";
		if( web_view != null ) {
			url = web_view.getUrl();
		}
		// If the WebView or its URL is missing or empty, the press is swallowed, just as it is on
		// every page other than the signing page.
		boolean is_login_sing_pwd = false;
		if( !StrUtil.isEmpty( url ) ) {
			if( url.indexOf( "login_sign_pwd.jsp" ) != -1 ) {//当前页面为签名页面
				is_login_sing_pwd = true;
			}
		}
		//--只有在当前页面为登陆页面时back，才执行返回
		if( is_login_sing_pwd ) {
			exitAppProc();
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean func_result = true;
		// Back is always consumed here: wbv_cfg.urlCtrl is asked first, and the activity finishes
		// when it returns false or when wbv_cfg is null after the no-network path.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			/* 回退 */
			if( wbv_cfg == null || !wbv_cfg.urlCtrl( this, web_view ) ) {
				this.finish();
			}
		} else if( keyCode == KeyEvent.KEYCODE_HOME ) {
			/* 退出程序 */
			exitAppProc();
		} else {
			func_result = super.onKeyDown( keyCode, event );
		}
		return func_result;
	}
}
