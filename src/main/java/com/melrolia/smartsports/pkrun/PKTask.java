/*
 * Connects to the given host and port with Netty on a background thread, sends the room request
 * that JSONInfo.prepareGame builds from the player info, and waits for the first JSON reply. If
 * that reply's Status is createRoom, its RoomId is parsed and onPostExecute asks the hosting
 * PKRunningActivity to show the room id dialog. Any other reply, a connect error, an interrupt or
 * a closed channel yields null, and nothing is shown. The channel handler runs on Netty's event
 * loop and passes each decoded reply to the waiting thread through a blocking queue.
 */
package com.melrolia.smartsports.pkrun;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.json.JsonObjectDecoder;
import io.netty.util.CharsetUtil;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.google.gson.Gson;

import org.json.JSONObject;

public class PKTask extends AsyncTask<Void, Void, String>{
	private static final String TAG = "PKTask";
	public static final int PKROOM = 33333;
	String dstAddress;
	int dstPort;

	DataOutputStream dataOutputStream = null;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background result is ready.
	 */
	private int mRoomid = 0;
	CreateRoomRequestBody playerInfo;
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_CHALLENGER = "Challenger";
    public static final String KEY_ROOM_ID = "RoomId";
    public static final String KEY_MATCH_ROOM = "MatchRoom";	
    public static final String KEY_USER_DATA = "UserData";	
    public static final String KEY_STATUS = "Status";	
    public static final String KEY_COUNTDOWM = "CountDown";	
    
    public static Socket socket = null;
    
   /**
    * Must be a PKRunningActivity, because onPostExecute casts it to one.
    */
   Context context;
	public PKTask(String addr, int port, CreateRoomRequestBody playerInfo, Context context) {
		super();
		this.dstAddress = addr;
		this.dstPort = port;
		this.playerInfo = playerInfo;
		this.context = context;
	}
	
	
	@Override
	protected String doInBackground(Void... voids) {
		PKHandle pkHandle = new PKHandle();
		
		JSONInfo jsonInfo = new JSONInfo();
		JSONObject obj = jsonInfo.prepareGame(playerInfo);
		
		EventLoopGroup workerGroup = new NioEventLoopGroup();
		Bootstrap b = new Bootstrap();
		b.group(workerGroup).channel(NioSocketChannel.class);
        b.option(ChannelOption.SO_KEEPALIVE, true);
        // Each JSON reply read from this channel is queued; a closed channel queues an empty one.
        final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        b.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception {
                // JsonObjectDecoder splits the incoming bytes into whole JSON objects or arrays,
                // so each channelRead0 call sees one complete reply.
                ch.pipeline().addLast(new JsonObjectDecoder(), new SimpleChannelInboundHandler<ByteBuf>() {
                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf reply) {
                        replies.offer(reply.toString(CharsetUtil.UTF_8));
                    }

                    @Override
                    public void channelInactive(ChannelHandlerContext ctx) {
                        // Gson returns null for the empty string, so a close before any reply
                        // makes doInBackground return null instead of blocking in take().
                        replies.offer("");
                    }
                });
            }
        });
        
        Log.i(TAG, "dstAddress = " + dstAddress);
        Log.i(TAG, "dstPort = " + dstPort);
        
        try {
			// sync() blocks this background thread until the connect completes, and take() until the
			// server answers or closes. An interrupt or a connect failure is only logged.
			ChannelFuture f = b.connect(dstAddress, dstPort).sync();
			Channel channel = f.channel();
			// getBytes() uses the platform default charset, while replies are decoded as UTF-8.
			byte[] req = obj.toString().getBytes();
			ByteBufAllocator mBufferAllocator = channel.alloc();
            ByteBuf msg = mBufferAllocator.buffer(req.length);
            msg.writeBytes(req);
            // The first reply answers the request: a createRoom reply gives the room id.
            channel.writeAndFlush(msg);
            // Only the first queued reply is examined; later replies stay in the queue.
            CreateRoomResponce reply = new Gson().fromJson(replies.take(), CreateRoomResponce.class);
            if (reply != null && PKInfo.CREATE_ROOM.equals(reply.getStatus())) {
                // Example: {"Status":"createRoom","RoomId":"42"} sets mRoomid to 42; a missing or
                // non-numeric RoomId throws, is caught below, and the method returns null.
                mRoomid = Integer.parseInt(reply.getRoomId());
                return reply.getStatus();
            }
		} catch (Exception e) {
			e.printStackTrace();
			workerGroup.shutdownGracefully();
		}

        
		return null;
	}
	
	@Override
	protected void onPostExecute(String response) {
		if(response == null || !response.equals(PKInfo.CREATE_ROOM)) return;
		
		if(response != null && response.equals(PKInfo.CREATE_ROOM)){
			((PKRunningActivity) context).showIDDailog(true, mRoomid);
		}

	}
	
	/**
	 * Gson fills these fields by name, so RoomId and Status must match the reply's JSON keys
	 * exactly, case included.
	 */
	private class CreateRoomResponce{
        private String RoomId;
        private String Status;
		public String getRoomId() {
			return RoomId;
		}
		public void setRoomId(String roomId) {
			RoomId = roomId;
		}
		public String getStatus() {
			return Status;
		}
		public void setStatus(String status) {
			Status = status;
		}		
	}
}
