/*
 * Shows three mode buttons and a start button, each of which opens the next screen with an int
 * "modeID" extra. Each mode button lights its own background, switches the other two to their off
 * images and then launches its screen. The middle button opens GroundHistroyReport with 0, the
 * left one opens SelectShoesActivity with 0 and the right one opens it with 1. Every handler calls
 * finish() after starting its activity, so this screen leaves the back stack.
 */
package com.melrolia.smartsports.shoes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.pkrun2.GroundHistroyReport;

public class SelectShoesModeActivity extends Activity {

	ImageButton toPK;
	ImageButton toResearch;
	Button toStart;
	ImageButton toReport;
	/**
	 * The mode that the start button forwards; it starts at 0, and only the right button sets it
	 * to 1.
	 */
	int mStartMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectshoesmode);
		initActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The view lookups must run after setContentView in onCreate, or findViewById finds nothing.
	 */
	private void initActivity() {
		toPK = (ImageButton) findViewById(R.id.toleft);
		toResearch = (ImageButton) findViewById(R.id.toright);
		toStart = (Button) findViewById(R.id.tostart);
		toReport = (ImageButton) findViewById(R.id.tomid);
		toReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageButton) v).setBackgroundResource(R.drawable.run_history_on);
				toResearch.setBackgroundResource(R.drawable.run_ground_off);
				toPK.setBackgroundResource(R.drawable.run_pk_off);
				mStartMode = 0;
				Intent intent = new Intent();
				intent.putExtra("modeID", mStartMode);
				intent.setClass(SelectShoesModeActivity.this,
						GroundHistroyReport.class);
				startActivity(intent);

				// finish() runs after startActivity so that going back from the next screen skips
				// this picker.
				finish();
			}
		});
		toPK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageButton) v).setBackgroundResource(R.drawable.run_pk_on);
				toResearch.setBackgroundResource(R.drawable.run_ground_off);
				toReport.setBackgroundResource(R.drawable.run_history_off);
				mStartMode = 0;
				Intent intent = new Intent();
				intent.putExtra("modeID", mStartMode);
				intent.setClass(SelectShoesModeActivity.this,
						SelectShoesActivity.class);
				startActivity(intent);

				finish();
			}
		});
		toResearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				toPK.setBackgroundResource(R.drawable.run_pk_off);
				((ImageButton) v).setBackgroundResource(R.drawable.run_ground_on);
				toReport.setBackgroundResource(R.drawable.run_history_off);
				mStartMode = 1;
				Intent intent = new Intent();
				intent.putExtra("modeID", mStartMode);
				intent.setClass(SelectShoesModeActivity.this,
						SelectShoesActivity.class);
				startActivity(intent);

				finish();
			}
		});

		toStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int modeID;
				// Any value other than 0 is sent as 1, so the next screen receives only 0 or 1.
				if (mStartMode == 0) {
					modeID = 0;
				} else {
					modeID = 1;
				}
				Intent intent = new Intent();
				intent.putExtra("modeID", modeID);
				intent.setClass(SelectShoesModeActivity.this,
						SelectShoesActivity.class);
				startActivity(intent);

				finish();
			}
		});

	}

}
