/*
 * Uploads locally stored run records that are not yet marked as uploaded, one record at a time, on
 * an AsyncTask background thread. doInBackground gets the unuploaded rows through the content
 * resolver as an in-memory cursor. For each row, processHitstoryDataItem copies the columns into
 * an OverViewData and parses the stored chart JSON. uploadRunningData then builds a flat key/value
 * request, merges five per-minute chart series into one list and sends it through CloudApi. Only a
 * success status sets the row's uploaded flag, so rows that fail or are cancelled keep the flag at
 * 0 and are selected again the next time the task runs.
 */
package com.melrolia.smartsports;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.util.Log;

import com.melrolia.smartsports.cloud.CloudHttpApiError;
import com.melrolia.smartsports.cloud.ChartData;
import com.melrolia.smartsports.cloud.ChartDataUPload2Server;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.RunDataPerMinData;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.RunHistoryTable;
import com.melrolia.smartsports.service.runcore.OverViewData;
import com.melrolia.smartsports.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs as an AsyncTask, so per platform rules each instance can be executed only once; create a
 * new task for each upload pass.
 */
public class UploadRunHistoryDataTask extends AsyncTask<Void, String , Boolean>{

	/**
	 * Used for the content resolver queries and updates and for building CloudApi, and held for
	 * the whole life of the task.
	 */
	Context mContext;
	long mTime;
	public final static String TAG = "UploadRunHistoryDataTask";

	public UploadRunHistoryDataTask(Context ctx,long time){
		mContext = ctx;
		mTime = time;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.d(TAG, "doInBackground begin");
		// The rows are fully copied before the loop, so the provider's cursor is already closed
		// while the slow network uploads run.
		MatrixCursor cursor = queryNotUploadedHistoryData(mContext);
		if(cursor!=null){
            // Resets the cursor to before the first row so that the first moveToNext lands on row
            // 0, whatever position the copy was left at.
            cursor.moveToPosition(-1);
			// Rows are uploaded one after another on this thread; the boolean from each upload is
			// not checked, so the loop moves on to the next row whether or not that upload
			// succeeded.
			while(cursor.moveToNext()){
				processHitstoryDataItem(cursor, mContext);
			}
			cursor.close();
		}
		Log.d(TAG, "doInBackground end");
		// The result passed to onPostExecute is always null, so callers cannot learn from it how
		// many rows were uploaded.
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.d(TAG, "onPostExecute");
		super.onPostExecute(result);
	}

	/**
	 * Selects every column of the rows whose uploaded flag is 0, since processHitstoryDataItem
	 * reads most of them, and copies the result into a MatrixCursor so the provider cursor can be
	 * closed at once. It returns null when the provider returns no cursor, and doInBackground then
	 * skips the loop.
	 */
	public MatrixCursor queryNotUploadedHistoryData( Context context) {
		MatrixCursor cursor;
		String selection = RunHistoryTable.COLUMN_IS_UPLOADED + " = ? ";
		// Selection arguments are strings, so the flag is matched as "0"; rows that
		// setRunRowIsUploaded has marked true no longer match.
		String[] selectionArgs = new String[] {String.valueOf(0)};
		Cursor c= context.getContentResolver().query(SportsProviderContract.URI_RUNHISTORY,
				null, selection,selectionArgs, null);
		if (c != null) {
			cursor = Utils.matrixCursorFromCursor(c);
			c.close();
			return cursor;
		}else{
			return null;
		}
	}
	
