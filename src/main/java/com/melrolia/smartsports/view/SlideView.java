/*
 * A custom view draws a slide-up control at its bottom edge: a background bitmap, two centered
 * lines of text, and a lock icon that rises and grows as the finger drags upward. A press inside
 * the bottom band records a start y. Each move then updates the drag distance and flips
 * mUnlockable when the drag crosses a third of the view height, telling the listener about each
 * flip. Release calls onUnlock if mUnlockable is set and then resets; cancel resets without
 * calling it. onDraw reads the shared bitmaps, touch state and drag distance, so the bitmaps must
 * be decoded whenever the view draws.
 */
package com.melrolia.smartsports.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solrovel.antarun.R;

public class SlideView extends View{


	public final static String TAG = "SlideView";

	/**
	 * onUpdateState fires from move events only when the unlockable flag changes, and onUnlock
	 * fires on release only while that flag is set.
	 */
	public interface onSlideUnlcokListener{
		public void onUnlock();

		public void onUpdateState(boolean canUnlock);

	}
	public SlideView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context){
		mPaint = new Paint();
		//抗锯齿
		mPaint.setAntiAlias(true);

		//文字
		mFinishStr = getResources().getString(R.string.run_finish_run_str);
		mSlideStr = getResources().getString(R.string.run_slide_up_str);

		mSlideStrSize = context.getResources().getDimension(R.dimen.run_slide_str_size);
		mFinishStrSize = context.getResources().getDimension(R.dimen.run_finish_str_size);
		mTextColor = context.getResources().getInteger(R.color.color_text_white);

		//初始化背景
		mSlideAreaBgBm = BitmapFactory.decodeResource(getResources(), R.drawable.run_finish_off);
		mSlideAreaBgActiveBm =  BitmapFactory.decodeResource(getResources(), R.drawable.run_finish_on);
		mLockSmallBm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lock_s);
		mLockBigBm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lock_b);
		mUnlockBm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_unlock_s);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mHeight = getMeasuredHeight();
		mWidth = getMeasuredWidth();

		//绘制滑动区域
		float bgLeftPos = (Float.valueOf(mWidth - mSlideAreaBgBm.getWidth())) / 2.0f;
		float bgTopPos = mHeight - mSlideAreaBgBm.getHeight();
		canvas.drawBitmap(getBgResourceByTouchState(), bgLeftPos, bgTopPos, mPaint);

		//绘制文字
		mPaint.setTypeface(Typeface.SANS_SERIF);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(mSlideStrSize);
		// The first baseline sits 1.7/3 (about 57%) down the background; the second line is 1.4
		// first-line text sizes lower.
		canvas.drawText(mSlideStr, (mWidth - mPaint.measureText(mSlideStr)) / 2.0f, bgTopPos + (mSlideAreaBgBm.getHeight()*1.7f/3.0f), mPaint);
		mPaint.setTextSize(mFinishStrSize);
		canvas.drawText(mFinishStr, (mWidth - mPaint.measureText(mFinishStr)) / 2.0f, bgTopPos + (mSlideAreaBgBm.getHeight()*1.7f/3.0f)+mSlideStrSize*1.4f, mPaint);

		//绘制锁
		Bitmap resizeBm = getScaledBitmapByWidth(getDestBmWidth(), getLockResourceByState());
		float lockLeftPos = (Float.valueOf(mWidth - resizeBm.getWidth())) / 2.0f;
		// The icon is centered on a point 1/5.6 of the background height below its top, then
		// lifted by the drag distance.
		float lockTopPos = bgTopPos + mSlideAreaBgBm.getHeight()/5.6f-resizeBm.getHeight()/2;
		canvas.drawBitmap(resizeBm, lockLeftPos, lockTopPos-mCurrentSlideLengh, mPaint);
		if(resizeBm != null && !resizeBm.isRecycled()){
			resizeBm.recycle();
		}
	}

	public Bitmap getBgResourceByTouchState(){
		Bitmap bg;
		if(isSlideState){
			bg = mSlideAreaBgActiveBm;
		}
		else{
			bg = mSlideAreaBgBm;
		}
		return bg;
	}

	/**
	 * This returns a resource id rather than a bitmap because getScaledBitmapByWidth decodes it.
	 */
	public int getLockResourceByState(){
		if(mUnlockable){
			return R.drawable.icon_unlock_s;
		}
		else{
			return R.drawable.icon_lock_b;
		}
	}

	/**
	 * This writes the clamp back into mCurrentSlideLengh, limiting it to between 0 and a third of
	 * the height, then interpolates the width. With height 900 and drag 150, scale is 0.5; with a
	 * small lock 40 px wide and an unlock icon 50 px wide, the result is 40 + (100 - 40) * 0.5 =
	 * 70.
	 */
	public float getDestBmWidth(){
		if(mCurrentSlideLengh<0)
			mCurrentSlideLengh = 0;
		if(mCurrentSlideLengh>getMeasuredHeight() /3)
			mCurrentSlideLengh = getMeasuredHeight() /3;
		float scale = mCurrentSlideLengh * 3.0f / getMeasuredHeight();
		return mLockSmallBm.getWidth() + (mUnlockBm.getWidth() * 2 - mLockSmallBm.getWidth()) * scale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float motionY = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			//检查触发区域
			if(motionY >getMeasuredHeight()-mSlideAreaBgBm.getHeight()){
				//开始滑动
				startSlideToUnlock(ev);
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "ACTION_MOVE");
			// Move, up and cancel events are consumed only while a slide is in progress; otherwise
			// the method returns false.
			if(isSlideState){
				checkDistanceForUnlock(ev);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "ACTION_UP");
			if(isSlideState){
				stopSlideToUnlock();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			Log.d(TAG, "ACTION_CANCEL");
			if(isSlideState){
				cancelUnlock();
				return true;
			}
			break;
		}
		return false;
	}

	public void startSlideToUnlock(MotionEvent ev){
		Log.d(TAG, "startSlideToUnlock");
		isSlideState = true;
		// Every later distance check measures from this y.
		beginMotionY = ev.getY();

	}

	public void stopSlideToUnlock(){
		Log.d(TAG, "stopSlideToUnlock");
		//滑动反弹到原位，并进行验证
		isSlideState = false;
		if(mUnlockable){
			//解锁
			if(mOnSlideUnlcokListener != null)
				mOnSlideUnlcokListener.onUnlock();
		}
		mUnlockable = false;
		mCurrentSlideLengh = 0;
		postInvalidate();
	}

	public boolean enoughForUnlock(float destMotionY){
		Log.d(TAG, "enoughForUnlock:"+destMotionY);
		// Dragging up lowers y, so the start minus the current y is positive. With height 900, a
		// start at 850 and the finger at 540, 310 > 300 allows unlock. This threshold matches the
		// clamp in getDestBmWidth, so the lock reaches full width exactly when unlocking becomes
		// possible.
		return (beginMotionY - destMotionY) >(getMeasuredHeight() / 3.0f);
	}

	/**
	 * 滑动被系统打断
	 */
	public void cancelUnlock(){
		isSlideState = false;
		mUnlockable = false;
		mCurrentSlideLengh = 0;
		postInvalidate();
		
	}
	/**
	 * @param ev
	 * 检查是否有足够的滑动距离解锁
	 */
	public void checkDistanceForUnlock(MotionEvent ev){
		Log.d(TAG, "checkDistanceForUnlock");
		boolean result = enoughForUnlock(ev.getY());
		if(result != mUnlockable){
			mUnlockable = result;
			if(mOnSlideUnlcokListener != null){
				mOnSlideUnlcokListener.onUpdateState(mUnlockable);
			}
		}
		// The raw distance may be negative or exceed the limit; getDestBmWidth clamps it during
		// drawing.
		mCurrentSlideLengh = beginMotionY - ev.getY();

		postInvalidate();
	}

	/**
	 * @return
	 * 获取解锁回调
	 */
	public onSlideUnlcokListener getOnSlideUnlcokListener() {
		return mOnSlideUnlcokListener;
	}

	/** 
	 * @param mOnSlideUnlcokListener
	 * 设置解锁回调 
	 */
	public void setOnSlideUnlcokListener(
			onSlideUnlcokListener mOnSlideUnlcokListener) {
		this.mOnSlideUnlcokListener = mOnSlideUnlcokListener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only one bitmap is checked, because onDetachedFromWindow recycles all five together.
		if(mSlideAreaBgBm.isRecycled()){
			mSlideAreaBgBm = BitmapFactory.decodeResource(getResources(), R.drawable.run_finish_off);
			mSlideAreaBgActiveBm =  BitmapFactory.decodeResource(getResources(), R.drawable.run_finish_on);
			mLockSmallBm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lock_s);
			mLockBigBm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lock_b);
			mUnlockBm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_unlock_s);
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// These bitmaps are decoded in init, recycled here on detach and decoded again on attach.
		mLockBigBm.recycle();
		mLockSmallBm.recycle();
		mUnlockBm.recycle();
		mSlideAreaBgBm.recycle();
		mSlideAreaBgActiveBm.recycle();
	}
	/**
	 * Scaling is uniform, so the height keeps the aspect ratio. The decoded source is recycled,
	 * and the caller owns the returned bitmap.
	 */
	public Bitmap getScaledBitmapByWidth(float destWidth,int resId){
		float scaledRate  = 0;
		Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), resId);
		Matrix matrix = new Matrix();
		scaledRate = destWidth / bm.getWidth();
		matrix.postScale(scaledRate, scaledRate);
		Bitmap bmp =  Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(),
				matrix, true);
		if(bm != null && !bm.isRecycled()){
			bm.recycle();
		}
		return bmp;
	}
	//绘制
	String mSlideStr;
	String mFinishStr;
	Paint mPaint;
	int mWidth;
	int mHeight;
	float mSlideStrSize;
	float mFinishStrSize;
	boolean isSlideState = false;
	boolean mUnlockable = false;
	onSlideUnlcokListener mOnSlideUnlcokListener;
	/**
	 * Upward drag distance in pixels, reset to 0 on release or cancel.
	 */
	private float mCurrentSlideLengh;
	int mTextColor;

	Bitmap mSlideAreaBgBm;
	Bitmap mSlideAreaBgActiveBm;
	Bitmap mLockSmallBm;
	Bitmap mLockBigBm;
	Bitmap mUnlockBm;
	float beginMotionY;	
}
