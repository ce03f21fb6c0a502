/*
 * Runs the screen before a ground PK run: a cyclic wheel picks the countdown length, and the start
 * button hands control to PKRunningActivity2 through prepareForRunning. startAnimation then plays
 * a three-second "3, 2, 1" animation on the ready-go text. When the animation ends, the fragment
 * re-enables the button, hides the countdown text and calls the activity's startRunning and
 * startRunningPage. The nickname and avatar are read from shared preferences, with a bundled
 * drawable used when no local photo can be loaded.
 */
package com.melrolia.smartsports.pkrun2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.BitmapUtils;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.RoundImageView;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class GroundPrepareFragment extends Fragment {

	Button start;
	TextView mReadyGoTextView;
	TextView ready_go_text_title;

	/**
	 * Turns the 3→0 float from the value animator into the digit on screen, which behaves like
	 * rounding up: 2.7 rounds to 3 with fraction 0.7, so it shows "3"; 2.3 rounds to 2 but has
	 * fraction 0.3, so "3" stays; 1.9 shows "2".
	 */
	ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
				return;
			}
			float f = (Float) animation.getAnimatedValue();
			int secondValue = Math.round(f);
			// The fraction test makes the digit change just below each whole second, in step with
			// the one-second scale and alpha loops. Values under 0.5 round to 0 and are skipped,
			// so "1" stays until the end.
			if (secondValue > 0 && f % 1 > .5f) {
				mReadyGoTextView.setText(String.valueOf(secondValue));
			}
		}

	};

	/**
	 * Fires once when the value animator finishes after three seconds and starts the actual run on
	 * the activity.
	 */
	AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			// Animator callbacks can arrive after the fragment has left its activity, and the cast
			// and view calls below would then fail.
			if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
				return;
			}
			start.setEnabled(true);

			mReadyGoTextView.setVisibility(View.GONE);
			ready_go_text_title.setVisibility(View.GONE);
			PKRunningActivity2 parent = (PKRunningActivity2) getActivity();
			parent.startRunning();
			parent.startRunningPage();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_groundrunning_prepare, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		WheelView picker = (WheelView) view.findViewById(R.id.picker);

		initNumberPicker(picker);
		start = (Button) view.findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PKRunningActivity2 parent = (PKRunningActivity2) getActivity();
				if (parent != null && !parent.isFinishing()) {
					// The activity records the moment of the tap before preparing; the countdown
					// animation is started from elsewhere, not from this click.
					parent.StartTimeIntenal = System.currentTimeMillis();
					parent.prepareForRunning();
				}
			}
		});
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
		mReadyGoTextView = (TextView) view.findViewById(R.id.ready_go_text);
		ready_go_text_title = (TextView) view.findViewById(R.id.ready_go_text_title);
	}

	/**
	 * Decodes the image at the stored path and shrinks it with BitmapUtils. It returns null for a
	 * null or blank path or when compression yields nothing, and the caller then uses the default
	 * drawable.
	 */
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

	private void initNumberPicker(WheelView picker) {

		// The two arrays are parallel by index: labels are shown on the wheel, and the integer at
		// the same index is what setCountdown receives.
		final String[] numStr = getActivity().getResources().getStringArray(R.array.pkrunning_wheel_selector);
		final int[] numMillis = getActivity().getResources().getIntArray(R.array.pkrunning_wheel_num);

		picker.setVisibleItems(3);
		WheelAdapter adapter = new WheelAdapter(getActivity(), numStr);
		picker.setViewAdapter(adapter);

		picker.setCyclic(true);
		picker.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				PKRunningActivity2 parent = (PKRunningActivity2) getActivity();
				// The countdown is pushed to the activity only when the wheel position changes.
				parent.setCountdown(numMillis[newValue]);
				Log.e("Test", "mCountDownValue: " + numMillis[newValue]);
			}
		});

	}

	/**
	 * Renders each wheel entry with the wheel_item layout instead of the base adapter's default
	 * view and keeps its own reference to the labels for that.
	 */
	private class WheelAdapter extends ArrayWheelAdapter<String> {

		private String[] items;

		public WheelAdapter(Context context, String[] items) {
			super(context, items);
			this.items = items;
			setTextSize(40);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row when the wheel supplies one and inflates a new row only
			// otherwise.
			if (convertView == null) {
				view = inflater.inflate(R.layout.wheel_item, parent, false);
			}
			TextView text = (TextView) view.findViewById(R.id.wheel_text);
			text.setText(items[index]);
			return view;
		}

	}

	/**
	 * Built once and reused for every later start; it stays null until startAnimation first runs.
	 */
	AnimatorSet mAnimSet;

	/**
	 * Must run after onViewCreated, because the scale and alpha animators target mReadyGoTextView.
	 */
	public void initAnimatorSet() {
		if (mAnimSet == null) {
			Log.d("Galvin", "initAnimatorSet");
			ValueAnimator mValueAnimator = new ValueAnimator();
			// Counts down from 3 to 0 linearly over 3000 ms, so the animated value equals the
			// seconds still left.
			mValueAnimator.setFloatValues(3f, 0f);
			mValueAnimator.setDuration(3000);
			mValueAnimator.setRepeatCount(0);
			mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
			mValueAnimator.addUpdateListener(mAnimatorUpdateListener);
			mValueAnimator.addListener(mAnimatorListenerAdapter);
			mValueAnimator.setInterpolator(new LinearInterpolator());

			ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(mReadyGoTextView, "scaleX", 1, 0.32f);
			scaleAnimatorX.setDuration(1000);
			// Two repeats give three one-second shrink cycles, one per displayed digit, matching
			// the value animator's three seconds.
			scaleAnimatorX.setRepeatCount(2);
			scaleAnimatorX.setRepeatMode(ObjectAnimator.RESTART);

			ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(mReadyGoTextView, "scaleY", 1, 0.32f);
			scaleAnimatorY.setDuration(1000);
			scaleAnimatorY.setRepeatCount(2);
			scaleAnimatorY.setRepeatMode(ObjectAnimator.RESTART);

			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mReadyGoTextView, "alpha", 0.2f, 1);
			alphaAnimator.setDuration(1000);
			alphaAnimator.setRepeatCount(2);
			alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);

			mAnimSet = new AnimatorSet();
			// All four animators start together; only the value animator carries the listeners, so
			// the end callback fires once.
			mAnimSet.play(mValueAnimator).with(scaleAnimatorX).with(scaleAnimatorY).with(alphaAnimator);
		}
	}

	public void startAnimation() {
		initAnimatorSet();
		if (mAnimSet != null) {
			// Ignores a second call while the countdown is playing; disabling the button blocks
			// further taps until the end callback re-enables it.
			if (!mAnimSet.isRunning()) {
				start.setEnabled(false);
				mReadyGoTextView.setVisibility(View.VISIBLE);
				ready_go_text_title.setVisibility(View.VISIBLE);
				mAnimSet.start();
			}
		}

	}
}
