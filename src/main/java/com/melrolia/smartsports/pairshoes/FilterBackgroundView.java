/*
 * Draws a scan-window overlay on top of whatever lies behind this view: white corner brackets
 * around a frame rectangle and a grid that sweeps down inside it under a vertical colour gradient.
 * A caller supplies the frame through setFrame, and nothing is drawn until it does. Each onDraw
 * pass paints the corners and then the grid, and schedules the next redraw of the frame area,
 * which keeps the sweep animating. The animation stops once setHasResultBitmap(true) is called.
 * The corners and the grid share one Paint, so each draw step resets the shader and stroke it
 * needs.
 */
package com.melrolia.smartsports.pairshoes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.solrovel.antarun.R;

public class FilterBackgroundView extends View {

    private float mCornerLinesWidth = 5.0f;
    private int mCornerLinesNumber = 8;

    /**
     * Grid divisions across the frame height; it also fixes the line count (41) and the redraw
     * period used in onDraw.
     */
    private int mScanWindowGridColumnNumber = 40;

    private boolean mHasResultBitmap;

    /**
     * Length of one top-to-bottom sweep in milliseconds; the sweep position is the elapsed time
     * modulo this.
     */
    private long mScanAnimationDuration = 3500;

    /**
     * Set on attach, so the sweep always starts at the top of the frame when the view appears.
     */
    private long mViewDisplayStartMillis;

    float[] mHorizontalLines;
    float[] mVerticalLines;
    private float[] mCornerLines;
    private Rect mScanWindowFrame;
    /**
     * Released in onDetachedFromWindow if it is set.
     */
    Bitmap mCameraFrameBm;
    Paint mPaint = new Paint();
    private LinearGradient mLinearGradient;
    private RectF mScanBgRect;

    private int mStartColor;
    private int mStart2Color;
    private int mEndColor;

