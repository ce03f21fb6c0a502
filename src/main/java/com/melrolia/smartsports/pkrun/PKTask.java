package com.melrolia.smartsports.pkrun;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.DataOutputStream;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Opens a Netty connection to the PK server and sends the prepare-game JSON built from playerInfo.
 * The static socket field is the fallback PKHandle uses.
 */
public class PKTask extends AsyncTask<Void, Void, String>{
	private static final String TAG = "PKTask";
	public static final int PKROOM = 33333;
	String dstAddress;
	int dstPort;

	DataOutputStream dataOutputStream = null;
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
        // The channel initializer adds no handlers, so nothing read from this channel is processed
        // here.
        b.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception {
            }
        });
        
        Log.i(TAG, "dstAddress = " + dstAddress);
        Log.i(TAG, "dstPort = " + dstPort);
        
        try {
			// sync() blocks this background thread until the connect completes. An interrupt or a
			// connect failure is only logged.
			ChannelFuture f = b.connect(dstAddress, dstPort).sync();
			Channel channel = f.channel();
			byte[] req = obj.toString().getBytes();
			ByteBufAllocator mBufferAllocator = channel.alloc();
            // The buffer is sized to the exact payload length.
            ByteBuf msg = mBufferAllocator.buffer(req.length);
            msg.writeBytes(req);
            // writeAndFlush is asynchronous. doInBackground returns null whether or not the write
            // succeeds.
            channel.writeAndFlush(msg);
		} catch (Exception e) {
			e.printStackTrace();
			workerGroup.shutdownGracefully();
		}

        
		return null;
	}
	
	@Override
	protected void onPostExecute(String response) {
		// Only a CREATE_ROOM result opens the room-id dialog, which is shown with mRoomid.
		if(response == null || !response.equals(PKInfo.CREATE_ROOM)) return;
		
		if(response != null && response.equals(PKInfo.CREATE_ROOM)){
			((PKRunningActivity) context).showIDDailog(true, mRoomid);
		}

	}
	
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
