/*
 * Extends the hellocharts column renderer in two ways. draw hides the current selection while the
 * columns are painted, optionally tints them with a gradient through an offscreen layer, then puts
 * the selection back. drawUnclipped then uses that selection to draw a text thumb above the chosen
 * column. The thumb helpers are static so the line chart view reuses the same paints and box
 * layout, and the setters only store state that the next draw reads.
 */
package lecho.lib.hellocharts.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.text.DecimalFormat;

import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.provider.ColumnChartDataProvider;
import lecho.lib.hellocharts.view.Chart;

/**
 * The app's column renderer (not part of hellocharts): fills the columns with a vertical gradient
 * when one is set and, in place of the library's value label, draws a thumb over the selected
 * column: compare label, column number, value (through the callback when set) and unit.
 */
public class CustomColumnChartRenderer extends ColumnChartRenderer {

	public interface FormatThumbValueCallBack {
		String onGetFormat(float value);
	}

	/**
	 * At most two decimals and no trailing zeros: 3.456 shows as 3.46, and 4.0 shows as 4.
	 */
	public static final DecimalFormat VALUE_FORMAT = new DecimalFormat("0.##");

	private final ColumnChartDataProvider mProvider;
	private final SelectedValue mSelected = new SelectedValue();
	private final Paint mGradientPaint = new Paint();
	private final Paint[] mThumbPaints;
	private boolean mGradient;
	private int mTopColor;
	private int mBottomColor;
	private String mCompareLabel = "";
	private String mCompareValueUnit = "";
	private FormatThumbValueCallBack mCallback;

	public CustomColumnChartRenderer(Context context, Chart chart, ColumnChartDataProvider provider) {
		super(context, chart, provider);
		mProvider = provider;
		// SRC_IN keeps the gradient only where the layer already holds column pixels.
		mGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mThumbPaints = createThumbPaints(scaledDensity);
	}

	/**
	 * Index 0 fills the thumb box, and its stroke width of one scaled pixel also serves the line
	 * chart's guide line; index 1 is the 12 sp text.
	 */
	public static Paint[] createThumbPaints(float scaledDensity) {
		Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
		background.setColor(0xCC424242);
		background.setStrokeWidth(scaledDensity);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.WHITE);
		text.setTextSize(12 * scaledDensity);
		return new Paint[] {background, text};
	}

	/** A rounded box with the text at the top of the content rect, centred on x where it fits. */
	public static void drawThumb(Canvas canvas, Paint[] paints, String text, float x, Rect content) {
		// Half the text size pads each side, so 12 sp text at density 2 gives a box of text width
		// plus 24 px wide and 48 px tall. The left edge is pulled inside the content rect: content
		// 0 to 300, x 290 and width 80 give min(250, 220) = 220, and a box wider than the rect
		// starts at its left edge. Subtracting the negative ascent puts the text top one pad below
		// the box top.
		float pad = paints[1].getTextSize() / 2;
		float width = paints[1].measureText(text) + 2 * pad;
		float left = Math.max(content.left, Math.min(x - width / 2, content.right - width));
		RectF box = new RectF(left, content.top, left + width, content.top + paints[1].getTextSize() + 2 * pad);
		canvas.drawRoundRect(box, pad, pad, paints[0]);
		canvas.drawText(text, left + pad, content.top + pad - paints[1].ascent(), paints[1]);
	}

	public void setLinearGradientColor(int topColor, int bottomColor) {
		mGradient = true;
		mTopColor = topColor;
		mBottomColor = bottomColor;
	}

	public void setCompareLabel(String compareLabel) {
		mCompareLabel = compareLabel;
	}

	public void setCompareValueUnit(String compareValueUnit) {
		mCompareValueUnit = compareValueUnit;
	}

	public void setFormatThumbValueCallback(FormatThumbValueCallBack callback) {
		mCallback = callback;
	}

	@Override
	public void draw(Canvas canvas) {
		// The selection is drawn as the thumb only, so the columns are drawn unselected.
		mSelected.set(selectedValue);
		selectedValue.clear();
		if (mGradient) {
			Rect content = computator.getContentRectMinusAllMargins();
			// The layer confines the SRC_IN rect to what the columns painted; drawn straight onto
			// the canvas, it would cover the whole content area.
			int count = canvas.saveLayer(new RectF(content), null, Canvas.ALL_SAVE_FLAG);
			super.draw(canvas);
			mGradientPaint.setShader(new LinearGradient(0, content.top, 0, content.bottom, mTopColor,
					mBottomColor, Shader.TileMode.CLAMP));
			canvas.drawRect(content, mGradientPaint);
			canvas.restoreToCount(count);
		} else {
			super.draw(canvas);
		}
		// The restored selection is what drawUnclipped reads to place the thumb.
		selectedValue.set(mSelected);
	}

	@Override
	public void drawUnclipped(Canvas canvas) {
		super.drawUnclipped(canvas);
		if (selectedValue.isSet()) {
			int column = selectedValue.getFirstIndex();
			float value = mProvider.getColumnChartData().getColumns().get(column).getValues()
					.get(selectedValue.getSecondIndex()).getValue();
			String text = mCallback != null ? mCallback.onGetFormat(value) : VALUE_FORMAT.format(value);
			// For example, label "Week", column index 2, value 3.5 and unit "km" give "Week 3  3.5
			// km", centred on that column's x.
			drawThumb(canvas, mThumbPaints, mCompareLabel + " " + (column + 1) + "  " + text + " " + mCompareValueUnit,
					computator.computeRawX(column), computator.getContentRectMinusAllMargins());
		}
	}
}
