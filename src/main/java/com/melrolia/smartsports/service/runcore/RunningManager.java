/*
 * Tracks one workout at a time: starting, pausing, resuming and stopping it per run type, and
 * driving a phone step sensor, a GPS worker and a shoe-chip worker whose callbacks feed distance
 * and step fields. A one-second Timer adds to elapsed time, recomputes distance and calories,
 * notifies weakly held listeners and writes per-minute and per-kilometre segments into the current
 * DataManager. At stop, integrateBasicOverviewData turns the counters into an overview record. Run
 * type, smart-shoe flag, shoe id and run status are static fields, so all instances share them.
 * backup and restore save and reload the run state as a JSON file in the app cache directory.
 * startRunning or restore must run before any getter that reads the DataManager.
 */
package com.melrolia.smartsports.service.runcore;

import android.content.Context;
import android.util.Log;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.persistence.CacheData;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.gps.CustLocation;
import com.melrolia.smartsports.service.gps.GpsStatusUpdater;
import com.melrolia.smartsports.utils.FihDate;
import com.melrolia.smartsports.utils.Utils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class RunningManager {

	public static final String TAG = "RunningManager";
	public static final boolean FLAG_SUPPORT_BACKUP_RESTORE = false;
	
	/**
	 * Static, so every instance shares it; the constructor resets it to "", and startRunning and
	 * restore set it.
	 */
	public static String mCurrentShoesId = "";
	/**
	 * True from startRunning until the end of stopRunning; restore copies the cached value back.
	 */
	public static boolean FLAG_RUN_STATUS = false;
	
	/**
	 * Ordinals are stored in the overview record and in the cache, and restore indexes values() by
	 * the cached ordinal, so reordering these constants changes the meaning of saved data.
	 */
	public enum RunType {
		NONE, INDOOR_MODE, OUTDOOR_MODE, PK_MODE, RESEARCH_MODE;
	};
	/**
	 * pauseRunning, resumeRunning and stopRunning switch on this, so they act on whichever type
	 * was last started or restored.
	 */
	public static RunType NOW_RUN_TYPE = RunType.NONE;
	/**
	 * Picks chip or phone data for distance, notifications, segments and the *_result getters.
	 */
	public static boolean IS_WEARING_SMART_SHOES = false;

	public void setCurrentRunType(RunType type) {
		NOW_RUN_TYPE = type;
	}

	public void setIfWearSmartShoes(boolean wearSmartShoes) {
		IS_WEARING_SMART_SHOES = wearSmartShoes;
	}
	
	/**
	 * 运动状态监听
	 */
	public interface RunningStatusListener {
		/**
		 * 运动时刷新效果
		 */
		public void onUpdate();
		
		/**
		 * 智能鞋蓝牙连接时，每秒仅更新时间
		 */
		public void onUpdateOnlyTime();
		
		public void onLocationChanged(); 
	}

	BLEService mService;
	PhoneSensorWorker mPhoneSensorWorker;
	ChipWorker mChipWorker;
	GpsWorker mGpsWorker;
	PkWorker mPkWorker;
	GpsStatusUpdater mGpsStatusListener;

	private Timer mTimer;
	/**
	 * startRunning and restoreRunning overwrite this from the "Weight" preference, whose default
	 * is "0"; with no preference stored, calories stay 0, and a non-integer string makes
	 * Integer.valueOf throw.
	 */
	int mUserWeight = 60; // default user weight

	// running related data items
	private int mMaxSpeed = 0; // value is in seconds that used for one km
	private int mMinSpeed = 0; // value is in seconds that used for one km
	private int mEllapsedTime = 0; // value is in seconds
	private float mCallorie = 0f; // value is full KCal
	private float mDistance = 0f; // value is KM

	/**
	 * Snapshots taken at the last whole-minute tick, so each minute segment holds only that
	 * minute's increase.
	 */
	private float lm_mCalories = 0;
	private float lm_mDistance = 0;
	private int lm_mSensorSteps = 0;
	/**
	 * Distance and elapsed time at the last kilometre mark; the next kilometre is counted from
	 * these.
	 */
	private float lk_mDistance = 0;
	private int lk_mEllapsedTime = 0;

	private int mSensorSteps = 0; // steps, from phone sensor
	private float mSensorDistance = 0; // from phone sensor

	private float mGpsDistance = 0; // from gps
	private float mChipRealTimeDistance = 0; // from chip

	/**
	 * Timestamp forms built by FihDate.getUTCTimeStamp_New; they go into the overview record and
	 * the cache.
	 */
	private long mStartTime_Intenal;
	private long mStopTime_Intenal;
	private String mStartTime;
	private String mStopTime;
	
	private Date mStartDate;
	private Date mStopDate;
	
	/**
	 * Atomic because the Timer thread reads it while pause and resume set it from the caller's
	 * thread.
	 */
	private AtomicBoolean mPausing = new AtomicBoolean(false);
	
	/**
	 * Weak references let a registered listener be garbage-collected without unregistering; dead
	 * entries are pruned on add and remove.
	 */
	private List<WeakReference<RunningStatusListener>> mRunningStatusListener = new LinkedList<WeakReference<RunningStatusListener>>();

	/**
	 * Only steps and distance are kept; speed, calories and pace from the sensor are ignored
	 * because this class computes its own.
	 */
	private PhoneSensorWorker.ICallback mCallback = new PhoneSensorWorker.ICallback() {
		@Override
		public void stepsChanged(int steps) {
			mSensorSteps = steps;
		}

		@Override
		public void distanceChanged(float distance) {
			mSensorDistance = distance;
		}

		@Override
		public void speedChanged(float speed) {
		}

		@Override
		public void caloriesChanged(float calories) {
		}

		@Override
		public void paceChanged(int pace) {
		}
	};

	private GpsWorker.GpsCallback mGpsCallback = new GpsWorker.GpsCallback() {
		@Override
		public void locationChanged() {
			// update map

			doLocationUpdate();
		}

		@Override
		public void distanceChanged() {
			// just for update distance use
			mGpsDistance = mGpsWorker.getDistance();
		}
	};

	private ChipWorker.ChipCallback mChipCallback = new ChipWorker.ChipCallback() {
		@Override
		public void realTimeDataChanged(int distance) {
			// Scales the chip value to km: a reported 250 gives 250 * 10 / 1000 = 2.5.
			mChipRealTimeDistance = distance * 10f / (float) 1000;

			// With smart shoes, chip distance replaces mDistance at once and calories follow;
			// listeners get onUpdate on every chip report either way.
			if (IS_WEARING_SMART_SHOES) {
				mDistance = mChipRealTimeDistance;

				updateCallorie();
			}

			doUpdate();
		}
	};

	/**
	 * 为了防止内存泄露需要使用弱引用
	 */
	private static <T> void removeDeadReference(List<WeakReference<T>> list) {
		// Uses the iterator so entries can be removed during the traversal without a
		// ConcurrentModificationException.
		for (Iterator<WeakReference<T>> iterator = list.iterator(); iterator
				.hasNext();) {
			WeakReference<T> weakRef = iterator.next();

			if (weakRef.get() == null) {
				iterator.remove();
			}
		}
	}

	/**
	 * Only wires the workers to their callbacks; nothing is measured until startRunning, and
	 * mDataManager stays null until startRunning or restore.
	 */
	public RunningManager(BLEService service) {
		mService = service;

		mPhoneSensorWorker = new PhoneSensorWorker(service);
		mPhoneSensorWorker.registerCallback(mCallback);

		mChipWorker = new ChipWorker(service);
		mChipWorker.registerChipCallback(mChipCallback);

		mGpsWorker = new GpsWorker();
		mGpsWorker.registerGpsCallback(mGpsCallback);

		mPkWorker = new PkWorker(service);

		mCurrentShoesId = "";
	}
	
	/**
	 * Called only by startRunning for indoor and outdoor runs; restoreRunning skips it so restored
	 * counters survive.
	 */
	private void initRunningData() {
		// running related data items
		mMaxSpeed = 0; // value is in seconds that used for one km
		mMinSpeed = 0; // value is in seconds that used for one km
		mEllapsedTime = 0; // value is in seconds
		mCallorie = 0f; // value is full KCal
		mDistance = 0f; // value is KM

		lm_mCalories = 0;
		lm_mDistance = 0;
		lm_mSensorSteps = 0;
		lk_mDistance = 0;
		lk_mEllapsedTime = 0;

		mSensorSteps = 0; // steps, from phone sensor
		mSensorDistance = 0; // from phone sensor

		mGpsDistance = 0; // from gps
		mChipRealTimeDistance = 0; // from chip
		
		mPausing.set(false);
	}
	
	public PkWorker getPkWorker() {
		return mPkWorker;
	}
	
	public ChipWorker getChipWorker() {
		return mChipWorker;

	}


	/**
	 * 当前运动的数据集合
	 */
	public DataManager getDataManager() {
		// Null before the first startRunning or restore, so getters that dereference it fail until
		// then.
		return mDataManager;
	}
	DataManager mDataManager;

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public synchronized void addRunningStatusListener(RunningStatusListener listener) {
		if (listener != null) {
			boolean needAdd = true;
			
			for (WeakReference<RunningStatusListener> l : mRunningStatusListener) {
				RunningStatusListener _listener = l.get();
				
				if (_listener != null) {
					if (_listener == listener) {
						needAdd = false;
					}
				}				
			}
			
			if (needAdd) {
				mRunningStatusListener.add(new WeakReference<RunningStatusListener>(listener));
			}
			
			removeDeadReference(mRunningStatusListener);
		}
	}
	
	/**
	 * 移除监听
	 * 
	 * @param listener
	 */
	public synchronized void delRunningStatusListener(RunningStatusListener listener) {
		// Removes every entry whose referent is this exact object, then prunes cleared ones.
		removeReference(mRunningStatusListener, listener);
		removeDeadReference(mRunningStatusListener);
	}

	private static <T> void removeReference(List<WeakReference<T>> list,
			T reference) {
		for (Iterator<WeakReference<T>> iterator = list.iterator(); iterator.hasNext();) {
			WeakReference<T> weakRef = iterator.next();
			if (weakRef.get() == reference) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Listeners run on the calling thread: the Timer's background thread for ticks, or whatever
	 * thread delivers the chip callback.
	 */
	private synchronized void doUpdate() {
		for (WeakReference<RunningStatusListener> listener : mRunningStatusListener) {
			RunningStatusListener _listener = listener.get();			
			
			if (_listener != null) {
				_listener.onUpdate();
			}
		}
	}
	
	private synchronized void doUpdateOnlyTime() {
		for (WeakReference<RunningStatusListener> listener : mRunningStatusListener) {
			RunningStatusListener _listener = listener.get();			
			
			if (_listener != null) {
				_listener.onUpdateOnlyTime();
			}
		}
	}

	private synchronized void doLocationUpdate() {
		for (WeakReference<RunningStatusListener> listener : mRunningStatusListener) {
			RunningStatusListener _listener = listener.get();			
			
			if (_listener != null) {
				_listener.onLocationChanged();
			}
		}
	}

	/**
	 * Sets the static flags and a fresh DataManager (discarding the previous run's) before the
	 * switch, so they change even for PK and research modes, which skip the timer and counter
	 * reset. NONE only sets the flags.
	 */
	public void startRunning(RunType type, boolean wearSmartShoes, String shoesId) {
		Log.d(TAG, "RunningManager->startRunning()->type:" + type + "->smart?:" + wearSmartShoes);
		
		mCurrentShoesId = shoesId;
		FLAG_RUN_STATUS = true;
		setCurrentRunType(type);
		setIfWearSmartShoes(wearSmartShoes);
		
		mDataManager = new DataManager(mService);
		
		// 设置用户体重
		String weightStr = Utils.getSharedPreferenceStringValue(mService, "Weight", "0");
		mUserWeight = Integer.valueOf(weightStr);		

		switch (type) {
		case INDOOR_MODE: {
			initRunningData();
			startTimerCounting();

			mPhoneSensorWorker.startPhoneSensor();

			// Indoor runs ask for a single fix only; outdoor runs request continuous updates.
			mGpsWorker.requestSingleLocationUpdate();
			break;
		}
		case OUTDOOR_MODE: {
			initRunningData();
			startTimerCounting();

			mPhoneSensorWorker.startPhoneSensor();

			mGpsWorker.requestDataUpdate();
			break;
		}
		case PK_MODE: {
			mPkWorker.startPk();
			break;
		}
		case RESEARCH_MODE: {
			Log.e("dbg","startRunning -RESEARCH_MODE:-"+
				" startRunning(RunType type, boolean wearSmartShoes, String shoesId)");
			mPkWorker.startPkSearch();
			break;
		}
		}
	}
	
	/**
	 * Only indoor and outdoor runs pause; the Timer keeps firing but skips work while mPausing is
	 * set.
	 */
	public void pauseRunning() {
		switch (NOW_RUN_TYPE) {
		case OUTDOOR_MODE: {
			pauseTimerCounting();

			mPhoneSensorWorker.stopPhoneSensor();
			break;
		}
		case INDOOR_MODE: {
			pauseTimerCounting();

			mPhoneSensorWorker.stopPhoneSensor();
			break;
		}
		}
	}
	
	/**
	 * The sensor restarts from the last steps and distance so totals continue instead of
	 * restarting at zero.
	 */
	public void resumeRunning() {
		switch (NOW_RUN_TYPE) {
		case OUTDOOR_MODE: {
			resumeTimerCounting();

			// 注意：步频传感器每次只能恢复步数和里程，因此对于平均步频和平均步幅有影响
			mPhoneSensorWorker.restorePhoneSensor(mSensorSteps, mSensorDistance, 0, 0, 0);
			break;
		}
		case INDOOR_MODE: {
			resumeTimerCounting();

			// 注意：步频传感器每次只能恢复步数和里程，因此对于平均步频和平均步幅有影响
			mPhoneSensorWorker.restorePhoneSensor(mSensorSteps, mSensorDistance, 0, 0, 0);
			break;
		}
		}
	}

	/**
	 * stopTimerCounting runs before integrateBasicOverviewData so the stop time and elapsed time
	 * are final when the overview is built.
	 */
	public void stopRunning() {
		Log.d(TAG, "stopRunning()");

		switch (NOW_RUN_TYPE) {
		case INDOOR_MODE: {
			if (IS_WEARING_SMART_SHOES)
				mChipWorker.stopRun(mStopDate);

			mPhoneSensorWorker.stopPhoneSensor();

			mGpsWorker.stopDataUpdate();

			stopTimerCounting();

			integrateBasicOverviewData();
			break;
		}
		case OUTDOOR_MODE: {
			if (IS_WEARING_SMART_SHOES)
				mChipWorker.stopRun(mStopDate);

			mPhoneSensorWorker.stopPhoneSensor();

			mGpsWorker.stopDataUpdate();

			stopTimerCounting();

			integrateBasicOverviewData();
			break;
		}
		case PK_MODE: {
			mPkWorker.stopPk();
			break;
		}
		case RESEARCH_MODE: {
			mPkWorker.stopPkSearch();
			break;
		}
		}

		FLAG_RUN_STATUS = false;
	}

	/**
	 * 汇总生成本次运动的概要数据
	 */
	private void integrateBasicOverviewData() {
		OverViewData overViewData = new OverViewData();

		// 普适的开始+结束时间信息
		overViewData.mUserId = getId();
		
		overViewData.mStartTime = getStartTime();
		overViewData.mStartTime_Intenal = mStartTime_Intenal;
		overViewData.mEndTime = getStopTime();
		overViewData.mEndTime_Intenal = mStopTime_Intenal;
		
		overViewData.mRunType = NOW_RUN_TYPE.ordinal();
		overViewData.mShoesId = mCurrentShoesId;
		overViewData.mIsSmart = IS_WEARING_SMART_SHOES;

		// 普适的总时间信息
		overViewData.mRunningTime = String.valueOf(mEllapsedTime);
		
		overViewData.mPhoneSteps = mSensorSteps;
		overViewData.mPhoneDistance = mDistance;
		overViewData.mPhoneCal = mCallorie;
		// Average pace in seconds per km, truncated: 1500 s over 3.4 km gives 441.
		overViewData.mPhoneAvgSpeed = 0 == mDistance ? 0 : (int) (mEllapsedTime / mDistance);
		
		// 手机数据需补上最后一段不足一公里的距离
		if (!this.IS_WEARING_SMART_SHOES) {
			// Adds the last partial kilometre as a segment. Example: 3.4 km at 1500 s with the
			// last mark at 3.0 km and 1200 s gives 300 / 0.4 = 750 s per km.
			float tailDistance = mDistance - lk_mDistance;
			int tailCostTime = mEllapsedTime - lk_mEllapsedTime;
			if (tailDistance > 0 && tailCostTime > 0) {
				int tailSpeed = (int) (tailCostTime / tailDistance);
				SegmentData segData = new SegmentData();
				segData.setmDate(new Date().getTime());
				segData.setSpeed(tailSpeed);
				// The tail changes max/min only when the whole run is over 1 km; for a shorter run
				// the tail segment is still stored.
				if (overViewData.mPhoneDistance > 1) {
					updateMaxMinSpeed(tailSpeed, false);
				}
				mDataManager.inputKilometreSegmentData(segData);
			}
		}
		
		overViewData.mPhoneMaxSpeed = mMaxSpeed;
		overViewData.mPhoneMinSpeed = mMinSpeed;
		
		// Keeps max ≤ average ≤ min in seconds per km. In the example the average is 441, so a
		// tail of 750 moves min to 750, and a max above 441 would be cut to 441.
		if (overViewData.mPhoneDistance>=1) {
			if (overViewData.mPhoneMaxSpeed>overViewData.mPhoneAvgSpeed) {
				Log.d(TAG, "max speed value should be smaller than avg: " + overViewData.mPhoneMaxSpeed);
				overViewData.mPhoneMaxSpeed = overViewData.mPhoneAvgSpeed;
			}
			if (overViewData.mPhoneMinSpeed<overViewData.mPhoneAvgSpeed) {
				Log.d(TAG, "max speed value should be bigger than avg: " + overViewData.mPhoneMinSpeed);
				overViewData.mPhoneMinSpeed = overViewData.mPhoneAvgSpeed;
			}
		}
		// km/h: 3600 * 3.4 / 1500 = 8.16.
		overViewData.mPhoneAvgVelocity = 0==mEllapsedTime ? 0 : (float) 3600 * mDistance / mEllapsedTime;
		
		// Steps per minute in integer arithmetic: 3000 steps in 1500 s gives 120.
		overViewData.mPhoneStepFreq = 0 == mEllapsedTime ? 0 : 60 * mSensorSteps / mEllapsedTime;
		// Stride in cm, since a km is 100000 cm: 3.4 km over 3000 steps gives about 113.3.
		overViewData.mPhoneStepStride = 0 == mSensorSteps ? 0 : ((float) (100000))*(mDistance) / mSensorSteps;
		
		// Altitude and climb are filled only outdoors; indoor records keep the OverViewData
		// defaults.
		if (NOW_RUN_TYPE == RunType.OUTDOOR_MODE) {
			overViewData.mGpsAvgAltitude = mGpsWorker.getAllAvAltitude();
			overViewData.mGpsClimb = mGpsWorker.getAllClimb();
		}
		
		mDataManager.inputOverViewData(overViewData);
		
		// GPS轨迹原始数据
		mDataManager.inputAllGpsRawData(getGpsRoadMap());		
	}

	/**
	 * The first kilometre seeds both values. After that, a larger time (slower) raises min and a
	 * smaller one (faster) lowers max.
	 */
	private void updateMaxMinSpeed(int speed, boolean isFirstKilometer) {
		if(isFirstKilometer){
			mMinSpeed = speed;
			mMaxSpeed = speed;
		} else {
			if (speed > mMinSpeed) {
				mMinSpeed = speed;
			}
			if (speed < mMaxSpeed) {
				mMaxSpeed = speed;
			}
		}
	}

	/**
	 * 轨迹，用于画图
	 * 
	 * @return
	 */
	public List<CustLocation> getGpsTracking() {
		return mGpsWorker.getGpsTracking();
	}

	/**
	 * 直接拿到跑道信息，而非在此处进行二次计算
	 * 
	 * @return
	 */
	public List<CustLocation> getGpsRoadMap() {
		return mGpsWorker.getGpsRoadMap();
	}
	
	/**
	 * 最新的定位点
	 * @return
	 */
	public CustLocation getLatestLocation() {
		return mGpsWorker.getLatestLocation();
	}

	/**
	 * 开始时间
	 */
	public String getStartTime() {
		return mStartTime;
	}

	/**
	 * 结束时间
	 */
	public String getStopTime() {
		return mStopTime;
	}

	/**
	 * 从Utils里面直接拿用户ID
	 * 
	 * @return
	 */
	private String getId() {
		String userId = Utils.getSharedPreferenceStringValue(mService,
				"ID", "");

		return userId;
	}

	/*
	 * 需要进行动态计算的getter
	 */
	public String getEllapsedTime() {
		int h = 0;
		int m = 0;
		int s = 0;

		h = mEllapsedTime / (60 * 60);
		m = (mEllapsedTime % (60 * 60)) / 60;
		s = mEllapsedTime % 60;

		String str = String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);

		return str;
	}
	
	public int getEllapsedTimeInt() {
		return mEllapsedTime;
	}

	public String getCallorie() {
		String str = String.valueOf(0.0f);
		try {
			// If formatting throws, the "0.0" set above is returned instead.
			str = String.format(Locale.ENGLISH, "%.2f", mCallorie);
		} catch (Exception e) {
		}

		return String.valueOf(str);
	}	

	/**
	 * Reads the DataManager's overview record. The phone fields there are written by
	 * integrateBasicOverviewData at stop, so before then the result depends on what DataManager
	 * holds.
	 */
	public int getAvgSpeed() {
		OverViewData overViewData = getDataManager().mOverViewData;
		return IS_WEARING_SMART_SHOES ? overViewData.mChipAvgSpeed : overViewData.mPhoneAvgSpeed;
	}
	/**
	 * 峰值区分鞋和手机数据
	 * @return
	 */
	public int getMaxSpeed(){
		return IS_WEARING_SMART_SHOES?getDataManager().mOverViewData.mChipMaxSpeed:getDataManager().mOverViewData.mPhoneMaxSpeed;
	}
	
	public int getMinSpeed(){
		return IS_WEARING_SMART_SHOES?getDataManager().mOverViewData.mChipMinSpeed:getDataManager().mOverViewData.mPhoneMinSpeed;
	}

	
	public float getCalorieFloat() {
		return mCallorie;
	}
	/**
	 * With smart shoes, calories come from the overview record's chip field; otherwise the live
	 * phone value is used, both with two decimals.
	 */
	public String getCallorie_result(){
	String str=String.valueOf(0.0f);
	try {
		String mCall=IS_WEARING_SMART_SHOES?String.format(
				Locale.ENGLISH, "%.2f", mDataManager.getOverViewData().mChipCal):
					String.format(Locale.ENGLISH, "%.2f", mCallorie);
		str=String.valueOf(mCall);
	} catch (Exception e) {
	}
	return str;
}

	private void addEllapsedTime() {
		mEllapsedTime++;
	}

	/**
	 * Live pace from the running counters: 1500 s over 3.4 km gives 441 s, shown as 7 min 21 s.
	 * Zero time or distance shows 0 and 0 rather than dividing.
	 */
	public String getSpeed() {
		int speed_sec = 0;
		int speed_min = 0;
		
		float distance = mDistance;
		String msg ;
		
		if (0 == mEllapsedTime || 0 == distance) {
			msg = mService.getString(
					R.string.run_indoor_speed, speed_min, speed_sec);
			return msg;
		}
			
		int s = (int) (mEllapsedTime / distance);
		speed_min = s / 60;
		speed_sec = (s) % 60;

		msg = mService.getString(
				R.string.run_indoor_speed, speed_min, speed_sec);

		return msg;
	}

	/**
	 * Same pace rule, but with smart shoes the distance comes from the chip field of the overview
	 * record.
	 */
	public String getSpeed_result() {
		int speed_sec = 0;
		int speed_min = 0;
		
		float distance = IS_WEARING_SMART_SHOES ? mDataManager
				.getOverViewData().mChipDistance : mDistance;
		String msg ;
		
		if (0 == mEllapsedTime || 0 == distance) {
			msg = mService.getString(
			R.string.run_indoor_speed, speed_min, speed_sec);
			return msg;
		}
			
		int s = (int) (mEllapsedTime / distance);
		speed_min = s / 60;
		speed_sec = (s) % 60;
		msg = mService.getString(R.string.run_indoor_speed, speed_min, speed_sec);

		return msg;
	}

	public String getStepFreq_result() {
		int stepFreq = (IS_WEARING_SMART_SHOES ? mDataManager
				.getOverViewData().mChipStepFreq : mDataManager
				.getOverViewData().mPhoneStepFreq);

		return String.valueOf(stepFreq);
	}
	
	public float getVelocity_result(){//平均速率
		return IS_WEARING_SMART_SHOES ? mDataManager
				.getOverViewData().mChipAvgVelocity : mDataManager
				.getOverViewData().mPhoneAvgVelocity;
	}

	public String getStepCount_result() {
		// Reports 0 until at least one second has been counted, whichever source is used.
		int mStep = IS_WEARING_SMART_SHOES ? (0 == mEllapsedTime ? 0 : mDataManager
				.getOverViewData().mChipSteps) : (0 == mEllapsedTime ? 0
				: mSensorSteps);

		return String.valueOf(mStep);
	}

	/**
	 * 室内或无步数时默认为90
	 * 
	 * @return
	 */
	public String getStepStride() {
		// Same cm-per-step formula as the overview, applied to live counters.
		float step_stride = (NOW_RUN_TYPE != RunType.INDOOR_MODE
				&& 0 != mSensorSteps ? ((float) 100000) * (mDistance)
				/ mSensorSteps : 90);

		return String.valueOf(step_stride);
	}

	public String getStepStride_result() {
		// Zero steps give a stride of 0, which is shown as "--"; other values get one decimal.
		float stride = IS_WEARING_SMART_SHOES ? (mDataManager
				.getOverViewData().mChipSteps == 0 ? 0
				: ((float) 100000) * (mDataManager.getOverViewData().mChipDistance)
						/ mDataManager.getOverViewData().mChipSteps)
				: (mSensorSteps == 0 ? 0 : ((float) 100000) * (mDistance)
						/ mSensorSteps);
		String str = "--";
		if (stride != 0) {
			str = String.format(Locale.ENGLISH, "%.1f", stride);
		}
		return String.valueOf(str);
	}


	/**
	 * 室内没有GPS，故无海拔，显示--
	 * @return
	 */
	public String getAltitude_result() {
		String mAltitude = "--";
		// Uses the GPS worker's current average altitude, while the overview uses
		// getAllAvAltitude.
		if (NOW_RUN_TYPE == RunType.OUTDOOR_MODE){
			mAltitude =String.format(Locale.ENGLISH, "%.2f",
					mGpsWorker.getAvAltitude());
		}
		return String.valueOf(mAltitude);
		}
		public String getAllClimb_result(){
			String mIdxClimb="--";
			if (NOW_RUN_TYPE == RunType.OUTDOOR_MODE) {
				mIdxClimb = String.format(Locale.ENGLISH, "%.2f",
						mGpsWorker.getAllClimb());
			}
			return  mIdxClimb;
		}


	/**
	 * Live distance in km with two decimals; "0.0" if formatting fails.
	 */
	public String getDistance() {
		String str = String.valueOf(0.0f);
		try {
			str = String.format(Locale.ENGLISH, "%.2f", mDistance);
		} catch (Exception e) {
		}

		return String.valueOf(str);
	}

	public float getDistanceFloat() {
		return mDistance;
	}
	
	public String getDistance_result() {
		String str = String.valueOf(0.0f);
		try {
			str = String.format(Locale.ENGLISH, "%.2f",
					IS_WEARING_SMART_SHOES ? mDataManager
							.getOverViewData().mChipDistance : mDistance);
		} catch (Exception e) {
		}

		return String.valueOf(str);
	}
	
	public String getCurrentShoesId(){
		return mCurrentShoesId;
	}

	/**
	 * Weight in kg times km times 1.036: 60 kg over 3.4 km gives about 211.34.
	 */
	private void updateCallorie() {
		mCallorie = (float) (mUserWeight * mDistance * 1.036);
	}

	private void updateDistance() {
		// While the shoe is connected, chip distance wins. After a disconnect, the phone or GPS
		// value is taken only when it is larger, so the shown distance never drops.
		if (IS_WEARING_SMART_SHOES) {
			float _gpsDistance = 0;
			if (NOW_RUN_TYPE == RunType.INDOOR_MODE) {
				_gpsDistance = Utils
						.retainTwoDecimal(mSensorDistance, 1);
			} else {
				_gpsDistance = Utils.retainTwoDecimal(
						mGpsDistance, 1);
			}			

			// 鞋子连接时取鞋子数据，断连时取手机传感器或GPS数据
			if (mService != null) {
				if (mService.isBTConnected()) {
					mDistance = mChipRealTimeDistance;
				} else {
					// 鞋子断连时，手机数据更大才采用
					if (_gpsDistance > mDistance) {
						mDistance = _gpsDistance;
					}
				}
			}
		} else {
			// Without smart shoes, indoor runs use the step sensor's distance and all other types
			// use GPS.
			if (NOW_RUN_TYPE == RunType.INDOOR_MODE) {
				mDistance = Utils.retainTwoDecimal(mSensorDistance,
						1);
			} else {
				mDistance = Utils.retainTwoDecimal(mGpsDistance, 1);
			}
		}
	}

	private void startTimerCounting() {
		if (null != mTimer) {
			Log.e(TAG, "PANIC! Timer status lost.");
		}

		mTimer = new Timer();
		// Runs every 1000 ms starting at once. Each tick adds one second, then updates distance
		// and calories, notifies listeners, and last checks for minute and kilometre boundaries,
		// so segments see this tick's values.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (!mPausing.get()) {					
					addEllapsedTime();
					updateDistance();
					updateCallorie();		
					
					// While the shoe is connected, only the clock is refreshed, because chip
					// reports already trigger full updates.
					if (IS_WEARING_SMART_SHOES) {
						if (mService != null) {
							if (mService.isBTConnected()) {
								// 鞋子连接时只更新时间
								doUpdateOnlyTime();
							} else {
								// 鞋子断开后，刷新手机数据
								doUpdate();
							}
						} 
					} else {
						doUpdate();
					}

					// 整分钟事件
					if (mEllapsedTime % 60 == 0) {
						Log.d(TAG, "new minute");
						if (IS_WEARING_SMART_SHOES) {
							SegmentData segData = new SegmentData();
							segData.setmDate(new Date().getTime());
							segData.setAltitude(mGpsWorker
									.getAvAltitude());

							mDataManager
									.inputMinuteAltitudeSegmentDataForSmartRun(segData);
						} else {
							SegmentData segData = new SegmentData();
							segData.setmDate(new Date().getTime());
							segData.setCalorie(mCallorie
									- lm_mCalories);// 用差值表示的量
							// Distance in the last minute times 60 gives km/h: 0.15 km gives 9.
							segData.setVelocity((mDistance - lm_mDistance) * 60);
							segData.setStepFreq(mSensorSteps
									- lm_mSensorSteps);
							segData.setAltitude(mGpsWorker
									.getAvAltitude());
							// If no steps were taken this minute, stride is 0 so there is no
							// division by zero.
							segData.setStepStride(mSensorSteps == lm_mSensorSteps ? 0
									: (float) (100000) * (mDistance - lm_mDistance)
											/ (mSensorSteps - lm_mSensorSteps));

							lm_mCalories = mCallorie;
							lm_mDistance = mDistance;
							lm_mSensorSteps = mSensorSteps;

							mDataManager.inputMinuteSegmentData(segData);
						}
					}
					// 整千米事件
					if (mDistance - lk_mDistance >= 1) {
						Log.d(TAG, "new kilometer");
						if (!IS_WEARING_SMART_SHOES) {
							SegmentData segData = new SegmentData();
							segData.setmDate(new Date().getTime());
							segData.setSpeed(mEllapsedTime - lk_mEllapsedTime);
							// The first kilometre is recognised by a zero baseline, which seeds
							// both max and min.
							updateMaxMinSpeed(mEllapsedTime - lk_mEllapsedTime, (lk_mDistance == 0));
							lk_mDistance = mDistance;
							lk_mEllapsedTime = mEllapsedTime;

							mDataManager.inputKilometreSegmentData(segData);
						}
					}
				}
			}
		}, 0, 1000);

		// The start time is taken when the timer is created. For a restored run, restore() sets
		// the cached start time again afterwards.
		Date date = new Date();
		mStartDate = date;
		
		String utcTimes = FihDate.getCurrentUTCdatetimeAsString(date);
		mStartTime = utcTimes;
		
		mStartTime_Intenal = FihDate.getUTCTimeStamp_New(date);
	}
	
	private void pauseTimerCounting() {
		// Setting an already paused run again does nothing; the GPS worker is paused as well.
		mPausing.compareAndSet(false, true);
		
		mGpsWorker.pauseRunning();
		
		Log.e(TAG, "mPausing set true");
	}
	
	private void resumeTimerCounting() {
		mPausing.compareAndSet(true, false);

		mGpsWorker.resumeRunning();
		
		Log.e(TAG, "mPausing set false");
	}

	/**
	 * Stamps the stop time before cancelling the Timer. Clearing mPausing leaves the next start
	 * unpaused even if the run was stopped while paused.
	 */
	private void stopTimerCounting() {
		Date date = new Date();
		mStopDate = date;
		
		String utcTimes = FihDate.getCurrentUTCdatetimeAsString(date);
		mStopTime = utcTimes;
		
		mStopTime_Intenal = FihDate.getUTCTimeStamp_New(date);
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}		
		
		mPausing.set(false);
	}
	
	/**
	 * The cache file lives in the app cache directory under CACHE_DATA_NAME; deleting a file that
	 * is missing is harmless.
	 */
	public void removeCacheData() {
		File f = new File(getAppDir(), CACHE_DATA_NAME);
		f.delete();
	}

	public boolean hasCacheData() {
		File f = new File(getAppDir(), CACHE_DATA_NAME);
		return f.exists();
	}
	
	/**
	 * 数据恢复
	 * 
	 */
	public void restore() {
		Log.e("@@@", "----restore----");
		if (!hasCacheData()) {
			Log.e("@@@", "no _cacheContent for restore");
			return;
		}
		String _cacheContent = readCacheData();
		Log.d("@@@", "" + _cacheContent);

		CacheData cacheData = null;
		try {
			cacheData = new Gson().fromJson(_cacheContent, CacheData.class);
		} catch (Exception e1) {
			Log.e("@@@", "bad json format");
		}
		if (cacheData == null) {
			Log.e("@@@", "no _cacheContent for restore");
			return;
		}
		FLAG_RUN_STATUS = cacheData.isRunning();
		// Throws if the cached ordinal is outside the enum's range.
		NOW_RUN_TYPE = RunType.values()[cacheData.getRunType()];
		mCurrentShoesId = cacheData.getShoesId();
		IS_WEARING_SMART_SHOES = cacheData.isSmartShoes();
		mEllapsedTime = cacheData.getRunningTime();
		mSensorSteps = cacheData.getPhoneSteps();
		
		mDistance = cacheData.getPhoneDistance();
		mCallorie = cacheData.getPhoneCal();
		// backup writes the same mDistance into both fields, so this second assignment gives the
		// same value as the first.
		mDistance = cacheData.getDistance();
		// The GPS distance goes on from the restored one, which the timer's first tick reads.
		mGpsDistance = mDistance;
		mMaxSpeed = cacheData.getMaxSpeed();
		mMinSpeed = cacheData.getMinSpeed();
		mSensorSteps = cacheData.getSensorSteps();
		mSensorDistance = cacheData.getSensorDistance();

		// Must come before the list copies below, because restoreRunning replaces mDataManager. It
		// also starts a Timer that stamps a new start time, which the next two lines overwrite.
		restoreRunning(NOW_RUN_TYPE, IS_WEARING_SMART_SHOES, mCurrentShoesId);
		mGpsWorker.restoreDistance(cacheData.getDistance());
		mStartTime = cacheData.getStartTime();
		mStartTime_Intenal = cacheData.getStartTimeIntenal();
		
		// Cached entries are inserted at the front, so they come before any samples the new timer
		// has already added.
		mDataManager.mUploadCalorieList.addAll(0, cacheData.getCalorieList());
		mDataManager.mUploadVelocityDataList.addAll(0, cacheData.getVelocityDataList());
		mDataManager.mUploadAltitudeDataList.addAll(0, cacheData.getAltitudeDataList());
		mDataManager.mUploadStepsFreqDataList.addAll(0, cacheData.getStepsFreqDataList());
		mDataManager.mUploadSpeedDataList.addAll(0, cacheData.getSpeedDataList());
		mDataManager.mUploadStrideDataList.addAll(0, cacheData.getStrideDataList());
		mDataManager.mUploadGpsDataList.addAll(0, cacheData.getGpsDataList());
		
		// The file is deleted once loaded, so a second restore without a new backup finds nothing.
		removeCacheData();
		showNotification();
	}

	/**
	 * 数据备份
	 */
	public void backup() {
		// Replaces any earlier cache. If the JSON comes out empty, no file is written, so no cache
		// is left at all.
		Log.e("@@@", "----backup----");
		if (hasCacheData()) {
			removeCacheData();
		}
		CacheData _cache = new CacheData();
		_cache.setRunning(FLAG_RUN_STATUS);
		_cache.setUserId(getId());
		_cache.setStartTime(getStartTime());
		_cache.setStartTimeIntenal(mStartTime_Intenal);
		_cache.setRunType(NOW_RUN_TYPE.ordinal());
		_cache.setShoesId(mCurrentShoesId);
		_cache.setSmartShoes(IS_WEARING_SMART_SHOES);
		_cache.setRunningTime(mEllapsedTime);
		_cache.setPhoneSteps(mSensorSteps);
		
		_cache.setPhoneDistance(mDistance);
		_cache.setPhoneCal(mCallorie);
		_cache.setDistance(mDistance);
		
		_cache.setMaxSpeed(mMaxSpeed);
		_cache.setMinSpeed(mMinSpeed);

		_cache.setSensorSteps(mSensorSteps);
		_cache.setSensorDistance(mSensorDistance);
		
		// Only the upload lists are saved; the lm_ and lk_ snapshots are not, so after a restore
		// the next minute and kilometre segments are measured from zero.
		_cache.setCalorieList(getDataManager().getUploadCalorieList());
		_cache.setVelocityDataList(getDataManager().getUploadVelocityDataList());
		_cache.setStepsFreqDataList(getDataManager().getUploadStepsFreqDataList());
		_cache.setSpeedDataList(getDataManager().getUploadSpeedDataList());
		_cache.setAltitudeDataList(getDataManager().getUploadAltitudeDataList());
		_cache.setStrideDataList(getDataManager().getUploadStrideDataList());
		_cache.setGpsDataList(getDataManager().getUploadGpsDataList());

		String _cacheContent = _cache.toJson();
		Log.d("@@@", "" + _cacheContent);
		if (null == _cacheContent || _cacheContent.isEmpty()) {
			Log.e("@@@", "_cacheContent is empty");
			return;
		}
		writeCacheData(_cacheContent);
	}
	
	/**
	 * Like startRunning but without initRunningData, so restored counters are kept, and the phone
	 * sensor is restored rather than started. PK and research types start nothing here.
	 */
	private void restoreRunning(RunType type, boolean wearSmartShoes, String shoesId) {
		Log.d(TAG, "restoreRunning");
		mDataManager = new DataManager(mService);
		
		// 设置用户体重
		String weightStr = Utils.getSharedPreferenceStringValue(mService, "Weight", "0");
		mUserWeight = Integer.valueOf(weightStr);
		switch (type) {
		case INDOOR_MODE: {
			startTimerCounting();
			Log.e("@@@", "--->");
			Log.e("@@@", "mSensorSteps: " + mSensorSteps);
			Log.e("@@@", "mSensorDistance: " + mSensorDistance);
			Log.e("@@@", "<---");
			mPhoneSensorWorker.restorePhoneSensor(mSensorSteps, mSensorDistance, 0, 0, 0);
			mGpsWorker.requestSingleLocationUpdate();
			break;
		}
		case OUTDOOR_MODE: {
			startTimerCounting();
			mPhoneSensorWorker.restorePhoneSensor(mSensorSteps, mSensorDistance, 0, 0, 0);
			mGpsWorker.requestDataUpdate();
			break;
		}
		}
	}
	
	/**
	 * One fixed name, so there is at most one backed-up run at a time.
	 */
	private static final String CACHE_DATA_NAME = "cache_data.bin";

	private File getAppDir() {
		Context c = mService.getApplicationContext();
		return c.getCacheDir();
	}

	/**
	 * Puts the service back in the foreground after a restore.
	 */
	private void showNotification() {
		mService.setAsForeground2(true);
	}

	private void writeCacheData(String cacheContent) {
		File f = null;
		FileWriter writer = null;

		f = new File(getAppDir(), CACHE_DATA_NAME);
		Log.e("@@@", "----backup: ----" + f.getAbsolutePath());

		try {
			// false means overwrite, not append. Failures are only printed, so backup cannot tell
			// whether the write succeeded.
			writer = new FileWriter(f, false);
			writer.write(cacheContent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.e("@@@", "----backup file exist: ----" + f.exists());
	}

	/**
	 * Reads in 1024-char chunks. On a read error it returns whatever text was read so far,
	 * possibly empty, which restore then fails to parse.
	 */
	private String readCacheData() {
		File f = null;
		BufferedReader reader = null;
		StringBuffer fileData = new StringBuffer();

		f = new File(getAppDir(), CACHE_DATA_NAME);

		try {
			reader = new BufferedReader(new FileReader(f));
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return fileData.toString();
	}

}
