/*
 * Netty inbound handler for the PK room connection. Each incoming buffer is decoded to a JSON
 * string, and its Status field picks a branch. The parsed reply is then posted as a Message to a
 * UI handler of PKRunningActivity, or of its waiting or finish fragment. A heartbeat watchdog runs
 * alongside: a one-second Timer counts down from six, each heartbeat message restarts it, and
 * reaching zero reports a disconnect to the activity. The context passed in must be a
 * PKRunningActivity, because every dispatch casts it.
 */
package com.melrolia.smartsports.pkrun;

import android.app.Fragment;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.solrovel.antarun.R;
import com.google.gson.Gson;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marked sharable, so Netty allows this one instance in several pipelines, which then share all of
 * its state.
 */
@ChannelHandler.Sharable
public class PKClientHandler extends ChannelInboundHandlerAdapter {
    private static final String TAG = "PKTask";

    private static final int HEART_BEAT_TIME = 6000;
    private static final int HEART_BEAT_INTERVAL_TIME = 1000;// 1秒
    /**
     * 6000 / 1000 = 6 ticks, so about six seconds without a heartbeat count as a disconnect.
     */
    private static final int HEART_BEAT_MAX_TIME = HEART_BEAT_TIME / HEART_BEAT_INTERVAL_TIME;

    private static final String CREATE_ROOM = "createRoom";
    private static final String JOIN_ROOM = "joinRoom";
    private static final String FINISH_PK = "finish";
    private static final String TERMITATER_BY_CREATOR = "terminate";

    public static final String STATUS = "Status";
    private static final String ERROR_PK = "error";
    private static final String BEGIN_PK = "begin";

    public static final String HEART_BEAT = "heartbeat";
    public static final String ROOM_ID_KEY = "RoomId";

    /**
     * Ticks left before the watchdog fires: each timer run decrements it, and
     * reStartReadHeartBeatTimer and reinit reset it to 6.
     */
    private int mMaxTimeOfHeartBeat = HEART_BEAT_MAX_TIME;
    private Timer mTimer = new Timer();
    private HeartBeatTimerTask mTimerTask;
    /**
     * Set only when a createRoom reply arrives, and never cleared here.
     */
    private boolean isCreater = false;
    private String OpenId;
    private String RoomId;
    private Context mContext;
    private CreateRoomResponce mCreateRoomResponce;

    public PKClientHandler(Context context) {
        super();
        this.mContext = context;

    }

    public boolean isCreater() {
        return isCreater;
    }

    public String getOpenId() {
        return OpenId;
    }

    public void setOpenId(String openId) {
        OpenId = openId;
    }

    public String getRoomId() {
        return RoomId;
    }

    public void setRoomId(String roomId) {
        RoomId = roomId;
    }

    public CreateRoomResponce getCreateRoomResponce() {
        return mCreateRoomResponce;
    }

