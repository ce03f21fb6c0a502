/*
 * Turns a plan's km per week into a ChartView whose bars take the plan type's colour.
 */
package com.melrolia.smartsports.coachs;

import android.content.Context;

import chart.engine.core.view.ChartView;

/**
 * Builds the bar chart of a plan's km per week.
 */
public class CoachChartFactory {
    private static final int[] COLORS = {0xFF05989C, 0xFF1565C0, 0xFFEF6C00, 0xFFF22565};

    public static ChartView createChart(Context context, float[] weeklyKm, int type) {
        // No weeks gives no chart, so callers must handle null.
        if (weeklyKm.length == 0) {
            return null;
        }
        ChartView chart = new ChartView(context);
        // (type - 1) & 3 keeps the index in 0..3: type 3 gives 2, type 5 wraps to 0.
        chart.setValues(weeklyKm, COLORS[(type - 1) & 3]);
        return chart;
    }
}
