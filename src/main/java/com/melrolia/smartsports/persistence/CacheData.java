/*
 * Holds the cached state of one run: who ran, start details, shoe details, summary totals, and
 * lists of per-sample sensor and GPS data. An instance is filled either through its setters or
 * through the nested Builder. It is then either written with Java serialization or turned into a
 * JSON string by toJson. Every list-typed setter and builder method appends to the existing list
 * instead of replacing it, so repeated calls accumulate entries.
 */
package com.melrolia.smartsports.persistence;

import com.melrolia.smartsports.cloud.AltitudeData;
import com.melrolia.smartsports.cloud.CalorieData;
import com.melrolia.smartsports.cloud.GPSUploadData;
import com.melrolia.smartsports.cloud.SpeedData;
import com.melrolia.smartsports.cloud.StepsFreqData;
import com.melrolia.smartsports.cloud.StrideData;
import com.melrolia.smartsports.cloud.VelocityData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class: CacheData
 * Description: cache running data
 */
public final class CacheData implements Serializable {

	/**
	 * Fixed stream version for Java serialization; changing it makes instances written earlier
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1077934378410963621L;
	
	String userId;
	
	// run info
	String startTime;
	/**
	 * Stored separately from the string startTime, and neither setter derives one from the other,
	 * so callers must keep both in step.
	 */
	long startTimeIntenal;
	int runType;
	
	// shoes info
	String shoesId;
	boolean isSmartShoes;
	
	// summary_info
	int runningTime;
	int phoneSteps;
	float phoneDistance;
	float phoneCal;
	float distance;
	/**
	 * maxSpeed and minSpeed are plain ints set by callers; nothing here keeps minSpeed at or below
	 * maxSpeed.
	 */
	int maxSpeed;
	int minSpeed;
	
	// sensor_info_pool	
	int sensorSteps;
	float sensorDistance;
	/**
	 * The lists start empty rather than null, so the setters and builder can call addAll directly
	 * and toJson writes them as empty arrays.
	 */
	List<CalorieData> calorieList = new ArrayList<CalorieData>();
	List<VelocityData> velocityDataList = new ArrayList<VelocityData>();
	List<StepsFreqData> stepsFreqDataList = new ArrayList<StepsFreqData>();
	List<SpeedData> speedDataList = new ArrayList<SpeedData>();
	List<AltitudeData> altitudeDataList = new ArrayList<AltitudeData>();
	List<StrideData> strideDataList = new ArrayList<StrideData>();
	List<GPSUploadData> gpsDataList = new ArrayList<GPSUploadData>();
	
	/**
	 * No builder method sets this flag; it is changed only through setRunning and starts false.
	 */
	boolean isRunning;

	public CacheData(){
		
	}
	
	/**
	 * Builds a fresh Gson on each call and serializes every non-static, non-transient field by its
	 * declared name, so renaming a field such as startTimeIntenal changes the JSON keys. Null
	 * strings, such as an unset userId, are left out under Gson's default settings.
	 */
	public String toJson(){
		Gson _gson = new GsonBuilder().create();
		return _gson.toJson(this);
	}
	
	public boolean isRunning() {
    	return isRunning;
    }

	public void setRunning(boolean isRunning) {
    	this.isRunning = isRunning;
    }

	public String getUserId() {
    	return userId;
    }

	public void setUserId(String userId) {
    	this.userId = userId;
    }

	public String getStartTime() {
    	return startTime;
    }

	public void setStartTime(String startTime) {
    	this.startTime = startTime;
    }

	public long getStartTimeIntenal() {
    	return startTimeIntenal;
    }

	public void setStartTimeIntenal(long startTimeIntenal) {
    	this.startTimeIntenal = startTimeIntenal;
    }

	public int getRunType() {
    	return runType;
    }

	public void setRunType(int runType) {
    	this.runType = runType;
    }

	public String getShoesId() {
    	return shoesId;
    }

	public void setShoesId(String shoesId) {
    	this.shoesId = shoesId;
    }

	public boolean isSmartShoes() {
    	return isSmartShoes;
    }

	public void setSmartShoes(boolean isSmartShoes) {
    	this.isSmartShoes = isSmartShoes;
    }

	public int getRunningTime() {
    	return runningTime;
    }

	public void setRunningTime(int runningTime) {
    	this.runningTime = runningTime;
    }

	public int getPhoneSteps() {
    	return phoneSteps;
    }

	public void setPhoneSteps(int phoneSteps) {
    	this.phoneSteps = phoneSteps;
    }

	public float getPhoneDistance() {
    	return phoneDistance;
    }

	public void setPhoneDistance(float phoneDistance) {
    	this.phoneDistance = phoneDistance;
    }

	public float getPhoneCal() {
    	return phoneCal;
    }

	public void setPhoneCal(float phoneCal) {
    	this.phoneCal = phoneCal;
    }

	public float getDistance() {
    	return distance;
    }
	public void setDistance(float distance) {
    	this.distance = distance;
    }
	
	public int getMaxSpeed() {
    	return maxSpeed;
    }

	public void setMaxSpeed(int maxSpeed) {
    	this.maxSpeed = maxSpeed;
    }

	public int getMinSpeed() {
    	return minSpeed;
    }

	public void setMinSpeed(int minSpeed) {
    	this.minSpeed = minSpeed;
    }

	public int getSensorSteps() {
    	return sensorSteps;
    }

	public void setSensorSteps(int sensorSteps) {
    	this.sensorSteps = sensorSteps;
    }

