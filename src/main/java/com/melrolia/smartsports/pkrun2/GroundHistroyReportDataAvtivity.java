/*
 * Shows the detail page for one of the five ground-data topics, chosen by the "selectitem"
 * position sent from the second list of GroundHistroyReport. Positions 0 to 4 each set two title
 * strings and reveal one matching layout. Any other value logs and closes the screen.
 */
package com.melrolia.smartsports.pkrun2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;

public class GroundHistroyReportDataAvtivity extends AppCompatActivity {
    public TextView mTitle;

    private int index;
    RelativeLayout  relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4, relativeLayout5;

	private TextView title1, title2;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groundhistroyreportdata);
		// If the extra is missing, the default of 0 opens the first topic.
		index = getIntent().getIntExtra("selectitem", 0);
		Log.e("wxdss", "index = "+index);
		initActionBar();
		initView(index);
	}

	private void initActionBar(){
		Toolbar mToolbar = (Toolbar) findViewById(R.id.pk_toolbar);
		setSupportActionBar(mToolbar);
		mToolbar.setLogo(R.drawable.anta_logo_a);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle=(TextView) findViewById(R.id.pk_toolbar_title);
		mTitle.setText(R.string.roundhistroy_datatitle);
	}

	/**
	 * Each case only makes its own layout visible. The other four keep whatever visibility the
	 * layout file gives them.
	 */
	private void initView(int index) { 

		title1=(TextView) findViewById(R.id.title1);
		title2=(TextView) findViewById(R.id.title2);
		relativeLayout1=(RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2=(RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3=(RelativeLayout) findViewById(R.id.relativeLayout3);
		relativeLayout4=(RelativeLayout) findViewById(R.id.relativeLayout4);
		relativeLayout5=(RelativeLayout) findViewById(R.id.relativeLayout5);
		
		switch (index) {
		case 0:
			title1.setText(getResources().getString(R.string.ground_data_title1));
			title2.setText(getResources().getString(R.string.ground_data_string1));
			relativeLayout1.setVisibility(View.VISIBLE);
			 
			break;
		case 1:
			title1.setText(getResources().getString(R.string.ground_data_title2));
			title2.setText(getResources().getString(R.string.ground_data_string2));
			relativeLayout2.setVisibility(View.VISIBLE);

			break;
		case 2:
			title1.setText(getResources().getString(R.string.ground_data_title3));
			title2.setText(getResources().getString(R.string.ground_data_string3));
			relativeLayout3.setVisibility(View.VISIBLE);
 
			break;
		case 3:
			title1.setText(getResources().getString(R.string.ground_data_title4));
			title2.setText(getResources().getString(R.string.ground_data_string4));
			relativeLayout4.setVisibility(View.VISIBLE);

			break;
		case 4:
			title1.setText(getResources().getString(R.string.ground_data_title5));
			title2.setText(getResources().getString(R.string.ground_data_string5));
			relativeLayout5.setVisibility(View.VISIBLE);

			break;
		// Positions outside 0 to 4 have no content, so the activity finishes instead of showing
		// empty titles.
		default:
			Log.e("wxdss","no data!");
			finish();
			break;
		}

	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



}
