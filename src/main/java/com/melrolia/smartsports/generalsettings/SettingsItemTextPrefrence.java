/*
 * A settings row that shows a text value: it hides the switch from the shared row layout and keeps
 * the label, value text and arrow. Both setValue overloads write into the same value TextView that
 * the base class caches. One takes a literal string and the other a string resource id.
 */
package com.melrolia.smartsports.generalsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SettingsItemTextPrefrence extends SettingsItemView {

	public SettingsItemTextPrefrence(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public SettingsItemTextPrefrence(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SettingsItemTextPrefrence(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsItemTextPrefrence(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSettingsItemValueSwitch.setVisibility(View.GONE);
	}

	public void setValue(String value) {
		mSettingsItemValueTextView.setText(value);
	}

	/**
	 * The int is used as a string resource id, not as a number to display. An id that does not
	 * resolve makes setText throw.
	 */
	public void setValue(int resource) {
		mSettingsItemValueTextView.setText(resource);
	}

}
