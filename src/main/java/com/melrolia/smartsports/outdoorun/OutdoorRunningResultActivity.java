/*
 * Shows the shared running-result screen from RunningResultBaseActvity, setting its title to the
 * outdoor result text once the base onCreate has run.
 */
package com.melrolia.smartsports.outdoorun;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.view.RunningResultBaseActvity;

public class OutdoorRunningResultActivity extends RunningResultBaseActvity{

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleTextView.setText(getString(R.string.run_outdoor_result_title_text));
	}

}
