/*
 * Mirrors one run record as Gson reads it from JSON, with one field per key and a plain getter and
 * setter for each. The constructor sets every numeric and boolean field to zero or false and gives
 * the three lists and the center point fresh empty objects, so a reply missing those keys still
 * yields usable defaults, while the string fields are left null. Nested samples sit in a SpeedData
 * list (a Date and a Speed each), a GPSData list and a RunDataPerMinData list. Nothing here
 * computes or cross-checks any value.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetRunDataResponseItem implements Serializable{

	/**
	 * The field shares its name with its element type; Java keeps type names and variable names
	 * apart, so List<SpeedData> and new ArrayList<SpeedData>() still mean the class, and the same
	 * holds for GPSData, CenterPoint and RunDataPerMinData below.
	 */
	@Expose
	private List<SpeedData> SpeedData;
	@Expose
	private String PhoneType;
	@Expose
	private String _id;
	@Expose
	private int SupportTime;
	@Expose
	private float Climb;
	@Expose
	private float Altitude;
	/**
	 * Many measures come as a Chip and a Phone field side by side; each is read and written on its
	 * own, and nothing here derives one from the other or picks between them.
	 */
	@Expose
	private float ChipAvgVelocity;
	@Expose
	private float PhoneAvgVelocity;
	/**
	 * The int fields accept only whole JSON numbers: a value such as 12.5 makes Gson fail the
	 * whole parse instead of rounding, while an absent key keeps the constructor's 0.
	 */
	@Expose
	private int ChipMinSpeed;
	@Expose
	private int PhoneMinSpeed;
	@Expose
	private int ChipMaxSpeed;
	@Expose
	private int PhoneMaxSpeed;
	@Expose
	private int ChipAvgSpeed;
	@Expose
	private int PhoneAvgSpeed;
	@Expose
	private int PhoneSteps;
	/**
	 * RunData and RunningData are separate keys with separate accessors; setting one leaves the
	 * other unchanged.
	 */
	@Expose
	private int RunData;
	@Expose
	private int __v;
	@Expose
	private int RunId;
	@Expose
	private float ChipFootForce;
	@Expose
	private int ChipFootTail;
	@Expose
	private int ChipFootFront;
	@Expose
	private int ChipFootOut;
	@Expose
	private int ChipFootIn;
	@Expose
	private int ChipOffsetTime;
	@Expose
	private float ChipMaxOffset;
	@Expose
	private float ChipAvgOffset;
	@Expose
	private int ChipPace;
	@Expose
	private int PhonePace;
	@Expose
	private float ChipStride;
	@Expose
	private float PhoneStride;
	@Expose
	private int RunningTime;
	@Expose
	private int ChipStepsFreq;
	@Expose
	private int PhoneStepsFreq;
	@Expose
	private int ChipSteps;
	/**
	 * Float fields keep about seven significant digits, so a JSON value of 123456789 is stored as
	 * 123456792.
	 */
	@Expose
	private float ChipCalorie;
	@Expose
	private float PhoneCalorie;
	@Expose
	private int Speed;
	@Expose
	private float ChipDistance;
	@Expose
	private float PhoneDistance;
	@Expose
	private int RunType;
	@Expose
	private String UserShoeId;
	@Expose
	private String UserId;
	@Expose
	private int RunningData;
	/**
	 * GPSData appears here only as a list entry type; the list starts empty and this class never
	 * adds to it itself.
	 */
	@Expose
	private List<GPSData> GPSData;
	/**
	 * Built by its no-arg constructor in this class's constructor, so getCenterPoint is non-null
	 * unless the JSON carries an explicit null or a caller sets one.
	 */
	@Expose
	private CenterPoint CenterPoint;
	@Expose
	private List<RunDataPerMinData> RunDataPerMinData;
	@Expose
	private boolean IsSmart;
	/**
	 * StartTime and EndTime are plain longs; nothing here fixes their unit, checks that EndTime is
	 * not before StartTime, or derives a duration from them.
	 */
	@Expose
	private long StartTime;
	@Expose
	private long EndTime;

	/**
	 * Returns the stored list itself, so changes made through it alter this record.
	 */
	public List<GPSData> getGPSData() {
		return GPSData;
	}

	/**
	 * Gson calls this no-arg constructor before filling fields, so every key missing from the JSON
	 * keeps the value set here; each boxed zero or false is unboxed into its primitive field.
	 */
	public GetRunDataResponseItem(){
		SpeedData=new ArrayList<SpeedData>();
		SupportTime=new Integer(0);
		Climb=new Float(0);
		Altitude=new Float(0);
		ChipAvgVelocity=new Float(0);
		PhoneAvgVelocity=new Float(0);
		ChipMinSpeed=new Integer(0);
		PhoneMinSpeed=new Integer(0);
		ChipMaxSpeed=new Integer(0);
		PhoneMaxSpeed=new Integer(0);
		ChipAvgSpeed=new Integer(0);
		PhoneAvgSpeed=new Integer(0);
		PhoneSteps=new Integer(0);
		RunData=new Integer(0);
	
		// RunId starts at 0, so a record whose JSON lacks RunId reads the same as one sent with
		// RunId 0.
		RunId=new Integer(0);
		ChipFootForce=new Float(0);
		ChipFootTail=new Integer(0);
		ChipFootFront=new Integer(0);
		ChipFootOut=new Integer(0);
		ChipFootIn=new Integer(0);
		ChipOffsetTime=new Integer(0);
		ChipMaxOffset=new Float(0);
		ChipAvgOffset=new Float(0);
		ChipPace=new Integer(0);
		PhonePace=new Integer(0);
		ChipStride=new Float(0);
		PhoneStride=new Float(0);
		RunningTime=new Integer(0);
		ChipStepsFreq=new Integer(0);
		PhoneStepsFreq=new Integer(0);
		ChipSteps=new Integer(0);
		ChipCalorie=new Float(0);
		PhoneCalorie=new Float(0);
		Speed=new Integer(0);
		ChipDistance=new Float(0);
		PhoneDistance=new Float(0);
		RunType=new Integer(0);
		RunningData=new Integer(0);
		GPSData=new ArrayList<GPSData>();
		CenterPoint=new CenterPoint();
		RunDataPerMinData=new ArrayList<RunDataPerMinData>();
		// IsSmart defaults to false, so an absent key and an explicit false look alike.
		IsSmart = new Boolean(false);
		StartTime=new Long(0);
		EndTime=new Long(0);

	}
	
	/**
	 * Stores the given list as is; passing null replaces the empty default, and later getGPSData
	 * calls then return null.
	 */
	public void setGPSData(List<GPSData> gPSData) {
		GPSData = gPSData;
	}

	public CenterPoint getCenterPoint() {
		return CenterPoint;
	}
	public void setCenterPoint(CenterPoint centerPoint) {
		CenterPoint = centerPoint;
	}

	public List<RunDataPerMinData> getRunDataPerMinData() {
		return RunDataPerMinData;
	}
	public void setRunDataPerMinData(List<RunDataPerMinData> runDataPerMinData) {
		RunDataPerMinData = runDataPerMinData;
	}
	public List<SpeedData> getSpeedData() {
		return SpeedData;
	}
	public void setSpeedData(List<SpeedData> speedData) {
		SpeedData = speedData;
	}
	/**
	 * PhoneType, _id, UserShoeId and UserId get no default, so their getters return null when the
	 * JSON omits them.
	 */
	public String getPhoneType() {
		return PhoneType;
	}
	public void setPhoneType(String phoneType) {
		PhoneType = phoneType;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public int getSupportTime() {
		return SupportTime;
	}
	public void setSupportTime(int supportTime) {
		SupportTime = supportTime;
	}
	public float getClimb() {
		return Climb;
	}
	public void setClimb(float climb) {
		Climb = climb;
	}
	public float getAltitude() {
		return Altitude;
	}
	public void setAltitude(float altitude) {
		Altitude = altitude;
	}
	public float getChipAvgVelocity() {
		return ChipAvgVelocity;
	}
	public void setChipAvgVelocity(float chipAvgVelocity) {
		ChipAvgVelocity = chipAvgVelocity;
	}
	public float getPhoneAvgVelocity() {
		return PhoneAvgVelocity;
	}
	public void setPhoneAvgVelocity(float phoneAvgVelocity) {
		PhoneAvgVelocity = phoneAvgVelocity;
	}
	public int getChipMinSpeed() {
		return ChipMinSpeed;
	}
	public void setChipMinSpeed(int chipMinSpeed) {
		ChipMinSpeed = chipMinSpeed;
	}
	public int getPhoneMinSpeed() {
		return PhoneMinSpeed;
	}
	public void setPhoneMinSpeed(int phoneMinSpeed) {
		PhoneMinSpeed = phoneMinSpeed;
	}
	public int getChipMaxSpeed() {
		return ChipMaxSpeed;
	}
	public void setChipMaxSpeed(int chipMaxSpeed) {
		ChipMaxSpeed = chipMaxSpeed;
	}
	public int getPhoneMaxSpeed() {
		return PhoneMaxSpeed;
	}
	public void setPhoneMaxSpeed(int phoneMaxSpeed) {
		PhoneMaxSpeed = phoneMaxSpeed;
	}
	public int getChipAvgSpeed() {
		return ChipAvgSpeed;
	}
	public void setChipAvgSpeed(int chipAvgSpeed) {
		ChipAvgSpeed = chipAvgSpeed;
	}
	public int getPhoneAvgSpeed() {
		return PhoneAvgSpeed;
	}
	public void setPhoneAvgSpeed(int phoneAvgSpeed) {
		PhoneAvgSpeed = phoneAvgSpeed;
	}
	public int getPhoneSteps() {
		return PhoneSteps;
	}
	public void setPhoneSteps(int phoneSteps) {
		PhoneSteps = phoneSteps;
	}
	public int getRunData() {
		return RunData;
	}
	public void setRunData(int runData) {
		RunData = runData;
	}
	/**
	 * Gson reads and writes the fields directly, so accessor names such as get__v or isIsSmart
	 * play no part in which JSON key a value maps to.
	 */
	public int get__v() {
		return __v;
	}
	public void set__v(int __v) {
		this.__v = __v;
	}
	public int getRunId() {
		return RunId;
	}
	public void setRunId(int runId) {
		RunId = runId;
	}
	public float getChipFootForce() {
		return ChipFootForce;
	}
	public void setChipFootForce(float chipFootForce) {
		ChipFootForce = chipFootForce;
	}
	public int getChipFootTail() {
		return ChipFootTail;
	}
	public void setChipFootTail(int chipFootTail) {
		ChipFootTail = chipFootTail;
	}
	public int getChipFootFront() {
		return ChipFootFront;
	}
	public void setChipFootFront(int chipFootFront) {
		ChipFootFront = chipFootFront;
	}
	public int getChipFootOut() {
		return ChipFootOut;
	}
	public void setChipFootOut(int chipFootOut) {
		ChipFootOut = chipFootOut;
	}
	public int getChipFootIn() {
		return ChipFootIn;
	}
	public void setChipFootIn(int chipFootIn) {
		ChipFootIn = chipFootIn;
	}
	public int getChipOffsetTime() {
		return ChipOffsetTime;
	}
	public void setChipOffsetTime(int chipOffsetTime) {
		ChipOffsetTime = chipOffsetTime;
	}
	public float getChipMaxOffset() {
		return ChipMaxOffset;
	}
	public void setChipMaxOffset(float chipMaxOffset) {
		ChipMaxOffset = chipMaxOffset;
	}
	public float getChipAvgOffset() {
		return ChipAvgOffset;
	}
	public void setChipAvgOffset(float chipAvgOffset) {
		ChipAvgOffset = chipAvgOffset;
	}
	public int getChipPace() {
		return ChipPace;
	}
	public void setChipPace(int chipPace) {
		ChipPace = chipPace;
	}
	public int getPhonePace() {
		return PhonePace;
	}
	public void setPhonePace(int phonePace) {
		PhonePace = phonePace;
	}
	public float getChipStride() {
		return ChipStride;
	}
	public void setChipStride(float chipStride) {
		ChipStride = chipStride;
	}
	public float getPhoneStride() {
		return PhoneStride;
	}
	public void setPhoneStride(float phoneStride) {
		PhoneStride = phoneStride;
	}
	public int getRunningTime() {
		return RunningTime;
	}
	public void setRunningTime(int runningTime) {
		RunningTime = runningTime;
	}
	public int getChipStepsFreq() {
		return ChipStepsFreq;
	}
	public void setChipStepsFreq(int chipStepsFreq) {
		ChipStepsFreq = chipStepsFreq;
	}
	public int getPhoneStepsFreq() {
		return PhoneStepsFreq;
	}
	public void setPhoneStepsFreq(int phoneStepsFreq) {
		PhoneStepsFreq = phoneStepsFreq;
	}
	public int getChipSteps() {
		return ChipSteps;
	}
	public void setChipSteps(int chipSteps) {
		ChipSteps = chipSteps;
	}
	public float getChipCalorie() {
		return ChipCalorie;
	}
	public void setChipCalorie(float chipCalorie) {
		ChipCalorie = chipCalorie;
	}
	public float getPhoneCalorie() {
		return PhoneCalorie;
	}
	public void setPhoneCalorie(float phoneCalorie) {
		PhoneCalorie = phoneCalorie;
	}
	public int getSpeed() {
		return Speed;
	}
	public void setSpeed(int speed) {
		Speed = speed;
	}
	public float getChipDistance() {
		return ChipDistance;
	}
	public void setChipDistance(float chipDistance) {
		ChipDistance = chipDistance;
	}
	public float getPhoneDistance() {
		return PhoneDistance;
	}
	public void setPhoneDistance(float phoneDistance) {
		PhoneDistance = phoneDistance;
	}
	public int getRunType() {
		return RunType;
	}
	public long getStartTime() {
		return StartTime;
	}

	public void setStartTime(long startTime) {
		StartTime = startTime;
	}

	public long getEndTime() {
		return EndTime;
	}

	public void setEndTime(long endTime) {
		EndTime = endTime;
	}

	public void setRunType(int runType) {
		RunType = runType;
	}
	public String getUserShoeId() {
		return UserShoeId;
	}
	public void setUserShoeId(String userShoeId) {
		UserShoeId = userShoeId;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public int getRunningData() {
		return RunningData;
	}
	public void setRunningData(int runningData) {
		RunningData = runningData;
	}

	public boolean isIsSmart() {
		return IsSmart;
	}

	public void setIsSmart(boolean isSmart) {
		IsSmart = isSmart;
	}
}
