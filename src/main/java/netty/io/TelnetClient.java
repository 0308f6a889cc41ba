/*
 * Keeps one TCP connection to a server using Netty and writes text lines handed to it through a
 * shared static queue. Any thread queues lines with sendData. runNettyClient starts a background
 * thread whose connectAndSend loop connects to the configured host and port, then polls the queue
 * every 11 ms and writes each line. Queuing bye, with or without CRLF, makes the loop wait for the
 * channel to close and return, after which the event loop group is shut down.
 */
package netty.io;

import android.content.Context;

import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslContext;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Simplistic telnet client.
 */
public final class TelnetClient {

    static final boolean SSL = false;
    /**
     * Host and port come from system properties when set and otherwise from PubConst; both are
     * fixed when the class loads, and a non-numeric port makes class initialization fail.
     */
    static final String Netty_Host = System.getProperty("host", PubConst.getNettyIp());
    static final int Netty_Port = Integer.parseInt(System.getProperty("port", PubConst.getNettyPort()));

	
    public static final ConcurrentLinkedQueue<Object> dataQueue = new ConcurrentLinkedQueue<Object>();
	/**
	 * Input that StrUtil.isEmpty rejects is dropped; other input gets a trailing CRLF unless it
	 * already ends with one, so "bye" is queued as "bye\r\n".
	 */
	public static void sendData(String data){
		
		try {
			if(!StrUtil.isEmpty(data)){
				if(!data.endsWith("\r\n")){
					data += "\r\n";
				}				
				dataQueue.add(data);				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Context callFromContext = null;
	public TelnetClient(Context callFromContext){
		
		this.callFromContext = callFromContext;
	}
	
	/**
	 * Each call starts a new thread and connection, all draining the same static queue.
	 */
	public void runNettyClient(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					connectAndSend(new String[]{});
				} catch (Exception  e) {
					System.err.println("Netty服务启动失败!");
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void connectAndSend(String[] args) throws Exception {

    	final SslContext sslCtx = null;       

        EventLoopGroup group = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            b.group(group)
             .channel(NioSocketChannel.class)
             .handler(new TelnetClientInitializer(sslCtx, callFromContext));

            // Start the connection attempt.
            Channel ch = b.connect(Netty_Host, Netty_Port).sync().channel();

            // Send queued data until "bye" is sent or the connection is closed.
            while (ch.isActive()) {            	
            	// The 11 ms sleep keeps the loop from spinning on an empty queue; at most one line
            	// is written per pass.
            	Thread.sleep(11);
            	Object queued = dataQueue.poll();
            	if(null != queued){
            		String line = String.valueOf(queued);
	            	ch.writeAndFlush(line);
	                // After a bye line, bye is written once more and the thread blocks until the
	                // channel closes before leaving the loop.
	                if ("bye\r\n".equalsIgnoreCase(line) || "bye".equalsIgnoreCase(line)) {
	                	ChannelFuture lastWriteFuture = ch.writeAndFlush("bye");
	                	ch.closeFuture().sync();
	                    if (lastWriteFuture != null) {
	                        lastWriteFuture.sync();
	                    }
	                    break;
	                }
            	}      	
            }
        } finally {
            // Runs on every exit, including a failed connect, so the event loop threads are
            // released.
            group.shutdownGracefully();
        }
    }
}
