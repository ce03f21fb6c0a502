/*
 * Indoor-run result screen that reuses the base result activity and only replaces its title text.
 * The base onCreate has already set up mTitleTextView by the time the title is replaced.
 */
package com.melrolia.smartsports.indoorun;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.view.RunningResultBaseActvity;

public class IndoorRunningResultActivity extends RunningResultBaseActvity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleTextView.setText(getString(R.string.run_indoor_result_title_text));
    }
}
