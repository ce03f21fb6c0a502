/*
 * Shows the live part of a ground PK run: a one-second CountDownTimer counts the chosen seconds
 * down as mm:ss, and each tick also refreshes the step-frequency readout. When the display reaches
 * zero it calls the activity's stopStopRunning, and when the timer finishes it passes the run
 * length and last step count to finishRunning. Step counts arrive from outside through
 * updateStepView. The timer is built in onCreate, started in onViewCreated and cancelled in
 * onDestroy.
 */
package com.melrolia.smartsports.pkrun2;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.utils.BitmapUtils;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.RoundImageView;

import java.util.Locale;

public class GroundRunningFragment extends Fragment {

	private CountDownTimer mCountDownTimer;
	/**
	 * Seconds still to display, decremented once per tick; it goes negative after zero and later
	 * ticks are then ignored.
	 */
	private int mCountDownValue;
	/**
	 * Fixed run length in seconds, used for elapsed time, the cue table and the final report.
	 */
	private int mRunningTime;
	private Handler mHandler = new Handler();
	private TextView mCountDown;
	private TextView mStepFrequency;
	private TextView mSteps;
	private LinearLayout step_frequency_holder;
	private LinearLayout steps_holder;
	private int mStepValue = 0;
	private int mStepFrequencyValue = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PKRunningActivity2 parent = (PKRunningActivity2) getActivity();
		// Two seconds beyond the run length, so the timer outlives the 00:00 tick; for a 30 s run
		// the timer lasts 32 s, and onFinish reports after the run has already been stopped.
		int times = parent.getCountdown() + 2 ;
		mCountDownValue = parent.getCountdown();
		mRunningTime = mCountDownValue;
		mCountDownTimer = new CountDownTimer(times * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Ticks left over from the two spare seconds fall here once the value has passed
				// zero.
				if (mCountDownValue < 0) {
					return;
				}
				Log.e("Test", "mCountDownValue: " + mCountDownValue);
				int freq = getCurrentStepFrequency(mCountDownValue);
				updateStepFrequencyView(freq);
				shouldPlayAnyNoise(mCountDownValue);
				int minute = mCountDownValue / 60;
				int second = mCountDownValue % 60;
				final String str = String.format(Locale.ENGLISH, "%02d:%02d", minute, second);
				mCountDown.setText(str);
				Log.e("Test", "str: " + str);
				mCountDownValue--;
				// Zero is reached right after "00:01" is shown, so stopping happens here, before
				// onFinish.
				if (mCountDownValue == 0) {
					Log.e("Test", "stop running");
					PKRunningActivity2 parent = (PKRunningActivity2) getActivity();
					if (parent != null) {
						parent.stopStopRunning();
					}
				}
			}

