/*
 * Base compound view for one settings row. Every constructor inflates view_settings_item into this
 * RelativeLayout and caches its label, value text, arrow and switch views in package-private
 * fields that subclasses read directly. Subclasses hide the pieces they don't use in
 * onFinishInflate. That method runs after the row element is inflated from XML, by which time the
 * constructor's initView has already filled the fields. A row created in code with a constructor
 * gets no onFinishInflate call, so that hiding step doesn't happen for it.
 */
package com.melrolia.smartsports.generalsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.solrovel.antarun.R;

public class SettingsItemView extends RelativeLayout {
	TextView mSettingsItemTextView;
	TextView mSettingsItemValueTextView;
	ImageView mSettingsItemRightArrowView;
	Switch mSettingsItemValueSwitch;

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public SettingsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SettingsItemView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Runs from every constructor, before any subclass constructor body. Passing true attaches the
	 * inflated layout under this view, so the lookups that follow search the new children.
	 */
	public void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_settings_item, this,
				true);
		mSettingsItemTextView = (TextView) findViewById(R.id.setting_item_text);
		mSettingsItemValueTextView = (TextView) findViewById(R.id.setting_item_value_text);
		mSettingsItemRightArrowView = (ImageView) findViewById(R.id.right_arrow);
		mSettingsItemValueSwitch = (Switch) findViewById(R.id.setting_item_value_switch);
	}

	public void setPreferenceName(String name) {
		mSettingsItemTextView.setText(name);
	}
	public void setPreferenceName(int resource) {
		mSettingsItemTextView.setText(resource);
	}
	/**
	 * Any value other than GONE or INVISIBLE shows the arrow. For example, 0 (VISIBLE) or an
	 * unrelated int such as 5 both end in the default branch.
	 */
	public void setArrorVisibility(int visiblity) {
		switch (visiblity) {
		case View.GONE:
			mSettingsItemRightArrowView.setVisibility(View.GONE);
			break;
		case View.INVISIBLE:
			mSettingsItemRightArrowView.setVisibility(View.INVISIBLE);
			break;
		default:
			mSettingsItemRightArrowView.setVisibility(View.VISIBLE);
			break;

		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
