/*
 * Draws a line chart where zero-valued points can be left out and the selected point gets the
 * shared thumb. When zero points are off, onDraw turns each line's points off and lets the library
 * draw. It then draws the non-zero points itself and turns them back on, so the data is unchanged
 * between frames. The selection comes from the library renderer, and the thumb and optional guide
 * line are drawn on top afterwards.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.renderer.CustomColumnChartRenderer;
import lecho.lib.hellocharts.util.ChartUtils;

/**
 * The app's line chart (not part of hellocharts): a value thumb over the selected point (with a
 * vertical guide line when the path is drawn), points at 0 left out unless asked for, and a
 * centred text instead of the chart while it is empty.
 */
public class CustomLineChartView extends LineChartView {

	private final Paint[] mThumbPaints;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Lines whose points onDraw switched off for this frame; emptied at the end of each draw.
	 */
	private final List<Line> mHiddenPoints = new ArrayList<Line>();
	private String mCompareLabel = "";
	private String mCompareValueUnit = "";
	private String mNoContentText = "";
	private boolean mEmpty;
	private boolean mDrawZeroPoint = true;
	private boolean mDrawPath;

	public CustomLineChartView(Context context) {
		super(context);
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		mThumbPaints = CustomColumnChartRenderer.createThumbPaints(scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * scaledDensity);
	}

	public void setCompareLabel(String compareLabel) {
		mCompareLabel = compareLabel;
	}

	public void setCompareValueUnit(String compareValueUnit) {
		mCompareValueUnit = compareValueUnit;
	}

	public void setEmpty(boolean empty) {
		mEmpty = empty;
		invalidate();
	}

	public void setNoContentText(String noContentText) {
		mNoContentText = noContentText;
		invalidate();
	}

	public void setDrawZeroPoint(boolean drawZeroPoint) {
		mDrawZeroPoint = drawZeroPoint;
		invalidate();
	}

	public void setDrawPath(boolean drawPath) {
		mDrawPath = drawPath;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mEmpty) {
			// mPaint is recoloured per line below, so the grey is set again here.
			mPaint.setColor(Color.GRAY);
			canvas.drawText(mNoContentText, getWidth() / 2f, getHeight() / 2f, mPaint);
			return;
		}
		if (!mDrawZeroPoint) {
			for (Line line : data.getLines()) {
				if (line.hasPoints()) {
					line.setHasPoints(false);
					mHiddenPoints.add(line);
				}
			}
		}
		super.onDraw(canvas);
		ChartComputator computator = getChartComputator();
		Rect content = computator.getContentRectMinusAllMargins();
		for (Line line : mHiddenPoints) {
			line.setHasPoints(true);
			mPaint.setColor(line.getPointColor());
			// Point radius is in dp; for example, 4 dp at density 2 draws with radius 8 px.
			int radius = ChartUtils.dp2px(getResources().getDisplayMetrics().density, line.getPointRadius());
			for (PointValue point : line.getValues()) {
				float x = computator.computeRawX(point.getX());
				float y = computator.computeRawY(point.getY());
				// Points at y 0 are the ones left out, and points outside the content rect,
				// allowing for the radius, are skipped as well.
				if (point.getY() != 0 && computator.isWithinContentRect(x, y, radius)) {
					canvas.drawCircle(x, y, radius, mPaint);
				}
			}
		}
		mHiddenPoints.clear();
		SelectedValue selected = getChartRenderer().getSelectedValue();
		if (selected.isSet()) {
			PointValue point = data.getLines().get(selected.getFirstIndex()).getValues().get(selected.getSecondIndex());
			float x = computator.computeRawX(point.getX());
			if (mDrawPath) {
				// The guide spans the content rect's full height at the point's x and is drawn
				// with the thumb background paint.
				canvas.drawLine(x, content.top, x, content.bottom, mThumbPaints[0]);
			}
			// The number shown is the point index plus 1; for example, index 0 with y 12.5 gives
			// the label, 1, 12.5 and the unit.
			CustomColumnChartRenderer.drawThumb(canvas, mThumbPaints, mCompareLabel + " " + (selected.getSecondIndex() + 1)
					+ "  " + CustomColumnChartRenderer.VALUE_FORMAT.format(point.getY()) + " " + mCompareValueUnit, x, content);
		}
	}
}