			@Override
			public void onFinish() {
				final String str = String.format(Locale.ENGLISH, "%02d:%02d", 0, 0);
				mCountDown.setText(str);
				Log.e("Test", "on finish");
				// Posting runs finishRunning as a separate message after onFinish returns, and the
				// null check covers a fragment already detached.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						PKRunningActivity2 parent = (PKRunningActivity2) getActivity();
						if (parent != null) {
							parent.finishRunning(mRunningTime, mStepValue);
						}
					}
				});
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this the timer would keep ticking and call into a destroyed fragment and
		// activity.
		mCountDownTimer.cancel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_groundrunning, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mCountDown = (TextView) view.findViewById(R.id.countdown);
		mStepFrequency = (TextView) view.findViewById(R.id.step_frequency);
		mSteps = (TextView) view.findViewById(R.id.steps);
		
		step_frequency_holder = (LinearLayout) view.findViewById(R.id.step_frequency_holder);
		steps_holder = (LinearLayout) view.findViewById(R.id.steps_holder);

		// INVISIBLE hides the step readouts but keeps their space in the layout.
		if (RunningManager.NOW_RUN_TYPE == RunningManager.RunType.RESEARCH_MODE) {
			step_frequency_holder.setVisibility(View.INVISIBLE);
			steps_holder.setVisibility(View.INVISIBLE);
		}

		TextView userNameView = (TextView) view.findViewById(R.id.me_name);
		String userNameStr = Utils.getSharedPreferenceStringValue(getActivity(), "NICKNAME", "ANTA");
		userNameView.setText(userNameStr);
		String RealUseHeadPath = Utils.getSharedPreferenceStringValue(getActivity(),
				"USER_PHOTO_LOCAL", "");
		Bitmap UserHeadIcon = setSlideMenuPhoto(RealUseHeadPath);
		RoundImageView userPhotoView = (RoundImageView) view.findViewById(R.id.me_avatar);
		if (UserHeadIcon != null) {
			userPhotoView.setImageBitmap(UserHeadIcon);
		} else {
			userPhotoView.setImageResource(R.drawable.user_photo_b);
		}
		// Requires onCreate to have built the timer; the countdown starts as soon as the view
		// exists.
		startCounterDown();
		mStepFrequency.setText("0");
		mSteps.setText("0");
	}

	/**
	 * Steps per minute since the run began: with 25 steps after 10 s elapsed, 25*60/10 = 150. The
	 * first tick has zero elapsed time and returns 0 to avoid dividing by zero.
	 */
	private int getCurrentStepFrequency(int countDownValue) {
		int progressTime = mRunningTime - countDownValue;
		Log.e("Test", "progressTime: "+ progressTime);
		int frequency = 0;
		if (progressTime == 0) {
			frequency = 0;
		} else {
			// The division is done on ints, so the result is truncated before it becomes a float.
			float value = (mStepValue * 60) / progressTime;
			Log.e("Test", "frequency: "+ value);
			frequency = (int) value;
		}
		return frequency;
	}

	/**
	 * True only at set seconds remaining for run lengths of 10, 20, 30, 40, 50 or 60 s; for 60 s
	 * these are 50, 30 and 10. Any other length never matches.
	 */
	private boolean shouldPlayAnyNoise(int countDownValue) {
		boolean shouldPlay = false;
		if (mRunningTime == 60) {
			if (countDownValue == 10 || countDownValue == 30 || countDownValue == 50) {
				shouldPlay = true;
			}
		} else if (mRunningTime == 50) {
			if (countDownValue == 10 || countDownValue == 25|| countDownValue == 40) {
				shouldPlay = true;
			}
		} else if (mRunningTime == 40) {
			if (countDownValue == 10 || countDownValue == 20|| countDownValue == 30) {
				shouldPlay = true;
			}
		} else if (mRunningTime == 30) {
			if (countDownValue == 10 || countDownValue == 15|| countDownValue == 25) {
				shouldPlay = true;
			}
		} else if (mRunningTime == 20) {
			if (countDownValue == 10 || countDownValue == 15) {
				shouldPlay = true;
			}
		} else if (mRunningTime == 10) {
			if (countDownValue == 4 || countDownValue == 7) {
				shouldPlay = true;
			}
		}

		return shouldPlay;
	}

	public void updateStepView(int steps) {
		// Repeated reports of the same count do nothing.
		if (mStepValue!= steps) {
			if (mSteps != null) {
				// Shows one less than the new count, then the real count 300 ms later; for 12
				// steps the view reads "11" and then "12". mStepValue changes only once the view
				// exists.
				mSteps.setText(String.valueOf(steps - 1));
				mStepValue = steps;
			}
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mSteps != null) {
						mSteps.setText(String.valueOf(steps));
					}
				}
			}, 300);
		}
	}
	public void updateStepFrequencyView(int frequency) {
		if (mStepFrequency != null) {
			mStepFrequency.setText(String.valueOf(frequency));
		}
	}
	private void startCounterDown() {
		mCountDownTimer.start();
	}

	private Bitmap setSlideMenuPhoto(String RealUseHeadPath) {

		if (RealUseHeadPath != null && !RealUseHeadPath.trim().equals("")) {
			Bitmap bmp = BitmapFactory.decodeFile(RealUseHeadPath);
			Bitmap compressImage = BitmapUtils.compressImage(bmp);
			if (compressImage != null) {// 设置个人头像
				return compressImage;
			}

		}
		return null;
	}
}
