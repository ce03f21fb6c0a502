/*
 * Installs a CustomColumnChartRenderer at construction and forwards the compare label, unit,
 * gradient and value callback to it. While marked empty, onDraw skips the whole chart and draws
 * only the no-content text. Both setters that affect the empty state invalidate, so the switch
 * shows at once.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import lecho.lib.hellocharts.renderer.CustomColumnChartRenderer;

/**
 * The app's column chart (not part of hellocharts): CustomColumnChartRenderer's gradient and
 * value thumb, and a centred text instead of the chart while it is empty.
 */
public class CustomColumnChartView extends ColumnChartView {

	private final CustomColumnChartRenderer mRenderer;
	private final Paint mNoContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mEmpty;
	private String mNoContentText = "";

	public CustomColumnChartView(Context context) {
		super(context);
		// The view passes itself as both the chart and the column data provider.
		mRenderer = new CustomColumnChartRenderer(context, this, this);
		setChartRenderer(mRenderer);
		mNoContentPaint.setColor(Color.GRAY);
		mNoContentPaint.setTextAlign(Paint.Align.CENTER);
		// 14 sp, scaled with the user's font size setting.
		mNoContentPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setCompareLabel(String compareLabel) {
		mRenderer.setCompareLabel(compareLabel);
	}

	public void setCompareValueUnit(String compareValueUnit) {
		mRenderer.setCompareValueUnit(compareValueUnit);
	}

	public void setLinearGradientColor(int topColor, int bottomColor) {
		mRenderer.setLinearGradientColor(topColor, bottomColor);
	}

	public void setFormatThumbValueCallback(CustomColumnChartRenderer.FormatThumbValueCallBack callback) {
		mRenderer.setFormatThumbValueCallback(callback);
	}

	public void setEmpty(boolean empty) {
		mEmpty = empty;
		invalidate();
	}

	public void setNoContentText(String noContentText) {
		mNoContentText = noContentText;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mEmpty) {
			// The y passed is the text baseline, so the text sits just above the vertical centre.
			canvas.drawText(mNoContentText, getWidth() / 2f, getHeight() / 2f, mNoContentPaint);
		} else {
			super.onDraw(canvas);
		}
	}
}
