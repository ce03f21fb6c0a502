// Stand-in for chart.engine.core.view.ChartView of an outside chart library: a View drawing one bar per value, heights
// scaled to the largest value, each labelled above with the value to one decimal. Under WRAP_CONTENT it takes the
// available width and 160dp of height.
package chart.engine.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Locale;

public class ChartView extends View {
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float[] values = new float[0];

    public ChartView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        label.setColor(Color.DKGRAY);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTextSize(12 * density);
    }

    public void setValues(float[] values, int color) {
        this.values = values != null ? values.clone() : new float[0];
        bar.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? (int) (320 * density) : MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(w, resolveSize((int) (160 * density), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (values.length == 0) {
            return;
        }
        float max = 0;
        for (float v : values) {
            max = Math.max(max, v);
        }
        float slot = (float) getWidth() / values.length;
        float textH = label.getTextSize() * 1.4f;
        float area = getHeight() - textH;
        for (int i = 0; i < values.length; i++) {
            float h = max > 0 ? Math.max(0, values[i]) / max * (area - textH) : 0;
            float left = i * slot + slot * 0.15f, right = (i + 1) * slot - slot * 0.15f;
            canvas.drawRect(left, area - h, right, area, bar);
            canvas.drawText(String.format(Locale.US, "%.1f", values[i]), (left + right) / 2, area - h - textH * 0.3f, label);
        }
    }
}
