/*
 * Collects one run's measurements, stores them as a run-history row through the content provider,
 * and uploads them to the cloud. Callers first hand over the overview record and the minute,
 * kilometre and GPS samples, which are appended to per-type lists. For chip runs,
 * inputAllChipData_transmitLastRunnging rebuilds the chip totals and per-slot series from the slot
 * table and appends to the same lists. saveRunningData then binds the lists into the chart object,
 * writes the row and keeps its Uri. uploadRunningData reads that chart object and Uri, so it must
 * run after a save.
 */
package com.melrolia.smartsports.service.runcore;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melrolia.smartsports.cloud.AltitudeData;
import com.melrolia.smartsports.cloud.CalorieData;
import com.melrolia.smartsports.cloud.ChartData;
import com.melrolia.smartsports.cloud.ChartDataUPload2Server;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.GPSUploadData;
import com.melrolia.smartsports.cloud.RunDataPerMinData;
import com.melrolia.smartsports.cloud.SpeedData;
import com.melrolia.smartsports.cloud.StepsFreqData;
import com.melrolia.smartsports.cloud.StrideData;
import com.melrolia.smartsports.cloud.VelocityData;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.RunHistoryTable;
import com.melrolia.smartsports.service.gps.CustLocation;
import com.melrolia.smartsports.service.gps.GpsTransformer;
import com.melrolia.smartsports.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataManager {
	private static final String TAG = "DataManager";

	/**
	 * Body weight read from the "Weight" preference in the constructor; the 60 here is overwritten
	 * there. It scales every calorie value from getChipCal.
	 */
	int mUserWeight = 60;
	/**
	 * Pace threshold that decides which foot-landing column feeds the tail figure; the constructor
	 * sets it to 12 minus the "key_running_speed" preference, so the default preference 1 gives
	 * 11.
	 */
	int mRunWalkValue = 11;
	/**
	 * Row Uri returned by the last saveRunningData insert; setRunRowIsUploaded reads it to find
	 * the row to flag.
	 */
	Uri mUri = null;
	
	Context mContext;
	/**
	 * Shared summary record: the saving and upload methods read it, and the chip import both reads
	 * its start and running times and writes all its chip fields.
	 */
	OverViewData mOverViewData;
	/**
	 * Chart container whose series are bound in saveRunningData and read back by
	 * uploadRunningData.
	 */
	ChartData mChartdata;
	/**
	 * Calorie samples from inputMinuteSegmentData and generateChipSegmentDataList; the other
	 * upload lists below follow the same pattern for their own measurement.
	 */
	List<CalorieData> mUploadCalorieList;
	List<VelocityData> mUploadVelocityDataList;
	List<StepsFreqData> mUploadStepsFreqDataList;
	List<SpeedData> mUploadSpeedDataList;
	List<AltitudeData> mUploadAltitudeDataList;
	List<StrideData> mUploadStrideDataList;
	List<GPSUploadData> mUploadGpsDataList;
	public enum DataType{BSAIC, GPS, G_SENSOR, CHIP};	

	/**
	 * Reads both preferences once, so later preference changes do not reach an existing instance,
	 * and starts every upload list empty.
	 */
	public DataManager(Context context){
		mContext = context;
		String value = Utils.getSharedPreferenceStringValue(mContext,"Weight","0");
		// The weight preference is kept as a string and parsed here; a value that is not an
		// integer makes Integer.valueOf throw NumberFormatException.
		mUserWeight = Integer.valueOf(value);
		mRunWalkValue = 12 - Utils.getSharedPreferenceIntValue(mContext,
				"key_running_speed", 1);
		Log.d(TAG, "mRunWalkValue= " + mRunWalkValue);
		mChartdata = new ChartData();
		mUploadCalorieList =  new  ArrayList<CalorieData>();
		mUploadVelocityDataList = new ArrayList<VelocityData>();
		mUploadStepsFreqDataList = new ArrayList<StepsFreqData>();
		mUploadSpeedDataList = new ArrayList<SpeedData>();
		mUploadAltitudeDataList = new ArrayList<AltitudeData>();
		mUploadStrideDataList = new ArrayList<StrideData>();	
		mUploadGpsDataList = new ArrayList<GPSUploadData>();
	}
	
	/**
	 * Adds one entry, stamped with the segment's date, to each of the calorie, velocity,
	 * step-frequency, altitude and stride lists. Speed and GPS lists are left alone.
	 */
	public void inputMinuteSegmentData(SegmentData segData){
		CalorieData calorieData = new CalorieData();
		calorieData.setDate(segData.getmDate());
		calorieData.setCalorie(segData.getCalorie());
		mUploadCalorieList.add(calorieData);
		
		VelocityData velocityData = new VelocityData();
		velocityData.setDate(segData.getmDate());
		velocityData.setVelocity(segData.getVelocity());
		mUploadVelocityDataList.add(velocityData);

		StepsFreqData stepsFreqData = new StepsFreqData();
		stepsFreqData.setDate(segData.getmDate());
		stepsFreqData.setStepsFreq(segData.getStepFreq());
		mUploadStepsFreqDataList.add(stepsFreqData);

		AltitudeData altitudeData = new AltitudeData();
		altitudeData.setDate(segData.getmDate());
		altitudeData.setAltitude(segData.getAltitude());
		mUploadAltitudeDataList.add(altitudeData);
		
		StrideData strideData = new StrideData();
		strideData.setDate(segData.getmDate());
		strideData.setStride(segData.getStepStride());
		mUploadStrideDataList.add(strideData);
	}
	
	/**
	 * Grows only the altitude list, so the five per-minute lists can end up with different
	 * lengths; uploadRunningData pads the merge to the longest of them.
	 */
	public void inputMinuteAltitudeSegmentDataForSmartRun(SegmentData segData){
		AltitudeData altitudeData = new AltitudeData();
		altitudeData.setDate(segData.getmDate());
		altitudeData.setAltitude(segData.getAltitude());
		mUploadAltitudeDataList.add(altitudeData);
	}
	
	
	/**
	 * Speed is recorded per kilometre, so this list grows at its own rate and is uploaded as a
	 * separate series rather than merged per minute.
	 */
	public void inputKilometreSegmentData(SegmentData segData){
		SpeedData speedData = new SpeedData();
		speedData.setDate(segData.getmDate());
		speedData.setSpeed(segData.getSpeed());
		mUploadSpeedDataList.add(speedData);
	}

	/**
	 * Null or empty input adds nothing. Otherwise each point is converted to WGS84 first, and its
	 * latitude, longitude and speed are stored as strings while the time is kept as the date.
	 */
	public void inputAllGpsRawData(List<CustLocation> gpsRawDataList){
		    if(gpsRawDataList == null || gpsRawDataList.isEmpty() == true){
		    	return;
		    }
		    List<CustLocation> list = GpsTransformer.transform_To_WGS84(gpsRawDataList);
			for(int i = 0; i < list.size(); i++){
				GPSUploadData gpsUploadData = new GPSUploadData();
				
				gpsUploadData.setLatitude(String.valueOf(list.get(i).getLatitude()));
				gpsUploadData.setLongitude(String.valueOf(list.get(i).getLongitude()));
				gpsUploadData.setVelocity(String.valueOf(list.get(i).getSpeed()));
				gpsUploadData.setDate(list.get(i).getTime());
				mUploadGpsDataList.add(gpsUploadData);
			}
	}
	

	
	/**
	 * Stores the reference, not a copy, so later chip import writes land in the caller's object
	 * too.
	 */
	public void inputOverViewData(OverViewData overViewData){
		mOverViewData = overViewData;
	}
	
	public OverViewData getOverViewData(){
		return mOverViewData;
	}
	
	/**
	 * The getters return the live lists, so anything a caller adds or removes changes what is
	 * saved and uploaded.
	 */
	public List<CalorieData> getUploadCalorieList(){
		return mUploadCalorieList;
	}
	

	public List<VelocityData> getUploadVelocityDataList() {
		return mUploadVelocityDataList;
	}

	public List<StepsFreqData> getUploadStepsFreqDataList() {
		return mUploadStepsFreqDataList;
	}

	public List<SpeedData> getUploadSpeedDataList() {
		return mUploadSpeedDataList;
	}

	public List<AltitudeData> getUploadAltitudeDataList() {
		return mUploadAltitudeDataList;
	}

	public List<StrideData> getUploadStrideDataList() {
		return mUploadStrideDataList;
	}

	public List<GPSUploadData> getUploadGpsDataList(){
		return mUploadGpsDataList;
	}
	
	
	/**
	 * Binds every upload list into the chart object, serializes it to JSON, and inserts one
	 * run-history row holding the overview fields plus that JSON. It returns the new row's Uri,
	 * which is also kept in mUri.
	 */
	public Uri saveRunningData(){
		
		mChartdata.setCalorieData(mUploadCalorieList);
		mChartdata.setVelocityData(mUploadVelocityDataList);
		mChartdata.setStepsFreqData(mUploadStepsFreqDataList);
		mChartdata.setSpeedData(mUploadSpeedDataList);
		mChartdata.setAltitudeData(mUploadAltitudeDataList);
		mChartdata.setStrideData(mUploadStrideDataList);
		mChartdata.setGPSData(mUploadGpsDataList);
		Gson gson = new Gson();
		// Serialization runs before the try block, so a failure here is not caught by the handler
		// below.
		String jsonUploadData = gson.toJson(mChartdata, ChartData.class);
		Log.d(TAG, jsonUploadData);
		try{
			ContentValues values = new ContentValues();
			values.put(RunHistoryTable.COLUMN_USER_ID, mOverViewData.mUserId);
			values.put(RunHistoryTable.COLUMN_START_TIME, mOverViewData.mStartTime);
			values.put(RunHistoryTable.COLUMN_START_TIME_INTENAL, mOverViewData.mStartTime_Intenal);
			values.put(RunHistoryTable.COLUMN_END_TIME, mOverViewData.mEndTime);
			values.put(RunHistoryTable.COLUMN_END_TIME_INTENAL, mOverViewData.mEndTime_Intenal);	
			values.put(RunHistoryTable.COLUMN_RUN_TYPE, mOverViewData.mRunType);
			values.put(RunHistoryTable.COLUMN_SHOE_ID, mOverViewData.mShoesId);
			values.put(RunHistoryTable.COLUMN_IS_SMART, mOverViewData.mIsSmart);
			values.put(RunHistoryTable.COLUMN_RUNING_TIME, mOverViewData.mRunningTime);
			values.put(RunHistoryTable.COLUMN_PHONE_STEPS, mOverViewData.mPhoneSteps);
			values.put(RunHistoryTable.COLUMN_PHONE_DISTENCE, mOverViewData.mPhoneDistance);
			values.put(RunHistoryTable.COLUMN_PHONE_CAL, mOverViewData.mPhoneCal);
			values.put(RunHistoryTable.COLUMN_PHONE_AVG_SPEED, mOverViewData.mPhoneAvgSpeed);
			values.put(RunHistoryTable.COLUMN_PHONE_MAX_SPEED, mOverViewData.mPhoneMaxSpeed);
			values.put(RunHistoryTable.COLUMN_PHONE_MIN_SPEED, mOverViewData.mPhoneMinSpeed);
			values.put(RunHistoryTable.COLUMN_PHONE_AVG_VELOCITY, mOverViewData.mPhoneAvgVelocity);
			values.put(RunHistoryTable.COLUMN_PHONE_STEP_FREQ, mOverViewData.mPhoneStepFreq);
			values.put(RunHistoryTable.COLUMN_PHONE_STRIDE, mOverViewData.mPhoneStepStride);  
			// Chip columns are written only for smart runs; otherwise they are left out of the
			// insert and take whatever the table gives them.
			if(mOverViewData.mIsSmart){
				values.put(RunHistoryTable.COLUMN_CHIP_STEPS, mOverViewData.mChipSteps);
				values.put(RunHistoryTable.COLUMN_CHIP_DISTENCE, mOverViewData.mChipDistance);
				values.put(RunHistoryTable.COLUMN_CHIP_CAL, mOverViewData.mChipCal);
				values.put(RunHistoryTable.COLUMN_CHIP_AVG_SPEED, mOverViewData.mChipAvgSpeed);
				values.put(RunHistoryTable.COLUMN_CHIP_MAX_SPEED, mOverViewData.mChipMaxSpeed);
				values.put(RunHistoryTable.COLUMN_CHIP_MIN_SPEED, mOverViewData.mChipMinSpeed);
				values.put(RunHistoryTable.COLUMN_CHIP_AVG_VELOCITY, mOverViewData.mChipAvgVelocity);
				values.put(RunHistoryTable.COLUMN_CHIP_STEP_FREQ, mOverViewData.mChipStepFreq);
				values.put(RunHistoryTable.COLUMN_CHIP_STRIDE, mOverViewData.mChipStepStride);
				values.put(RunHistoryTable.COLUMN_CHIP_AVG_OFFSET, mOverViewData.mChipAvgOffSet);
				values.put(RunHistoryTable.COLUMN_CHIP_MAX_OFFSET, mOverViewData.mChipMaxOffSet);
				values.put(RunHistoryTable.COLUMN_CHIP_AVG_FORCE, mOverViewData.mChipAvgForce);
				values.put(RunHistoryTable.COLUMN_CHIP_MAX_FORCE, mOverViewData.mChipMaxForce);
				values.put(RunHistoryTable.COLUMN_CHIP_FOOT_IN_D, mOverViewData.mChipFootInD);			
				values.put(RunHistoryTable.COLUMN_CHIP_FOOT_OUT_D, mOverViewData.mChipFootOutD);
				values.put(RunHistoryTable.COLUMN_CHIP_FOOT_FRONT_D, mOverViewData.mChipFootFrontD);
				values.put(RunHistoryTable.COLUMN_CHIP_FOOT_TAIL_D, mOverViewData.mChipFootTailD);
			}		

			values.put(RunHistoryTable.COLUMN_ALTITUDE, mOverViewData.mGpsAvgAltitude);	
			values.put(RunHistoryTable.COLUMN_CLIMB, mOverViewData.mGpsClimb);	
			// The whole chart, not only GPS points, goes into the GPS raw column as one JSON
			// string.
			values.put(RunHistoryTable.COLUMN_GPS_RAW, jsonUploadData);

			mUri = mContext.getContentResolver().insert(SportsProviderContract.URI_RUNHISTORY, values);
		}
		catch(Exception e){
			Log.e(TAG, "saveToDB fail");
			e.printStackTrace();
		}
		return mUri;
	}
	
	/**
	 * Builds a key/value request from the overview record plus a JSON chart payload and posts it
	 * through CloudApi. It returns true only on status 200, after flagging the saved row as
	 * uploaded. It relies on saveRunningData having filled mChartdata and mUri.
	 */
	public boolean uploadRunningData(){
		boolean reloadDB = false;
		Gson gson = new Gson();
		CloudApi cloudApi = new CloudApi(mContext);
		CloudRequestData cloudRequestData = new CloudRequestData();
		// Starts from an empty item list so the request carries only the items added below.
		cloudRequestData.getDatalist().clear();

		CloudRequestDataItem runData = new CloudRequestDataItem();			
		runData.setKey("RunData");
		runData.setValue(1);
		cloudRequestData.getDatalist().add(runData);
		
		CloudRequestDataItem userId = new CloudRequestDataItem();			
		userId.setKey("UserId");
		userId.setValue(mOverViewData.mUserId);
		cloudRequestData.getDatalist().add(userId);
		CloudRequestDataItem startTime = new CloudRequestDataItem();			
		startTime.setKey("StartTime");
		// The server's start and end times come from the internal time fields, not the display
		// ones stored alongside them in the database.
		startTime.setValue(mOverViewData.mStartTime_Intenal);
		cloudRequestData.getDatalist().add(startTime);
		CloudRequestDataItem endTime = new CloudRequestDataItem();			
		endTime.setKey("EndTime");
		endTime.setValue(mOverViewData.mEndTime_Intenal);
		cloudRequestData.getDatalist().add(endTime);
		CloudRequestDataItem runType = new CloudRequestDataItem();			
		runType.setKey("RunType");
		runType.setValue(mOverViewData.mRunType);
		cloudRequestData.getDatalist().add(runType);
		CloudRequestDataItem shoesId = new CloudRequestDataItem();			
		shoesId.setKey("UserShoeId");
		shoesId.setValue(mOverViewData.mShoesId);
		cloudRequestData.getDatalist().add(shoesId);
		CloudRequestDataItem isSmart = new CloudRequestDataItem();			
		isSmart.setKey("IsSmart");
		isSmart.setValue(mOverViewData.mIsSmart);
		cloudRequestData.getDatalist().add(isSmart);
		CloudRequestDataItem runningTime = new CloudRequestDataItem();			
		runningTime.setKey("RunningTime");
		runningTime.setValue(mOverViewData.mRunningTime);
		cloudRequestData.getDatalist().add(runningTime);
		CloudRequestDataItem phoneSteps = new CloudRequestDataItem();			
		phoneSteps.setKey("PhoneSteps");
		phoneSteps.setValue(mOverViewData.mPhoneSteps);
		cloudRequestData.getDatalist().add(phoneSteps);
		CloudRequestDataItem phoneDistance = new CloudRequestDataItem();			
		phoneDistance.setKey("PhoneDistance");
		phoneDistance.setValue(mOverViewData.mPhoneDistance);
		cloudRequestData.getDatalist().add(phoneDistance);
		CloudRequestDataItem phoneCal = new CloudRequestDataItem();			
		phoneCal.setKey("PhoneCalorie");
		phoneCal.setValue(mOverViewData.mPhoneCal);
		cloudRequestData.getDatalist().add(phoneCal);
		CloudRequestDataItem phoneAvgSpeed = new CloudRequestDataItem();			
		phoneAvgSpeed.setKey("PhoneAvgSpeed");
		phoneAvgSpeed.setValue(mOverViewData.mPhoneAvgSpeed);
		cloudRequestData.getDatalist().add(phoneAvgSpeed);
		CloudRequestDataItem phoneMaxSpeed = new CloudRequestDataItem();			
		phoneMaxSpeed.setKey("PhoneMaxSpeed");
		phoneMaxSpeed.setValue(mOverViewData.mPhoneMaxSpeed);
		cloudRequestData.getDatalist().add(phoneMaxSpeed);
		CloudRequestDataItem phoneMinSpeed = new CloudRequestDataItem();			
		phoneMinSpeed.setKey("PhoneMinSpeed");
		phoneMinSpeed.setValue(mOverViewData.mPhoneMinSpeed);
		cloudRequestData.getDatalist().add(phoneMinSpeed);
		CloudRequestDataItem phoneAvgVelocity = new CloudRequestDataItem();			
		phoneAvgVelocity.setKey("PhoneAvgVelocity");
		phoneAvgVelocity.setValue(mOverViewData.mPhoneAvgVelocity);
		cloudRequestData.getDatalist().add(phoneAvgVelocity);
		CloudRequestDataItem phoneStepsFreq = new CloudRequestDataItem();			
		phoneStepsFreq.setKey("PhoneStepsFreq");
		phoneStepsFreq.setValue(mOverViewData.mPhoneStepFreq);
		cloudRequestData.getDatalist().add(phoneStepsFreq);
		CloudRequestDataItem phoneStride = new CloudRequestDataItem();			
		phoneStride.setKey("PhoneStride");
		phoneStride.setValue(mOverViewData.mPhoneStepStride);
		cloudRequestData.getDatalist().add(phoneStride);
		// Chip items are sent only for smart runs, mirroring the columns written in
		// saveRunningData.
		if(mOverViewData.mIsSmart){
			CloudRequestDataItem chipSteps = new CloudRequestDataItem();			
			chipSteps.setKey("ChipSteps");
			chipSteps.setValue(mOverViewData.mChipSteps);
			cloudRequestData.getDatalist().add(chipSteps);
			CloudRequestDataItem chipDistance = new CloudRequestDataItem();			
			chipDistance.setKey("ChipDistance");
			chipDistance.setValue(mOverViewData.mChipDistance);
			cloudRequestData.getDatalist().add(chipDistance);
			CloudRequestDataItem chipCal = new CloudRequestDataItem();			
			chipCal.setKey("ChipCalorie");
			chipCal.setValue(mOverViewData.mChipCal);
			cloudRequestData.getDatalist().add(chipCal);
			CloudRequestDataItem chipAvgSpeed = new CloudRequestDataItem();			
			chipAvgSpeed.setKey("ChipAvgSpeed");
			chipAvgSpeed.setValue(mOverViewData.mChipAvgSpeed);
			cloudRequestData.getDatalist().add(chipAvgSpeed);
			CloudRequestDataItem chipMaxSpeed = new CloudRequestDataItem();			
			chipMaxSpeed.setKey("ChipMaxSpeed");
			chipMaxSpeed.setValue(mOverViewData.mChipMaxSpeed);
			cloudRequestData.getDatalist().add(chipMaxSpeed);
			CloudRequestDataItem chipMinSpeed = new CloudRequestDataItem();			
			chipMinSpeed.setKey("ChipMinSpeed");
			chipMinSpeed.setValue(mOverViewData.mChipMinSpeed);
			cloudRequestData.getDatalist().add(chipMinSpeed);
			CloudRequestDataItem chipAvgVelocity = new CloudRequestDataItem();			
			chipAvgVelocity.setKey("ChipAvgVelocity");
			chipAvgVelocity.setValue(mOverViewData.mChipAvgVelocity);
			cloudRequestData.getDatalist().add(chipAvgVelocity);
			CloudRequestDataItem chipStepFreq = new CloudRequestDataItem();			
			chipStepFreq.setKey("ChipStepsFreq");
			chipStepFreq.setValue(mOverViewData.mChipStepFreq);
			cloudRequestData.getDatalist().add(chipStepFreq);
			CloudRequestDataItem chipStepStride = new CloudRequestDataItem();			
			chipStepStride.setKey("ChipStride");
			chipStepStride.setValue(mOverViewData.mChipStepStride);
			cloudRequestData.getDatalist().add(chipStepStride);
			
			
			CloudRequestDataItem chipAvgOffSet = new CloudRequestDataItem();			
			chipAvgOffSet.setKey("ChipAvgOffset");
			chipAvgOffSet.setValue(mOverViewData.mChipAvgOffSet);
			cloudRequestData.getDatalist().add(chipAvgOffSet);
			CloudRequestDataItem chipMaxOffSet = new CloudRequestDataItem();			
			chipMaxOffSet.setKey("ChipMaxOffset");
			chipMaxOffSet.setValue(mOverViewData.mChipMaxOffSet);
			cloudRequestData.getDatalist().add(chipMaxOffSet);
			CloudRequestDataItem chipAvgForce = new CloudRequestDataItem();			
			chipAvgForce.setKey("ChipFootForce");
			chipAvgForce.setValue(mOverViewData.mChipAvgForce);
			cloudRequestData.getDatalist().add(chipAvgForce);
			
			CloudRequestDataItem chipFootInD = new CloudRequestDataItem();			
			chipFootInD.setKey("ChipFootIn");
			chipFootInD.setValue(mOverViewData.mChipFootInD);
			cloudRequestData.getDatalist().add(chipFootInD);
			CloudRequestDataItem chipFootOutD = new CloudRequestDataItem();			
			chipFootOutD.setKey("ChipFootOut");
			chipFootOutD.setValue(mOverViewData.mChipFootOutD);
			cloudRequestData.getDatalist().add(chipFootOutD);
			CloudRequestDataItem chipFrontD = new CloudRequestDataItem();			
			chipFrontD.setKey("ChipFootFront");
			chipFrontD.setValue(mOverViewData.mChipFootFrontD);
			cloudRequestData.getDatalist().add(chipFrontD);
			CloudRequestDataItem chipFootTail = new CloudRequestDataItem();			
			chipFootTail.setKey("ChipFootTail");
			chipFootTail.setValue(mOverViewData.mChipFootTailD);
			cloudRequestData.getDatalist().add(chipFootTail);			
			
			

		}	
		CloudRequestDataItem gpsClimb = new CloudRequestDataItem();			
		gpsClimb.setKey("Climb");
		gpsClimb.setValue(mOverViewData.mGpsClimb);
		cloudRequestData.getDatalist().add(gpsClimb);	
		CloudRequestDataItem phoneType = new CloudRequestDataItem();			
		phoneType.setKey("PhoneType");
		// Fixed platform marker sent with every upload.
		phoneType.setValue("and");
		cloudRequestData.getDatalist().add(phoneType);					
		ChartDataUPload2Server chartData = new ChartDataUPload2Server();
		// Only GPS data, speed data and the per-minute data are uploaded
		chartData.setGPSData(mChartdata.getGPSData());
		chartData.setSpeedData(mChartdata.getSpeedData());
		// Merge altitude, calorie, steps frequency, stride and velocity into one entry per minute
		CloudRequestDataItem RunDataPerMinDataItem = new CloudRequestDataItem();			
		RunDataPerMinDataItem.setKey("RunDataPerMinData");
		// The merge length is the longest of the five per-minute lists. For example, 3 altitude
		// entries and 2 of each other type give 3 merged entries.
		int dataLength = 0;
		int[] rundataListLenth=new int[5];
		rundataListLenth[0]= mChartdata.getAltitudeData().size();
		rundataListLenth[1]= mChartdata.getCalorieData().size();
		rundataListLenth[2]= mChartdata.getStepsFreqData().size();
		rundataListLenth[3]= mChartdata.getStrideData().size();
		rundataListLenth[4]= mChartdata.getVelocityData().size();				
		for(int i=0; i< 5; i++){
			if(dataLength <rundataListLenth[i]){
				dataLength =rundataListLenth[i] ;
			}
		}		
		List<RunDataPerMinData> dataList = new ArrayList<RunDataPerMinData>();
		// Each merged entry takes the fields of every list that still has index i. The date is
		// overwritten in the order altitude, calorie, steps frequency, stride, velocity, so the
		// last list present at that index sets it. In the example above, the third entry carries
		// only altitude and its date.
		for(int i = 0; i < dataLength; i ++){
			RunDataPerMinData RunDataPerMinData = new RunDataPerMinData();
			if(mChartdata.getAltitudeData().size() >= i +1){
				RunDataPerMinData.setAltitude(mChartdata.getAltitudeData().get(i).getAltitude());
				RunDataPerMinData.setDate(mChartdata.getAltitudeData().get(i).getDate());
			}				
			if(mChartdata.getCalorieData().size() >= i +1){
				RunDataPerMinData.setCalorie(mChartdata.getCalorieData().get(i).getCalorie());
				RunDataPerMinData.setDate(mChartdata.getCalorieData().get(i).getDate());
			}
			if(mChartdata.getStepsFreqData().size() >= i +1){
				RunDataPerMinData.setStepsFreq(mChartdata.getStepsFreqData().get(i).getStepsFreq());
				RunDataPerMinData.setDate(mChartdata.getStepsFreqData().get(i).getDate());
			}
			if(mChartdata.getStrideData().size() >= i +1){
				RunDataPerMinData.setStride(mChartdata.getStrideData().get(i).getStride());
				RunDataPerMinData.setDate(mChartdata.getStrideData().get(i).getDate());
			}
			if(mChartdata.getVelocityData().size() >= i +1){
				RunDataPerMinData.setVelocity(mChartdata.getVelocityData().get(i).getVelocity());
				RunDataPerMinData.setDate(mChartdata.getVelocityData().get(i).getDate());
			}
			dataList.add(RunDataPerMinData);
		}
		chartData.setRunDataPerMinData(dataList);

		Log.v("clo", "chartData.getGPSData() = " + gson.toJson(chartData.getGPSData()));
		Log.v("clo", "chartData.getSpeedData() = " + gson.toJson(chartData.getSpeedData()));
		Log.v("clo", "chartData.runDataPerMinDataList() = " + gson.toJson(dataList));
		CloudRequestDataItem ChartData = new CloudRequestDataItem();			
		ChartData.setKey("ChartData");
		String jsonUploadData = gson.toJson(chartData, ChartDataUPload2Server.class);
		Log.v("clo", "chartDataStr = " +jsonUploadData);
		ChartData.setValue(jsonUploadData);
		cloudRequestData.getDatalist().add(ChartData);
		// The request is sent synchronously, so this method blocks until CloudApi returns a
		// response.
		CloudResponeseData cloudResponeseData = cloudApi.uploadRunData(cloudRequestData);
		// Only status 200 marks the row as uploaded. Every other status leaves the row unflagged
		// and returns false.
		if(cloudResponeseData.getStatusCode() == 200){
			Log.d(TAG, "upload success");
				reloadDB = true;
				setRunRowIsUploaded(mUri, true);
		}
		else if(cloudResponeseData.getStatusCode() == -199){
			Log.d(TAG, "upload cancel");
			reloadDB = false;
		}
		else{
			Log.e(TAG, "upload fail");
			cloudResponeseData.getData();
			reloadDB = false;
		}
		return reloadDB;
	}
	
	/**
	 * Sets the uploaded column on the run-history row. The row id is taken from the mUri field, so
	 * the row is the one the last saveRunningData inserted.
	 */
	private void setRunRowIsUploaded(Uri uri, boolean isUploaded){
		long id = ContentUris.parseId(mUri);
		ContentValues values = new ContentValues();
		values.put(RunHistoryTable.COLUMN_IS_UPLOADED, isUploaded);
		// The id is compared as a quoted string; SQLite's type affinity lets this match the
		// integer id column.
		String selection = RunHistoryTable.COLUMN_ID
				+" = '"+id+"'";

		mContext.getContentResolver().update(SportsProviderContract.URI_RUNHISTORY, values, selection, null);
	}
	
	/**
	 * Rebuilds the chip side of the overview from slot rows. It finds the new-run slot matching
	 * the run start, reads that day's slots up to the next new-run flag, and may continue into the
	 * next day. It then derives totals, averages and extremes, and appends per-slot series to the
	 * upload lists. It returns the matched slot id, or -1 when no slot matches.
	 */
	public int inputAllChipData_transmitLastRunnging(Context context) {
		// The start time is in milliseconds and slot times are in seconds, hence the division by
		// 1000.
		MatchedItem matchedItem = getMatchedSoltItemId(context, mOverViewData.mStartTime_Intenal/1000);
		// Without a matching slot nothing is changed: mOverViewData keeps its chip fields and the
		// upload lists are untouched.
		if(matchedItem.id == -1){
			Log.e(TAG, "could not find matched id from table slot");
			return -1;
		}
		
		int maxForce = 0;
		int lastRunSlotSize = 0;
		int footInD = 0;
		int footOutD = 0;
		int footFrontD = 0;
		int footTailD = 0;
		float avgForce = 0.0f;
		float avgOffSet = 0.0f;
		float maxOffSet = 0.0f;
		ArrayList<EntryData> distanceList = new ArrayList<EntryData>();

		// Reads every slot from the matched id onward within the same day clock value.
		String selection = SportsProviderContract.SlotTable.COLUMN_ID + " >= " + matchedItem.id 
				+ " and " + SportsProviderContract.SlotTable.COLUMN_DAY_CLOCK + " == " + matchedItem.dayClock;

		Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_SLOT, null, selection, null, null);
		if(cursor!= null){
			Log.d(TAG, "syncLastRunnging()->all slot size: "+cursor.getCount());
			int newRunCount = 0;
			if(cursor.moveToFirst()){
				do{
					// The matched slot itself has the new-run flag, so the count reaches 1 on the
					// first row and 2 only at the next run's start.
					int isNewRun = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_IS_NEW_RUN));
					if(isNewRun == 1){
						newRunCount++;
					}

					// The second new-run slot starts the next run
					if(newRunCount == 2)
						break;

					lastRunSlotSize++;
					
					int steps = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_STEPS));
					float distance = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_DISTANCE));
					// Steps and distance columns are running totals, so the last row read leaves
					// the run's totals in the overview. The per-slot increments come from the unit
					// columns below.
					mOverViewData.mChipSteps = steps;
					mOverViewData.mChipDistance = distance;

					int stepsUint = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_STEPS_UNIT));
					float distanceUnit = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_DISTANCE_UNIT));
					int timeUnit = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_TIME_UNIT));
					int utcTime = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_UTC_TIME));
					EntryData entry = new EntryData();
					entry.distanceUnit = distanceUnit;
					entry.stepUnit = stepsUint;
					entry.timeUnit = timeUnit;
					entry.utcTime = utcTime;
					distanceList.add(entry);
					
					float slotAvgOffSet = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_AVG_OFFSET));
					// Offset, force and foot-in/out values are weighted by the slot's step count
					// here and divided by the total steps at the end. This gives a step-weighted
					// mean.
					avgOffSet += slotAvgOffSet * stepsUint;
					
					float slotMaxOffSet = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_MAX_OFFSET));
					if(slotMaxOffSet > maxOffSet)
						maxOffSet = slotMaxOffSet;
					
					int slotAvgForce = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_AVG_FORCE));
					avgForce += slotAvgForce * stepsUint;
					
					int slotMaxForce = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_MAX_FORCE));
					if(slotMaxForce > maxForce)
						maxForce = slotMaxForce;
					
					footInD += (cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_FOOT_IN_D)) * stepsUint);
					footOutD += (cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_FOOT_OUT_D)) * stepsUint);
					
					// Time per distance divided by 60. For example, timeUnit 60 and distanceUnit
					// 0.2 give 60 / 0.2 / 60 = 5. A zero distance gives 0, which always takes the
					// else branch.
					float speedValue = distanceUnit == 0 ? 0 : (float)timeUnit / distanceUnit / 60;
					Log.d(TAG, "current day speed: "+speedValue);
					int front = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_FOOT_FRONT_D));
					int tail = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_FOOT_TAIL_D));
					// A positive pace below mRunWalkValue uses the tail column. Otherwise the tail
					// share is taken as 100 minus the front value; for example, front 30 gives 70.
					if(speedValue > 0 && (speedValue < mRunWalkValue))
						footTailD += (tail * stepsUint);
					else
						footTailD += ((100-front) * stepsUint);
					
					footFrontD += (front * stepsUint);

				}while(cursor.moveToNext());
			}
		}
		
		if(cursor != null)
			cursor.close();

		// A run can continue past the day boundary. If this day produced slots, a continuation on
		// a later day clock is looked for.
		if(distanceList.size() > 0){
			// The search key is the utc time of the last slot read, so the continuation must start
			// within 60 seconds after it.
			MatchedItem nextDayItem = tryFindNextDayMatchedItem(context, matchedItem.dayClock, distanceList.get(distanceList.size()-1).utcTime);
			if(nextDayItem.id != -1){
				String selectionExt = SportsProviderContract.SlotTable.COLUMN_ID + " >= " + nextDayItem.id
						+ " and " + SportsProviderContract.SlotTable.COLUMN_DAY_CLOCK + " == " + nextDayItem.dayClock;
				Cursor cursorExt = context.getContentResolver().query(SportsProviderContract.URI_SLOT, null, selectionExt, null, null);
				if(cursorExt != null && cursorExt.moveToFirst()){
					Log.d(TAG, "Cross Day!!!!");
					
					boolean calibrated = false;
					
					do{
						int isNewRun = cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_IS_NEW_RUN));
						// Any new-run flag on the next day ends the run, including a flag on the
						// first row.
						if(isNewRun == 1)
							break;
						
						lastRunSlotSize++;
						
						int steps = cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_STEPS));
						float distance = cursorExt.getFloat(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_DISTANCE));
						int stepsUnit;
						float distanceUnit;
						int timeUnit;
						
						// The first next-day slot is calibrated against the totals carried from
						// the previous day. For example, a row with 1200 steps after a previous
						// total of 1000 counts as 200 steps for this slot.
						if(!calibrated){
							calibrated = true;
							stepsUnit = steps - mOverViewData.mChipSteps;
							distanceUnit = distance - mOverViewData.mChipDistance;
							timeUnit = cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_TIME_UNIT)) - distanceList.get(distanceList.size()-1).utcTime;
							Log.d(TAG, "Cross Day!!!! stepsUnit: "+stepsUnit);
							Log.d(TAG, "Cross Day!!!! distanceUnit: "+distanceUnit);
							Log.d(TAG, "Cross Day!!!! timeUnit:"+timeUnit);
						}
						else{
							stepsUnit = cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_STEPS_UNIT));
							distanceUnit = cursorExt.getFloat(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_DISTANCE_UNIT));
							timeUnit = cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_TIME_UNIT));
						}
						
						int utcTime = cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_UTC_TIME));
						EntryData entry = new EntryData();
						entry.distanceUnit = distanceUnit;
						entry.stepUnit = stepsUnit;
						entry.timeUnit = timeUnit;
						entry.utcTime = utcTime;
						distanceList.add(entry);
						
						// The totals now follow the next day's running counters, so the final
						// overview totals come from the last next-day row.
						mOverViewData.mChipSteps = steps;
						mOverViewData.mChipDistance = distance;
						
						float slotAvgOffSet = cursorExt.getFloat(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_AVG_OFFSET));
						avgOffSet += slotAvgOffSet * stepsUnit;
						
						float slotMaxOffSet = cursorExt.getFloat(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_MAX_OFFSET));
						if(slotMaxOffSet > maxOffSet)
							maxOffSet = slotMaxOffSet;
						
						int slotAvgForce = cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_AVG_FORCE));
						avgForce += slotAvgForce * stepsUnit;
						
						int slotMaxForce = cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_MAX_FORCE));
						if(slotMaxForce > maxForce)
							maxForce = slotMaxForce;
						
						footInD += (cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_FOOT_IN_D)) * stepsUnit);
						footOutD += (cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_FOOT_OUT_D)) * stepsUnit);
						
						float speedValue = distanceUnit == 0 ? 0 : (float)timeUnit / distanceUnit / 60;
						Log.d(TAG, "next day speed: "+speedValue);
						int front = cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_FOOT_FRONT_D));
						int tail = cursorExt.getInt(cursorExt.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_FOOT_TAIL_D));
						if(speedValue > 0 && (speedValue < mRunWalkValue))
							footTailD += (tail * stepsUnit);
						else
							footTailD += ((100-front) * stepsUnit);
						
						footFrontD += (front * stepsUnit);

					}while(cursorExt.moveToNext());
				}
				
				if(cursorExt != null)
					cursorExt.close();
			}
		}
		
		Log.d(TAG, "syncLastRunnging()->last run size: "+lastRunSlotSize);

		// getChipCal is weight × distance × 1.036. For example, 60 × 5 × 1.036 = 310.8.
		mOverViewData.mChipCal = getChipCal(mOverViewData.mChipDistance);
		// Running time divided by distance, i.e. time per unit distance, truncated to int. For
		// example, "1800" over 5 gives 360. The running time is stored as a string and parsed on
		// each use.
		mOverViewData.mChipAvgSpeed = mOverViewData.mChipDistance == 0 ? 0 : (int)(Integer.parseInt(mOverViewData.mRunningTime) / mOverViewData.mChipDistance);
		// The segment list is built twice, once for the max and once for the min; both runs read
		// the same unchanged distanceList.
		mOverViewData.mChipMaxSpeed = getChipMaxSpeed(getChipSegmentSpeed(distanceList));
		mOverViewData.mChipMinSpeed = getChipMinSpeed(getChipSegmentSpeed(distanceList));
		// With at least 1 unit of distance, the fastest and slowest segment paces are clamped so
		// they never fall on the wrong side of the whole-run average.
		if (mOverViewData.mChipDistance >= 1) {
			if (mOverViewData.mChipMaxSpeed > mOverViewData.mChipAvgSpeed){
				Log.d(TAG, "max speed value should be smaller than avg: " + mOverViewData.mChipMaxSpeed);
				mOverViewData.mChipMaxSpeed = mOverViewData.mChipAvgSpeed;
			}
			if (mOverViewData.mChipMinSpeed < mOverViewData.mChipAvgSpeed){
				Log.d(TAG, "min speed value should be bigger than avg: " + mOverViewData.mChipMinSpeed);
				mOverViewData.mChipMinSpeed = mOverViewData.mChipAvgSpeed;
			}
		}

		
		// Distance × 3600 / running time. For example, 5 × 3600 / 1800 = 10. A zero running time
		// gives 0.
		mOverViewData.mChipAvgVelocity = (Integer.parseInt(mOverViewData.mRunningTime) == 0) ? 0 : ((mOverViewData.mChipDistance * 3600) / Integer.parseInt(mOverViewData.mRunningTime));
		mOverViewData.mChipStepFreq = (Integer.parseInt(mOverViewData.mRunningTime) == 0) ? 0 : ((mOverViewData.mChipSteps * 60) / Integer.parseInt(mOverViewData.mRunningTime));
		// Distance × 100000 / steps. For example, 5 and 6000 give about 83.3. Zero steps gives 0.
		mOverViewData.mChipStepStride = ((mOverViewData.mChipSteps == 0) ? 0 : ((mOverViewData.mChipDistance * 100000) / mOverViewData.mChipSteps));
		// The weighted sums gathered above are divided by the final total steps to give
		// step-weighted means.
		mOverViewData.mChipAvgOffSet = mOverViewData.mChipSteps == 0 ? 0 : (avgOffSet/mOverViewData.mChipSteps);
		mOverViewData.mChipMaxOffSet = maxOffSet;
		mOverViewData.mChipAvgForce = mOverViewData.mChipSteps == 0 ? 0 : (avgForce/mOverViewData.mChipSteps);
		mOverViewData.mChipMaxForce = maxForce;
		
		mOverViewData.mChipFootInD = mOverViewData.mChipSteps == 0 ? 0 : (footInD/mOverViewData.mChipSteps);
		mOverViewData.mChipFootOutD = mOverViewData.mChipSteps == 0 ? 0 : (footOutD/mOverViewData.mChipSteps);
		mOverViewData.mChipFootFrontD = mOverViewData.mChipSteps == 0 ? 0 : (footFrontD/mOverViewData.mChipSteps);
		mOverViewData.mChipFootTailD = mOverViewData.mChipSteps == 0 ? 0 : (footTailD/mOverViewData.mChipSteps);

		// Appends the per-slot series after the overview fields are set, so the upload lists also
		// hold these chip entries.
		generateChipSegmentDataList(distanceList);
		
		return matchedItem.id;
	}
	

	
	/**
	 * Looks for the first non-new-run slot on a later day clock whose utc time lies 1 to 60
	 * seconds after utcVal. Both fields stay -1 when none is found.
	 */
	MatchedItem tryFindNextDayMatchedItem(Context context, int currentDay, long utcVal){
		MatchedItem matchedItem = new MatchedItem();
		
		int id = -1;
		int DayClock = -1;
		String selection = SportsProviderContract.SlotTable.COLUMN_DAY_CLOCK + " > " + currentDay
				+ " and " + SportsProviderContract.SlotTable.COLUMN_UTC_TIME + " >= " + (utcVal+1)
				+ " and " + SportsProviderContract.SlotTable.COLUMN_UTC_TIME + " <= " + (utcVal+60)
				+ " and " + SportsProviderContract.SlotTable.COLUMN_IS_NEW_RUN + " = '" + 0 +"'";
		
		Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_SLOT, null, selection, null, null);
		if(cursor != null && cursor.moveToFirst()){
			id = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_ID));
			DayClock = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_DAY_CLOCK));
		}
		if(cursor != null)
			cursor.close();
		
		Log.d(TAG, "tryFindNextDayMatchedItem->id: "+id+" ->dayClock: "+DayClock);

		matchedItem.id = id;
		matchedItem.dayClock = DayClock;
		
		return matchedItem;
	}
	
	
	
	/**
	 * Result of a slot lookup: an id of -1 means no slot was found, and dayClock is then -1 as
	 * well.
	 */
	class MatchedItem{
		public int id;
		public int dayClock;
  }
	
	/**
	 * Finds the new-run slot recorded 60 to 70 seconds after the run's start, in utc seconds. For
	 * example, a start of 1000 matches slot times 1060 through 1070.
	 */
	private MatchedItem getMatchedSoltItemId(Context context, long startRunUTCTime) {
		Log.d(TAG, "getMatchedSoltItemId()->startRunUTCTime: "+startRunUTCTime);
		
		MatchedItem matchedItem = new MatchedItem();
		int id = -1;
		int DayClock = -1;
		String selection = SportsProviderContract.SlotTable.COLUMN_IS_NEW_RUN + " = '" + 1 +"'"
				+ " and " + SportsProviderContract.SlotTable.COLUMN_UTC_TIME + " >= " + (startRunUTCTime+1*60) +""
				+ " and " + SportsProviderContract.SlotTable.COLUMN_UTC_TIME + " <= " + (startRunUTCTime+1*60+10);

		Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_SLOT, null, selection, null, null);
		if(cursor != null && cursor.moveToFirst()){
			id = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_ID));
			DayClock = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_DAY_CLOCK));
		}
		
		if(cursor != null)
			cursor.close();
		
		// The fallback runs only when the main window found nothing, and it uses the device's
		// default time zone to read the start hour and minute.
		if(id == -1){
			Calendar startRunCal = Calendar.getInstance();
			startRunCal.setTimeInMillis(startRunUTCTime*1000);
			// A run started at 7:58 or later is looked up at the new-run slot stamped 7:59:59
			if(startRunCal.get(Calendar.HOUR_OF_DAY) == 7 && startRunCal.get(Calendar.MINUTE) >= 58){
				Calendar reserveDayCal = Calendar.getInstance();
				reserveDayCal.set(startRunCal.get(Calendar.YEAR), startRunCal.get(Calendar.MONTH), 
							startRunCal.get(Calendar.DAY_OF_MONTH), startRunCal.get(Calendar.HOUR_OF_DAY), 59, 59);		
				// The calendar keeps the current milliseconds, but dividing by 1000 drops them, so
				// the target is exactly that day's 7:59:59 in seconds.
				long utcTarget = reserveDayCal.getTimeInMillis()/1000;
				Log.d(TAG,"getMatchedSoltItemId()->targetTime: "+utcTarget);
				String reselection = SportsProviderContract.SlotTable.COLUMN_IS_NEW_RUN + " = '" + 1 +"'" + " and " + SportsProviderContract.SlotTable.COLUMN_UTC_TIME + " = " + utcTarget;
				Cursor reservecursor = context.getContentResolver().query(SportsProviderContract.URI_SLOT, null, reselection, null, null);
				if(reservecursor != null && reservecursor.moveToFirst()){
					id = reservecursor.getInt(reservecursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_ID));
					DayClock = reservecursor.getInt(reservecursor.getColumnIndex(SportsProviderContract.SlotTable.COLUMN_DAY_CLOCK));
				}
				
				if(reservecursor != null)
					reservecursor.close();
			}
		}

		Log.d(TAG, "getMatchedSoltItemId()->id: "+id+" ->dayClock: "+DayClock);
		matchedItem.id = id;
		matchedItem.dayClock = DayClock;
		
	return matchedItem;
	}
	

	/**
	 * Calories grow linearly with distance and weight; for example, 60 kg over 0.5 gives 31.08. A
	 * zero distance gives 0.
	 */
	private float getChipCal(float distance) {
		double tmpKCal = mUserWeight * distance * 1.036;
		return (float) tmpKCal;
	}
	
	/**
	 * Splits the entries into whole-unit-distance segments and returns each segment's time divided
	 * by its distance, stamped with the utc time of the entry that closed it. Short or leftover
	 * distance adds one final entry.
	 */
	private ArrayList<KiloData> getChipSegmentSpeed(
			ArrayList<EntryData> distanceList) {
		final int ONE_KILLO = 1;
		ArrayList<KiloData>  segmentSpeed = new ArrayList<KiloData>();
		float progressingDistance = 0;
		float progressingMarkDistance = ONE_KILLO;
		float recodeSegmentFirstTimeDistance = 0;
		int progressingSegmentTime = 0;
		if(distanceList != null){
			for(int i = 0; i < distanceList.size(); i++){
				progressingDistance += distanceList.get(i).distanceUnit;
				progressingSegmentTime += distanceList.get(i).timeUnit;	
				// Each entry can close at most one segment, because the mark moves by only 1 per
				// entry even when a single entry crosses more than one mark.
				if(progressingDistance >= progressingMarkDistance){
					float segmentDistance = progressingDistance - recodeSegmentFirstTimeDistance;
					// For example, entries 0.6/200, 0.6/220 and 0.3/100 close the first segment at
					// the second entry: 420 / 1.2 = 350.
					int segmentSped = segmentDistance==0? 0 : (int)(progressingSegmentTime/segmentDistance);
					int utcTime = distanceList.get(i).utcTime;
					KiloData kiloData = new KiloData();
					kiloData.utcTime = utcTime;
					kiloData.speed = segmentSped;
					segmentSpeed.add(kiloData);
					progressingMarkDistance += ONE_KILLO;
					recodeSegmentFirstTimeDistance = progressingDistance;
					progressingSegmentTime = 0;
				}
			}
			// A run shorter than one unit gets a single entry: the whole running time divided by
			// the total distance.
			if(progressingDistance < ONE_KILLO){
				int segmentSped = progressingDistance==0? 0 : (int)(Integer.parseInt(mOverViewData.mRunningTime) / progressingDistance);
				KiloData kiloData = new KiloData();
				kiloData.utcTime = distanceList.get(distanceList.size()-1).utcTime;
				kiloData.speed = segmentSped;
				segmentSpeed.add(kiloData); 
				return segmentSpeed;
			}
			// The distance left after the last mark gets its own entry. In the example above, 100
			// / 0.3 gives 333. An exact whole-unit total adds nothing here.
			if(progressingDistance > ONE_KILLO){
				float segmentDistance = progressingDistance - recodeSegmentFirstTimeDistance;
				if(segmentDistance > 0){
					int segmentSped = (int)(progressingSegmentTime/segmentDistance);
					KiloData kiloData = new KiloData();
					kiloData.utcTime = distanceList.get(distanceList.size()-1).utcTime;
					kiloData.speed = segmentSped;
					segmentSpeed.add(kiloData);
				}
			}				
		}
		return segmentSpeed;
	}

	/**
	 * Segment values are time per distance, so the "max" speed is the smallest value, the fastest
	 * segment. Below 1 unit of distance it returns 0.
	 */
	private int getChipMaxSpeed(ArrayList<KiloData> segmentSpeed) {
		int maxSpeed = 0;
		if(mOverViewData.mChipDistance < 1) // only rated once the distance reaches 1 km
			return 0;
		for(int i = 0; i < segmentSpeed.size(); i++)
		{
			// The first segment seeds the result, and later ones replace it only when lower.
			if(i == 0){
				maxSpeed = segmentSpeed.get(i).speed;
			}
			else if(segmentSpeed.get(i).speed<maxSpeed){
				maxSpeed = segmentSpeed.get(i).speed;
			}
		}
			
		return maxSpeed;
	}

	/**
	 * The "min" speed is the largest time-per-distance value, the slowest segment. It returns 0
	 * under 1 unit of distance.
	 */
	private int getChipMinSpeed(ArrayList<KiloData> segmentSpeed) {

		int minSpeed = 0;
		if(mOverViewData.mChipDistance < 1)
			return 0;
		for(int i = 0; i < segmentSpeed.size(); i++)
		{
			if(i == 0){
				minSpeed = segmentSpeed.get(i).speed;
			}
			else if(segmentSpeed.get(i).speed > minSpeed){
				minSpeed = segmentSpeed.get(i).speed;
			}
		}
			
		return minSpeed;
	}
	
	/**
	 * Turns each slot entry into calorie, step-frequency, stride and velocity samples, then adds
	 * the segment speeds. All are appended to the same lists that inputMinuteSegmentData fills.
	 */
	private void generateChipSegmentDataList(ArrayList<EntryData> distanceList){
		if(distanceList != null){
			for(int i = 0; i < distanceList.size(); i++){
				
				CalorieData calorieData = new CalorieData();
				// Slot times are seconds; multiplying by 1000L makes the product a long, so values
				// past 2,147,483 seconds do not overflow int.
				calorieData.setDate(distanceList.get(i).utcTime * 1000L);
				calorieData.setCalorie(getChipCal(distanceList.get(i).distanceUnit));
				mUploadCalorieList.add(calorieData);

				StepsFreqData stepsFreqData = new StepsFreqData();
				stepsFreqData.setDate(distanceList.get(i).utcTime * 1000L);
				// Steps × 60 / time per slot. A zero time unit gives 0 instead of dividing by
				// zero.
				float stepsFreqValue = (distanceList != null && (distanceList.get(i) != null) && distanceList.get(i).timeUnit != 0) ? 
						(distanceList.get(i).stepUnit * 60 / distanceList.get(i).timeUnit ) : 0;
				stepsFreqData.setStepsFreq((int)stepsFreqValue);
				mUploadStepsFreqDataList.add(stepsFreqData);
				
				StrideData strideData = new StrideData();
				strideData.setDate(distanceList.get(i).utcTime * 1000L);
				// Distance × 100000 / steps per slot, the same scaling as the overview stride.
				// Zero steps gives 0.
				float strideValue = (distanceList != null && (distanceList.get(i) != null) && distanceList.get(i).stepUnit != 0) ? 
						(distanceList.get(i).distanceUnit*100000 / distanceList.get(i).stepUnit ) : 0;
				strideData.setStride(strideValue);
				mUploadStrideDataList.add(strideData);
				
				VelocityData velocityData = new VelocityData();
				velocityData.setDate(distanceList.get(i).utcTime * 1000L);
				// Distance × 3600 / time per slot. For example, 0.2 over 60 gives 12.
				float velocityValue = (distanceList != null && (distanceList.get(i) != null) && distanceList.get(i).timeUnit != 0) ? 
						(distanceList.get(i).distanceUnit*3600 / distanceList.get(i).timeUnit ) : 0;
				velocityData.setVelocity(velocityValue);
				mUploadVelocityDataList.add(velocityData);
				
				
			}
		}
		// The speed series uses the same segmentation as the overview max and min, so the chart
		// and summary agree.
		ArrayList<KiloData> segmentSpeedList = getChipSegmentSpeed(distanceList);
		if(segmentSpeedList != null){
			for(int i = 0; i < segmentSpeedList.size(); i ++){
				SpeedData speedData = new SpeedData();
				speedData.setDate(segmentSpeedList.get(i).utcTime * 1000L);
				speedData.setSpeed(segmentSpeedList.get(i).speed);
				mUploadSpeedDataList.add(speedData);
			}
		}
	}



}
