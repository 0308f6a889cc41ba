/*
 * Builds the pipeline for each new socket channel. Optional TLS comes first, then line framing,
 * UTF-8 decoding and encoding, and the app handler, which receives one String per line.
 */
package netty.io;

import android.content.Context;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.ssl.SslContext;
import io.netty.util.CharsetUtil;

/**
 * Creates a newly configured {@link ChannelPipeline} for a new channel: UTF-8 lines in and out.
 */
public class TelnetClientInitializer extends ChannelInitializer<SocketChannel> {

	/**
	 * When null, the connection stays plain, with no TLS handler.
	 */
	private final SslContext sslCtx;
	private final Context context;

	public TelnetClientInitializer(SslContext sslCtx, Context context) {
		this.sslCtx = sslCtx;
		this.context = context;
	}

	@Override
	public void initChannel(SocketChannel ch) {
		ChannelPipeline pipeline = ch.pipeline();
		if (sslCtx != null) {
			// TLS sits first so that every later handler sees plain bytes. The host and port are
			// passed to the engine as the peer.
			pipeline.addLast(sslCtx.newHandler(ch.alloc(), TelnetClient.Netty_Host, TelnetClient.Netty_Port));
		}
		// Splits input on \r\n or \n and strips the delimiter. A line longer than 1048576 bytes
		// raises a TooLongFrameException.
		pipeline.addLast(new DelimiterBasedFrameDecoder(1024 * 1024, Delimiters.lineDelimiter()));
		pipeline.addLast(new StringDecoder(CharsetUtil.UTF_8));
		// The encoder adds no line ending, so senders must end each message with \r\n themselves.
		pipeline.addLast(new StringEncoder(CharsetUtil.UTF_8));
		// A new handler is created for each channel, so no handler state carries over between
		// connections.
		pipeline.addLast(new TelnetClientHandler(context));
	}
}
