/*
 * A settings row that shows an on/off switch instead of the value text and arrow, and toggles when
 * the user taps anywhere on the row. onFinishInflate hides the value text and arrow and makes the
 * switch non-clickable. The row's click listener then flips isEnable and pushes it into the
 * switch, and setValue seeds the same flag. A listener passed to setOnCheckedChangeListener is
 * attached to the switch, so it reacts to changes from both taps and setValue.
 */
package com.melrolia.smartsports.generalsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

public class SettingsItemSwitchPrefrence extends SettingsItemView {
	/**
	 * Mirrors the switch's checked state. It starts false, so the first tap turns the switch on
	 * unless setValue ran first.
	 */
	boolean isEnable;

	public SettingsItemSwitchPrefrence(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public SettingsItemSwitchPrefrence(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SettingsItemSwitchPrefrence(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsItemSwitchPrefrence(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSettingsItemValueTextView.setVisibility(View.GONE);
		mSettingsItemRightArrowView.setVisibility(View.GONE);
		// With the switch not clickable, the row's listener is the one that handles taps, and it
		// keeps isEnable and the switch in step.
		mSettingsItemValueSwitch.setClickable(false);
		// The whole item toggles the switch
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isEnable = !isEnable;
				mSettingsItemValueSwitch.setChecked(isEnable);
			}
		});
	}

	/**
	 * Call this rather than touching the switch directly, or isEnable drifts and the next tap
	 * flips from the wrong state.
	 */
	public void setValue(boolean isChecked) {
		isEnable = isChecked;
		mSettingsItemValueSwitch.setChecked(isEnable);
	}

	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener listener) {
		mSettingsItemValueSwitch.setOnCheckedChangeListener(listener);
	}

}
