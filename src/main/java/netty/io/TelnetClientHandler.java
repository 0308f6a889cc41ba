/*
 * Receives JSON text messages from a Netty channel, parses each into a NettyResponse and turns its
 * function code into a broadcast with action com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG and a
 * function_flag extra naming the event. A message is acted on only if no room channel is cached,
 * its code is in a fixed set, or its room channel equals the cached one. Code 2022 instead starts
 * ExeAsynLoadFakeVdoFile, which downloads a clip and broadcasts only after that finishes. Every
 * broadcast goes through sendAppBroadcast, so only receivers in this app's package get them.
 */
package netty.io;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.velnonor.cbt.entitys.AppRtcRoom;
import com.velnonor.cbt.entitys.NettyResponse;
import com.velnonor.cbt.entitys.RenQiVo;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.io.File;

/**
 * Marked sharable so one instance may sit in more than one pipeline; its only state is the context
 * and a Gson, and Gson instances are thread-safe.
 */
@ChannelHandler.Sharable
public class TelnetClientHandler extends
		SimpleChannelInboundHandler<String> {
	/**
	 * Context used to send every broadcast and, in the download task, to find the save directory.
	 */
	private Context frContext;
	private final Gson gson = new Gson();
	public TelnetClientHandler( Context context ) {
		this.frContext = context;
	}

	@Override
	protected void channelRead0( ChannelHandlerContext ctx, String msg ) throws Exception {
		// Any exception in parsing or broadcasting is printed and swallowed by the catch at the
		// end, so a bad message neither reaches exceptionCaught nor closes the channel.
		try {
			// Gson returns null for empty input, which the next check skips; malformed JSON throws
			// into the catch instead.
			NettyResponse rep = gson.fromJson( msg, NettyResponse.class  );
			if( rep != null ) {
				String rtcRoomChannel = rep.getRtcRoomChannel();
				String curRoomChannel = PubConst.cstr_cache.get( "room_channel_cache_key" );
				// Codes 2005, 2007, 2009, 2013, 2014, 2019, 2021, 2022 and 2023 pass whatever
				// their channel; the rest pass only when no channel is cached or the message's
				// channel matches it. For example, with cached channel "A", a 2002 from "B" is
				// dropped while a 2002 from "A" is broadcast. The isEmpty test comes first, so
				// equals is never called on a null cached value.
				if ( StrUtil.isEmpty(curRoomChannel) || "2009".equals( rep.getFunction() )
						|| "2005".equals( rep.getFunction() ) || "2007".equals( rep.getFunction() )
						|| "2013".equals( rep.getFunction() ) || "2019".equals( rep.getFunction() )
						|| "2014".equals( rep.getFunction() ) || "2021".equals( rep.getFunction() )
						|| "2022".equals( rep.getFunction() ) || "2023".equals( rep.getFunction() )
						|| curRoomChannel.equals( rtcRoomChannel ) ) {
					// 2004 ends handling with no action even when it passed the gate.
					if( "2004".equals( rep.getFunction() ) ){
						return;
					}
					else if( "2021".equals( rep.getFunction() ) ) {
						RenQiVo renqiVo = gson.fromJson( rep.getBody(), RenQiVo.class  );
						// If the body parses to null, a RenQiVo built from two fixed values is
						// used so the broadcast still carries both counts.
						if( renqiVo == null ) renqiVo = new RenQiVo( 999L, 1234L );
						Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						tmp_intent.putExtra( "function_flag", "donghua_match_count" );
						// Counts go out as strings, so receivers must read them with
						// getStringExtra.
						tmp_intent.putExtra( "base_count", String.valueOf( renqiVo.getMatch_base() ) );
						tmp_intent.putExtra( "last_count", String.valueOf( renqiVo.getMatch_count() ) );
						sendAppBroadcast( this.frContext, tmp_intent );
					}
					else if( "2001".equals( rep.getFunction() ) ) { //2001 initiator_open
						Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						tmp_intent.putExtra( "function_flag", "initiator_open" );
						sendAppBroadcast( this.frContext, tmp_intent );
					}
					else if( "2002".equals( rep.getFunction() ) ) { //2002 p2p_msg_switch
						Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						tmp_intent.putExtra( "function_flag", "p2p_msg_switch" );
						tmp_intent.putExtra( "p2p_message", rep.getBody() );
						sendAppBroadcast( this.frContext, tmp_intent );
					}
					else if( "2005".equals( rep.getFunction() ) ) { //2005 disconnect_exit_and_go_next
						// The message's room channel is passed here before broadcasting, as for
						// 2007, 2009, 2013, 2014, 2019 and 2022, whereas 2011 and 2018 pass null.
						StrUtil.genRtcRoomChannel( rtcRoomChannel );
						Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						tmp_intent.putExtra( "function_flag", "disconnect_exit_and_go_next" );
						tmp_intent.putExtra( "apprtc_init_param", rep.getBody() );
						sendAppBroadcast( this.frContext, tmp_intent );
					}
					else if( "2007".equals( rep.getFunction() ) ) { //2007 report_vdo_win_state
						StrUtil.genRtcRoomChannel( rtcRoomChannel );
						Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						tmp_intent.putExtra( "function_flag", "report_vdo_win_state" );
						tmp_intent.putExtra( "apprtc_init_param", rep.getBody() );
						sendAppBroadcast( this.frContext, tmp_intent );
					}
					else if( "2000".equals( rep.getFunction() ) || "2003".equals( rep.getFunction() ) ) { //2000/2003 need no handling
					}
					else if( "2008".equals( rep.getFunction() ) ) { //2008 discon_exit_no_bye
						Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						tmp_intent.putExtra( "function_flag", "discon_exit_no_bye" );
						sendAppBroadcast( this.frContext, tmp_intent );
					}
					else if( "2009".equals( rep.getFunction() ) ) { //2009 no_bye_pre_and_go_next
						StrUtil.genRtcRoomChannel( rtcRoomChannel );
						Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						tmp_intent.putExtra( "function_flag", "no_bye_pre_and_go_next" );
						tmp_intent.putExtra( "apprtc_init_param", rep.getBody() );
						sendAppBroadcast( this.frContext, tmp_intent );
					}
					else if( "2022".equals( rep.getFunction() ) ) { //2022 match_fake_vdo
						StrUtil.genRtcRoomChannel( rtcRoomChannel );
						// The download runs in an AsyncTask whose callbacks broadcast later, not
						// during this call; the argument given to execute is not read by
						// doInBackground.
						new ExeAsynLoadFakeVdoFile( this.frContext, rep.getBody() ).execute( "" );
					}
					else if( "2011".equals( rep.getFunction() ) ) { //2011 exit_no_bye_but_report
						StrUtil.genRtcRoomChannel( null );
						Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						tmp_intent.putExtra( "function_flag", "exit_no_bye_but_report" );
						sendAppBroadcast( this.frContext, tmp_intent );
					}
					else if( "2013".equals( rep.getFunction() ) ) { //2013 invite_direct_video_fail
						StrUtil.genRtcRoomChannel( rtcRoomChannel );
						Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						tmp_intent.putExtra( "function_flag", "invite_direct_video_fail" );
						tmp_intent.putExtra( "direct_vdo_param", rep.getBody() );
						sendAppBroadcast( this.frContext, tmp_intent );
					}
					else if( "2019".equals( rep.getFunction() ) ) { //2019 invite_direct_video_success
						StrUtil.genRtcRoomChannel( rtcRoomChannel );
						// An empty body sends nothing for 2019 (and likewise 2014 below), though
						// the channel call above has already run.
						if( !StrUtil.isEmpty( rep.getBody() ) ) {
							Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
							tmp_intent.putExtra( "function_flag", "invite_direct_video_success" );
							// Unlike 2014, the body is passed through gson.toJson again, so
							// receivers get it as a quoted JSON string.
							tmp_intent.putExtra( "direct_vdo_param", gson.toJson( rep.getBody() ) );
							sendAppBroadcast( this.frContext, tmp_intent );
						}
					}
					else if( "2014".equals( rep.getFunction() ) ) { //2014 invite_direct_video_receive
						StrUtil.genRtcRoomChannel( rtcRoomChannel );
						if( !StrUtil.isEmpty( rep.getBody() ) ) {
							Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
							tmp_intent.putExtra( "function_flag", "invite_direct_video_receive" );
							tmp_intent.putExtra( "direct_vdo_param", rep.getBody() );
							sendAppBroadcast( this.frContext, tmp_intent );
						}
					}
					else if( "2018".equals( rep.getFunction() ) ) { //2018 discard_direct_video
						StrUtil.genRtcRoomChannel( null );
						Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						tmp_intent.putExtra( "function_flag", "discard_direct_video" );
						tmp_intent.putExtra( "direct_vdo_param", rep.getBody() );
						sendAppBroadcast( this.frContext, tmp_intent );
					}
					else if( "2020".equals( rep.getFunction() ) ) { //2020 guanzhu_huoban
						Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						tmp_intent.putExtra( "function_flag", "guanzhu_huoban" );
						sendAppBroadcast( this.frContext, tmp_intent );
					}
					else if( "2023".equals( rep.getFunction() ) ) { //2023 show_today_match_over_dlg
						Intent bcst_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
						bcst_intent.putExtra( "function_flag", "show_today_match_over_dlg" );
						sendAppBroadcast( this.frContext, bcst_intent );
					}
				}
			}
		} catch( Exception e ){ e.printStackTrace(); }
    }

    @Override
    public void exceptionCaught( ChannelHandlerContext ctx, Throwable cause ) {
        cause.printStackTrace();
        // Errors raised elsewhere in the pipeline are printed and the channel is closed, which
        // ends further reads through this handler.
        ctx.close();
    }

	private static void sendAppBroadcast( Context context, Intent intent ) {
		// setPackage limits delivery to receivers in this app's own package, so other apps don't
		// see these extras.
		intent.setPackage( context.getPackageName() );
		context.sendBroadcast( intent );
	}


	/**
	 * onPreExecute runs on the UI thread and parses the body and prepares the target file.
	 * doInBackground downloads off the UI thread. onPostExecute runs on the UI thread again and
	 * broadcasts, only when a room was read from the body and its clip was saved whole.
	 */
	private class ExeAsynLoadFakeVdoFile extends AsyncTask<String, Integer, String> {
		/**
		 * Room parsed from the body; the same object is edited and serialized again in
		 * onPostExecute.
		 */
		private AppRtcRoom rtcInitParam;
		private String reqBody;
		private String fileSavePath, fakeVdoUrl;
		private Context frContext;
		public ExeAsynLoadFakeVdoFile( Context context, String body ){
			this.frContext = context;
			this.reqBody = body;
		}

		@Override
		protected void onPreExecute() {
			try {
				// A null body yields null here, so the next line throws; the catch leaves
				// rtcInitParam null and doInBackground then returns null.
				rtcInitParam = gson.fromJson( reqBody, AppRtcRoom.class );
				// The body's URL is appended to PubConst.BASEURL to form the address to download.
				fakeVdoUrl = PubConst.BASEURL +  rtcInitParam.getFakeVdoUrl();
				fileSavePath = StrUtil.getCameraPhotoDir( this.frContext ) + "tmp_record_fk_vdo.mp4";
				File f = new File( fileSavePath );
				// Any earlier clip under the fixed name is deleted first, so each 2022 overwrites
				// the same file.
				if( f.exists() ) {
					f.delete();
				}
				f.createNewFile();
			}catch( Exception e ){ e.printStackTrace(); }

		}

		@Override
		protected String doInBackground( String... params ) {
			if( rtcInitParam == null ) return null;
			// Success is signalled by a non-null string, which onPostExecute tests; the expected
			// length from the body is handed to the downloader.
			return NetTool.downLoadFile( fakeVdoUrl, false, null, fileSavePath, rtcInitParam.getFakeVdoLength() ) ? "download success" : null;
		}

   		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			if( result == null ) return;
			// The remote URL is swapped for the local path and the length set to zero before
			// serializing, so receivers of match_fake_vdo get the saved file.
			rtcInitParam.setFakeVdoUrl( fileSavePath );
			rtcInitParam.setFakeVdoLength(  0 );

			Intent tmp_intent = new Intent( "com.velnonor.cbt.VIDEO_RTC_ZHUAN_YONG" );
			tmp_intent.putExtra( "function_flag", "match_fake_vdo" );
			tmp_intent.putExtra( "apprtc_init_param", gson.toJson( rtcInitParam ) );
			sendAppBroadcast( this.frContext, tmp_intent );
		}
	}

}
