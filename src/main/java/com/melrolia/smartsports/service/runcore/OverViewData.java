/*
 * Summary record of one run held in public fields. Most measures appear twice, once as counted by
 * the phone and once by the shoe chip, so the two sources sit side by side. Times are held both as
 * strings and as longs. Only the GPS climb, GPS altitude and calorie fields have explicit zero
 * starts, which match Java's default for the other numeric fields.
 */
package com.melrolia.smartsports.service.runcore;

public class OverViewData {
    public int mRunType;               //跑步模式
    public String mUserId;             //用户id
    public String mShoesId;            //鞋Id
    public String mStartTime;          //开始时间
    public String mEndTime;            //结束时间
    public String mRunningTime;        //跑步时间
    /**
     * Long counterparts of the start and end time strings; nothing here keeps the two in step.
     */
    public long mStartTime_Intenal;
    public long mEndTime_Intenal;
    public boolean mIsSmart;

    public float mGpsClimb = 0.0f;                   //手机计Gps步高
    public float mGpsAvgAltitude = 0.0f;             //手机计Gps平均高度

    public float mPhoneCal = 0.0f;                  //手机计卡路里
    public float mChipCal = 0.0f;                  //芯片计卡路里
    /**
     * Distance, like steps, stride, calories and speed, has one phone value and one chip value.
     */
    public float mPhoneDistance;
    public float mChipDistance;
    public float mPhoneStepStride;                  //手机计步长
    public float mChipStepStride;                   //芯片计步长
    public int mPhoneSteps;                    //手机计步数
    public int mChipSteps;                     //芯片计步数
    public int mChipStepFreq;                 //Chip计步频
    public int mChipAvgSpeed;                 //Chip计平均速度
    public float mChipAvgVelocity;               //Chip计平均配速
    public int mPhoneStepFreq;                //手机计步频
    public float mChipAvgForce;                  //芯片落地力平均力度
    public int mChipMaxForce;                  //芯片落地力最大力度
    public int mChipOffSetTime;                //芯片偏差次数
    public float mChipAvgOffSet;                  //芯片平均路偏
    public float mChipMaxOffSet;                  //芯片最大路偏
    public int mPhoneAvgSpeed;                //手机计平均速度
    public float mPhoneAvgVelocity;              //手机计平均配速
    public int mPhoneMinSpeed;
    public int mPhoneMaxSpeed;
    public int mChipMinSpeed;
    public int mChipMaxSpeed;
    public int mChipFootInD;
    public int mChipFootOutD;
    public int mChipFootTailD;
    public int mChipFootFrontD;
}
