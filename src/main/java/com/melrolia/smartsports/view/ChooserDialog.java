/*
 * Shows a dialog with either a date picker (type 3) or a number picker with a unit label (any
 * other type: type 1 is height, any other is weight), seeded from value[0]. onCreate builds the
 * views and keeps whichever picker it made. The OK click reads that picker back into value[0] of
 * the caller's own array, dismisses the dialog, then passes that same array and the type to the
 * listener. value[0] must parse as an integer for the number picker, or as year,month,day for the
 * date picker; otherwise Integer.valueOf throws.
 */
package com.melrolia.smartsports.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solrovel.antarun.R;

/**
 * Picks a height (type 1, cm), a weight (type 2, kg) or a birthday (type 3, "year,month,day"
 * with a 1-based month). OK hands the values, with value[0] set to the choice, to the listener.
 */
public class ChooserDialog extends Dialog {

	public interface onCompleteResultLisener {
		void onResult(String[] value, int dialogType);
	}

	private final int mDialogType;
	/**
	 * The caller's array, written in place on OK; only index 0 is read or written.
	 */
	private final String[] mValue;
	private final onCompleteResultLisener mListener;
	private NumberPicker mNumberPicker;
	private DatePicker mDatePicker;

	public ChooserDialog(Context context, int dialogType, String[] value, onCompleteResultLisener listener) {
		super(context);
		mDialogType = dialogType;
		mValue = value;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);

		View picker;
		if (mDialogType == 3) {
			setTitle(R.string.chooser_dialog_birthday_title);
			String[] date = mValue[0].split(",");
			mDatePicker = new DatePicker(context);
			mDatePicker.setCalendarViewShown(false);
			mDatePicker.setMaxDate(System.currentTimeMillis());
			// DatePicker months run 0 to 11, so "1990,5,20" starts the picker at year 1990, month
			// index 4, day 20; the OK handler adds the 1 back.
			mDatePicker.init(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]), null);
			picker = mDatePicker;
		} else {
			boolean height = mDialogType == 1;
			setTitle(height ? R.string.chooser_dialog_height_title : R.string.chooser_dialog_weight_title);
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			mNumberPicker = new NumberPicker(context);
			// Height allows 50 to 250 and weight 10 to 250.
			mNumberPicker.setMinValue(height ? 50 : 10);
			mNumberPicker.setMaxValue(250);
			mNumberPicker.setValue(Integer.valueOf(mValue[0]));
			mNumberPicker.setWrapSelectorWheel(false);
			row.addView(mNumberPicker);
			TextView unit = new TextView(context);
			unit.setText(height ? R.string.chooser_dialog_height_unit : R.string.chooser_dialog_weight_unit);
			row.addView(unit);
			picker = row;
		}
		root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each dialog creates only one picker, so a non-null date picker means type 3.
				if (mDatePicker != null) {
					mValue[0] = mDatePicker.getYear() + "," + (mDatePicker.getMonth() + 1) + ","
							+ mDatePicker.getDayOfMonth();
				} else {
					mValue[0] = String.valueOf(mNumberPicker.getValue());
				}
				dismiss();
				if (mListener != null) {
					mListener.onResult(mValue, mDialogType);
				}
			}
		});
		root.addView(ok);
		setContentView(root);
	}
}
