/*
 * Runs a Netty TCP client to one host and port, passing every channel event to one
 * SocketClientHandler whose listener is kept in step with the listener held here. Each connect
 * call builds a new handler, bootstrap and NIO event loop group, then blocks the calling thread
 * until the channel closes. close shuts that group down, and isConnected and send pass through to
 * the current handler.
 */
package com.prirolia.protocol;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;

public class SocketClient {
	private Bootstrap bootstrap;
	private EventLoopGroup group;
	private SocketClientHandler nettyClientHandler;
	private SocketClientHandler.OnSocketListener listener;
	
	public SocketClient(SocketClientHandler.OnSocketListener lis){
		this.listener = lis;
		if (nettyClientHandler!=null) {
			nettyClientHandler.setOnSocketListener(listener);
		}

	}
	public void setOnSocketListener(SocketClientHandler.OnSocketListener lis){
		this.listener = lis;
		// Forwarding lets the listener be swapped while connected; before connect, the stored
		// listener is attached when connect creates the handler.
		if (nettyClientHandler!=null) {
			nettyClientHandler.setOnSocketListener(listener);
		}
		
	}
	
    public void connect(String ip,int port) {  
        try {    
            // Each call replaces the previous handler, so isConnected and send always act on the
            // latest connection.
            nettyClientHandler = new SocketClientHandler();
            nettyClientHandler.setOnSocketListener(this.listener);
            bootstrap = new Bootstrap();  
            group = new NioEventLoopGroup(); 
        	bootstrap.group(group);
        	bootstrap.channel(NioSocketChannel.class);
        	bootstrap.option(ChannelOption.TCP_NODELAY, true);
  	        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
  	        bootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
  	        bootstrap.option(ChannelOption.RCVBUF_ALLOCATOR, AdaptiveRecvByteBufAllocator.DEFAULT);
      
        	bootstrap.handler(new ChannelInitializer<SocketChannel>() {		
				@Override
				protected void initChannel(SocketChannel ch) throws Exception {
		            ch.pipeline().addLast(nettyClientHandler);
				}
				
			});
            
            // Start the client.  
            ChannelFuture f = bootstrap.connect(new InetSocketAddress(ip, port)); 
            f.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception 
                {

                    // A failed attempt reports onSocketClosed and shuts the group down; a
                    // cancelled attempt is not reported.
                    if (!future.isSuccess() && !future.isCancelled()) {
                    	if(listener != null) listener.onSocketClosed();
                    	close();
                          
                    }
                    
                }
            });            
            // Wait until the connection is closed.  
            f.sync().channel().closeFuture().sync(); 
        } catch (Throwable e) {  
            e.printStackTrace();  
        } finally {  
            // Runs after the channel closes or after a failure, so connect returns with its event
            // loop stopped.
            if (group != null)  
                group.shutdownGracefully();  
        }     
    }
    
    
    public boolean isConnected() {
    	if (nettyClientHandler==null) {
			return false;
		}
    	return this.nettyClientHandler.isConnected();
    }
    
    public void close(){
    	if (group==null) {
			return;
		}

        // Shutting down the group also closes its channel, which releases the thread blocked in
        // connect.
        group.shutdownGracefully();
        
    }
    
    
    public void send(byte[] data){
    	// Before the first connect there is no handler, so data is dropped without error.
    	if (nettyClientHandler==null) {
			return;
		}    	
    	this.nettyClientHandler.send(data);
    } 
    
}