    public FilterBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int maskColor = context.getResources().getColor(
                R.color.windowBackground);
        mPaint.setColor(maskColor);
        mStartColor = context.getResources().getColor(
                R.color.qr_scan_grid_start_color);
        mStart2Color = context.getResources().getColor(
                R.color.qr_scan_grid_start2_color);
        mEndColor = context.getResources().getColor(
                R.color.qr_scan_grid_end_color);
    }

    /**
     * get scaled bmp for frame line bitmap
     */
    public Bitmap getScaledBitmap(float x, float y, int resId) {
        Bitmap txt = BitmapFactory.decodeResource(getContext().getResources(),
                resId);
        Matrix matrix = new Matrix();
        matrix.postScale(x / ((float) txt.getWidth()), y
                / ((float) txt.getHeight()));
        return Bitmap.createBitmap(txt, 0, 0, txt.getWidth(), txt.getHeight(),
                matrix, true);
    }

    /**
     * Clears the cached corner coordinates so that drawCorners rebuilds them for the new
     * rectangle.
     */
    public void setFrame(Rect frame) {
        mScanWindowFrame = frame;
        mCornerLines = null;
        this.invalidate();
    }

    public Rect getFrame() {
        return mScanWindowFrame;
    }

    /**
     * Does not invalidate; the next onDraw with this set to true draws nothing and schedules no
     * further frame, which ends the loop.
     */
    public void setHasResultBitmap(boolean hasResultBitmap) {
        this.mHasResultBitmap = hasResultBitmap;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mViewDisplayStartMillis = System.currentTimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mScanWindowFrame == null) {
            return;
        }
        // Redraw delay is 3500 / (41 * 4) = 21 ms with integer division, and only the frame area
        // is invalidated.
        if (!mHasResultBitmap) {
            drawCorners(canvas);
            drawGridLines(canvas);
            postInvalidateDelayed(mScanAnimationDuration
                    / ((mScanWindowGridColumnNumber + 1) * 4),
                    mScanWindowFrame.left, mScanWindowFrame.top,
                    mScanWindowFrame.right, mScanWindowFrame.bottom);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCameraFrameBm != null) {
            mCameraFrameBm.recycle();
        }
    }

    public void drawCorners(Canvas canvas) {
        // The shader left by drawGridLines in the previous frame must be cleared, or the corners
        // would take the gradient instead of plain white.
        mPaint.setShader(null);

        // draw corner
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(mCornerLinesWidth);
        // Computed from the frame on the first draw after setFrame and reused afterwards.
        if (mCornerLines == null) {

            // Each bracket arm is 10% of the frame width; a 500 px wide frame gives 50 px arms,
            // also used vertically.
            float cornerLindeWidth = mScanWindowFrame.width() * 0.1f;

            // Eight segments of four floats each (x0, y0, x1, y1) make 32 entries, two arms per
            // corner.
            mCornerLines = new float[mCornerLinesNumber * 4];
            // upper left
            int i = 0;
            mCornerLines[i++] = mScanWindowFrame.left;
            mCornerLines[i++] = mScanWindowFrame.top;
            mCornerLines[i++] = mScanWindowFrame.left + cornerLindeWidth;
            mCornerLines[i++] = mScanWindowFrame.top;

            mCornerLines[i++] = mScanWindowFrame.left;
            mCornerLines[i++] = mScanWindowFrame.top;
            mCornerLines[i++] = mScanWindowFrame.left;
            mCornerLines[i++] = mScanWindowFrame.top + cornerLindeWidth;

            // upper right
            mCornerLines[i++] = mScanWindowFrame.right;
            mCornerLines[i++] = mScanWindowFrame.top;
            mCornerLines[i++] = mScanWindowFrame.right - cornerLindeWidth;
            mCornerLines[i++] = mScanWindowFrame.top;

            mCornerLines[i++] = mScanWindowFrame.right;
            mCornerLines[i++] = mScanWindowFrame.top;
            mCornerLines[i++] = mScanWindowFrame.right;
            mCornerLines[i++] = mScanWindowFrame.top + cornerLindeWidth;

            // down left
            mCornerLines[i++] = mScanWindowFrame.left;
            mCornerLines[i++] = mScanWindowFrame.bottom;
            mCornerLines[i++] = mScanWindowFrame.left + cornerLindeWidth;
            mCornerLines[i++] = mScanWindowFrame.bottom;

            mCornerLines[i++] = mScanWindowFrame.left;
            mCornerLines[i++] = mScanWindowFrame.bottom;
            mCornerLines[i++] = mScanWindowFrame.left;
            mCornerLines[i++] = mScanWindowFrame.bottom - cornerLindeWidth;

            // down right
            mCornerLines[i++] = mScanWindowFrame.right;
            mCornerLines[i++] = mScanWindowFrame.bottom;
            mCornerLines[i++] = mScanWindowFrame.right - cornerLindeWidth;
            mCornerLines[i++] = mScanWindowFrame.bottom;

            mCornerLines[i++] = mScanWindowFrame.right;
            mCornerLines[i++] = mScanWindowFrame.bottom;
            mCornerLines[i++] = mScanWindowFrame.right;
            mCornerLines[i++] = mScanWindowFrame.bottom - cornerLindeWidth;
        }

        canvas.drawLines(mCornerLines, 0, mCornerLinesNumber * 4, mPaint);
    }

    public void drawGridLines(Canvas canvas) {
        // Cell size comes from integer division, so a 400 px frame gives 10 px cells, and a
        // remainder below 40 px is left uncovered by grid lines.
        int height = mScanWindowFrame.height();
        int gridCellHeight = height / mScanWindowGridColumnNumber;
        // Elapsed time wraps every sweep; at 1750 ms the fraction is 0.5, so the sweep edge sits
        // halfway down the frame.
        long changeLineInterval = (System.currentTimeMillis() - mViewDisplayStartMillis)
                % mScanAnimationDuration;
        float anglePercentOfCircle = changeLineInterval
                / Float.valueOf(mScanAnimationDuration);

        float bottomLineY = anglePercentOfCircle * mScanWindowFrame.height()
                + mScanWindowFrame.top;

        // draw grid lines
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(1f);

        // The gradient spans one frame height ending at the sweep edge, with the third colour
        // reached only in the last 10% near the edge; CLAMP keeps colours fixed outside that band.
        mLinearGradient = new LinearGradient(0f, bottomLineY
                - mScanWindowFrame.height(), 0f, bottomLineY, new int[] {
                mStartColor, mStart2Color, mEndColor }, new float[] { 0f, 0.9f,
                1f }

        , Shader.TileMode.CLAMP);

        mPaint.setShader(mLinearGradient);

        // horizontal lines
        int horizoLindesNumber = (mScanWindowGridColumnNumber + 1) * 4;
        mHorizontalLines = new float[horizoLindesNumber];
        // Lines below the sweep edge are skipped, so the grid appears to be revealed as the edge
        // moves down, and unfilled slots keep their zero values.
        for (int i = 0; i <= mScanWindowGridColumnNumber; i++) {
            int lineY = gridCellHeight * i + mScanWindowFrame.top;
            if (lineY > bottomLineY) {
                break;
            }
            mHorizontalLines[i * 4] = mScanWindowFrame.left;
            mHorizontalLines[i * 4 + 1] = lineY;
            mHorizontalLines[i * 4 + 2] = mScanWindowFrame.right;
            mHorizontalLines[i * 4 + 3] = lineY;
        }
        canvas.drawLines(mHorizontalLines, 0, horizoLindesNumber, mPaint);

        // vertical lines
        mVerticalLines = new float[horizoLindesNumber];
        for (int i = 0; i <= mScanWindowGridColumnNumber; i++) {
            // Columns use the cell height as spacing so cells stay square; an x at or past the
            // right edge is pulled back to right - 1.
            int lineX = gridCellHeight * i + mScanWindowFrame.left;
            if (lineX >= mScanWindowFrame.right) {
                lineX = mScanWindowFrame.right - 1;
            }
            mVerticalLines[i * 4] = lineX;
            mVerticalLines[i * 4 + 1] = mScanWindowFrame.top;
            mVerticalLines[i * 4 + 2] = lineX;
            mVerticalLines[i * 4 + 3] = bottomLineY;
        }
        canvas.drawLines(mVerticalLines, 0, horizoLindesNumber, mPaint);

        // draw bottom line
        canvas.drawLine(mScanWindowFrame.left, bottomLineY,
                mScanWindowFrame.right, bottomLineY, mPaint);
        // draw right line
        canvas.drawLine(mScanWindowFrame.right, mScanWindowFrame.top,
                mScanWindowFrame.right, bottomLineY, mPaint);

        // draw background
        mPaint.setStyle(Paint.Style.FILL);
        // The top is clamped to the frame top, so the filled band covers from the frame top down
        // to the sweep edge and stays inside the frame.
        mScanBgRect = new RectF(mScanWindowFrame.left,
                Math.max(mScanWindowFrame.top,
                        bottomLineY - mScanWindowFrame.height()),
                mScanWindowFrame.right, bottomLineY);
        canvas.drawRect(mScanBgRect, mPaint);
    }
}