    public void setCreateRoomResponce(CreateRoomResponce createRoomResponce) {
        mCreateRoomResponce = createRoomResponce;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        Log.v(TAG, " channelRegistered");
        super.channelRegistered(ctx);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Log.v(TAG, " channelActive");
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // The buffer is read into a string and released at the end of this method, since it is not
        // passed further down the pipeline. This method runs on the Netty event-loop thread, so
        // results reach the UI only through Handler messages.
        if (msg instanceof ByteBuf) {
            Gson gson = new Gson();
            String responceStr = getPKResponse(msg);
            // Status is null when the text is not JSON or lacks the key; then no branch runs and
            // the buffer is just released.
            String status = getStatus(responceStr);
            if (status != null && status.equals(CREATE_ROOM)) {
                isCreater = true;

                mCreateRoomResponce = gson.fromJson(responceStr, CreateRoomResponce.class);
                Log.i(TAG, "createRoomResponce.getRoomId() = " + mCreateRoomResponce.getRoomId());
                Log.i(TAG, "createRoomResponce.getStatus() = " + mCreateRoomResponce.getStatus());
                // Room id from the reply is kept for later requests.
                RoomId = mCreateRoomResponce.getRoomId();
                Message message = new Message();
                message.what = PKRunningActivity.MSG_PK_CREATE_ROOM_SUCCESS;
                message.obj = mCreateRoomResponce;
                ((PKRunningActivity) mContext).getUIHander().sendMessage(message);
            } else if (status != null && status.equals(JOIN_ROOM)) {
                JoinRoomResponce joinRoomResponce = gson.fromJson(responceStr,
                        JoinRoomResponce.class);

                Log.i(TAG, "joinRoomResponce.getPKTime() = " + joinRoomResponce.getPKTime());
                Log.i(TAG, "joinRoomResponce.getRoomId() = " + joinRoomResponce.getRoomId());
                Log.i(TAG, "joinRoomResponce.getStatus() = " + joinRoomResponce.getStatus());
                Log.i(TAG, "joinRoomResponce.getUsers().size() = "
                        + joinRoomResponce.getUsers().size());
                RoomId = joinRoomResponce.getRoomId();
                // Join replies go to the waiting fragment while it is the fragment shown in
                // R.id.fragment, and to the activity otherwise.
                Fragment currentFragment =
                        ((PKRunningActivity) mContext).getFragmentManager().findFragmentById(R.id.fragment);
                if (currentFragment instanceof PKWaitingFragment) {
                    Message message = new Message();
                    message.what = PKWaitingFragment.MSG_PK_JOIN_ROOM_SUCCESS;
                    message.obj = joinRoomResponce;
                    ((PKRunningActivity) mContext).mPKWaitingFragment.getUIHandler().sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = PKRunningActivity.MSG_PK_JOIN_ROOM_SUCCESS;
                    message.obj = joinRoomResponce;
                    ((PKRunningActivity) mContext).getUIHander().sendMessage(message);
                }
            } else if (status != null && status.equals(BEGIN_PK)) {
                StartPKResponce startPKResponce = gson.fromJson(responceStr, StartPKResponce.class);
                OpenId = startPKResponce.getOpenId();
                Log.i(TAG, "startPKResponce.getOpenId() = " + startPKResponce.getOpenId());
                Fragment currentFragment =
                        ((PKRunningActivity) mContext).getFragmentManager().findFragmentById(R.id.fragment);
                // A begin reply is forwarded only while the waiting fragment is shown; otherwise
                // only OpenId is kept.
                if (currentFragment instanceof PKWaitingFragment) {
                    Message message = new Message();
                    message.what = PKWaitingFragment.MSG_PK_START_PK_RUNNING_SUCCESS;
                    message.obj = startPKResponce;
                    ((PKRunningActivity) mContext).mPKWaitingFragment.getUIHandler()
                            .sendMessage(message);
                }
            } else if (status != null && status.equals(FINISH_PK)) {
                // The match is over, so the watchdog is stopped and the counter reset before the
                // raw reply string goes to the finish fragment.
                reinit();

                Message message = new Message();
                message.what = PKRunningActivity.MSG_SHOW_PK_RESULT_FOR_TEST;
                message.obj = responceStr;
                ((PKRunningActivity) mContext).mFinishFragment.getUIHandler().sendMessage(message);

            } else if (status != null && status.equals(ERROR_PK)) {
                try {
                    // Error and terminate replies carry a desc text, which is sent as the message
                    // object; a reply without desc throws and is only logged.
                    JSONObject obj = new JSONObject(responceStr);
                    Message message = new Message();
                    message.what = PKRunningActivity.MSG_PK_RUNNING_NETWORK_ERROR;
                    message.obj = obj.getString("desc");
                    ((PKRunningActivity) mContext).getUIHander().sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (status != null && status.equals(TERMITATER_BY_CREATOR)) {

                try {
                    JSONObject obj = new JSONObject(responceStr);
                    Message message = new Message();
                    message.what = PKRunningActivity.MSG_PK_RUNNING_TERMINATED_BY_CREATOR_ERROR;
                    message.obj = obj.getString("desc");
                    ((PKRunningActivity) mContext).getUIHander().sendMessage(message);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else if (status != null && status.equals(HEART_BEAT)) {
                // Any heartbeat restarts the countdown at full: e.g. one arriving after three
                // ticks lifts the count from 3 back to 6.
                reStartReadHeartBeatTimer();
            }
        }
        ((ByteBuf) msg).release();
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
        // Posts a network-end message to the activity after every read batch, whatever the status
        // was.
        Log.v(TAG, "channelReadComplete");
        ((PKRunningActivity) mContext).getUIHander().sendEmptyMessage(PKRunningActivity.MSG_PK_RUNNING_NETWORK_END);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        Log.v(TAG, " exceptionCaught ");
        cause.printStackTrace();
        // Any pipeline error closes the channel and stops the watchdog, so no heartbeat error
        // follows the close.
        ctx.close();
        reinit();
    }

    /**
     * 开启一个每隔一秒调用一次的任务
     */
    public synchronized void startReadHeartBeatTimer() {
        // Cancels any old timer first, then ticks every second after a one-second delay. Unlike
        // reStartReadHeartBeatTimer, it leaves the counter as it is.
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new HeartBeatTimerTask();
        mTimer.schedule(mTimerTask, HEART_BEAT_INTERVAL_TIME, HEART_BEAT_INTERVAL_TIME);
    }

    /**
     * 重新开启一个每隔一秒调用一次的任务
     */
    public synchronized void reStartReadHeartBeatTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new HeartBeatTimerTask();
        mTimer.schedule(mTimerTask, HEART_BEAT_INTERVAL_TIME, HEART_BEAT_INTERVAL_TIME);
        mMaxTimeOfHeartBeat = HEART_BEAT_MAX_TIME;
    }

    /**
     * Cancels both the timer and the task and nulls each, so a second call does nothing.
     */
    public synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Watchdog tick; it locks the handler so that a restart cannot change the counter or fields
     * mid-tick.
     */
    private class HeartBeatTimerTask extends TimerTask {

        @Override
        public void run() {
            synchronized (PKClientHandler.this) {
                // A task replaced by a restart may still run once; it returns here without
                // touching the counter.
                if (mTimerTask != this) {
                    return;
                }
                mMaxTimeOfHeartBeat--;

                // On the sixth tick without a heartbeat, the timer is cancelled, the activity is
                // marked disconnected and a heartbeat error is posted. The task field stays set
                // until the next stopTimer.
                if (mMaxTimeOfHeartBeat == 0) {
                    mTimer.cancel();
                    mTimer = null;
                    if (mContext != null) {
                        ((PKRunningActivity) mContext).setIsHeartBeatConnect(false);
                    }

                    Message message = new Message();
                    message.what = PKRunningActivity.MSG_PK_RUNNING_HEART_BEAT_ERROR;
                    message.obj = "heart beat disconnect";
                    if (mContext != null) {
                        ((PKRunningActivity) mContext).getUIHander().sendMessage(message);
                    }
                }
            }
        }

    }

    /**
     * Stops the watchdog and refills the counter; it is called when the match finishes or the
     * channel fails.
     */
    private synchronized void reinit() {
        stopTimer();
        mMaxTimeOfHeartBeat = HEART_BEAT_MAX_TIME;
    }

    private String getPKResponse(Object msg) {
        ByteBuf result = (ByteBuf) msg;
        byte[] result1 = new byte[result.readableBytes()];
        result.readBytes(result1);
        // Decodes the bytes with the platform default charset.
        String resultString = new String(result1);
        Log.v(TAG, resultString);
        return resultString;
    }

    private String getStatus(String responseStr) {
        String status = null;
        if (responseStr != null) {
            try {
                // getString throws when Status is missing, which leaves status null.
                status = new JSONObject(responseStr).getString(STATUS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return status;
    }

}
