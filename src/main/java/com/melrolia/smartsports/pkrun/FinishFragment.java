/*
 * Shows the runner's own totals when a PK run ends and reports them onward. On view creation it
 * reads steps and running time from the fragment arguments. It then shows average step frequency
 * and total steps with the saved nickname and avatar, and stores one history row through the
 * content provider. On activity creation it creates the result handler, then builds a finish
 * request and sends it over the activity's Netty channel from a worker thread. Messages on that
 * handler swap in a ResultFragment, show a failure toast, or, for the test message, hand the text
 * to the activity and close the channel.
 */
package com.melrolia.smartsports.pkrun;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.RoundImageView;
import com.google.gson.Gson;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.Channel;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FinishFragment extends Fragment {
    private TextView mCountDown;
    TextView mAvgFreqencyView;
    TextView mTotalStepsView;
    private Handler mHandler;
    
    /**
     * Returns null until onActivityCreated creates the handler.
     */
    public Handler getUIHandler() {
        return mHandler;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pkrunning_finish, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mCountDown = (TextView) view.findViewById(R.id.countdown);
        mCountDown.setText(R.string.finish_indicator);
        
        mAvgFreqencyView = (TextView) view.findViewById(R.id.step_frequency);
        mTotalStepsView = (TextView) view.findViewById(R.id.total_steps);
        
        // Arguments must be set; missing STEP_VALUE or RUNNING_TIME keys default to 0, which gives
        // a frequency of 0.
        Bundle bundle = getArguments();
        int total_steps = bundle.getInt("STEP_VALUE",0);
        int runningTime =  bundle.getInt("RUNNING_TIME",0);
        int stepFreq = getStepFrequency(total_steps,runningTime);
        mAvgFreqencyView.setText(String.valueOf(stepFreq));
        mTotalStepsView.setText(String.valueOf(total_steps));
        
        TextView userNameView = (TextView)  view.findViewById(R.id.me_name);
        String userNameStr = Utils.getSharedPreferenceStringValue(getActivity(),"NICKNAME","");
        userNameView.setText(userNameStr);
        RoundImageView userPhotoView = (RoundImageView)  view.findViewById(R.id.me_avatar);
        
        if(getActivity() != null){
            // An empty or unreadable path makes decodeFile return null, which keeps the layout's
            // default avatar.
            Bitmap bitmap = BitmapFactory.decodeFile(Utils.getSharedPreferenceStringValue(getActivity(), "USER_PHOTO_LOCAL", "") );
            Log.v("itemtao","Utils.getSharedPreferenceStringValue(getActivity(), Utils.USER_PHOTO_LOCAL,) = "+Utils.getSharedPreferenceStringValue(getActivity(), "USER_PHOTO_LOCAL","") );
            if(bitmap != null){
                userPhotoView.setImageBitmap(bitmap);
            } 
        }

        // This runs once per finished run; a flag in the arguments skips it when the view is recreated.
        if(!bundle.getBoolean("PK_SAVED", false)){
            bundle.putBoolean("PK_SAVED", true);
            savePKData2DB(total_steps,runningTime);
        }
    }
    
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        
        // The handler is created before the upload because the upload thread posts to mHandler
        // straight away.
        mHandler = new ResultHandler(this);

        // uploadPKResult2Server reads only steps and stepFreq from this object; the request's
        // name, ID and photo come from shared preferences instead.
        PKTaskOld.UserInfo userInfo = new PKTaskOld.UserInfo();
        userInfo.userName = Utils.getSharedPreferenceStringValue(getActivity(),"demo_user_name","John");
        userInfo.userId = userInfo.userName + "@gmail.com";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // Start and end both get today's date in year/month/day form.
        userInfo.startTime = sdf.format(new Date());
        userInfo.endTime =  sdf.format(new Date());
        Bundle bundle = getArguments();
        userInfo.steps = bundle.getInt("STEP_VALUE",0);
        userInfo.runningTime = bundle.getInt("RUNNING_TIME",0);
        userInfo.stepFreq = getStepFrequency(userInfo.steps,userInfo.runningTime);
        
        uploadPKResult2Server(userInfo);
        
    }
    
    /**
     * Does nothing once the fragment has lost its activity. The room and open IDs come from the
     * activity's client handler. The JSON is built on the calling thread, and only the write runs
     * on the worker.
     */
    private void uploadPKResult2Server(PKTaskOld.UserInfo userInfo){
        if(getActivity() != null){
            final PKRunningActivity parent = (PKRunningActivity)getActivity();
            Gson gson = new Gson();
            UploadPKResultRequestBody uploadPKResultRequestBody = new UploadPKResultRequestBody();
            uploadPKResultRequestBody.setRoomId(parent.getPKClientHandler().getRoomId());
            uploadPKResultRequestBody.setOpenId(parent.getPKClientHandler().getOpenId());
            uploadPKResultRequestBody.setStatus("finish");

            Result pkResult = new Result();
            pkResult.set_id(Utils.getSharedPreferenceStringValue(getActivity(),"ID",""));
            pkResult.setName(Utils.getSharedPreferenceStringValue(getActivity(),"NICKNAME",""));
            pkResult.setGender(Utils.getSharedPreferenceIntValue(getActivity(),"Gender",0));
            // Keeps only the last path segment, so a stored path such as /a/b/me.png sends me.png.
            // A path made only of slashes splits into an empty array, leaving photoName null.
            String[] photoArray = Utils.getSharedPreferenceStringValue(getActivity(),"USER_PHOTO_LOCAL","").split("/");
            String photoName = null;
            if(photoArray != null && photoArray.length > 0){
                photoName = photoArray[photoArray.length-1];
            }
            Log.v("PKTask","photoName = "+photoName);
            pkResult.setPhoto(photoName);
            pkResult.setSteps(userInfo.steps);
            pkResult.setStepsFreq((int)userInfo.stepFreq);
            uploadPKResultRequestBody.setResult(pkResult);
            final String requestBodyStr = gson.toJson(uploadPKResultRequestBody);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Posts an empty message with what 2 before writing, even when the channel
                    // turns out to be null.
                    mHandler.sendEmptyMessage(2);
                   Channel channel= parent.getChannel();
                   if(channel == null) return;
                    // getBytes uses the platform default charset, which is UTF-8 on Android; the
                    // buffer is sized to exactly that byte count.
                    byte[] value = requestBodyStr.getBytes();
                    ByteBufAllocator alloc = channel.alloc();
                    ByteBuf buf = alloc.buffer(value.length);
                    buf.writeBytes(value);
                    
                    // writeAndFlush is asynchronous, and its outcome is not checked here.
                    channel.writeAndFlush(buf);
                }
             }).start();
        }
        
    }
    
    /**
     * The integer division runs before the float conversion: 95 steps over 40 gives 5700 / 40 =
     * 142, not 142.5. A running time of zero returns 0 instead of dividing by zero.
     */
    private int getStepFrequency(int total_steps,int runningtime){
        if(runningtime == 0){
            return 0;
        }
        float frequency = total_steps*60/runningtime;
        return (int)frequency;
    }
    
    private void savePKData2DB(final int total_steps,final int runningtime){
        // The resolver is taken on the UI thread, so the worker never calls getActivity, which can
        // return null after detach.
        final ContentResolver resolver = getActivity().getContentResolver();
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(SportsProviderContract.PKHistoryTable.COLUMN_STEPS, total_steps);
                values.put(SportsProviderContract.PKHistoryTable.COLUMN_RUNNINGTIME,runningtime);
                // Calories are estimated at 0.02 per step, so 1,000 steps store 20.0.
                values.put(SportsProviderContract.PKHistoryTable.COLUMN_CALORIE, total_steps*0.02f);
                resolver.insert(SportsProviderContract.URI_PKHISTORY, values);
            }
        }).start();
    }
    
    /**
     * Holds the fragment weakly and ignores messages once the fragment is gone, detached or
     * without an activity.
     */
    public class ResultHandler extends Handler{
        WeakReference<FinishFragment> mFinishFragment;
        public ResultHandler(FinishFragment finishFragment){
            this.mFinishFragment = new WeakReference<FinishFragment>(finishFragment);
        }
        @Override
        public void handleMessage(Message msg) {
            FinishFragment finishFragment = mFinishFragment.get();
            if(finishFragment == null || finishFragment.getActivity() == null || finishFragment.isDetached()){
                return;
            }
            switch(msg.what){
                case PKRunningActivity.MSG_SHOW_PK_RESULT:
                    // Cancels any pending request-failure notice so it doesn't appear after the
                    // result has arrived.
                    removeMessages(PKRunningActivity.MSG_SHOW_REQUEST_FAIL_NOTICE);
                    // msg.obj must be a Bundle; it becomes the ResultFragment's arguments.
                    Bundle bundle = (Bundle)msg.obj;
                    Fragment resultFragment = new ResultFragment();
                    resultFragment.setArguments(bundle);
                    // commitAllowingStateLoss avoids an exception when the message arrives after
                    // the activity has saved its state.
                    finishFragment.getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, resultFragment)
                    .commitAllowingStateLoss();
                    break;
                case PKRunningActivity.MSG_SHOW_REQUEST_FAIL_NOTICE:
                    Toast.makeText(finishFragment.getActivity(), R.string.request_pk_result_fail, Toast.LENGTH_SHORT).show();
                    break;
                    
                case PKRunningActivity.MSG_SHOW_PK_RESULT_FOR_TEST:
                    // msg.obj must be non-null, since its text is passed to showResult before the
                    // channel is closed.
                    PKRunningActivity parent = (PKRunningActivity)FinishFragment.this.getActivity();
                    if(parent != null){
                        parent.showResult(msg.obj.toString());
                        parent.getChannel().close();
                    }
                    break;
            }
        }
    }
}