	/**
	 * Reads the row the cursor is currently on, so the caller must have moved it onto a valid row
	 * first; every column is looked up by name through getColumnIndex on each call.
	 */
	public void processHitstoryDataItem(MatrixCursor cursor, Context ctx){
		OverViewData mOverViewData = new OverViewData();
		mOverViewData.mUserId = cursor.getString(cursor.getColumnIndex(RunHistoryTable.COLUMN_USER_ID));
		mOverViewData.mStartTime = cursor.getString(cursor.getColumnIndex(RunHistoryTable.COLUMN_START_TIME));
		mOverViewData.mStartTime_Intenal = cursor.getLong(cursor.getColumnIndex(RunHistoryTable.COLUMN_START_TIME_INTENAL));
		mOverViewData.mEndTime = cursor.getString(cursor.getColumnIndex(RunHistoryTable.COLUMN_END_TIME));
		mOverViewData.mEndTime_Intenal = cursor.getLong(cursor.getColumnIndex(RunHistoryTable.COLUMN_END_TIME_INTENAL));
		mOverViewData.mRunType = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_RUN_TYPE));
		mOverViewData.mShoesId = cursor.getString(cursor.getColumnIndex(RunHistoryTable.COLUMN_SHOE_ID));
		// Any nonzero stored value counts as a smart run, for example 1 gives true and 0 gives
		// false; this flag also decides which chip columns are read here and which chip keys are
		// sent later.
		mOverViewData.mIsSmart = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_IS_SMART)) != 0;
		mOverViewData.mRunningTime = cursor.getString(cursor.getColumnIndex(RunHistoryTable.COLUMN_RUNING_TIME));
		mOverViewData.mPhoneSteps = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_PHONE_STEPS));
		mOverViewData.mPhoneDistance = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_PHONE_DISTENCE));
		mOverViewData.mPhoneCal = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_PHONE_CAL));
		mOverViewData.mPhoneAvgSpeed = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_PHONE_AVG_SPEED));
		mOverViewData.mPhoneMaxSpeed = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_PHONE_MAX_SPEED));
		mOverViewData.mPhoneMinSpeed = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_PHONE_MIN_SPEED));
		mOverViewData.mPhoneAvgVelocity = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_PHONE_AVG_VELOCITY));
		mOverViewData.mPhoneStepFreq = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_PHONE_STEP_FREQ));
		mOverViewData.mPhoneStepStride = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_PHONE_STRIDE));

		// Chip columns are read only for smart runs; for other runs the chip fields keep
		// OverViewData's defaults, and uploadRunningData leaves out the chip keys under the same
		// test.
		if(mOverViewData.mIsSmart){
			mOverViewData.mChipSteps = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_STEPS));
			mOverViewData.mChipDistance = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_DISTENCE));
			mOverViewData.mChipCal = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_CAL));
			mOverViewData.mChipAvgSpeed = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_AVG_SPEED));
			mOverViewData.mChipMaxSpeed = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_MAX_SPEED));
			mOverViewData.mChipMinSpeed = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_MIN_SPEED));
			mOverViewData.mChipAvgVelocity = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_AVG_VELOCITY));
			mOverViewData.mChipStepFreq = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_STEP_FREQ));
			mOverViewData.mChipStepStride = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_STRIDE));
			mOverViewData.mChipAvgOffSet = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_AVG_OFFSET));
			mOverViewData.mChipMaxOffSet = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_MAX_OFFSET));
			mOverViewData.mChipAvgForce = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_AVG_FORCE));
			mOverViewData.mChipMaxForce = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_MAX_FORCE));
			mOverViewData.mChipFootInD =  cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_FOOT_IN_D));
			mOverViewData.mChipFootOutD =  cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_FOOT_OUT_D));
			mOverViewData.mChipFootFrontD =  cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_FOOT_FRONT_D));
			mOverViewData.mChipFootTailD =  cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_FOOT_TAIL_D));
		}
		mOverViewData.mGpsAvgAltitude = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_ALTITUDE));
		mOverViewData.mGpsClimb = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_CLIMB));
		
		// The GPS raw column holds the chart data as JSON text, which Gson turns back into a
		// ChartData object with its GPS, speed and per-minute series.
		String chartDataStr = cursor.getString(cursor.getColumnIndex(RunHistoryTable.COLUMN_GPS_RAW));
		Gson gson = new Gson();
		ChartData mChartData = gson.fromJson(chartDataStr, ChartData.class);
		// The row id goes along with the data so that a successful upload can mark exactly this
		// row as uploaded.
		long curHisoryID = cursor.getLong(cursor.getColumnIndex(RunHistoryTable.COLUMN_ID));
		
		uploadRunningData(curHisoryID, mOverViewData, mChartData,ctx);
	}
	
	/**
	 * Builds one request per run as a list of key/value items in a fixed order, sends it and
	 * returns true only when the response status is SUCCESS. A cancelled or failed upload returns
	 * false and leaves the row unmarked.
	 */
	public boolean uploadRunningData(long runHistoryId, OverViewData mOverViewData,ChartData mChartdata, 
			Context mContext) {
		// Starts as true and is set to false by both the cancel branch and the general failure
		// branch.
		boolean mStatus = true;
		Gson gson = new Gson();
		CloudApi cloudApi = new CloudApi(mContext);
		
		CloudRequestData requestData = new CloudRequestData();
		// Clearing first guarantees the list holds only the items added for this run.
		requestData.getDatalist().clear();
		CloudRequestDataItem runData = new CloudRequestDataItem();
		runData.setKey("RunData");
		runData.setValue(1);
		requestData.getDatalist().add(runData);

		CloudRequestDataItem userId = new CloudRequestDataItem();
		userId.setKey("UserId");
		userId.setValue(mOverViewData.mUserId);
		requestData.getDatalist().add(userId);

		CloudRequestDataItem startTime = new CloudRequestDataItem();
		startTime.setKey("StartTime");
		// Start and end are sent as the internal long values read from the row, not as the string
		// forms that are also stored in OverViewData.
		startTime.setValue(mOverViewData.mStartTime_Intenal);
		requestData.getDatalist().add(startTime);

		CloudRequestDataItem endTime = new CloudRequestDataItem();
		endTime.setKey("EndTime");
		endTime.setValue(mOverViewData.mEndTime_Intenal);
		requestData.getDatalist().add(endTime);

		CloudRequestDataItem runType = new CloudRequestDataItem();
		runType.setKey("RunType");
		runType.setValue(mOverViewData.mRunType);
		requestData.getDatalist().add(runType);

		CloudRequestDataItem shoesId = new CloudRequestDataItem();
		shoesId.setKey("UserShoeId");
		shoesId.setValue(mOverViewData.mShoesId);
		requestData.getDatalist().add(shoesId);

		CloudRequestDataItem isSmart = new CloudRequestDataItem();
		isSmart.setKey("IsSmart");
		isSmart.setValue(mOverViewData.mIsSmart);
		requestData.getDatalist().add(isSmart);

		CloudRequestDataItem runningTime = new CloudRequestDataItem();
		runningTime.setKey("RunningTime");
		runningTime.setValue(mOverViewData.mRunningTime);
		requestData.getDatalist().add(runningTime);

		// phone 
		CloudRequestDataItem phoneSteps = new CloudRequestDataItem();
		phoneSteps.setKey("PhoneSteps");
		phoneSteps.setValue(mOverViewData.mPhoneSteps);
		requestData.getDatalist().add(phoneSteps);
		
		CloudRequestDataItem phoneDistance = new CloudRequestDataItem();
		phoneDistance.setKey("PhoneDistance");
		phoneDistance.setValue(mOverViewData.mPhoneDistance);
		requestData.getDatalist().add(phoneDistance);
		
		CloudRequestDataItem phoneCal = new CloudRequestDataItem();
		phoneCal.setKey("PhoneCalorie");
		phoneCal.setValue(mOverViewData.mPhoneCal);
		requestData.getDatalist().add(phoneCal);

		CloudRequestDataItem phoneAvgSpeed = new CloudRequestDataItem();
		phoneAvgSpeed.setKey("PhoneAvgSpeed");
		phoneAvgSpeed.setValue(mOverViewData.mPhoneAvgSpeed);
		requestData.getDatalist().add(phoneAvgSpeed);

		CloudRequestDataItem phoneMaxSpeed = new CloudRequestDataItem();
		phoneMaxSpeed.setKey("PhoneMaxSpeed");
		phoneMaxSpeed.setValue(mOverViewData.mPhoneMaxSpeed);
		requestData.getDatalist().add(phoneMaxSpeed);

		CloudRequestDataItem phoneMinSpeed = new CloudRequestDataItem();
		phoneMinSpeed.setKey("PhoneMinSpeed");
		phoneMinSpeed.setValue(mOverViewData.mPhoneMinSpeed);
		requestData.getDatalist().add(phoneMinSpeed);

		CloudRequestDataItem phoneAvgVelocity = new CloudRequestDataItem();
		phoneAvgVelocity.setKey("PhoneAvgVelocity");
		phoneAvgVelocity.setValue(mOverViewData.mPhoneAvgVelocity);
		requestData.getDatalist().add(phoneAvgVelocity);

		CloudRequestDataItem phoneStepsFreq = new CloudRequestDataItem();
		phoneStepsFreq.setKey("PhoneStepsFreq");
		phoneStepsFreq.setValue(mOverViewData.mPhoneStepFreq);
		requestData.getDatalist().add(phoneStepsFreq);

		CloudRequestDataItem phoneStride = new CloudRequestDataItem();
		phoneStride.setKey("PhoneStride");
		phoneStride.setValue(mOverViewData.mPhoneStepStride);
		requestData.getDatalist().add(phoneStride);

		// chip
		if(mOverViewData.mIsSmart){
		CloudRequestDataItem chipSteps = new CloudRequestDataItem();
		chipSteps.setKey("ChipSteps");
		chipSteps.setValue(mOverViewData.mChipSteps);
		requestData.getDatalist().add(chipSteps);

		CloudRequestDataItem chipDistance = new CloudRequestDataItem();
		chipDistance.setKey("ChipDistance");
		chipDistance.setValue(mOverViewData.mChipDistance);
		requestData.getDatalist().add(chipDistance);

		CloudRequestDataItem chipCal = new CloudRequestDataItem();
		chipCal.setKey("ChipCalorie");
		chipCal.setValue(mOverViewData.mChipCal);
		requestData.getDatalist().add(chipCal);

		CloudRequestDataItem chipAvgSpeed = new CloudRequestDataItem();
		chipAvgSpeed.setKey("ChipAvgSpeed");
		chipAvgSpeed.setValue(mOverViewData.mChipAvgSpeed);
		requestData.getDatalist().add(chipAvgSpeed);

		CloudRequestDataItem chipMaxSpeed = new CloudRequestDataItem();
		chipMaxSpeed.setKey("ChipMaxSpeed");
		chipMaxSpeed.setValue(mOverViewData.mChipMaxSpeed);
		requestData.getDatalist().add(chipMaxSpeed);

		CloudRequestDataItem chipMinSpeed = new CloudRequestDataItem();
		chipMinSpeed.setKey("ChipMinSpeed");
		chipMinSpeed.setValue(mOverViewData.mChipMinSpeed);
		requestData.getDatalist().add(chipMinSpeed);

		CloudRequestDataItem chipAvgVelocity = new CloudRequestDataItem();
		chipAvgVelocity.setKey("ChipAvgVelocity");
		chipAvgVelocity.setValue(mOverViewData.mChipAvgVelocity);
		requestData.getDatalist().add(chipAvgVelocity);

		CloudRequestDataItem chipStepFreq = new CloudRequestDataItem();
		chipStepFreq.setKey("ChipStepsFreq");
		chipStepFreq.setValue(mOverViewData.mChipStepFreq);
		requestData.getDatalist().add(chipStepFreq);

		CloudRequestDataItem chipStepStride = new CloudRequestDataItem();
		chipStepStride.setKey("ChipStride");
		chipStepStride.setValue(mOverViewData.mChipStepStride);
		requestData.getDatalist().add(chipStepStride);

		CloudRequestDataItem chipAvgOffSet = new CloudRequestDataItem();
		chipAvgOffSet.setKey("ChipAvgOffset");
		chipAvgOffSet.setValue(mOverViewData.mChipAvgOffSet);
		requestData.getDatalist().add(chipAvgOffSet);

		CloudRequestDataItem chipMaxOffSet = new CloudRequestDataItem();
		chipMaxOffSet.setKey("ChipMaxOffset");
		chipMaxOffSet.setValue(mOverViewData.mChipMaxOffSet);
		requestData.getDatalist().add(chipMaxOffSet);

		CloudRequestDataItem chipAvgForce = new CloudRequestDataItem();
		// The average force value is the one sent under the key ChipFootForce.
		chipAvgForce.setKey("ChipFootForce");
		chipAvgForce.setValue(mOverViewData.mChipAvgForce);
		requestData.getDatalist().add(chipAvgForce);

		CloudRequestDataItem chipFootInD = new CloudRequestDataItem();
		chipFootInD.setKey("ChipFootIn");
		chipFootInD.setValue(mOverViewData.mChipFootInD);
		requestData.getDatalist().add(chipFootInD);

		CloudRequestDataItem chipFootOutD = new CloudRequestDataItem();
		chipFootOutD.setKey("ChipFootOut");
		chipFootOutD.setValue(mOverViewData.mChipFootOutD);
		requestData.getDatalist().add(chipFootOutD);

		CloudRequestDataItem chipFrontD = new CloudRequestDataItem();
		chipFrontD.setKey("ChipFootFront");
		chipFrontD.setValue(mOverViewData.mChipFootFrontD);
		requestData.getDatalist().add(chipFrontD);

		CloudRequestDataItem chipFootTail = new CloudRequestDataItem();
		chipFootTail.setKey("ChipFootTail");
		chipFootTail.setValue(mOverViewData.mChipFootTailD);
		requestData.getDatalist().add(chipFootTail);
		}
		
		//gps climb
		CloudRequestDataItem gpsClimb = new CloudRequestDataItem();
		// Climb is sent for every run, smart or not, just after any chip items.
		gpsClimb.setKey("Climb");
		gpsClimb.setValue(mOverViewData.mGpsClimb);
		requestData.getDatalist().add(gpsClimb);

		CloudRequestDataItem phoneType = new CloudRequestDataItem();
		phoneType.setKey("PhoneType");
		// The phone type is always the fixed string "and".
		phoneType.setValue("and");
		requestData.getDatalist().add(phoneType);
		
		
		// The GPS and speed series are passed on as they are; only the per-minute series are
		// merged below before being attached.
		ChartDataUPload2Server chartData = new ChartDataUPload2Server();
		chartData.setGPSData(mChartdata.getGPSData());
		chartData.setSpeedData(mChartdata.getSpeedData());
		
		
		CloudRequestDataItem runDataPerMinDataItem = new CloudRequestDataItem();
		runDataPerMinDataItem.setKey("RunDataPerMinData");
		
		// The merged list gets as many entries as the longest of the five series: altitude,
		// calorie, step frequency, stride and velocity.
		int maxLenth = 0;
		int[] rundataListLenth = new int[5];
		rundataListLenth[0] = mChartdata.getAltitudeData().size();
		rundataListLenth[1] = mChartdata.getCalorieData().size();
		rundataListLenth[2] = mChartdata.getStepsFreqData().size();
		rundataListLenth[3] = mChartdata.getStrideData().size();
		rundataListLenth[4] = mChartdata.getVelocityData().size();
		
		// Finds the largest length; for example, lengths 3, 5, 0, 5 and 4 give maxLenth 5. If
		// every series is empty the result is 0 and the merged list stays empty.
		for (int i = 0; i < 5; i++) {
        	if (maxLenth < rundataListLenth[i]) {
	        	maxLenth = rundataListLenth[i];
	        } 
        }
        
        List<RunDataPerMinData> runDataPerMinDataList = new ArrayList<RunDataPerMinData>();
        // Entry i takes element i from each series that is long enough and leaves the fields of
        // shorter series unset. Each present series overwrites the date, so the last present one
        // in the order altitude, calorie, step frequency, stride, velocity decides it. With the
        // lengths 3, 5, 0, 5, 4 at i = 4, only calorie and stride are present, so the date comes
        // from stride.
        for (int i = 0; i < maxLenth; i++) {
        	RunDataPerMinData runDataPerMinData = new RunDataPerMinData();
        	// Checking size >= i + 1 is the same as i < size, which keeps get(i) inside the list.
        	if (mChartdata.getAltitudeData().size() >= i + 1) {
        		runDataPerMinData.setAltitude(mChartdata.getAltitudeData().get(i).getAltitude());
        		runDataPerMinData.setDate(mChartdata.getAltitudeData().get(i).getDate());
        	} 
        	if (mChartdata.getCalorieData().size() >= i + 1) {
        		runDataPerMinData.setCalorie(mChartdata.getCalorieData().get(i).getCalorie());
        		runDataPerMinData.setDate(mChartdata.getCalorieData().get(i).getDate());
        	}
        	if (mChartdata.getStepsFreqData().size() >= i + 1) {
        		runDataPerMinData.setStepsFreq(mChartdata.getStepsFreqData().get(i).getStepsFreq());
        		runDataPerMinData.setDate(mChartdata.getStepsFreqData().get(i).getDate());
        	}
        	if (mChartdata.getStrideData().size() >= i + 1) {
        		runDataPerMinData.setStride(mChartdata.getStrideData().get(i).getStride());
        		runDataPerMinData.setDate(mChartdata.getStrideData().get(i).getDate());
        	}
        	if (mChartdata.getVelocityData().size() >= i + 1) {
        		runDataPerMinData.setVelocity(mChartdata.getVelocityData().get(i).getVelocity());
        		runDataPerMinData.setDate(mChartdata.getVelocityData().get(i).getDate());
        	}
        	runDataPerMinDataList.add(runDataPerMinData);
        }
        
        chartData.setRunDataPerMinData(runDataPerMinDataList);
        
      	// The JSON strings are built before Log.v is called, so this serialization work runs on
      	// every upload whatever the log level is.
      	Log.v("clo", "chartData.getGPSData() = " + gson.toJson(chartData.getGPSData()));
      	Log.v("clo", "chartData.getSpeedData() = " + gson.toJson(chartData.getSpeedData()));
      	Log.v("clo", "chartData.runDataPerMinDataList() = " + gson.toJson(runDataPerMinDataList));
   	
		
		/**
		 * chart data
		 */
		CloudRequestDataItem chartDataItem = new CloudRequestDataItem();
		chartDataItem.setKey("ChartData");
		// The whole chart object is serialized to a JSON string and added as a single string value
		// under the key ChartData.
		String chartDataStr = gson.toJson(chartData, ChartDataUPload2Server.class);
        Log.v("clo", "chartDataStr = " + chartDataStr);
        
		chartDataItem.setValue(chartDataStr);
		requestData.getDatalist().add(chartDataItem);

		// The response is returned from this call, so it runs on the task's background thread and
		// the status can be checked right after it.
		CloudResponeseData responseData = cloudApi.uploadRunData(requestData);
		// Only SUCCESS sets the uploaded flag; every other status leaves the row to be retried on
		// a later run.
		if ((responseData.getStatusCode() == CloudHttpApiError.SUCCESS)){
			Log.d(TAG, "upload success");
			setRunRowIsUploaded(mContext,runHistoryId,true);
		}else if (responseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL){
			Log.d(TAG, "upload cancel");
			mStatus = false;						
		}else{
			Log.e(TAG, "upload fail");
			responseData.getData();
			mStatus = false;
		}
		return mStatus;	
	}
	
	/**
	 * Writes the flag as a boolean through ContentValues to the single row with the given id; in
	 * this code it is only called with true, after a successful upload.
	 */
	private void setRunRowIsUploaded(Context mContext, long runHistoryId, boolean isUpdateSuccess) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(RunHistoryTable.COLUMN_IS_UPLOADED, isUpdateSuccess);
		// The id is written into the selection text, quoted, instead of being passed as an
		// argument; for id 42 the text is the id column name followed by = '42'. Because
		// runHistoryId is a long, the inserted text is only digits and possibly a minus sign.
		String selection = RunHistoryTable.COLUMN_ID + " = " + "'"+runHistoryId+"'";
		mContext.getContentResolver().update(
				SportsProviderContract.URI_RUNHISTORY, contentValues, selection, null);
	}
}
