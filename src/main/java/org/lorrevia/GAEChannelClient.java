/*
 * Opens a signalling channel for one call: construction registers a broadcast receiver and sends a
 * 2000 request carrying the initiator flag and the cached room channel. Broadcasts flagged
 * initiator_open or p2p_msg_switch go to ProxyingMessageHandler, which posts them to the UI thread
 * and drops them once disconnected. close() sets that flag and unregisters the receiver, so it
 * must run before the activity goes away.
 */
package org.lorrevia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.velnonor.cbt.entitys.NettyRequest;
import com.velnonor.cbt.util.PubConst;

import netty.io.TelnetClient;

/**
 * Sends its opening request over TelnetClient at construction; events reach the MessageHandler
 * only through ProxyingMessageHandler, which hears the room's events (2001 open, 2002 message)
 * from TelnetClientHandler's broadcasts until close().
 */
public class GAEChannelClient {
  private final ProxyingMessageHandler proxyingMessageHandler;
  private final Activity activity;
  private WebView webView;

  private final BroadcastReceiver channelEvents = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Other function_flag values on the same action are ignored here.
      String function_flag = intent.getStringExtra("function_flag");
      if ("initiator_open".equals(function_flag)) {
        proxyingMessageHandler.onOpen();
      } else if ("p2p_msg_switch".equals(function_flag)) {
        proxyingMessageHandler.onMessage(intent.getStringExtra("p2p_message"));
      }
    }
  };

  @SuppressLint("SetJavaScriptEnabled")
public GAEChannelClient(
      Activity activity, String token, boolean isInitiator, MessageHandler handler) {
    // The proxy is built before the receiver is registered, since onReceive uses it.
    this.proxyingMessageHandler = new ProxyingMessageHandler(activity, handler, token);
    this.activity = activity;
    // Registering before sending the request means a reply broadcast can't arrive while nothing is
    // listening for it.
    VdoRealActvty.regVdoBroadcast(activity, channelEvents);
    // For example, isInitiator true gives the body "initiator:1" and false gives "initiator:0".
    NettyRequest reqObj = new NettyRequest( token, "2000", "initiator:" + (isInitiator ? "1": "0"),
    		PubConst.cstr_cache.get( "room_channel_cache_key" ) );
    TelnetClient.sendData( new Gson().toJson( reqObj ) );
  }

  /** Close the channel. */
public void close() {
    // Disconnecting first makes any event already posted to the UI thread get dropped when it
    // runs.
    proxyingMessageHandler.disconnect();
    VdoRealActvty.unRegVdoBroadcast(activity, channelEvents);
    if (webView != null) {
      webView.loadUrl("about:blank");
      webView = null;
    }
  }

  /** Callback interface for channel events. */
public static interface MessageHandler {
    public void onOpen();

    public void onMessage(String data);

    public void onClose();

    public void onError(int code, String description);
  }

  /**
   * Forwards channel events to a MessageHandler on the UI thread, until disconnected.
   */
  static class ProxyingMessageHandler {
    /**
     * A one-element array serves as a mutable flag; disconnect sets it and nothing clears it, so a
     * proxy stays silent after close.
     */
    private final boolean[] disconnected = new boolean[1];
    final MessageHandler handler;
    private final Activity activity;
    private final String token;

    public ProxyingMessageHandler(Activity activity, MessageHandler handler, String token) {
      this.activity = activity;
      this.handler = handler;
      this.token = token;
    }

    public void disconnect() {
      disconnected[0] = true;
    }

    final boolean disconnected() {
      return disconnected[0];
    }

    public String getToken() {
      return token;
    }

    public void onOpen() {
      activity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              // The flag is checked when the runnable runs, not when it is posted, so events
              // queued before disconnect() are still dropped; the other three callbacks follow the
              // same rule.
              if (!disconnected()) {
                handler.onOpen();
              }
            }
          });
    }

    /**
     * data is final so the posted Runnable can capture it.
     */
    public void onMessage(final String data) {
      activity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              if (!disconnected()) {
                handler.onMessage(data);
              }
            }
          });
    }

    public void onClose() {
      activity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              if (!disconnected()) {
                handler.onClose();
              }
            }
          });
    }

    /**
     * code and description are final so the posted Runnable can capture them.
     */
    public void onError(final int code, final String description) {
      activity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              if (!disconnected()) {
                handler.onError(code, description);
              }
            }
          });
    }
  }
}
