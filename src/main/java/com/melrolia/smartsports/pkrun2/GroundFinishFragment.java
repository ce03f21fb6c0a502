/*
 * Shows the end-of-run summary, records the run locally, and switches to a result screen when a
 * result message arrives. The fragment must be created with arguments carrying STEP_VALUE and
 * RUNNING_TIME. onViewCreated reads them and shows total steps and per-minute step frequency
 * beside the stored nickname and photo. It then inserts a PK history row through the content
 * resolver on a background thread. onActivityCreated creates a ResultHandler bound to this
 * fragment by weak reference, which replaces the fragment with ResultFragment on
 * MSG_SHOW_PK_RESULT and shows a failure toast on MSG_SHOW_REQUEST_FAIL_NOTICE.
 */
package com.melrolia.smartsports.pkrun2;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.BitmapUtils;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.RoundImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GroundFinishFragment extends Fragment
{
	private TextView mCountDown;
	
	/**
	 * Created in onActivityCreated; receives the result and failure messages for this screen.
	 */
	private Handler mHandler;
	TextView mAvgFreqencyView;
    TextView mTotalStepsView;
    int port = 8080;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_groundrunning_finish,container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		mCountDown = (TextView) view.findViewById(R.id.countdown);
		mCountDown.setText(R.string.finish_indicator);
		
		mAvgFreqencyView = (TextView)view.findViewById(R.id.step_frequency);
	    mTotalStepsView = (TextView)view.findViewById(R.id.total_steps);
	    
	    // getArguments must not be null here, or the getInt calls below throw.
	    Bundle bundle = getArguments();
	    int total_steps = bundle.getInt("STEP_VALUE", 0);
        int runningTime = bundle.getInt("RUNNING_TIME", 0);
        int stepFreq = getStepFrequency(total_steps, runningTime);
        mAvgFreqencyView.setText(String.valueOf(stepFreq));
        mTotalStepsView.setText(String.valueOf(total_steps));
        
        TextView userNameView = (TextView) view.findViewById(R.id.me_name);
        RoundImageView photoView = (RoundImageView) view.findViewById(R.id.me_avatar) ;
        // Falls back to ANTA when no nickname is stored.
        String userNameStr = Utils.getSharedPreferenceStringValue(getActivity(), "NICKNAME", "ANTA");
        userNameView.setText(userNameStr);
        String userPhotoStr = Utils.getSharedPreferenceStringValue(getActivity(), "USER_PHOTO_LOCAL", "");
        Bitmap compressBitmap = setSlideMenuPhoto(userPhotoStr);
        // A null bitmap means no photo path was stored or it could not be decoded and compressed,
        // so the bundled default avatar is shown instead.
        if (compressBitmap != null) {
            photoView.setImageBitmap(compressBitmap);
        } else {
            photoView.setImageResource(R.drawable.user_photo_b);
        }
        
        // The insert runs once per finished run; a flag in the arguments skips it when the view is recreated.
        if (!bundle.getBoolean("PK_SAVED", false)) {
            // The flag is set before the insert thread starts, so a view recreated while the
            // thread is still running also skips the insert.
            bundle.putBoolean("PK_SAVED", true);
            savePKData2DB(total_steps, runningTime);
        }
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created once the host activity exists; the no-argument Handler uses the looper of the
		// calling thread, which for this lifecycle callback is the main thread.
		mHandler = new ResultHandler(this);
		// Fills a PKTask.UserInfo from preferences and the same arguments; the ID appends
		// @gmail.com to the user name, and start and end are both today's date in yyyy/MM/dd form.
		PKTask.UserInfo info = new PKTask.UserInfo();
		info.userName =  Utils.getSharedPreferenceStringValue(getActivity(), "demo_user_name" ,"John");
		info.userId = info.userName + "@gmail.com";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		info.startTime = sdf.format(new Date());
		info.endTime = sdf.format(new Date());
		Bundle bundle = getArguments();
		info.steps = bundle.getInt("STEP_VALUE", 0);
		info.runningTime = bundle.getInt("RUNNING_TIME", 0);
		info.stepFreq = getStepFrequency(info.steps, info.runningTime);
	}
	

	/**
	 * Returns total_steps*60/runningtime, or 0 when runningtime is 0 to avoid dividing by zero;
	 * the division is integer, so 100 steps over 70 gives 6000/70 = 85.
	 */
	private int getStepFrequency(int total_steps, int runningtime) {
	    int frequency = 0;
	    if (0!=runningtime) {
	        frequency = (float)(total_steps*60/runningtime)>(int)(total_steps*60/runningtime)?(int)(total_steps*60/runningtime)+1:(int)(total_steps*60/runningtime);
	    }
	    return frequency;
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep a finished
     * fragment alive, and drops messages once the fragment is gone, has no activity or is
     * detached.
     */
    public class ResultHandler extends Handler
	{
	    WeakReference<GroundFinishFragment> mFinishFragment;
	    
	    public ResultHandler(GroundFinishFragment finishFragment) {
	        mFinishFragment = new WeakReference<GroundFinishFragment>(finishFragment);
	    }
	    
		public void handleMessage(Message msg)
		{
		    GroundFinishFragment finishFragment = mFinishFragment.get();
		    if (null != finishFragment && null != finishFragment.getActivity() 
		            && !finishFragment.isDetached()) {
		        switch (msg.what)
	            {
	                // result received
	                case PKRunningActivity2.MSG_SHOW_PK_RESULT:
	                {
	                    // Clears any queued failure notice, so its toast cannot follow a result
	                    // that has already arrived.
	                    removeMessages(PKRunningActivity2.MSG_SHOW_REQUEST_FAIL_NOTICE);
	                    // msg.obj must be a Bundle; it becomes ResultFragment's arguments.
	                    Bundle data = (Bundle) msg.obj;
	                    Fragment resultFragment = new ResultFragment();
	                    resultFragment.setArguments(data); 
	                    // commitAllowingStateLoss lets the replace run even if the activity has
	                    // already saved its state.
	                    finishFragment.getFragmentManager().beginTransaction().replace(R.id.fragment, resultFragment).commitAllowingStateLoss(); 
	                }
	                    break;
	                // result request failed
	                case PKRunningActivity2.MSG_SHOW_REQUEST_FAIL_NOTICE:
	                    Toast.makeText(finishFragment.getActivity(), R.string.request_pk_result_fail, Toast.LENGTH_SHORT).show();
	                    break;
	                default:
	                    break;
	            }
		    }
		}
	}
	
	private void savePKData2DB(final int total_steps, final int runningtime) {
	    // The resolver is fetched on the calling thread, where getActivity must be non-null, so
	    // the worker thread does not depend on the fragment staying attached.
	    final ContentResolver resolver = getActivity().getContentResolver();
	    new Thread (new Runnable() {
            
            @Override
            public void run() {
                ContentValues pkValues = new ContentValues();
                pkValues.put(SportsProviderContract.PKHistoryTable.COLUMN_STEPS, total_steps);
                pkValues.put(SportsProviderContract.PKHistoryTable.COLUMN_RUNNINGTIME, runningtime);
                // Calories are 0.02 per step, so 5000 steps store 100.0.
                float calorie = total_steps * 0.02F;
                pkValues.put(SportsProviderContract.PKHistoryTable.COLUMN_CALORIE, calorie);
                resolver.insert(SportsProviderContract.URI_PKHISTORY, pkValues);
            }
        }).start();
	}
	
    /*
     * Decodes and compresses the photo at the given path; returns null if there is none.
     */
    private Bitmap setSlideMenuPhoto(String photoName) {
        Bitmap bitmap = null;
        if (null != photoName && (!photoName.trim().equals(""))) {             
            Bitmap oldphoto = BitmapFactory.decodeFile(photoName);
            Bitmap compressbitmap = BitmapUtils.compressImage(oldphoto);
            // BitmapFactory.decodeFile returns null for a missing or unreadable file; only a
            // non-null compressed bitmap replaces the null result.
            if (null != compressbitmap) {
                bitmap = compressbitmap;
            }            
        }
        return bitmap;
      }
}
