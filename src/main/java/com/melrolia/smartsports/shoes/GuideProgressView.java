/*
 * Draws a horizontal step-progress bar made of a line, a circle node at each step boundary and a
 * label centred between nodes. The step labels come from a string array resource. The caller sets
 * how many steps are active, and getCurrentStepDescription supplies the matching text for a title.
 * Width follows the parent's measure spec while height is fixed by a dimension resource; all
 * geometry is recomputed from the measured size on every draw.
 */
package com.melrolia.smartsports.shoes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solrovel.antarun.R;

public class GuideProgressView extends View {
	
	private int mActivedStepCount;
	private int mStepsTotalCount;
	private String[] mStepsTextResource;
	private float mNodeRadiusSize;
	private float mStrokeWidth;
	private int mActivedColor;
	private int mUnReachedColor;
	private float mPaddingLeftRight;
	private float mPaddingBottom;
	private int mDefaultHeight;
	private float mStepLabelTextSize;
	private int mStepTextActivedColor;
    private int mStepTextUnreachedColor;
	
	Paint mPaint;
	
	/**
	 * The line's length is recomputed in onDraw, and drawNode and drawText read it afterwards.
	 */
	float progressLineLength;
	/**
	 * These four fields are scratch values that each draw helper overwrites.
	 */
	float drawStartX;
	float drawStartY;
	float drawStopX;
	float drawStopY;
	
	int mWidth;
	int mHeight;
	
	String  mCompletedString;
	
	public GuideProgressView(Context context, AttributeSet attrs, int defStyle,
			int styleRes) {
		super(context, attrs, defStyle, styleRes);
		init(context);
	}
	
	public GuideProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GuideProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public GuideProgressView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mStepLabelTextSize = context.getResources().getDimension(R.dimen.guide_view_step_text_size);
		mStepTextActivedColor = context.getResources().getColor(R.color.guide_actived_color);
		mStepTextUnreachedColor = context.getResources().getColor(R.color.guide_unreached_color);
		mActivedColor = context.getResources().getColor(R.color.guide_actived_color);
		mUnReachedColor = context.getResources().getColor(R.color.guide_unreached_color);
		mNodeRadiusSize = context.getResources().getDimension(R.dimen.guide_view_node_radius);
		mStrokeWidth = context.getResources().getDimension(R.dimen.guide_view_stroke_width);
		mPaddingLeftRight = context.getResources().getDimension(R.dimen.guide_view_padding_left_right);
		mPaddingBottom = context.getResources().getDimension(R.dimen.guide_view_padding_bottom);
		mDefaultHeight = (int)context.getResources().getDimension(R.dimen.guide_view_height);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		// A single Paint is shared by lines, nodes and text; each helper sets its colour before
		// drawing.
		mPaint.setTextSize(mStepLabelTextSize);
		mPaint.setColor(mStepTextActivedColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mStepsTextResource = context.getResources().getStringArray(R.array.create_smart_shoes_steps);
		
		mCompletedString = context.getResources().getString(R.string.create_smart_shoes_settings_success);
	}

	public int getActivedStepCount() {
		return mActivedStepCount;
	}

	public void setActivedStepCount(int mActivedStepCount) {
		this.mActivedStepCount = mActivedStepCount;
		// postInvalidate lets callers on any thread trigger a redraw.
		postInvalidate();
	}
	
	/**
	 * The result is the label at the active index, or the completion string when the count equals
	 * the number of labels, and "" beyond that. For example, with three labels a count of 3
	 * returns the completion string.
	 */
	public String getCurrentStepDescription() {
		if (mStepsTextResource != null && mStepsTextResource.length > 0 && mActivedStepCount < mStepsTextResource.length) {
			return mStepsTextResource[mActivedStepCount];
		} else if (mActivedStepCount == mStepsTextResource.length) {
			return mCompletedString;
		}
		return "";
	}

	public int getActivedColor() {
		return mActivedColor;
	}