	/**
	 * Like isRunning, sensorDistance has no builder counterpart and is set only here.
	 */
	public void setSensorDistance(float sensorDistance) {
    	this.sensorDistance = sensorDistance;
    }

	public float getSensorDistance() {
    	return sensorDistance;
    }

	/**
	 * Returns the live list, not a copy, so a caller that adds or removes entries changes this
	 * object and its later JSON.
	 */
	public List<CalorieData> getCalorieList() {
    	return calorieList;
    }

	/**
	 * Appends instead of replacing: with 3 cached entries, passing a 2-entry list leaves 5. A null
	 * argument makes ArrayList.addAll throw NullPointerException. The other list setters below
	 * follow the same rule.
	 */
	public void setCalorieList(List<CalorieData> calorieList) {
    	this.calorieList.addAll(calorieList);
    }

	public List<VelocityData> getVelocityDataList() {
    	return velocityDataList;
    }

	public void setVelocityDataList(List<VelocityData> velocityDataList) {
    	this.velocityDataList.addAll(velocityDataList);
    }

	public List<StepsFreqData> getStepsFreqDataList() {
    	return stepsFreqDataList;
    }

	public void setStepsFreqDataList(List<StepsFreqData> stepsFreqDataList) {
    	this.stepsFreqDataList.addAll(stepsFreqDataList);
    }

	public List<SpeedData> getSpeedDataList() {
    	return speedDataList;
    }

	public void setSpeedDataList(List<SpeedData> speedDataList) {
    	this.speedDataList.addAll(speedDataList);
    }

	public List<AltitudeData> getAltitudeDataList() {
    	return altitudeDataList;
    }

	public void setAltitudeDataList(List<AltitudeData> altitudeDataList) {
    	this.altitudeDataList.addAll(altitudeDataList);
    }

	public List<StrideData> getStrideDataList() {
    	return strideDataList;
    }

	public void setStrideDataList(List<StrideData> strideDataList) {
    	this.strideDataList.addAll(strideDataList);
    }

	public List<GPSUploadData> getGpsDataList() {
    	return gpsDataList;
    }

	public void setGpsDataList(List<GPSUploadData> gpsDataList) {
    	this.gpsDataList.addAll(gpsDataList);
    }

	/**
	 * Creates one CacheData when the builder is constructed and mutates it in place. build returns
	 * that same object rather than a copy, so calls made on the builder after build still change
	 * the returned instance, and a second build returns it again.
	 */
	public static class Builder {
		private CacheData cacheData = new CacheData();
		
		public CacheData build() {
			return cacheData;
		}
		
		public Builder userId(String userId) {
			cacheData.userId = userId;
			return this;
		}
		
		public Builder startTime(String startTime) {
			cacheData.startTime = startTime;
			return this;
		}
		
		public Builder startTimeIntenal(long startTimeIntenal) {
			cacheData.startTimeIntenal = startTimeIntenal;
			return this;
		}
		
		public Builder runType(int runType) {
			cacheData.runType = runType;
			return this;
		}
		
		public Builder shoesId(String shoesId) {
			cacheData.setShoesId(shoesId);
			return this;
		}
		
		public Builder isSmartShoes(boolean isSmartShoes) {
			cacheData.isSmartShoes = isSmartShoes;
			return this;
		}
		
		public Builder runningTime(int runningTime) {
			cacheData.runningTime = runningTime;
			return this;
		}
		
		public Builder phoneSteps(int phoneSteps) {
			cacheData.phoneSteps = phoneSteps;
			return this;
		}
		
		public Builder phoneDistance(float phoneDistance) {
			cacheData.phoneDistance = phoneDistance;
			return this;
		}
		
		/**
		 * Writes phoneCal; the method name differs from the field and getter names.
		 */
		public Builder phoneCalories(float phoneCal) {
			cacheData.phoneCal = phoneCal;
			return this;
		}
		
		public Builder distance(float distance) {
			cacheData.distance = distance;
			return this;
		}
		
		public Builder maxSpeed(int maxSpeed) {
			cacheData.maxSpeed = maxSpeed;
			return this;
		}
		
		public Builder minSpeed(int minSpeed) {
			cacheData.minSpeed = minSpeed;
			return this;
		}
		
		public Builder sensorSteps(int sensorSteps) {
			cacheData.sensorSteps = sensorSteps;
			return this;
		}
		
		/**
		 * Appends like setCalorieList, so calling calorieData twice with lists of 2 and 4 entries
		 * leaves 6; the remaining list builder methods behave the same way.
		 */
		public Builder calorieData(List<CalorieData> calorieList) {
			cacheData.calorieList.addAll(calorieList);
			return this;
		}
		
		public Builder velocityData(List<VelocityData> velocityDataList) {
			cacheData.velocityDataList.addAll(velocityDataList);
			return this;
		}
		
		public Builder stepsFreqData(List<StepsFreqData> stepsFreqDataList) {
			cacheData.stepsFreqDataList.addAll(stepsFreqDataList);
			return this;
		}
		
		public Builder speedData(List<SpeedData> speedDataList) {
			cacheData.speedDataList.addAll(speedDataList);
			return this;
		}
		
		public Builder altitudeData(List<AltitudeData> altitudeDataList) {
			cacheData.altitudeDataList.addAll(altitudeDataList);
			return this;
		}
		
		public Builder strideData(List<StrideData> strideDataList) {
			cacheData.strideDataList.addAll(strideDataList);
			return this;
		}
		
		public Builder gpsData(List<GPSUploadData> gpsDataList) {
			cacheData.gpsDataList.addAll(gpsDataList);
			return this;
		}
	}

}
