/*
 * Counts steps from a stream of single-axis values with a small peak detector: a value must reach
 * 150 once enough samples have passed, and one step is counted when the value then first drops
 * below the previous one.
 */
package com.melrolia.smartsports.service.runcore;

public class StepCalculator {
	private final int x_threadhold_step = -800;
	private final int x_count_number_step = 25;
	private final int reset_number_step = 18000;

	private int pre_x_value_step = 0;
	private int cal_count_step = 0;
	private int check_top_mode_step = 0;
	private int stepCount = 0;

	public StepCalculator() {
	}

	public void reset() {
		pre_x_value_step = 0;
		cal_count_step = 0;
		check_top_mode_step = 0;
		stepCount = 0;
	}

	/**
	 * Trace after reset: the sample counter reads 25 on the 26th call, so a value of 200 there
	 * arms peak mode; a next value of 220 keeps it armed, and a following 210 counts one step and
	 * restarts the counter, which also wraps to 0 at 18000.
	 */
	public void cal_step_x(int x_value) {
		// a step is counted when the value falls after a rising peak
		if (1 == check_top_mode_step) {
			if (x_value >= pre_x_value_step) {
				check_top_mode_step = 1;
			} else {
				check_top_mode_step = 0;
				cal_count_step = 0;
				stepCount++;
			} 
		} else {
			if ((x_value >= 150) && (cal_count_step >= x_count_number_step)) {
				check_top_mode_step = 1;
			}
		}
		cal_count_step = cal_count_step + 1;
		if (cal_count_step == reset_number_step) {
			cal_count_step = 0;
		}
		pre_x_value_step = x_value;
	}

	public int getStepCount() {
		return stepCount;
	}
}