	public void setActivedColor(int mActivedColor) {
		// This colour setter does not invalidate the view, so a new value appears only on the next
		// draw; setUnReachedColor behaves the same way.
		this.mActivedColor = mActivedColor;
	}

	public int getUnReachedColor() {
		return mUnReachedColor;
	}

	public void setUnReachedColor(int mUnReachedColor) {
		this.mUnReachedColor = mUnReachedColor;
	}

	public int getStepsTotalCount() {
		return mStepsTotalCount;
	}

	public void setStepsTotalCount(int mStepsTotalCount) {
		this.mStepsTotalCount = mStepsTotalCount;
	}

	public String[] getStepsTextResource() {
		return mStepsTextResource;
	}

	public void setStepsTextResource(String[] mStepsTextResource) {
		this.mStepsTextResource = mStepsTextResource;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Height ignores heightMeasureSpec and always uses the guide_view_height dimension.
		int measuredHeight = mDefaultHeight;
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		
		// The line spans the width minus side padding and one node radius at each end, so the end
		// circles fit. For example, width 600, padding 20 and radius 10 give 540.
		progressLineLength = mWidth - mPaddingLeftRight * 2 - mNodeRadiusSize * 2;
		drawProgressLine(canvas);
		drawNode(canvas);
		drawText(canvas);
		
	}
	
	private void drawProgressLine(Canvas canvas) {
		
		drawStartX = mPaddingLeftRight + mNodeRadiusSize;
		drawStartY = mHeight - mPaddingBottom - mNodeRadiusSize;
		drawStopX = drawStartX + progressLineLength;
		drawStopY = drawStartY;
		// The full line is drawn in the unreached colour first, then the active part is drawn over
		// it.
		mPaint.setColor(mUnReachedColor);
		canvas.drawLine(drawStartX, drawStartY, drawStopX, drawStopY, mPaint);
		
		mPaint.setColor(mActivedColor);
		// The active part ends at node mActivedStepCount. With 3 labels, length 540 and count 1,
		// it ends at 30 + 180 = 210.
		drawStopX = drawStartX + mActivedStepCount * progressLineLength / mStepsTextResource.length;
		canvas.drawLine(drawStartX, drawStartY, drawStopX, drawStopY, mPaint);

	}
	
	private void drawNode(Canvas canvas) {
		drawStartX = mPaddingLeftRight + mNodeRadiusSize;
		drawStartY = mHeight - mPaddingBottom - mNodeRadiusSize;
		// There is one more node than labels, so with 3 labels the nodes sit at 30, 210, 390 and
		// 570. Nodes up to and including the active count use the active colour.
		for (int i = 0; i <= mStepsTextResource.length; i++) {
			if (i <= mActivedStepCount) {
				mPaint.setColor(mActivedColor);
			} else {
				mPaint.setColor(mUnReachedColor);
			}
			canvas.drawCircle(drawStartX + i * progressLineLength / mStepsTextResource.length, drawStartY, mNodeRadiusSize, mPaint);
		}
	}
	
	private void drawText(Canvas canvas) {
		drawStartX = mPaddingLeftRight + mNodeRadiusSize;
		// Text sits above the line by half the stroke width plus 1.2 times the text size.
		drawStartY = mHeight - mPaddingBottom - mStrokeWidth / 2 - mStepLabelTextSize * 1.2f;
		for (int i = 0; i < mStepsTextResource.length; i++) {
			// A label is coloured active only for steps strictly below the count, while nodes
			// include the count itself.
			if (i < mActivedStepCount) {
				mPaint.setColor(mStepTextActivedColor);
			} else {
				mPaint.setColor(mStepTextUnreachedColor);
			}
			// Each label is centred between node i and node i+1; with the numbers above that puts
			// them at 120, 300 and 480.
			canvas.drawText(mStepsTextResource[i], drawStartX + (i + 0.5f) * progressLineLength / mStepsTextResource.length, drawStartY, mPaint);
		}
	}
}
